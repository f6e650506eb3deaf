/*
 * Relative "time ago" labels that try the slash server pattern and then the dash pattern, plus a
 * current-time string.
 */
package com.lanrilix.android.businessexpert.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * 广场时间显示：服务器时间 yyyy/MM/dd HH:mm:ss（或 yyyy-MM-dd HH:mm:ss）转成
	 * "刚刚"、"n分钟前"、"n小时前"、"MM-dd HH:mm"；无法解析时原样返回。
	 */
	public static String formatCurrentDate(String time) {
		Date date = null;
		// The first pattern that parses wins; a failure leaves date null and the next pattern is
		// tried.
		for (String p : new String[] { "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss" }) {
			try {
				date = new SimpleDateFormat(p).parse(time);
				break;
			} catch (ParseException e) {
			}
		}
		if (date == null) {
			return time;
		}
		// Whole minutes, truncated: 119 minutes shows as 1小时前, and a time in the future gives
		// negative minutes and shows 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		// Anything older than a day is shown without its year.
		return new SimpleDateFormat("MM-dd HH:mm").format(date);
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentTime1() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
