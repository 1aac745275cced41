/*
 * Holds only the sort key string, which stays null until setNameSort is called.
 */
package com.alterel.cityList.db;

/**
 * A row of the city list with its sort key for PinyinComparator ("@" first, "#" last).
 */
public class CityModel {
    private String nameSort;

    public String getNameSort() {
        return nameSort;
    }

    public void setNameSort(String nameSort) {
        this.nameSort = nameSort;
    }
}
