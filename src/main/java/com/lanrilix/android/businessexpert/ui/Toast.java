/*
 * Builds toasts whose view is a padded TextView on a rounded, coloured background, with colour and
 * duration chosen by style. The resource overloads resolve the string first, and the overloads
 * without a style use STYLE_SUCCESS.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 带样式的提示：成功为绿色，警告为橙色，错误为红色；STYLE_LONG_WARNING 显示较长时间。
 */
public class Toast {
	public static final int STYLE_SUCCESS = 0;
	public static final int STYLE_WARNING = 1;
	public static final int STYLE_ERROR = 2;
	public static final int STYLE_LONG_WARNING = 3;

	public static android.widget.Toast makeText(Context context, int resId) {
		return makeText(context, context.getString(resId), STYLE_SUCCESS);
	}

	public static android.widget.Toast makeText(Context context, String text) {
		return makeText(context, text, STYLE_SUCCESS);
	}

	public static android.widget.Toast makeText(Context context, int resId, int style) {
		return makeText(context, context.getString(resId), style);
	}

	public static android.widget.Toast makeText(Context context, String text, int style) {
		// Only STYLE_LONG_WARNING gets LENGTH_LONG; every other value gets the short duration.
		int duration = style == STYLE_LONG_WARNING ? android.widget.Toast.LENGTH_LONG
				: android.widget.Toast.LENGTH_SHORT;
		android.widget.Toast toast = android.widget.Toast.makeText(context, text, duration);
		int color;
		switch (style) {
		case STYLE_ERROR:
			color = 0xE0D9534F;
			break;
		case STYLE_WARNING:
		case STYLE_LONG_WARNING:
			color = 0xE0F0AD4E;
			break;
		// Any style not matched above, STYLE_SUCCESS and unknown values alike, gets the success
		// colour.
		default:
			color = 0xE05CB85C;
			break;
		}
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// 12 dp in pixels, for example 36 at density 3.0, which gives 72 px sides and an 18 px
		// corner radius.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(color);
		bg.setCornerRadius(pad / 2f);
		view.setBackground(bg);
		// No gravity is set, so the toast appears at the platform's default position.
		toast.setView(view);
		return toast;
	}
}
