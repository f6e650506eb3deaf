/*
 * Hosts the offline screens as child activities inside one ActivityGroup, with a bottom bar of
 * three tabs. A tab click or the first launch goes through setCurrentView, which restyles the tab
 * labels via refash. It then starts the matching child through the local activity manager and puts
 * its window view into the container. The back key needs two presses within 1.5 s and then sends
 * the user to the home screen instead of closing the activity.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;

public class OfflineMainActivity extends ActivityGroup implements View.OnClickListener{

	/**
	 * 上次按下返回键的时间
	 */
	private long  lastBackPressed;
	private LinearLayout container;
	/**
	 * 客户群框
	 */
	private LinearLayout cust_qunBg;
	/**
	 * 订单框
	 */
	private LinearLayout orderBg;
	/**
	 * 更多框
	 */
	private LinearLayout more;
	/**
	 * 客户群
	 */
	private TextView kehu;
	/**
	 * 订单
	 */
	private TextView dingdan;
	/**
	 * 更多
	 */
	private TextView genduo;
	/**
	 * Just tab selectors: 1, 2 and 5 line up with the layout ids l1, l2 and l5 that onClick maps
	 * to them.
	 */
	private static final int INDEX_KEHUQUN = 1;
	private static final int INDEX_ORDER = 2;
	private static final int INDEX_MORE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_main);
		initView();
		setCurrentView(INDEX_KEHUQUN);
	}

	private void initView(){
		container = (LinearLayout) findViewById(R.id.container);

		cust_qunBg = (LinearLayout) findViewById(R.id.l1);
		cust_qunBg.setOnClickListener(this);

		orderBg = (LinearLayout) findViewById(R.id.l2);
		orderBg.setOnClickListener(this);

		more = (LinearLayout) findViewById(R.id.l5);
		more.setOnClickListener(this);

		kehu = (TextView) findViewById(R.id.kehu);
		dingdan = (TextView) findViewById(R.id.dingdan);
		genduo = (TextView) findViewById(R.id.more);

	}
	public void onClick(View v){
		switch (v.getId()) {

		case R.id.l1:
			this.setCurrentView(INDEX_KEHUQUN);
			break;
		case R.id.l2:
			this.setCurrentView(INDEX_ORDER);
			break;
		case R.id.l5:
			this.setCurrentView(INDEX_MORE);
			break;
		}
	}

	/**
	 * Any index other than the three constants leaves subView null, so only those three values may
	 * be passed in.
	 */
	private void setCurrentView(int index) {
		View subView = null;
		switch (index) {
		case INDEX_KEHUQUN:
			refash(INDEX_KEHUQUN);
			Intent intent = new Intent(getApplicationContext(), OfflineCustomerPositionActivity.class);
			subView = getLocalActivityManager()
					.startActivity(OfflineCustomerPositionActivity.class.getName(),intent)
					.getDecorView();
			break;

		case INDEX_ORDER:
			refash(INDEX_ORDER);
			Intent intent2 = new Intent(getApplicationContext(), OfflineOrderListActivity.class);
			subView = getLocalActivityManager()
					.startActivity(OfflineOrderListActivity.class.getName(),intent2)
					.getDecorView();
			break;

		case INDEX_MORE:
			refash(INDEX_MORE);
			Intent intent4 = new Intent(getApplicationContext(), OfflineSetMyInfoActivity.class);
			subView = getLocalActivityManager()
					.startActivity(OfflineSetMyInfoActivity.class.getName(),intent4)
					.getDecorView();
			break;
		}

		// The old child view is removed first, so the container holds just the current tab's
		// screen.
		this.container.removeAllViews();
		container.addView(subView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	/**
	 * Each case sets all three labels, so whatever the old tab was, exactly one label ends up in
	 * the selected style.
	 */
	private void refash(int select) {
		switch (select) {
		case INDEX_KEHUQUN:
			kehu.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.com_tabbar_customer_selectedl, 0, 0);
			kehu.setTextColor(getResources().getColor(R.color.app_title_bg_color));
			dingdan.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.com_tabbar_report_normal, 0, 0);
			dingdan.setTextColor(getResources().getColor(R.color.app_text_second_color));
			genduo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_setting_about, 0, 0);
			// The more tab keeps the same icon whether selected or not; only its text color, set
			// from literal values, marks the selection.
			genduo.setTextColor(0xFF63666B);
			break;

		case INDEX_ORDER:
			kehu.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.com_tabbar_customer_normal, 0, 0);
			kehu.setTextColor(getResources().getColor(R.color.app_text_second_color));
			dingdan.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.com_tabbar_report_selected, 0, 0);
			dingdan.setTextColor(getResources().getColor(R.color.app_title_bg_color));
			genduo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_setting_about, 0, 0);
			genduo.setTextColor(0xFF63666B);
			break;

		case INDEX_MORE:
			kehu.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.com_tabbar_customer_normal, 0, 0);
			kehu.setTextColor(0xFF63666B);
			dingdan.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.com_tabbar_report_normal, 0, 0);
			dingdan.setTextColor(0xFF63666B);
			genduo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_setting_about, 0, 0);
			genduo.setTextColor(0xFF296DCC);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:  
			// A second back press within 1.5 s sends the user to the home screen
			long currentBackPressed = System.currentTimeMillis();
			// lastBackPressed starts at 0, so the first press always shows the toast; a press at
			// 10000 ms then one at 11200 ms (gap 1200) leaves the app.
			if (currentBackPressed - lastBackPressed > 1500) { 
				Toast.makeText(getApplicationContext(), getString(R.string.quit), 1000).show();
			} else {
				Intent i= new Intent(Intent.ACTION_MAIN);    
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
				i.addCategory(Intent.CATEGORY_HOME);    
				startActivity(i); 
			}    
			// Updated on every press, so after reaching the home screen a further press within 1.5
			// s also goes straight home.
			lastBackPressed = currentBackPressed;
			break;
		default:
			break;
		}
		// The method never returns true, so it never reports the back key as consumed.
		return false;

	}
}
