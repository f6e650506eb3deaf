// Stand-in for the Baidu SDK's BMapManager: lifecycle only; there is no engine to start, so every call succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	/** The key is not checked; the listener (always null in the app) is never called. */
	public boolean init(String key, Object listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
