/*
 * Shows a customer's orders and returned orders for one date as two swipeable pages, each the
 * window of an embedded child activity, and lets the user pick another date from a calendar popup.
 * Unless the intent says it came from a month view, it first requests that date's orders; a reply
 * of what 1 on requestHandler caches the items on a worker thread and then rebuilds the pages on
 * the UI thread. It also requests which days of the month carry orders (reply what 2) and marks
 * them on the calendar. The flags gettingOrder and is_getorderMarkfinish keep a second request of
 * the same kind from starting while one is out. canSendBroadCast turns on only after a date is
 * picked, so the first load never broadcasts ACTION_UPDATE_ORDER_MEMBER.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.ui.MyViewPage;
import com.lanrilix.android.businessexpert.ui.MyViewPageAdapter;
import com.lanrilix.android.businessexpert.ui.OnSelectCallBack;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.calendar.CalendarView;
import com.lanrilix.android.logic.database.OrderCacheDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetMyOrderListByMonthRequest;
import com.lanrilix.android.logic.http.impl.GetOrderMarkOnCalendarRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Extends ActivityGroup so the child activities can be run through getLocalActivityManager and
 * their decor views used as pages.
 */
public class ShowMyOrderContainerActivity extends ActivityGroup implements
		View.OnClickListener, ViewPager.OnPageChangeListener, OnSelectCallBack {

	private MyViewPage myViewPage;
	/**
	 * The list handed to the adapter; addCurrentView clears and refills it, then notifies the
	 * adapter.
	 */
	private List<View> viewList = new ArrayList<View>();

	private MyViewPageAdapter adapter;
	private View orderListView;
	private View tuidingListView;

	private MyApplication application;
	private TextView titleDate;
	private TextView shopname;
	private ImageView loading;
	// 请求工具
	private Handler requestHandler;
	/**
	 * Kept as a field because the handler reads its result code and items after the reply arrives.
	 */
	private GetMyOrderListByMonthRequest getMyOrderListByDayRequest;
	private GetOrderMarkOnCalendarRequest getOrderMarkOnCalendarRequest;

	private PoiInfo customer;
	/**
	 * The date in the title, first taken from the intent extra titleDate and replaced by each
	 * calendar pick; it is sent with the daily request and passed to both child pages.
	 */
	private String dataString;
	private String memberID;
	private boolean isfromMonth;
	private boolean notMyOrder;
	private boolean selectType;
	public static String ACTION_UPDATE_ORDER_MEMBER = "update_ordermember_ShowMyOrderContainerActivity";
	/**
	 * Starts true so the first month change can send; false only while a calendar mark request is
	 * out.
	 */
	private boolean is_getorderMarkfinish = true;
	/**
	 * True from sendDailyDataRequest until a handled reply; while set, the tab buttons and new
	 * date picks are ignored.
	 */
	private boolean gettingOrder = false;

	private PopupWindow daysleectPopWindow;
	private CalendarView calendarView;
	// popwindowLoading
	private ImageView pop_loading;
	/**
	 * Set only in OnDateSelectCallBack, so replies to the first load send no broadcast.
	 */
	private boolean canSendBroadCast = false;
	private OrderCacheDataBase orderCacheDataBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_ordercontainer);
		application = (MyApplication) getApplication();
		initView();
	}

	private void initView() {
		shopname = (TextView) findViewById(R.id.shop_name);
		titleDate = (TextView) findViewById(R.id.title_date);
		loading = (ImageView) findViewById(R.id.loading_ani);
		myViewPage = (MyViewPage) findViewById(R.id.view_page);
		// customer must be present in the intent, since its name is read at once and its sid is
		// used for the calendar request.
		dataString = getIntent().getStringExtra("titleDate");
		titleDate.setText(dataString);
		customer = (PoiInfo) getIntent().getSerializableExtra("customer");
		shopname.setText(customer.name + "");
		memberID = getIntent().getStringExtra("memberId");
		isfromMonth = getIntent().getBooleanExtra("isfromMonth", false);
		notMyOrder = getIntent().getBooleanExtra("notMyOrder", false);
		selectType = getIntent().getBooleanExtra("selectType", false);
		adapter = new MyViewPageAdapter(viewList);
		myViewPage.setAdapter(adapter);
		myViewPage.setOnPageChangeListener(this);
		adapter.notifyDataSetChanged();
		// Must run before the mark request at the end of this method, which uses pop_loading and
		// calendarView from the popup.
		initDayselectPopwin();
		// The cache is opened per current user uid and server base URL.
		orderCacheDataBase = OrderCacheDataBase.getInstance(
				getApplicationContext(), application.getMe().uid + "", HttpRequest.resUrl
						+ "");

		// Created on the main thread, so handleMessage runs on the UI thread; httpCode comes from
		// the message bundle and is 0 when absent.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				// 某日订单
				case 1:
					if (httpCode == 200) {
						int resultCode = getMyOrderListByDayRequest
								.getResultCode();
						// 有数据
						if (resultCode == 0) {
							final List<OrderSumItem> orderSumItems = getMyOrderListByDayRequest
									.getOrderSumItem();
							if (orderSumItems != null && orderSumItems.size() > 0) {
								findViewById(R.id.bg_img).setVisibility(View.GONE);
								// The insert runs off the UI thread; pages are rebuilt only after
								// it finishes, through runOnUiThread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										orderCacheDataBase
												.insertOrder(orderSumItems);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												addCurrentView();
												gettingOrder = false;
												loading.setVisibility(View.GONE);
												loading.clearAnimation();
												if (canSendBroadCast) {
													Intent mIntent = new Intent(
															ACTION_UPDATE_ORDER_MEMBER);
													mIntent.putExtra(
															"titleDate",
															dataString);
													sendBroadcast(mIntent);
												}
											}
										});
									}
								}).start();
							} else {
								// 发送更新广播通知
								if (canSendBroadCast) {
									Intent mIntent = new Intent(
											ACTION_UPDATE_ORDER_MEMBER);
									mIntent.putExtra("titleDate", dataString);
									sendBroadcast(mIntent);
								}
								findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
								loading.setVisibility(View.GONE);
								loading.clearAnimation();
								gettingOrder = false;
								// An empty list wipes the order cache and shows the background
								// image, but the pages already in viewList are kept.
								orderCacheDataBase.removeAllData();
								adapter.notifyDataSetChanged();
							}

						} else if (resultCode == 1) {

							// Result code 1 is handled like an empty list, except the cache and
							// pages are left as they are.
							if (canSendBroadCast) {
								Intent mIntent = new Intent(
										ACTION_UPDATE_ORDER_MEMBER);
								mIntent.putExtra("titleDate", dataString);
								sendBroadcast(mIntent);
							}

							findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
							loading.setVisibility(View.GONE);
							loading.clearAnimation();
							gettingOrder = false;
						}
					} else {
						// Of the non-200 codes only 500 and 80002 are handled; any other code
						// leaves gettingOrder set and the spinner running.
						if (httpCode == 500) {
							if (canSendBroadCast) {
								Intent mIntent = new Intent(
										ACTION_UPDATE_ORDER_MEMBER);
								mIntent.putExtra("titleDate", dataString);
								sendBroadcast(mIntent);
							}

							findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
							loading.setVisibility(View.GONE);
							loading.clearAnimation();
							gettingOrder = false;
							Toast.makeText(ShowMyOrderContainerActivity.this,
									R.string.network_error500,
									Toast.STYLE_WARNING).show();
						} else if (httpCode == 80002) {
							if (canSendBroadCast) {
								Intent mIntent = new Intent(
										ACTION_UPDATE_ORDER_MEMBER);
								mIntent.putExtra("titleDate", dataString);
								sendBroadcast(mIntent);
							}

							findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
							loading.setVisibility(View.GONE);
							loading.clearAnimation();
							gettingOrder = false;
							Toast.makeText(ShowMyOrderContainerActivity.this,
									R.string.network_error,
									Toast.STYLE_WARNING).show();
						}
					}
					break;
				// 获取当月哪些天有订单
				case 2:
					// A non-zero result code or an empty list clears the marks; a non-200 reply
					// leaves them alone. In every case the spinner stops and the flag is reset so
					// another month can be requested.
					if (httpCode == 200) {
						int resultCode = getOrderMarkOnCalendarRequest.getResultCode();
						// 有数据
						if (resultCode == 0) {
							List<SchedulingInfo> dataList = getOrderMarkOnCalendarRequest.getDataList();
							if (dataList != null && dataList.size() > 0) {
								calendarView.remarkData(dataList, true);
							}else{
								calendarView.remarkData(new ArrayList<SchedulingInfo>(), true);
							}
						} else {
							calendarView.remarkData(new ArrayList<SchedulingInfo>(), true);
						}
					}
					pop_loading.clearAnimation();
					pop_loading.setVisibility(View.GONE);
					is_getorderMarkfinish = true;
					break;
				}
			}
		};

		// Opened from a month view, the date header stops taking clicks so the popup cannot open,
		// and the pages are built without a daily request.
		if (isfromMonth) {
			findViewById(R.id.linearLayout1).setClickable(false);
			findViewById(R.id.downimg).setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			addCurrentView();
		} else {
			sendDailyDataRequest();
		}

		// SimpleDateFormat.parse reads from the start and ignores trailing text, so a date that
		// also has a day still yields its year and month; a parse failure falls back to the
		// current date.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM");
		Date date;
		try {
			date = formatter.parse(dataString);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);
		// Calendar months are zero-based, hence the +1 before the year-month string is built.
		sendGetOrderMarkOnCalendar(dateCalendar.get(Calendar.YEAR) + "-"
				+ Util.mdNumber(dateCalendar.get(Calendar.MONTH) + 1));
	}

	public void onBack(View v) {
		// Returns RESULT_OK to the caller, the same as the back key.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				setResult(RESULT_OK);
				finish();
			} catch (Exception e) {
			}
			break;
		}
		// Returns true for every key, so all key events are consumed here, not only back.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Flips the header arrow up; the popup's dismiss listener flips it back down.
		case R.id.linearLayout1:
			((ImageView) findViewById(R.id.downimg))
					.setBackgroundResource(R.drawable.im_contacts_arrow_up);
			daysleectPopWindow.showAsDropDown(v);
			break;
		case R.id.input_select:
			// Page 0 is the order list and page 1 the return list, matching the order in which
			// addCurrentView adds them.
			if (!gettingOrder) {
				try {
					myViewPage.setCurrentItem(myViewPage.getCurrentItem() - 1);
					titleSelector(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.output_select:
			if (!gettingOrder) {
				try {
					myViewPage.setCurrentItem(myViewPage.getCurrentItem() + 1);
					titleSelector(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Each child is started under its class name as the id, and its decor view becomes a page.
	 * Each start has its own try, so a failure in one still leaves the other page.
	 */
	private void addCurrentView() {
		viewList.clear();
		// 订单
		try {
			Intent contentIntent = new Intent(getApplicationContext(),
					ShowMyOrderMemberActivity.class);
			contentIntent.putExtra("customer", customer);
			contentIntent.putExtra("titleDate", dataString);
			contentIntent.putExtra("memberId", memberID);
			contentIntent.putExtra("hidetitle", true);
			contentIntent.putExtra("notMyOrder", notMyOrder);
			contentIntent.putExtra("selectType", selectType);
			orderListView = getLocalActivityManager()
					.startActivity(ShowMyOrderMemberActivity.class.getName(),
							contentIntent).getDecorView();
			viewList.add(orderListView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 退单
		try {
			Intent contentIntent = new Intent(getApplicationContext(),
					ShowMyTuiDingMemberActivity.class);
			contentIntent.putExtra("customer", customer);
			contentIntent.putExtra("titleDate", dataString);
			contentIntent.putExtra("isfromMonth", isfromMonth);
			contentIntent.putExtra("notMyOrder", notMyOrder);
			contentIntent.putExtra("memberId", memberID);
			contentIntent.putExtra("hidetitle", true);
			tuidingListView = getLocalActivityManager()
					.startActivity(
							ShowMyTuiDingMemberActivity.class.getName(),
							contentIntent).getDecorView();
			viewList.add(tuidingListView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	private void titleSelector(int index) {
		switch (index) {
		case 0:
			((Button) findViewById(R.id.input_select))
					.setBackgroundResource(R.drawable.com_navbar_item_left_selected);
			((Button) findViewById(R.id.output_select))
					.setBackgroundResource(R.drawable.com_navbar_item_right_normal);
			((Button) findViewById(R.id.input_select))
					.setTextColor(getResources().getColor(
							R.color.app_title_bg_color));
			((Button) findViewById(R.id.output_select))
					.setTextColor(getResources().getColor(R.color.white));
			((Button) findViewById(R.id.input_select)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.output_select))
					.setPadding(10, 0, 10, 0);
			break;
		case 1:
			((Button) findViewById(R.id.input_select))
					.setBackgroundResource(R.drawable.com_navbar_item_left_normal);
			((Button) findViewById(R.id.output_select))
					.setBackgroundResource(R.drawable.com_navbar_item_right_selected);
			((Button) findViewById(R.id.input_select)).setTextColor(getResources()
					.getColor(R.color.white));
			((Button) findViewById(R.id.output_select))
					.setTextColor(getResources().getColor(
							R.color.app_title_bg_color));
			((Button) findViewById(R.id.input_select)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.output_select))
					.setPadding(10, 0, 10, 0);
			break;
		}

	}

	/**
	 * 回传订单信息
	 * 
	 * @param callbackData
	 */
	public void dataCallBack(List<OrderSumItem> callbackData) {
		// Only logs the item count; an empty or null list is ignored.
		if (callbackData != null && callbackData.size() > 0) {
			LogX.e("退货单数据回传=>", callbackData.size() + "");
		}
	}

	/**
	 * Swiping changes no state; the tab buttons are restyled only from their click handlers.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	/**
	 * Builds the date popup once; pop_loading and calendarView come from the popup layout, not the
	 * activity layout.
	 */
	private void initDayselectPopwin() {

		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.day_select_pop, null);
		daysleectPopWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		daysleectPopWindow.setFocusable(true);
		daysleectPopWindow.setAnimationStyle(R.anim.popwind_anim);
		daysleectPopWindow.setOutsideTouchable(true);
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener
		daysleectPopWindow.setBackgroundDrawable(new BitmapDrawable());
		daysleectPopWindow.update();
		pop_loading = (ImageView) mView.findViewById(R.id.loading_ani);
		calendarView = (CalendarView) mView.findViewById(R.id.calendar);
		calendarView.setSelectCallBack(this);
		calendarView.setWindowsManager(getWindowManager());
		daysleectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((ImageView) findViewById(R.id.downimg))
						.setBackgroundResource(R.drawable.im_contacts_arrow_down);
			}
		});

	}

	/**
	 * Takes a year-month string; the flag is cleared before sending and is reset only by the what
	 * 2 reply.
	 */
	private void sendGetOrderMarkOnCalendar(String date) {
		LogX.e("sendGetOrderMarkOnCalendar==>", date + "");
		is_getorderMarkfinish = false;
		pop_loading.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.drawable.rotate));
		pop_loading.setVisibility(View.VISIBLE);
		getOrderMarkOnCalendarRequest = new GetOrderMarkOnCalendarRequest(
				application.getMe().uid, memberID, customer.sid);
		getOrderMarkOnCalendarRequest.setSearchDate(date);
		RequestManager.sendRequest(getApplicationContext(),
				getOrderMarkOnCalendarRequest, requestHandler.obtainMessage(2));
	}

	private void sendDailyDataRequest() {
		gettingOrder = true;
		// The spinner animation is cleared before it is restarted, so a repeated request starts it
		// over.
		loading.clearAnimation();
		loading.setVisibility(View.GONE);
		loading.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.drawable.rotate));
		loading.setVisibility(View.VISIBLE);
		getMyOrderListByDayRequest = new GetMyOrderListByMonthRequest();
		// Searches with the current user uid, memberID, the fixed value 0 and dataString; the
		// reply arrives as what 1.
		getMyOrderListByDayRequest.setSerchMsg(getApplicationContext(),
				application.getMe().uid, memberID, "0", dataString);
		RequestManager.sendRequest(getApplicationContext(),
				getMyOrderListByDayRequest, requestHandler.obtainMessage(1));
	}

	@Override
	public void OnMonthSelectCallBack(String data) {
	}

	@Override
	public void OnDateSelectCallBack(String data, String YYYYMM) {
		if (!gettingOrder) {
			dataString = data;
			titleDate.setText(dataString);
			canSendBroadCast = true;
			sendDailyDataRequest();
		} else {
			Toast.makeText(this, R.string.getting, Toast.STYLE_WARNING).show();
		}

		if (daysleectPopWindow != null && daysleectPopWindow.isShowing()) {
			daysleectPopWindow.dismiss();
		}

	}

	@Override
	public void OnCalendarPageChangeCallBack(String YYYYMM) {
		LogX.e("OnCalendarPageChangeCallBack=>", YYYYMM);
		if (is_getorderMarkfinish) {
			sendGetOrderMarkOnCalendar(YYYYMM);
		} else {
			Toast.makeText(this, R.string.getordermark, Toast.STYLE_WARNING)
					.show();
		}
	}

}
