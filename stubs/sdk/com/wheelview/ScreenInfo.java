// Stand-in for the wheelview library's ScreenInfo (no copy to be had): the activity's display height in pixels.
package com.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
	private final int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
