/*
 * Orders RuleTableInfo by useCount, descending: counts 5 and 3 give 3 minus 5, which is negative,
 * so the 5 sorts first.
 */
package com.lanrilix.android.businessexpert.sort;

import com.lanrilix.android.businessexpert.entity.RuleTableInfo;

import java.util.Comparator;

/**
 * 套餐规则使用次数排序类
 * 
 *
 */
public class RuleUseCountComparator implements Comparator<RuleTableInfo>{

	@Override
	public int compare(RuleTableInfo object1, RuleTableInfo object2) {
		return (int) (object2.useCount - object1.useCount);
	}

}
