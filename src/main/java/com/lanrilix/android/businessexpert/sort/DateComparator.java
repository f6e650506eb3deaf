/*
 * Orders DailyShowItem entries newest first, parsing each date with Util.stringToDate2.
 */
package com.lanrilix.android.businessexpert.sort;

import com.lanrilix.android.businessexpert.entity.DailyShowItem;
import com.lanrilix.android.businessexpert.util.Util;

import java.util.Comparator;
import java.util.Date;

/**
 * 根据日程出现的日期排序
 * 
 *
 */
public class DateComparator implements Comparator<DailyShowItem> {

	@Override
	@SuppressWarnings("deprecation")
	public int compare(DailyShowItem o1, DailyShowItem o2) {
		// This single fallback means an item whose date throws while parsing is treated as dated
		// at the moment compare started, so two such items compare equal.
		Date time = new Date();
		Date date1 = time;
		Date date2 = time;
		try {
			date1 = Util.stringToDate2(new StringBuilder().append(o1.date).toString());
		} catch (Exception e) {}
		try {
			date2 = Util.stringToDate2(new StringBuilder().append(o2.date).toString());
		} catch (Exception e) {}
		return date2.compareTo(date1);
	}

}
