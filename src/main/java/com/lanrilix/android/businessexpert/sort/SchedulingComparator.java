/*
 * Orders SchedulingInfo latest time first, parsing schedulingTime with Util.stringToDate2.
 */
package com.lanrilix.android.businessexpert.sort;

import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.util.Util;

import java.util.Comparator;
import java.util.Date;

/**
 * 根据某日日程出现的时间排序
 * 
 *
 */
public class SchedulingComparator implements Comparator<SchedulingInfo> {

	@Override
	@SuppressWarnings("deprecation")
	public int compare(SchedulingInfo o1, SchedulingInfo o2) {
		// Both items default to the same instant, so an item whose time throws while parsing
		// counts as dated now, and two unparsable items compare equal.
		Date time = new Date();
		Date date1 = time;
		Date date2 = time;
		try {
			date1 = Util.stringToDate2(new StringBuilder().append(o1.schedulingTime).toString());
		} catch (Exception e) {}
		try {
			date2 = Util.stringToDate2(new StringBuilder().append(o2.schedulingTime).toString());
		} catch (Exception e) {}
		return date2.compareTo(date1);
	}

}
