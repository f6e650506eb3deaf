package com.lanrilix.android.calendar;

import java.util.Calendar;

/**
 * 日历的星期排列
 */
public class DayStyle {

	/**
	 * Weekday (a Calendar.DAY_OF_WEEK value) shown in grid column iDay (0..6) when weeks start on
	 * iFirstDayOfWeek. For example column 0 with MONDAY gives MONDAY, column 6 gives SUNDAY.
	 */
	public static int getWeekDay(int iDay, int iFirstDayOfWeek) {
		return (iFirstDayOfWeek - Calendar.SUNDAY + iDay) % 7 + Calendar.SUNDAY;
	}
}
