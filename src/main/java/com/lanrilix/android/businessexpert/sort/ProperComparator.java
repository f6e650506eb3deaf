/*
 * Orders CustomerProperty by its letter parsed as a float, ascending; a letter that does not parse
 * throws NumberFormatException.
 */
package com.lanrilix.android.businessexpert.sort;

import com.lanrilix.android.businessexpert.entity.CustomerProperty;

import java.util.Comparator;

/**
 * 属性排序类
 * 
 *
 */
public class ProperComparator implements Comparator<CustomerProperty> {

	@Override
	public int compare(CustomerProperty o1, CustomerProperty o2) {
		// Gaps under 1 truncate to 0, so 1.5 and 1.2 compare equal.
		return (int) (Float.valueOf(new StringBuilder().append(o1.getLetter()).toString()) 
				- Float.valueOf(new StringBuilder().append(o2.getLetter()).toString()));
	}

}
