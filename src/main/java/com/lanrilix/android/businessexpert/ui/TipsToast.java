/*
 * Builds a toast with a custom view: an icon above white text on a dark rounded background,
 * centred on screen. The caller still has to show it.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带图标的提示，显示在屏幕中间。
 */
public class TipsToast {

	public static android.widget.Toast makeText(Context context, String text, int iconRes, int duration) {
		android.widget.Toast toast = android.widget.Toast.makeText(context, text, duration);
		// Padding is 12 dp in pixels: at density 2.0 pad is 24, so the sides get 48 px, top and
		// bottom 24 px, and the corners a 12 px radius.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(pad / 2f);
		layout.setBackground(bg);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		layout.addView(icon);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		layout.addView(tv);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}
}
