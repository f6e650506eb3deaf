/*
 * Orders RuleTableInfo by letter, with "@" first and "#" last, and otherwise by plain string
 * comparison.
 */
package com.lanrilix.android.businessexpert.sort;

import com.lanrilix.android.businessexpert.entity.RuleTableInfo;

import java.util.Comparator;

/**
 * 规则排序类
 * 
 *
 */
public class RuleComparator implements Comparator<RuleTableInfo> {

	@Override
	public int compare(RuleTableInfo o1, RuleTableInfo o2) {
		// A null letter is appended as the text "null" and so sorts as that string.
		if ("@".equals(new StringBuilder().append(o1.getLetter()).toString())
			|| "#".equals(new StringBuilder().append(o2.getLetter()).toString())) 
		{
			return -1;
		} else if ("#".equals(new StringBuilder().append(o1.getLetter()).toString())
				|| "@".equals(new StringBuilder().append(o2.getLetter()).toString())) 
		{
			return 1;
		} else {
		return new StringBuilder().append(o1.getLetter()).toString()
		.compareTo(new StringBuilder().append(o2.getLetter()).toString());
		}
	}

}
