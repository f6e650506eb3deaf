/*
 * Shows one member's sign-in records for a chosen day, with a calendar popup for picking the day
 * whose dates are marked from server data. The member id comes from the launching intent, and the
 * day starts as today in yyyy-MM-dd form. One handler serves two requests. Message 1 carries
 * GetmemberSignRequest's reply, merging sign and visit-sign records into poiInfos for the list and
 * into sharePoiInfos, then broadcasting SignShowActivity.ACTION_SignShow. Message 2 carries
 * GetOrderMarkOnCalendarRequest's marks for a month to the CalendarView. The gettingSign and
 * is_getorderMarkfinish flags keep only one request of each kind running, and a day or month asked
 * for meanwhile is refused with a message.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.sort.SignListComparator;
import com.lanrilix.android.businessexpert.ui.OnSelectCallBack;
import com.lanrilix.android.businessexpert.ui.SignListAdapter;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.calendar.CalendarView;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetOrderMarkOnCalendarRequest;
import com.lanrilix.android.logic.http.impl.GetmemberSignRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/***
 * 
 * 
 * 签到列表界面
 * 
 * 
 */
public class SignRecordListActivity extends BaseActivity implements
		OnClickListener, OnSelectCallBack,SignListInterface {
	private SignListAdapter adapter;
	/**
	 * List handed to the adapter; it is changed in place while locked on itself.
	 */
	private List<PoiInfo> poiInfos;

	private MyApplication application;

	private ListView signListView;
	private GetmemberSignRequest getmemberSignRequest;
	/**
	 * True from sendSignRequest until the handler finishes a message-1 reply; a date picked while
	 * it is true is refused.
	 */
	private boolean gettingSign = false;
	private Button dateText;
	private Handler requestHandler;
	/**
	 * Day sent with the sign request, in yyyy-MM-dd form; set from the calendar popup's selection.
	 */
	private String dateString;
	private String memberID;
	private String memberName;
	private long times;
	private ImageView orderLoading;
	private TextView sign_t;
	private CalendarView calendarView;
	private PopupWindow daysleectPopWindow;
	/**
	 * Starts true; false while a calendar-marks request is outstanding, so month pages turned
	 * during that time are not fetched.
	 */
	private boolean is_getorderMarkfinish = true;
	private ImageView pop_loading;
	private GetOrderMarkOnCalendarRequest getOrderMarkOnCalendarRequest;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.signrecord_list);
		memberID=getIntent().getStringExtra("memberId");
		memberName=getIntent().getStringExtra("memberName");
		application = (MyApplication) SignRecordListActivity.this
				.getApplication();

		// Defaults to 0 when the launching intent has no "time" extra.
		times = getIntent().getLongExtra("time", 0);
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		dateString = format1.format(calendar.getTime());
		dateText = (Button) findViewById(R.id.date);
		dateText.setOnClickListener(this);
		dateText.setText(dateString);

		this.requestHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// Bundle.getInt gives 0 when the key is absent, which matches no branch below.
				final int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					// 获取成员签到信息
					orderLoading.setVisibility(View.GONE);
					orderLoading.clearAnimation();
					if (httpCode == 200) {
						final int resultCode = getmemberSignRequest
								.getResultCode();
						if (resultCode == 0) {

							// Rebuilt while holding the same lock sendSignRequest uses.
							synchronized (poiInfos) {
								poiInfos.clear();
								// Sign records come first, then visit-sign records; a null list
								// from either getter is skipped.
								if (getmemberSignRequest.getSign() != null) {
									poiInfos.addAll(getmemberSignRequest
											.getSign());
								}
								if (getmemberSignRequest.getVisitSign() != null) {
									poiInfos.addAll(getmemberSignRequest
											.getVisitSign());
								}
								// The shared copy is taken before sorting, so it keeps the server
								// order of sign records followed by visit records.
								synchronized (sharePoiInfos) {
									sharePoiInfos.clear();
									sharePoiInfos.addAll(poiInfos);
								}
								Collections.sort(poiInfos, new SignListComparator());
								// The count label reads the total after merging, e.g. three sign
								// and two visit records give ":5".
								sign_t.setText(getString(R.string.sign_total)
										+ ":" + poiInfos.size());
								adapter.notifyDataSetChanged();
								// The broadcast is sent only after sharePoiInfos has been
								// refilled.
								sendBroadcast(new Intent(
										SignShowActivity.ACTION_SignShow));

							}
							findViewById(R.id.bg_img).setVisibility(View.GONE);
						} else {
							// A non-zero result code shows bg_img, resets the count and empties
							// the shared list; poiInfos is already empty because sendSignRequest
							// cleared it when sending.
							findViewById(R.id.bg_img).setVisibility(
									View.VISIBLE);
							sign_t.setText(getString(R.string.sign_total)
									+ ":0");
							synchronized (sharePoiInfos) {
								sharePoiInfos.clear();

							}
							sendBroadcast(new Intent(
									SignShowActivity.ACTION_SignShow));
							adapter.notifyDataSetChanged();
						}

					} else if (httpCode == 500) {
						// HTTP 500 and 80002 behave like a failed result plus a message; other
						// non-200 codes only hide the spinner and reset gettingSign, with no
						// broadcast.
						findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
						sign_t.setText(getString(R.string.sign_total) + ":0");
						synchronized (sharePoiInfos) {
							sharePoiInfos.clear();

						}
						sendBroadcast(new Intent(SignShowActivity.ACTION_SignShow));
						SignRecordListActivity.this
								.showToastMessages(SignRecordListActivity.this
										.getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
						sign_t.setText(getString(R.string.sign_total) + ":0");
						synchronized (sharePoiInfos) {
							sharePoiInfos.clear();

						}
						sendBroadcast(new Intent(SignShowActivity.ACTION_SignShow));
						SignRecordListActivity.this
								.showToastMessages(SignRecordListActivity.this
										.getString(R.string.network_error));
					}
					// Reset for every message-1 reply, whatever the outcome, so a new date can be
					// chosen.
					gettingSign = false;
					break;
				case 2:
					if (httpCode == 200) {
						int resultCode = getOrderMarkOnCalendarRequest
								.getResultCode();
						if (0 == resultCode) {
							List<SchedulingInfo> data = getOrderMarkOnCalendarRequest
									.getSignDataList();
							// A successful reply with no data, or a non-zero result code, clears
							// the marks with an empty list; a non-200 reply leaves the calendar as
							// it was.
							if (data != null && data.size() > 0) {
								calendarView.remarkData(data, true);
							} else {
								calendarView.remarkData(
										new ArrayList<SchedulingInfo>(), true);
							}

						} else {
							calendarView.remarkData(
									new ArrayList<SchedulingInfo>(), true);
						}

					}
					pop_loading.clearAnimation();
					pop_loading.setVisibility(View.GONE);
					// Reset whatever the outcome, so the next page change can fetch marks again.
					is_getorderMarkfinish = true;
					break;
				default:
					break;
				}
			}
		};
		sign_t = (TextView) findViewById(R.id.sign_t);
		sign_t.setText(getString(R.string.sign_total) + ":0");
		// Must exist before sendSignRequest below, which locks on it and clears it.
		poiInfos = new ArrayList<PoiInfo>();
		signListView = (ListView) findViewById(R.id.sign_list);
		adapter = new SignListAdapter(getApplicationContext(),
				poiInfos);
		signListView.setAdapter(adapter);
		
		// Found before sendSignRequest, which starts the spinner on it.
		orderLoading = (ImageView) findViewById(R.id.ld_img);
		orderLoading.setVisibility(View.GONE);

		sendSignRequest();
		// Must run before sendGetOrderMarkOnCalendar, which uses pop_loading and, through the
		// handler, calendarView.
		initDayselectPopwin();

		// Calendar.MONTH is zero-based, so March (2) is sent as 3 after the +1.
		sendGetOrderMarkOnCalendar(calendar.get(Calendar.YEAR) + "-"
				+ Util.mdNumber(calendar.get(Calendar.MONTH) + 1));
	}

	private void initDayselectPopwin() {
		View mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.day_select_pop, null);
		daysleectPopWindow = new PopupWindow(mView,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		daysleectPopWindow.setFocusable(true);
		daysleectPopWindow.setOutsideTouchable(true);
		// The empty background with outside-touchable lets a touch outside close the popup, which
		// fires the dismiss listener.
		daysleectPopWindow.setBackgroundDrawable(new BitmapDrawable());
		daysleectPopWindow.update();
		pop_loading = (ImageView) mView.findViewById(R.id.loading_ani);
		calendarView = (CalendarView) mView.findViewById(R.id.calendar);
		calendarView.setSelectCallBack(this);
		calendarView.setWindowsManager(getWindowManager());
		daysleectPopWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Turns the date button's arrow back down; onClick turns it up when the popup
				// opens.
				dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.im_contacts_arrow_down, 0);
			}
		});
	}

	/***
	 * 
	 * 请求团队成员签到
	 */
	private void sendSignRequest() {
		synchronized (poiInfos) {
			gettingSign = true;
			orderLoading.setVisibility(View.VISIBLE);
			orderLoading.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.drawable.rotate));
			// A new request object is made each time, and the handler reads the result from the
			// latest one.
			getmemberSignRequest = new GetmemberSignRequest();

			getmemberSignRequest.setMsg(application.getMe().uid,
					memberID, dateString);
			RequestManager.sendRequest(getApplicationContext(),
					getmemberSignRequest,
					requestHandler.obtainMessage(1));
			// The old day's rows are cleared right after sending, so the list stays empty while
			// the reply is awaited.
			poiInfos.clear();
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date:
			dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.im_contacts_arrow_up, 0);
			daysleectPopWindow.showAsDropDown(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMonthSelectCallBack(String date) {

	}

	@Override
	public void OnDateSelectCallBack(String date, String YYYYMM) {
		// A date picked while a sign request is pending is ignored with a warning; the popup is
		// closed in either case.
		if (!gettingSign) {
			dateString = date;
			dateText.setText(dateString);
			sendSignRequest();
		} else {
			Toast.makeText(this, R.string.please_wait, Toast.STYLE_WARNING)
					.show();
		}

		if (daysleectPopWindow != null && daysleectPopWindow.isShowing()) {
			daysleectPopWindow.dismiss();
		}
	}

	private void sendGetOrderMarkOnCalendar(String month) {
		// Stays false until case 2 of the handler processes the reply.
		is_getorderMarkfinish = false;
		pop_loading.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.drawable.rotate));
		pop_loading.setVisibility(View.VISIBLE);
		getOrderMarkOnCalendarRequest = new GetOrderMarkOnCalendarRequest(
				application.getMe().uid,memberID, "0");
		getOrderMarkOnCalendarRequest.setSearchDate(month);
		RequestManager.sendRequest(getApplicationContext(),
				getOrderMarkOnCalendarRequest,
				requestHandler.obtainMessage(2));
	}

	@Override
	public void OnCalendarPageChangeCallBack(String YYYYMM) {
		LogX.e("OnCalendarPageChangeCallBack=>", YYYYMM);
		// While marks are still loading, the new page's marks are not fetched and a message is
		// shown instead.
		if (is_getorderMarkfinish) {
			sendGetOrderMarkOnCalendar(YYYYMM);
		} else {
			showToastMessages(getString(R.string.getordermark));
		}

	}

}
