/*
 * Adds a string-resource overload of setMessage to the platform spinner dialog.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;

/**
 * 转圈等待框，可用字符串资源设置提示。
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}
}
