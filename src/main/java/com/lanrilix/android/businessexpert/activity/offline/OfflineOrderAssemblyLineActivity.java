/*
 * Runs a four-step offline ordering flow inside one ActivityGroup, where each pager page is the
 * decor view of a child activity started through the local activity manager. Only step 0 is built
 * in onCreate. The public next() method builds and shows a later step, or returns to step 0 and
 * drops the page at index 1. Building the last step (index 3) calls cleanData on the three earlier
 * child activities, which it reaches through their page views. Page selection repaints the bottom
 * step indicator, and the back key clears shared order lists from OrderListInterface before
 * finishing.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.OrderListInterface;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.MyViewPage;
import com.lanrilix.android.businessexpert.ui.MyViewPageAdapter;
import com.lanrilix.android.businessexpert.util.LogX;

import java.util.ArrayList;
import java.util.List;

/**
 * 正工作流程
 */
public class OfflineOrderAssemblyLineActivity extends ActivityGroup implements
		ViewPager.OnPageChangeListener, OrderListInterface {
	/**
	 * Pages in the order they were built, shared with the adapter. Index n is the pager position
	 * of step n only while steps are added in order 0, 1, 2, 3, and the cleanData lookups below
	 * depend on those same indices.
	 */
	private List<View> viewList = new ArrayList<View>();
	private View ruleTableView;
	private View orderListView;
	private View orderStatusView;
	private View orderShowView;
	private TextView page1;
	private TextView page1_1;
	private TextView page2;
	private TextView page2_1;
	private TextView page3;
	private TextView page3_1;
	private TextView page4;
	/**
	 * Step count. next() stops building pages once the pager already shows index pageCount - 1,
	 * which is 3.
	 */
	private int pageCount = 4;
	private MyViewPage myViewPage;
	private MyViewPageAdapter adapter;
	private PoiInfo customer;
	private String titleDate;
	private MyApplication application;
	
	/**
	 * 判断是否能进行下一步
	 */
	public boolean gonext = true;//默认true

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_order_assemblyline);
		application = (MyApplication) getApplication();
		myViewPage = (MyViewPage) findViewById(R.id.view_page);
		// The customer is forwarded to every child page. getSerializableExtra returns null when
		// the extra is absent, and that null is passed on unchanged.
		customer = (PoiInfo) getIntent().getSerializableExtra("customer");
		// The adapter reads viewList directly, so each append must be followed by
		// notifyDataSetChanged before the pager is moved to the new index.
		adapter = new MyViewPageAdapter(viewList);
		myViewPage.setAdapter(adapter);
		myViewPage.setOnPageChangeListener(this);
		initView();
		// Only the first step exists at start; the other steps are built on demand by next().
		addViewToPage(0);
		myViewPage.setCurrentItem(0);
	}

	private void initView() {
		page1 = (TextView) findViewById(R.id.dot1);
		page1_1 = (TextView) findViewById(R.id.dot1_1);
		page2 = (TextView) findViewById(R.id.dot2);
		page2_1 = (TextView) findViewById(R.id.dot2_1);
		page3 = (TextView) findViewById(R.id.dot3);
		page3_1 = (TextView) findViewById(R.id.dot3_1);
		page4 = (TextView) findViewById(R.id.dot4);
	}

	/**
	 * @param currentItem
	 *            当前页
	 */
	private void addViewToPage(int currentItem) {
		// Starts the child activity for the given step inside this group, keyed by its class name,
		// and appends its window's decor view as a new page. Any step outside 0–3 does nothing. If
		// an exception is thrown, it is caught, no page is added and the pager keeps its old size.
		switch (currentItem) {
		case 0:
			try {
				Intent ruleTableIntent = new Intent(getApplicationContext(),
						OfflineRuleTableActivity.class);
				ruleTableIntent.putExtra("customer", customer);
				ruleTableIntent.putExtra("showTitle", false);
				ruleTableIntent.putExtra("from_order", true);
				ruleTableView = getLocalActivityManager()
						.startActivity(OfflineRuleTableActivity.class.getName(),
								ruleTableIntent).getDecorView();
			    viewList.add(ruleTableView);
			    adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		case 1:
			try {
			    // 去掉订单表中遗留的产品数据，并且更新其ui
			    sendBroadcast(new Intent(OfflineInputDataFormRuleActivity.ACTION_REFASH_ORDER));
				Intent orderListIntent = new Intent(getApplicationContext(),
						OfflineInputDataFormRuleActivity.class);
				orderListIntent.putExtra("customer", customer);
				orderListView = getLocalActivityManager()
						.startActivity(
								OfflineInputDataFormRuleActivity.class.getName(),
								orderListIntent).getDecorView();
			    viewList.add(orderListView);
			    adapter.notifyDataSetChanged();
			} catch (Exception e) {
			    e.printStackTrace();
			}
			break;
		case 2:
			try {
				Intent orderStatusIntent = new Intent(getApplicationContext(),
						OfflineOrderStatusManagerActivity.class);
				orderStatusIntent.putExtra("customer", customer);
				orderStatusView = getLocalActivityManager()
						.startActivity(OfflineOrderStatusManagerActivity.class.getName(),
								orderStatusIntent).getDecorView();
			    viewList.add(orderStatusView);
			    adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		case 3:
			try {
				Intent orderShowIntent = new Intent(getApplicationContext(),
						OfflineShowMyOrderActivity.class);
				orderShowIntent.putExtra("customer", customer);
				orderShowIntent.putExtra("titleDate", titleDate);
				orderShowIntent.putExtra("isfromMonth", false);
				orderShowIntent.putExtra("notMyOrder", false);
				orderShowIntent.putExtra("showTitle", false);
				// memberId comes from the signed-in user, so getMe() must be non-null here;
				// otherwise the exception is caught and step 3 gets no page.
				orderShowIntent.putExtra("memberId",
						application.getMe().uid);
				orderShowView = getLocalActivityManager()
						.startActivity(
								OfflineShowMyOrderActivity.class.getName(),
								orderShowIntent).getDecorView();
			    viewList.add(orderShowView);
			    adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			
			
			/** 清除前面各页的表格数据 */

			LogX.e("@@@@@@@@@@cleanData#@@@@@@@@@@@","cleanData3");
			try {
				// Reaches the earlier child activities by casting each page view's context, which
				// assumes pages 0 and 1 sit at those indices. Both share one try, so a failed cast
				// or a missing page at index 0 also skips cleanData on page 1. The exception is
				// printed.
				OfflineRuleTableActivity rTableActivity = (OfflineRuleTableActivity) viewList
						.get(0).getContext();
				rTableActivity.cleanData();
				
				OfflineInputDataFormRuleActivity inputDataFormRuleActivity = (OfflineInputDataFormRuleActivity) viewList
				.get(1).getContext();
				inputDataFormRuleActivity.cleanData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			LogX.e("@@@@@@@@@@cleanData#@@@@@@@@@@@","cleanData4");
			// This is a separate try, so page 2 is still cleaned even when cleaning pages 0 or 1
			// failed above.
			try {
				OfflineOrderStatusManagerActivity orderStatusManagerActivity = (OfflineOrderStatusManagerActivity) viewList
				.get(2).getContext();
				orderStatusManagerActivity.cleanData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		myViewPage.cleanFirstPush();
		LogX.e("StateChanged=========", myViewPage.getCurrentItem()+"");
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The pager's selected index drives the step indicator.
		switchPage(arg0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Lights dots and progress bars for the selected index. For example, index 2 lights dots 1 and
	 * 2 and the first bar, leaving dots 3 and 4 and bars 2 and 3 unlit. Index 0 lights only dot 1.
	 */
	private void switchPage(int pageId) {
		switch (pageId) {
		case 0:
			// 当前页面底部小灰块状状态
			page1.setBackgroundResource(R.drawable.dot_on);
			page2.setBackgroundResource(R.drawable.lbxd);
			page3.setBackgroundResource(R.drawable.lbxd);
			page4.setBackgroundResource(R.drawable.lbxd);
			page1_1.setBackgroundResource(R.drawable.progress_un);
			page2_1.setBackgroundResource(R.drawable.progress_un);
			page3_1.setBackgroundResource(R.drawable.progress_un);

			break;
		case 1:
			// 当前页面底部小灰块状状态
			page1.setBackgroundResource(R.drawable.dot_on);
			page2.setBackgroundResource(R.drawable.lbxd);
			page3.setBackgroundResource(R.drawable.lbxd);
			page4.setBackgroundResource(R.drawable.lbxd);
			page1_1.setBackgroundResource(R.drawable.progress_on);
			page2_1.setBackgroundResource(R.drawable.progress_un);
			page3_1.setBackgroundResource(R.drawable.progress_un);
			break;
		case 2:
			// 当前页面底部小灰块状状态
			page1.setBackgroundResource(R.drawable.dot_on);
			page2.setBackgroundResource(R.drawable.dot_on);
			page3.setBackgroundResource(R.drawable.lbxd);
			page4.setBackgroundResource(R.drawable.lbxd);
			page1_1.setBackgroundResource(R.drawable.progress_on);
			page2_1.setBackgroundResource(R.drawable.progress_un);
			page3_1.setBackgroundResource(R.drawable.progress_un);
			break;
		case 3:
			// 当前页面底部小灰块状状态
			page1.setBackgroundResource(R.drawable.dot_on);
			page2.setBackgroundResource(R.drawable.dot_on);
			page3.setBackgroundResource(R.drawable.dot_on);
			page4.setBackgroundResource(R.drawable.lbxd);
			page1_1.setBackgroundResource(R.drawable.progress_on);
			page2_1.setBackgroundResource(R.drawable.progress_on);
			page3_1.setBackgroundResource(R.drawable.progress_un);
			break;
		case 4:
			// 当前页面底部小灰块状状态
			page2.setBackgroundResource(R.drawable.dot_on);
			page1.setBackgroundResource(R.drawable.dot_on);
			page3.setBackgroundResource(R.drawable.dot_on);
			page4.setBackgroundResource(R.drawable.dot_on);
			page1_1.setBackgroundResource(R.drawable.progress_on);
			page2_1.setBackgroundResource(R.drawable.progress_on);
			page3_1.setBackgroundResource(R.drawable.progress_on);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Both static lists are cleared while holding myReturnList's lock, so other code that
			// synchronizes on it never sees one list cleared and the other not.
			synchronized (myReturnList) {
				myOrderNumber.clear();
				myReturnList.clear();
			}
			finish();
			break;
		default:
			break;
		}
		// Returns false, so the key is reported as unhandled even though finish() has already been
		// called for back.
		return false;
	}

	/**
	 * 
	 * @param currentPageId
	 *            当前页号
	 * @param ifPrePage
	 *            是否是上一页
	 */
	public void next(int currentPageId, boolean ifPrePage) {
		LogX.e("@@@@@@@@@@@@@@@", "@@@@@@@@@@@@@@@");
		// With ifPrePage, the pager moves to page 0 first, then the page at index 1 is removed and
		// gonext is reset to true. Otherwise, unless the pager is already on the last page, step
		// currentPageId is built and shown. currentPageId should equal the number of pages built
		// so far (for example 2 after steps 0 and 1), so the new page lands at that index. Any
		// exception is caught and nothing else happens.
		try {
			if (ifPrePage) {
				myViewPage.setCurrentItem(0);
				viewList.remove(1);
				adapter.notifyDataSetChanged();
				gonext = true;
			} else if (myViewPage.getCurrentItem() != pageCount - 1) {
				
				addViewToPage(currentPageId);
				myViewPage.setCurrentItem(currentPageId);
				
			}
		} catch (Exception e) {
		}
	}
}
