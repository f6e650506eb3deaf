/*
 * Builds a three-page pager whose pages are coloured TextViews created in code. The start button
 * appears only while the last page is selected. Tapping it closes the guide, first opening
 * MainActivity when the launching intent carries "data" as true; without that extra, the guide
 * simply closes and returns to its caller.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;

/**
 * 新版本的引导页：登录后每个版本显示一次（extra "data" 为 true），最后一页进入 MainActivity。
 */
public class AboutViewPager extends BaseActivity {
	private static final int[] PAGES = { R.string.about_pager_page1,
			R.string.about_pager_page2, R.string.about_pager_page3 };
	/**
	 * Indexed by page position in parallel with PAGES, so both arrays must keep the same length.
	 */
	private static final int[] COLORS = { 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view_pager);
		final Button start = (Button) findViewById(R.id.about_start);
		ViewPager pager = (ViewPager) findViewById(R.id.about_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(AboutViewPager.this);
				page.setText(PAGES[position]);
				page.setTextColor(Color.WHITE);
				page.setTextSize(20);
				page.setGravity(Gravity.CENTER);
				page.setBackgroundColor(COLORS[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Runs only when the page changes, so the button's state on the first page comes
				// from the layout.
				start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void start(View view) {
		// LoginActivity sets this extra; without it the guide just finishes.
		if (getIntent().getBooleanExtra("data", false)) {
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
		}
		finish();
	}
}
