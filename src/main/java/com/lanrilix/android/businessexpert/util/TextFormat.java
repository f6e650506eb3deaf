/*
 * Formats a byte count as a short size string, using 1024-based units and at most two decimals.
 */
package com.lanrilix.android.businessexpert.util;

import java.text.DecimalFormat;

public class TextFormat {
	public static String formatByte(long bite) {
		String traffic;

		// 总流量
		float total = bite;

		DecimalFormat df = new DecimalFormat("##.##");// 最多保留两位小数

		// Each branch divides by 1024 once more; 1536 falls in the KB branch, and 1536 / 1024 =
		// 1.5 gives "1.5KB". Counts of 1024^4 or more get the fixed text instead.
		if (bite < 1024L) {
			traffic = String.valueOf(bite) + "bytes";
		} else if (bite < 1048576L) {// (1024*1024)
			traffic = df.format(total / 1024F) + "KB";
		} else if (bite < 1073741824L) {
			traffic = df.format(total / 1024F / 1024F) + "MB";
		} else if (bite < 1099511627776L) {
			traffic = df.format(total / 1024F / 1024F / 1024F) + "GB";
		} else {
			traffic = "超出统计范围";
		}

		return traffic;
	}

}
