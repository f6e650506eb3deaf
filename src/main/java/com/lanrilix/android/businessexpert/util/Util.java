/*
 * Static helpers for dates and numbers: local and server date patterns, labels relative to the
 * current day, decimal arithmetic on numeric strings, full-width to half-width conversion, and dp
 * to pixels. Each date call builds its own SimpleDateFormat in the default locale and time zone,
 * so no formatter state is shared between calls.
 */
package com.lanrilix.android.businessexpert.util;

import android.content.Context;

import com.lanrilix.android.businessexpert.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期、金额等通用工具。金额均以字符串经 BigDecimal 计算，避免浮点误差。
 */
public class Util {

	// 本地记录（签到、聊天消息）的时间格式
	private static final String FORMAT_LOCAL = "yyyy-MM-dd HH:mm:ss";
	// 服务器返回的时间格式
	private static final String FORMAT_SERVER = "yyyy/MM/dd HH:mm:ss";

	/**
	 * A new formatter is made on each call because SimpleDateFormat keeps mutable state.
	 */
	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static Date parse(String pattern, String s) {
		try {
			// The default formatter is lenient, so an out-of-range field such as month 13 rolls
			// into the next year instead of failing, and any text after the matched part is
			// ignored.
			return new SimpleDateFormat(pattern).parse(s.trim());
		} catch (ParseException e) {
			// Wrapped as an unchecked exception so callers need no throws clause.
			throw new IllegalArgumentException("bad date: " + s, e);
		}
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getStringDate() {
		return format(FORMAT_LOCAL, new Date());
	}

	/** 当天日期 yyyy-MM-dd */
	public static String getStringDate2() {
		return format("yyyy-MM-dd", new Date());
	}

	/** 销售时间 yyyy/MM/dd HH:mm:ss */
	public static String getStringDate3() {
		return format(FORMAT_SERVER, new Date());
	}

	/** 订单号 yyyyMMddHHmmssSSS */
	public static String getStringDate4() {
		return format("yyyyMMddHHmmssSSS", new Date());
	}

	/** 文件名 yyyyMMddHHmmssSSS */
	public static String getStringDate5() {
		// Same pattern as getStringDate4; two calls in the same millisecond return the same text.
		return format("yyyyMMddHHmmssSSS", new Date());
	}

	/** 修改时间 yyyy/MM/dd HH:mm:ss */
	public static String getStringDate6() {
		return format(FORMAT_SERVER, new Date());
	}

	/** 解析 getStringDate() 的格式，失败时抛出 IllegalArgumentException */
	public static Date stringToDate(String s) {
		return parse(FORMAT_LOCAL, s);
	}

	/** 解析服务器时间 yyyy/MM/dd HH:mm:ss，失败时抛出 IllegalArgumentException */
	public static Date stringToDate2(String s) {
		return parse(FORMAT_SERVER, s);
	}

	/** 解析 MM/dd HH:mm */
	public static Date stringToDate3(String s) {
		// The pattern has no year, so the parsed date falls in 1970.
		return parse("MM/dd HH:mm", s);
	}

	/** 日期部分 yyyy-MM-dd，用于判断是否同一天 */
	public static String dateToString1(Date date) {
		return format("yyyy-MM-dd", date);
	}

	public static Date getCurrentDate() {
		return new Date();
	}

	/**
	 * 把 yyyy/MM/dd HH:mm:ss 显示为 "今天 HH:mm"、"昨天 HH:mm"、"MM-dd HH:mm" 或 "yyyy-MM-dd"。
	 */
	public static String getDateTime(Context context, String time) {
		Date date;
		try {
			// Text that is not in the server format is returned unchanged.
			date = stringToDate2(time);
		} catch (Exception e) {
			return time;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// day starts as now and is moved back one day for the yesterday test.
		Calendar day = Calendar.getInstance();
		String hm = format("HH:mm", date);
		if (sameDay(then, day)) {
			return context.getString(R.string.date_today) + " " + hm;
		}
		// Going back across a year boundary also changes YEAR, which sameDay compares.
		day.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(then, day)) {
			return context.getString(R.string.date_yesterday) + " " + hm;
		}
		if (then.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", date);
		}
		return format("yyyy-MM-dd", date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// YEAR together with DAY_OF_YEAR identifies one calendar day.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** 月、日补足两位：7 -> "07" */
	public static String mdNumber(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/** 四舍五入到 scale 位小数，保留末尾的 0 */
	public static String round(String v, int scale) {
		// HALF_UP at a fixed scale: "2.345" at scale 2 gives "2.35", and "2" gives "2.00".
		return new BigDecimal(v.trim()).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String round(float v, int scale) {
		// Float.toString gives the shortest text that reads back as the same float, so 0.1f
		// becomes "0.1" rather than its binary expansion.
		return round(Float.toString(v), scale);
	}

	public static String addBigDecimal(String v1, String v2) {
		return plain(new BigDecimal(v1.trim()).add(new BigDecimal(v2.trim())));
	}

	public static String multiplyBigDecimal(String v1, String v2) {
		return plain(new BigDecimal(v1.trim()).multiply(new BigDecimal(v2.trim())));
	}

	/** 除法保留 10 位小数（四舍五入） */
	public static String divideBigDecimal(String v1, String v2) {
		// A zero divisor throws ArithmeticException; 1 divided by 3 gives "0.3333333333".
		return plain(new BigDecimal(v1.trim()).divide(new BigDecimal(v2.trim()), 10,
				BigDecimal.ROUND_HALF_UP));
	}

	// 去掉末尾的 0，不用科学计数法
	private static String plain(BigDecimal d) {
		// Zero returns "0" directly, so the result does not depend on how stripTrailingZeros
		// treats a zero that carries a scale.
		if (d.signum() == 0) {
			return "0";
		}
		// toPlainString avoids exponent form: 1200.00 stripped becomes 1.2E+3 internally but
		// prints as "1200".
		return d.stripTrailingZeros().toPlainString();
	}

	/** 把可能是科学计数法的数字文本转成普通写法，如 "1.2E7" -> "12000000" */
	public static String getStringFromBigString(String v) {
		return new BigDecimal(v.trim()).toPlainString();
	}

	/** 数值转文本，最多两位小数，无科学计数法 */
	public static String getStringFromBigNumber(double v) {
		// valueOf goes through Double.toString, so 2.005 rounds to "2.01" and 3.10 prints as
		// "3.1".
		return plain(BigDecimal.valueOf(v).setScale(2, BigDecimal.ROUND_HALF_UP));
	}

	public static String getStringFromBigNumber(float v) {
		return plain(new BigDecimal(Float.toString(v)).setScale(2, BigDecimal.ROUND_HALF_UP));
	}

	/** 全角字符转半角 */
	public static String quanJiaoToBanjiao(String s) {
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// Full-width U+FF01..U+FF5E sits 0xFEE0 above ASCII 0x21..0x7E: U+FF21 becomes
				// 0x41, 'A'.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives
		// 15.5, which truncates to 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
