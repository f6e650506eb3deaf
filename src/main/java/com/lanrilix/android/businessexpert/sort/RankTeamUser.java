/*
 * Orders TeamUserInfo by sumMoney, ascending, parsed as a float and scaled by 1000 before the int
 * cast; an unparsable sumMoney throws NumberFormatException.
 */
package com.lanrilix.android.businessexpert.sort;

import com.lanrilix.android.businessexpert.entity.TeamUserInfo;

import java.util.Comparator;

public class RankTeamUser implements Comparator<TeamUserInfo> {

	@Override
	public int compare(TeamUserInfo object1, TeamUserInfo object2) {
		float first = Float.valueOf(new StringBuilder().append(object1.sumMoney).toString());
		float second = Float.valueOf(new StringBuilder().append(object2.sumMoney).toString());
		return (int) ((first - second)*1000);
	}

}
