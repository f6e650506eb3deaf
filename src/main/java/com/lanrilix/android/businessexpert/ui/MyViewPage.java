/*
 * Blocks touch paging while a page change started from code is animating. setCurrentItem raises
 * firstPush, both touch handlers return false while it is set, and onPageScrolled or
 * cleanFirstPush lower it.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 流程页容器：代码切页（setCurrentItem）的动画进行中不响应手势滑动，避免被手指打断；
 * 页面停稳或调用 cleanFirstPush 后恢复。
 */
public class MyViewPage extends ViewPager {
	private boolean firstPush;

	public MyViewPage(Context context) {
		super(context);
	}

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item) {
		// Set only when a scroll will really happen: the pager is laid out, has an adapter, and
		// the target is a valid page other than the current one.
		firstPush = getWidth() > 0 && getAdapter() != null && item != getCurrentItem()
				&& item >= 0 && item < getAdapter().getCount();
		super.setCurrentItem(item);
	}

	public void cleanFirstPush() {
		firstPush = false;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (offsetPixels == 0) {
			firstPush = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !firstPush && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !firstPush && super.onTouchEvent(ev);
	}
}
