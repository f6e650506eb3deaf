/*
 * Callback pair reporting whether a bitmap load produced an image or failed.
 */
package com.brabetix.android.image;

import android.graphics.Bitmap;

/**
 * 监听下载事件的监听器
 */
public interface OnLoadCallback {
	public void onLoadSuccessed(Bitmap bm);
	public void onLoadFailed();
}
