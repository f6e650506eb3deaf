// Stand-in for the wheelview library's WheelMain (no copy to be had): a year/month picker made of two
// android.widget.NumberPicker views added into the given container. Years run from START_YEAR to END_YEAR.
package com.wheelview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class WheelMain {
	private static int START_YEAR = 1990, END_YEAR = 2100;

	// 屏幕高度；NumberPicker 自己决定大小，这里只保存
	public int screenheight;

	private final NumberPicker wv_year;
	private final NumberPicker wv_month;

	public WheelMain(View view) {
		LinearLayout row = new LinearLayout(view.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		wv_year = new NumberPicker(view.getContext());
		wv_year.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return value + "年";
			}
		});
		wv_month = new NumberPicker(view.getContext());
		wv_month.setMinValue(1);
		wv_month.setMaxValue(12);
		wv_month.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return value + "月";
			}
		});
		row.addView(wv_year);
		row.addView(wv_month);
		((ViewGroup) view).addView(row);
	}

	public static void setSTART_YEAR(int year) {
		START_YEAR = year;
	}

	/**
	 * month is 0-based (Calendar.MONTH). day and hasDay are taken as the library's signature has them; the app
	 * only asks for year and month (hasDay false), so no day wheel is built.
	 */
	public void setTime(int year, int month, int day, boolean hasDay) {
		wv_year.setMinValue(START_YEAR);
		wv_year.setMaxValue(Math.max(END_YEAR, START_YEAR));
		wv_year.setValue(year);
		wv_month.setValue(month + 1);
	}

	public int getYear() {
		return wv_year.getValue();
	}

	/** 1-12 */
	public int getMonth() {
		return wv_month.getValue();
	}
}
