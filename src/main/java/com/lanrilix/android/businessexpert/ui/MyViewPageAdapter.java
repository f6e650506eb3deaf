/*
 * Serves the caller's views as ViewPager pages, each page's key object being the view itself.
 */
package com.lanrilix.android.businessexpert.ui;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以调用方的 View 列表为页面的适配器；列表增删后调用 notifyDataSetChanged，所有页面重新放置。
 */
public class MyViewPageAdapter extends PagerAdapter {
	private List<View> views;

	public MyViewPageAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent, so it is detached from any earlier container first;
		// addView would throw otherwise.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes every page be destroyed and re-added on notifyDataSetChanged.
		return POSITION_NONE;
	}
}
