/*
 * Orders TeamUserInfo by percent, descending, scaling the difference by 100 before the int cast; a
 * percent that does not parse throws NumberFormatException.
 */
package com.lanrilix.android.businessexpert.sort;

import com.lanrilix.android.businessexpert.entity.TeamUserInfo;

import java.util.Comparator;

public class RankComparator implements Comparator<TeamUserInfo> {


	@Override
	public int compare(TeamUserInfo object1, TeamUserInfo object2) {
		double first = Double.valueOf(new StringBuilder().append(object1.percent).toString());
		double second = Double.valueOf(new StringBuilder().append(object2.percent).toString());
		return (int) ((second - first)*100);
	}

}
