// Stand-in for the Baidu location SDK's LocationClient (a device): reports the position set by the system properties
// businessexpert.location.lat / businessexpert.location.lon (defaults 39.915 / 116.404) on the main thread after start(),
// on requestLocation() and every scan span until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;
	// Bumped by start() and stop(), so a scan loop of an earlier start() ends.
	private volatile int generation;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public synchronized void start() {
		if (started)
			return;
		started = true;
		final int gen = ++generation;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (gen != generation)
					return;
				deliver();
				if (gen == generation && option.scanSpan >= 1000)
					handler.postDelayed(this, option.scanSpan);
			}
		});
	}

	public synchronized void stop() {
		started = false;
		generation++;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 = a fix will follow, 1 = the client is not started. */
	public int requestLocation() {
		if (!started)
			return 1;
		handler.post(report);
		return 0;
	}

	private void deliver() {
		if (!started)
			return;
		double lat = Double.parseDouble(System.getProperty("businessexpert.location.lat", "39.915"));
		double lon = Double.parseDouble(System.getProperty("businessexpert.location.lon", "116.404"));
		BDLocation location = option.openGps ? new BDLocation(lat, lon, 10f, 8, 0f, 61)
				: new BDLocation(lat, lon, 50f, 0, 0f, 161);
		for (BDLocationListener l : listeners)
			l.onReceiveLocation(location);
	}
}
