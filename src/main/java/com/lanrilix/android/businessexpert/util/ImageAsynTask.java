/*
 * Downloads one image over HTTP on a new thread, stores it through CacheManager when it decodes,
 * then posts the result to the main looper so the callback runs on the UI thread. Each execute
 * call starts its own thread, and there is no way to cancel one.
 */
package com.lanrilix.android.businessexpert.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载图片，存入 CacheManager，再在主线程回调 onTaskEnd(Bitmap 或 null)。
 */
public class ImageAsynTask {

	private final Context context;
	private final String url;
	private final TaskCallback callback;

	public ImageAsynTask(Context context, String url, TaskCallback callback) {
		// Prefers the application context and falls back to the given one when that is null.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.url = url;
		this.callback = callback;
	}

	public void execute() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking download runs here, off the main thread.
				final Bitmap bitmap = download(url);
				if (bitmap != null) {
					CacheManager.getInstance(context).writeBitmapCache(bitmap, url);
				}
				// Posted even when the bitmap is null, so the callback always learns that the task
				// ended.
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onTaskEnd(bitmap);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Static and blocking: returns null for an empty url, a non-200 status, a stream that does not
	 * decode, any exception, or running out of memory.
	 */
	public static Bitmap download(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bm = BitmapFactory.decodeStream(in);
			in.close();
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
