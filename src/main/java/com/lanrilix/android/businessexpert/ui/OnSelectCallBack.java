/*
 * A calendar callback contract that reports the chosen month, the chosen day and each page change,
 * all as strings.
 */
package com.lanrilix.android.businessexpert.ui;

public interface OnSelectCallBack {

	// 选择日历的哪一个月
	public abstract void OnMonthSelectCallBack(String result);

	// 选择日历中的哪一天
	public abstract void OnDateSelectCallBack(String result, String selectString);

	// 每次日历向上翻页或者向下翻页之后的回调函数
	public abstract void OnCalendarPageChangeCallBack(String pageNumber);
}
