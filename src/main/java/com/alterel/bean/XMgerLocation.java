/*
 * Holds one place for the city picker; the helper takes a province back in getCity to list its
 * cities.
 */
package com.alterel.bean;

/**
 * A province, city or area of my_city.db: name is the toponym column, key the addkey column (the
 * belongkey of its children).
 */
public class XMgerLocation {
    private String name;
    private String key;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
