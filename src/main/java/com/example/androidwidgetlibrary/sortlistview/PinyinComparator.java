/*
 * Orders entries by sortLetters, placing "@" before every other value and "#" after it; other
 * values compare as ordinary strings, and sortLetters must be non-null.
 */
package com.example.androidwidgetlibrary.sortlistview;

import java.util.Comparator;

/**
 * 按首字母排序，"@" 在最前，"#" 在最后。
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
