/*
 * Shows a member's sign records as two pages: an embedded SignRecordListActivity list and an
 * embedded SignShowActivity map. Both are started through the local activity manager, and their
 * decor views are placed in a MyViewPage. The memberId and memberName extras go to both children,
 * while the time extra goes only to the list. One button switches between the pages and changes
 * its label to name the other view.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.ui.MyViewPage;
import com.lanrilix.android.businessexpert.ui.MyViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class SignShowContainActivity extends ActivityGroup implements
		ViewPager.OnPageChangeListener ,View.OnClickListener{
	private MyViewPage myViewPager;
	private Button mapButton;
	private List<View> viewList = new ArrayList<View>();
	private View signlistView;
	private View signmapView;
	private MyViewPageAdapter adapter;

	private String memberID, memberName;
	private long times;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signshow_container);
		memberID = getIntent().getStringExtra("memberId");
		memberName = getIntent().getStringExtra("memberName");
		// time defaults to 0 when the extra is missing.
		times = getIntent().getLongExtra("time", 0);
		myViewPager = (MyViewPage) findViewById(R.id.view_page);
		mapButton = (Button) findViewById(R.id.list_map);
		mapButton.setOnClickListener(this);
		adapter = new MyViewPageAdapter(viewList);
		myViewPager.setAdapter(adapter);
		myViewPager.setOnPageChangeListener(this);
		initView();
	}

	private void initView() {
		Intent signlistIntent = new Intent(getApplicationContext(),
				SignRecordListActivity.class);
		signlistIntent.putExtra("memberId", memberID);
		signlistIntent.putExtra("memberName", memberName);
		signlistIntent.putExtra("time", times);
		// Each child is keyed by its class name. The list view is added first and becomes page 0;
		// the map becomes page 1.
		signlistView = getLocalActivityManager().startActivity(
				SignRecordListActivity.class.getName(), signlistIntent)
				.getDecorView();
		viewList.add(signlistView);
		Intent signmapIntent = new Intent(getApplicationContext(),
				SignShowActivity.class);
		signmapIntent.putExtra("memberId", memberID);
		signmapIntent.putExtra("memberName", memberName);
		signmapView = getLocalActivityManager().startActivity(
				SignShowActivity.class.getName(), signmapIntent).getDecorView();
		viewList.add(signmapView);
		// The pages are added after the adapter is set, so the adapter is told that its data
		// changed.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_map:
			// The label shows which page is current. While it reads show_on_map, the list is
			// showing, so the pager moves forward to the map and the label changes; otherwise it
			// moves back to the list.
			if (getString(R.string.show_on_map).equals(
					mapButton.getText().toString())) {
				mapButton.setText(R.string.show_on_list);
				myViewPager.setCurrentItem(myViewPager.getCurrentItem() + 1);
			} else {
				mapButton.setText(R.string.show_on_map);
				myViewPager.setCurrentItem(myViewPager.getCurrentItem() - 1);
			}
			break;
		default:
			break;
		}
	}
	public void onBack(View view) {
		finish();
	}
}
