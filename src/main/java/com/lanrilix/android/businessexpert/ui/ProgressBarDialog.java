/*
 * Makes a horizontal-bar progress dialog whose message can also be set from a string resource.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;

/**
 * 横向进度条对话框（上传、同步进度）。
 */
public class ProgressBarDialog extends android.app.ProgressDialog {

	public ProgressBarDialog(Context context) {
		super(context);
		setProgressStyle(STYLE_HORIZONTAL);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}
}
