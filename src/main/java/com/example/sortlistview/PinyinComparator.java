/*
 * Orders SortModel entries by generic name, with "@" always first and "#" always last.
 */
package com.example.sortlistview;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o1.getGeneric_name().equals(o2.getGeneric_name())) {
			return 0;
		} else if (o1.getGeneric_name().equals("@")
				|| o2.getGeneric_name().equals("#")) {
			return -1;
		} else if (o1.getGeneric_name().equals("#")
				|| o2.getGeneric_name().equals("@")) {
			return 1;
		} else {
			return o1.getGeneric_name().compareTo(o2.getGeneric_name());
		}
	}

}
