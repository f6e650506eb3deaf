/*
 * Shows a remote image in an ImageView: a memory-cache hit is shown at once, otherwise a
 * placeholder goes up and a worker thread fetches the bitmap. The worker reads the local cache
 * first when saving to local storage is on, then downloads, optionally rounds the bitmap and
 * stores it in memory. It then posts the result back to the main thread. The view's tag holds the
 * address last asked for, so a late result never replaces the image of a recycled view.
 */
package com.brabetix.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.ImageAsynTask;
import com.lanrilix.android.businessexpert.util.ImageUtil;


/**
 * 简单的图片加载器：先显示占位图，在工作线程用 HttpURLConnection 下载，内存缓存，
 * 可选地存到本地（CacheManager）。round 为 true 时显示圆形图片（头像）。
 */
public class ImageLoader {

	private final Context context;
	private final boolean round;
	private boolean toLocal;
	/**
	 * The cache size is counted in bytes, because sizeOf returns each bitmap's byte count; the
	 * budget is one sixteenth of the maximum heap, for example 16 MB when the heap limit is 256
	 * MB.
	 */
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Handler main = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, boolean round) {
		// Keeps the application context when there is one, so a loader that lives a long time does
		// not hold on to the Activity passed in.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.round = round;
	}

	/** 下载的图片是否同时保存到本地缓存（CacheManager） */
	public void needPicToLocal(boolean toLocal) {
		this.toLocal = toLocal;
	}

	public void clearCache() {
		memory.evictAll();
	}

	public void displayImage(final String url, final ImageView view, final OnLoadCallback callback,
			int placeholderRes) {
		// The tag is set before anything else, so the most recent call on a view decides which
		// result show() will accept.
		view.setTag(url);
		// A null address skips the lookup, because LruCache rejects null keys.
		Bitmap cached = url == null ? null : memory.get(url);
		if (cached != null) {
			show(url, view, callback, cached);
			return;
		}
		// The placeholder goes up before the empty check, so an empty or null address leaves the
		// placeholder showing and reports failure.
		view.setImageResource(placeholderRes);
		if (url == null || url.length() == 0) {
			if (callback != null) {
				callback.onLoadFailed();
			}
			return;
		}
		// Each cache miss starts its own thread, so two views asking for the same address both
		// fetch it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = toLocal ? CacheManager.getInstance(context).readBitmapCache(url) : null;
				if (bm == null) {
					bm = ImageAsynTask.download(url);
					if (bm != null && toLocal) {
						CacheManager.getInstance(context).writeBitmapCache(bm, url);
					}
				}
				if (bm != null && round) {
					bm = ImageUtil.toRoundBitmap(bm);
				}
				final Bitmap result = bm;
				if (result != null) {
					memory.put(url, result);
				}
				// The view and the callback are touched only on the main looper.
				main.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							if (callback != null) {
								callback.onLoadFailed();
							}
						} else {
							show(url, view, callback, result);
						}
					}
				});
			}
		}).start();
	}

	// 视图已被复用到别的地址时不再设置
	private void show(String url, ImageView view, OnLoadCallback callback, Bitmap bm) {
		// The callback still fires when the view has been reused for another address; only setting
		// the bitmap is skipped.
		if (url.equals(view.getTag())) {
			view.setImageBitmap(bm);
		}
		if (callback != null) {
			callback.onLoadSuccessed(bm);
		}
	}
}
