/*
 * Android test case that only logs the value of Utils.getCurrentTime1 under the tag "test" and
 * asserts nothing.
 */
package com.lanrilix.android.businessexpert.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.lanrilix.android.businessexpert.util.Utils;

public class DBTest extends AndroidTestCase {
	public void testTime() {
		String formatCurrentDate = Utils.getCurrentTime1();
		Log.i("test", formatCurrentDate);
	}

}
