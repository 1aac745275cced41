package com.alterel.cityList.db;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CityModel> {
	// "@" entries sort first, "#" entries last, the rest by their sort key
	public int compare(CityModel o1, CityModel o2) {

		// Checking equal keys first means two "@" or two "#" entries return 0 rather than -1 both
		// ways. A null sort key throws NullPointerException.
		if (o1.getNameSort().equals(o2.getNameSort())) {
			return 0;
		}
		if (o1.getNameSort().equals("@") || o2.getNameSort().equals("#")) {
			return -1;
		} else if (o1.getNameSort().equals("#") || o2.getNameSort().equals("@")) {
			return 1;
		} else {
			return o1.getNameSort().compareTo(o2.getNameSort());
		}
	}

}
