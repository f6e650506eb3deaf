/*
 * Logs an error only when AppConfig.debugMode is on; String.valueOf turns a null message into the
 * text "null".
 */
package com.lanrilix.android.businessexpert.util;

import android.util.Log;

public class LogX {

	public static void e(String tag, String msg) {
		if (AppConfig.debugMode) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
