/*
 * Shows one team member's order summaries for a chosen day or month, together with sales, delay
 * and target-percentage totals. Requests run as a chain through one Handler: the order list (what
 * 1) is cached in the local database on a worker thread, and then the customer-total request (what
 * 4) fills the list and totals. In day mode the chain then fetches sign status (what 2) before the
 * target (what 3); in month mode it goes straight to the target. The calendar popup's order marks
 * (what 5) are fetched separately. The gettingOrder and gettingCustomer flags block a new day or
 * month selection while the chain is running.
 */
package com.lanrilix.android.businessexpert.activity.team;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.MyPOICustomerActivity;
import com.lanrilix.android.businessexpert.activity.SerchProductOrder;
import com.lanrilix.android.businessexpert.activity.ShowMyOrderContainerActivity;
import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.entity.SignInfo;
import com.lanrilix.android.businessexpert.entity.TargetInfo;
import com.lanrilix.android.businessexpert.ui.OnSelectCallBack;
import com.lanrilix.android.businessexpert.ui.SelectDateView;
import com.lanrilix.android.businessexpert.ui.TeamOrderSumListAdapter;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.calendar.CalendarView;
import com.lanrilix.android.logic.database.OrderCacheDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetCustomerTotalRequest;
import com.lanrilix.android.logic.http.impl.GetMyOrderListByMonthRequest;
import com.lanrilix.android.logic.http.impl.GetMyTargetRequest;
import com.lanrilix.android.logic.http.impl.GetOrderMarkOnCalendarRequest;
import com.lanrilix.android.logic.http.impl.GetSignStatusRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TeamOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, OnSelectCallBack {
	/**
	 * Single Handler for every request reply; each send uses obtainMessage with a code from 1 to
	 * 5, and that code selects the branch in handleMessage.
	 */
	private Handler requestHandler;
	private GetMyOrderListByMonthRequest getMyOrderListRequest;
	private GetOrderMarkOnCalendarRequest getOrderMarkOnCalendarRequest;
	private GetSignStatusRequest getSignStatusRequest;
	private GetMyTargetRequest getMyTargetRequest;
	private GetCustomerTotalRequest getCustomerTotalRequest;
	private MyApplication application;
	private TeamOrderSumListAdapter adapter;
	private List<PoiInfo> poiInfos;
	private List<SignInfo> signInfos;

	private ListView orderListView;
	private ImageView orderLoading;
	private EditText search_customer;
	private Button dateText;
	private SelectDateView selectdate;

	private String dateString;
	/**
	 * True in day mode and false in month mode; it selects selectType "0" or "1" for the totals
	 * request and decides whether sign status is fetched.
	 */
	private boolean checkByDay = true;
	private PopupWindow serchPopupWindow;
	private PopupWindow daysleectPopWindow;
	private PopupWindow monthselectPopupWindow;
	/**
	 * Decides whether the date button opens the day calendar popup or the month picker popup.
	 */
	private boolean showDayselecter = true;
	/**
	 * Together with gettingCustomer, this blocks day and month switching until the order list and
	 * totals requests have answered.
	 */
	private boolean gettingOrder = false;
	private boolean gettingCustomer = false;
	private ImageView pop_loading;
	/**
	 * Month string in yyyy-MM form, sent with the target request.
	 */
	private String YYYYMM;
	private String userId;
	private String teamId;
	private CalendarView calendarView;
	/**
	 * Set false while a calendar-mark request is running, so that page flips do not start
	 * overlapping requests.
	 */
	private boolean is_getorderMarkfinish = true;
	private TextView today_total, today_percent, delay_total;
	/**
	 * Sale and delay totals are kept as decimal strings defaulting to "0.00", because
	 * showTotalPercent does its arithmetic on strings.
	 */
	private String totalSale = "0.00";
	private String totalDelay = "0.00";
	/**
	 * Stays null until the first target reply; showTotalPercent treats null or empty as no target.
	 */
	private String TargetAmount;
	private OrderCacheDataBase orderCacheDataBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_ordershow);
		application = (MyApplication) getApplication();
		userId = getIntent().getStringExtra("userId");
		teamId = getIntent().getStringExtra("teamId");
		initView();
		// The cache is opened per current user and server URL, and must exist before any reply
		// reaches the handler, which inserts into it.
		orderCacheDataBase = OrderCacheDataBase.getInstance(getApplicationContext(), application.getMe().uid + "", HttpRequest.resUrl + "");
		poiInfos = new ArrayList<PoiInfo>();
		signInfos = new ArrayList<SignInfo>();
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle mData = msg.getData();
				// httpCode comes from the message data bundle, so 200, 500 and 80002 select
				// success, server error and network error.
				int httpCode = mData.getInt("httpCode");
				switch (msg.what) {
				case 1:
					if (httpCode == 200) {
						int resultCode = getMyOrderListRequest.getResultCode();
						switch (resultCode) {
						case 0:
							final List<OrderSumItem> orderSumItems = getMyOrderListRequest.getOrderSumItem();
							if (orderSumItems != null && orderSumItems.size() > 0) {
								// The database insert runs off the UI thread, and the next request
								// is posted back through runOnUiThread; gettingOrder is cleared on
								// the worker thread before that post.
								new Thread(new Runnable() {
									public void run() {
										synchronized (orderCacheDataBase) {
											orderCacheDataBase.insertOrder(orderSumItems);
										}
										gettingOrder = false;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Day mode asks for totals with "0" and month mode
												// with "1", matching the order list request types.
												if (checkByDay)
													sendCustomerTotalRequest("0");
												else
													sendCustomerTotalRequest("1");
											}
										});
									}
								}).start();
							} else {
								// When the order list is empty, the chain stops here: the list and
								// the cached orders are cleared, and no totals, sign or target
								// request follows.
								orderLoading.setVisibility(View.GONE);
								orderLoading.clearAnimation();
								synchronized (poiInfos) {
									poiInfos.clear();
								}
								adapter.notifyDataSetChanged();
								gettingOrder = false;
								synchronized (orderCacheDataBase) {
									orderCacheDataBase.removeAllData();
								}
							}
							break;
						default:
							break;
						}

					} else if (httpCode == 500) {
						// On a server error the list is emptied and a toast is shown; no later
						// step in the chain runs.
						orderLoading.setVisibility(View.GONE);
						orderLoading.clearAnimation();
						synchronized (poiInfos) {
							poiInfos.clear();
							adapter.notifyDataSetChanged();
						}
						gettingOrder = false;
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						// Same handling as the 500 case, but with the general network error
						// message.
						orderLoading.setVisibility(View.GONE);
						orderLoading.clearAnimation();
						synchronized (poiInfos) {
							poiInfos.clear();
							adapter.notifyDataSetChanged();
						}
						gettingOrder = false;
						showToastMessages(getString(R.string.network_error));
					}
					break;

				case 2:
					if (httpCode == 200) {
						int resultCode = getSignStatusRequest.getResultCode();
						switch (resultCode) {
						case 0:
							List<SignInfo> Infos = getSignStatusRequest.getSignInfo();
							if (Infos != null) {
								// Replaces the sign list, then copies signType onto each PoiInfo
								// whose sid equals a sign entry's shopId; with two matches for one
								// shop, the later one wins. For example, sid "A" meeting shopId
								// "A" with type 2 sets signflag to 2.
								synchronized (signInfos) {
									signInfos.clear();
									signInfos.addAll(Infos);
									if (poiInfos != null)
										synchronized (poiInfos) {
											// Any exception while matching, such as a null sid,
											// ends the loop silently, leaving the rows matched so
											// far.
											try {
												for (int i = 0; i < poiInfos.size(); i++) {
													for (int j = 0; j < signInfos.size(); j++) {
														if (poiInfos.get(i).sid.equals(signInfos.get(j).shopId))
															poiInfos.get(i).signflag = signInfos.get(j).signType;
													}
												}
											} catch (Exception e) {
											}
										}
								}

								adapter.notifyDataSetChanged();
							}
							// Forces the visible rows to redraw so the new sign flags appear even
							// when the list size did not change.
							orderListView.invalidateViews();
							break;
						default:
							break;
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					// The target request is sent after any sign-status outcome, so the chain
					// always reaches its last step.
					sendGetMyTargetRequest();
					break;

				case 3:
					// Last step of the chain, so the order spinner is hidden here whatever the
					// result.
					orderLoading.setVisibility(View.GONE);
					orderLoading.clearAnimation();
					// For a non-200 reply TargetAmount keeps its earlier value, and the percentage
					// is recomputed with it.
					if (httpCode == 200) {
						int resultCode = getMyTargetRequest.getResultCode();
						switch (resultCode) {
						case 0:
							TargetInfo myTarget = getMyTargetRequest.getTargetInfo();
							if (myTarget != null) {
								TargetAmount = myTarget.TargetAmount;
							} else {
								TargetAmount = "0.00";
							}
							break;
						default:
							// A nonzero result code counts as no target, so the percentage shows
							// "0.00".
							TargetAmount = "0.00";
							break;
						}

					}
					showTotalPercent();
					break;
				case 4:
					if (httpCode == 200) {
						int resultCode = getCustomerTotalRequest.getResultCode();
						switch (resultCode) {
						case 0:
							try {
								// If the total cannot be converted, both the field and the label
								// fall back to "0.00".
								totalSale = Util.getStringFromBigString(getCustomerTotalRequest.getTotalSale());
								today_total.setText(totalSale);
							} catch (Exception e) {
								today_total.setText("0.00");
								totalSale = "0.00";
							}
							try {
								totalDelay = Util.getStringFromBigString(getCustomerTotalRequest.getTotalDelay());
								delay_total.setText(totalDelay);
							} catch (Exception e) {
								delay_total.setText("0.00");
								totalDelay = "0.00";
							}
							List<PoiInfo> daList = getCustomerTotalRequest.getdataList();
							// The list is replaced only when the reply has rows; an empty or null
							// data list leaves poiInfos as it was.
							if (daList != null && daList.size() > 0) {
								synchronized (poiInfos) {
									poiInfos.clear();
									poiInfos.addAll(daList);
								}
							}
							adapter.notifyDataSetChanged();
							// Day mode continues to sign status, whose handler sends the target
							// request; month mode skips sign status.
							if (checkByDay)
								getSiignRequest();
							else
								sendGetMyTargetRequest();
							break;
						default:
							break;
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					// Cleared on every httpCode path of this branch, so the day and month tabs
					// unlock even after an error.
					gettingCustomer = false;
					break;
				case 5:
					if (httpCode == 200) {
						int resultCode = getOrderMarkOnCalendarRequest.getResultCode();
						switch (resultCode) {
						case 0:
							// A nonzero result or an empty list passes an empty list to the
							// calendar, so old marks are cleared; a non-200 reply leaves the marks
							// as they were.
							List<SchedulingInfo> schedulingList = getOrderMarkOnCalendarRequest.getDataList();
							if (schedulingList != null && schedulingList.size() > 0) {
								calendarView.remarkData(schedulingList, true);
							} else
								calendarView.remarkData(new ArrayList<SchedulingInfo>(), true);
							break;
						default:
							calendarView.remarkData(new ArrayList<SchedulingInfo>(), true);
							break;
						}
					}
					// The popup spinner and the flag are reset for every outcome, so page flips
					// can request again.
					pop_loading.clearAnimation();
					pop_loading.setVisibility(View.GONE);
					is_getorderMarkfinish = true;
					break;
				default:
					break;
				}
			}
		};
		// The list is bound only after the handler exists; the adapter shares the poiInfos list
		// that the handlers fill.
		orderListView = (ListView) findViewById(R.id.order_list);
		adapter = new TeamOrderSumListAdapter(getApplicationContext(), poiInfos, true);
		orderListView.setAdapter(adapter);
		orderListView.setOnItemClickListener(this);
		orderLoading.setVisibility(View.VISIBLE);
		orderLoading.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.rotate));
		// The first load is day mode for today, using dateString set in initView.
		sendDataRequest();
		Calendar currentTime = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so 1 is added; for example, a value of 2 becomes month 3
		// of the current year.
		String ym = currentTime.get(Calendar.YEAR) + "-" + Util.mdNumber(currentTime.get(Calendar.MONTH) + 1);
		sendGetOrderMarkOnCalendar(ym);

	}

	/**
	 * The popups are built first because pop_loading and calendarView are used by the
	 * calendar-mark request that onCreate sends.
	 */
	private void initView() {
		initSerchPopwindow();
		initDayselectPopwin();
		initMonthselectPopwin();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		today_total = (TextView) findViewById(R.id.today_total);
		today_percent = (TextView) findViewById(R.id.today_percent);
		delay_total = (TextView) findViewById(R.id.mydelaytotal);
		// dateString starts as today in yyyy-MM-dd form and YYYYMM as the current month, so the
		// first order and target requests have dates.
		dateString = formatter.format(calendar.getTime());
		dateText = (Button) findViewById(R.id.date);
		dateText.setOnClickListener(this);
		dateText.setText(dateString);

		SimpleDateFormat formatterYYYYMM = new SimpleDateFormat("yyyy-MM");
		YYYYMM = formatterYYYYMM.format(calendar.getTime());

		orderLoading = (ImageView) findViewById(R.id.ld_img);
		orderLoading.setVisibility(View.GONE);

	}

	private void initSerchPopwindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View meView = inflater.inflate(R.layout.serch_layout, null);
		serchPopupWindow = new PopupWindow(meView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// PopupWindow needs a background drawable for outside touches to dismiss it; an empty
		// BitmapDrawable provides one.
		serchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		serchPopupWindow.setOutsideTouchable(true);
		serchPopupWindow.setFocusable(true);
		search_customer = (EditText) meView.findViewById(R.id.search_rules);
		// Each edit of the search field filters the list through afterTextChanged.
		search_customer.addTextChangedListener(this);
		meView.findViewById(R.id.voice_search).setOnClickListener(this);
		meView.findViewById(R.id.dims).setOnClickListener(this);
	}

	/**
	 * Day popup holding the calendar; this activity receives its date-select and page-change
	 * callbacks through OnSelectCallBack.
	 */
	private void initDayselectPopwin() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.day_select_pop, null);
		daysleectPopWindow = new PopupWindow(mView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		daysleectPopWindow.setFocusable(true);
		daysleectPopWindow.setOutsideTouchable(true);
		daysleectPopWindow.setBackgroundDrawable(new BitmapDrawable());
		daysleectPopWindow.update();
		pop_loading = (ImageView) mView.findViewById(R.id.loading_ani);
		calendarView = (CalendarView) mView.findViewById(R.id.calendar);
		calendarView.setSelectCallBack(this);
		calendarView.setWindowsManager(getWindowManager());
	}

	/**
	 * Month popup whose picker calls OnMonthSelectCallBack on this activity.
	 */
	private void initMonthselectPopwin() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.month_select_pop, null);
		monthselectPopupWindow = new PopupWindow(mView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		monthselectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		monthselectPopupWindow.setFocusable(true);
		monthselectPopupWindow.setOutsideTouchable(true);
		monthselectPopupWindow.update();
		selectdate = (SelectDateView) mView.findViewById(R.id.selectdate);
		selectdate.setSelectCallBack(this);

	}

	private void sendGetMyTargetRequest() {
		// The target request is scoped by member, month and team, and its reply goes to branch 3.
		getMyTargetRequest = new GetMyTargetRequest();
		getMyTargetRequest.setMessage(application.getMe().uid, userId, YYYYMM, teamId);
		RequestManager.sendRequest(getApplicationContext(), getMyTargetRequest, requestHandler.obtainMessage(3));
	}

	// 获取签到状态
	private void getSiignRequest() {
		// Sign status is only requested in day mode; in month mode this call sends nothing.
		if (checkByDay) {
			getSignStatusRequest = new GetSignStatusRequest();
			getSignStatusRequest.setSignRequest(application.getMe().uid, userId, dateString);
			RequestManager.sendRequest(getApplicationContext(), getSignStatusRequest, requestHandler.obtainMessage(2));
		}
	}

	// 按日获取订单
	private void sendDataRequest() {
		// Sets the busy flag before sending so that tab and date selections are refused until the
		// reply arrives.
		gettingOrder = true;
		orderLoading.setVisibility(View.VISIBLE);
		orderLoading.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.rotate));
		getMyOrderListRequest = new GetMyOrderListByMonthRequest();
		// Type "0" asks for one day, with dateString in yyyy-MM-dd form.
		getMyOrderListRequest.setSerchMsg(getApplicationContext(), application.getMe().uid, userId, "0", dateString);
		RequestManager.sendRequest(getApplicationContext(), getMyOrderListRequest, requestHandler.obtainMessage(1));
	}

	// 按月获取订单
	private void sendDataRequestByMonth() {
		gettingOrder = true;
		orderLoading.setVisibility(View.VISIBLE);
		orderLoading.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.rotate));
		getMyOrderListRequest = new GetMyOrderListByMonthRequest();
		// Type "1" asks for a month, with dateString in yyyy-MM form.
		getMyOrderListRequest.setSerchMsg(getApplicationContext(), application.getMe().uid, userId, "1", dateString);
		RequestManager.sendRequest(getApplicationContext(), getMyOrderListRequest, requestHandler.obtainMessage(1));
	}

	private void sendCustomerTotalRequest(String selectType) {
		// Cleared again in branch 4 of the handler for every httpCode it handles.
		gettingCustomer = true;
		getCustomerTotalRequest = new GetCustomerTotalRequest(application.getMe().uid, userId, dateString, selectType);
		RequestManager.sendRequest(getApplicationContext(), getCustomerTotalRequest, requestHandler.obtainMessage(4));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only sid and name are copied into a fresh PoiInfo for the detail screen; arg2 is the row
		// position in the adapter, which may be filtered.
		PoiInfo poiInfo = new PoiInfo();
		poiInfo.sid = ((PoiInfo) adapter.getItem(arg2)).sid;
		poiInfo.name = ((PoiInfo) adapter.getItem(arg2)).name;
		Intent intent = new Intent(getApplicationContext(), ShowMyOrderContainerActivity.class);
		intent.putExtra("customer", poiInfo);
		intent.putExtra("titleDate", dateString);
		intent.putExtra("isfromMonth", true);
		intent.putExtra("notMyOrder", true);
		intent.putExtra("memberId", userId);
		intent.putExtra("db_order", true);
		// The selectType extra is added only in month mode.
		if (!checkByDay)
			intent.putExtra("selectType", true);
		startActivity(intent);
	}

	private void startVoiceSearch() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "voice");
		// Request code 1 is the one onActivityResult checks for the recognized text.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View v) {
		// The day and month tabs reset to the current date rather than the last selection.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatterYYYYMM = new SimpleDateFormat("yyyy-MM");
		switch (v.getId()) {
		case R.id.day_select:
			// Switching is refused with a toast while an order or totals request is running.
			if (!gettingOrder && !gettingCustomer) {
				titleSelector(0);
				YYYYMM = formatterYYYYMM.format(calendar.getTime());
				dateString = formatter.format(calendar.getTime());
				showDayselecter = true;
				checkByDay = true;
				dateText.setText(dateString);
				cleanText();
				sendDataRequest();
			} else
				showToastMessages(getString(R.string.getting));
			break;
		case R.id.month_select:
			if (!gettingOrder && !gettingCustomer) {
				titleSelector(1);
				YYYYMM = formatterYYYYMM.format(calendar.getTime());
				showDayselecter = false;
				checkByDay = false;
				// In month mode dateString and YYYYMM hold the same yyyy-MM value.
				dateString = YYYYMM;
				dateText.setText(dateString);
				cleanText();
				sendDataRequestByMonth();
			} else
				Toast.makeText(getApplicationContext(), R.string.getting, Toast.LENGTH_SHORT).show();
			break;
		case R.id.serchBar:
			serchPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.date:
			// The date button opens the popup that matches the current tab.
			if (showDayselecter)
				daysleectPopWindow.showAsDropDown(v);
			else
				monthselectPopupWindow.showAsDropDown(v);
			break;
		case R.id.voice_search:
			// Without a voice recognizer, the user is offered a download instead.
			if (MyPOICustomerActivity.checkVoice(getApplicationContext()))
				startVoiceSearch();
			else
				SerchProductOrder.downloadVoiceSearch(this);
			break;
		case R.id.dims:
			if (serchPopupWindow != null && serchPopupWindow.isShowing()) {
				serchPopupWindow.dismiss();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results of the voice request are used; the first recognized phrase goes
		// into the search field, which then filters the list.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				// 取得语音的字符
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (results != null) {
					String txt = results.get(0);
					search_customer.setText(txt);
				}
				break;

			default:

				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBack(View arg0) {
		finish();
	}

	@Override
	public void OnMonthSelectCallBack(String data) {
		if (!gettingOrder && !gettingCustomer) {
			checkByDay = false;
			dateString = data;
			YYYYMM = data;
			dateText.setText(dateString);
			cleanText();
			sendDataRequestByMonth();
		} else
			Toast.makeText(getApplicationContext(), R.string.getting, Toast.LENGTH_SHORT).show();

		if (monthselectPopupWindow != null && monthselectPopupWindow.isShowing()) {
			monthselectPopupWindow.dismiss();
		}
	}

	@Override
	public void OnDateSelectCallBack(String data, String YYYYMM) {
		if (!gettingOrder && !gettingCustomer) {
			checkByDay = true;
			dateString = data;
			this.YYYYMM = YYYYMM;
			dateText.setText(dateString);
			cleanText();
			sendDataRequest();
		} else
			Toast.makeText(getApplicationContext(), R.string.getting, Toast.LENGTH_SHORT).show();
		if (daysleectPopWindow != null && daysleectPopWindow.isShowing()) {
			daysleectPopWindow.dismiss();
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Filtering runs on the adapter, so a list refill from the handler and a filter can both
		// change what is shown.
		if (s != null)
			adapter.getFilter().filter(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private void cleanText() {
		// Empties the adapter's data and zeroes the three labels before a new load, so stale
		// figures are not shown while waiting.
		adapter.getDataList().clear();
		today_percent.setText("0.00");
		today_total.setText("0.00");
		delay_total.setText("0.00");
	}

	private void showTotalPercent() {
		String totalAmount;
		// Percentage is (sale + delay) / target * 100; for example, sale "50.00", delay "10.00"
		// and target "200" give 60 / 200 = 0.3, shown as 30. An empty or zero target shows "0.00".
		if (!TextUtils.isEmpty(TargetAmount) && Float.valueOf(TargetAmount.trim()) != 0) {
			totalAmount = Util.addBigDecimal(totalSale, totalDelay);
			totalAmount = Util.divideBigDecimal(totalAmount, TargetAmount);
			totalAmount = Util.multiplyBigDecimal(totalAmount, "100");
		} else
			totalAmount = "0.00";

		today_percent.setText(totalAmount);
	}

	private void sendGetOrderMarkOnCalendar(String date) {
		// The flag is cleared before sending, and only the branch 5 reply sets it back.
		is_getorderMarkfinish = false;
		pop_loading.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.rotate));
		pop_loading.setVisibility(View.VISIBLE);
		getOrderMarkOnCalendarRequest = new GetOrderMarkOnCalendarRequest(application.getMe().uid, userId, "-1");
		getOrderMarkOnCalendarRequest.setSearchDate(date);
		RequestManager.sendRequest(getApplicationContext(), getOrderMarkOnCalendarRequest, requestHandler.obtainMessage(5));
	}

	@Override
	public void OnCalendarPageChangeCallBack(String YYYYMM) {
		LogX.e("OnCalendarPageChangeCallBack=>", YYYYMM);
		// A page flip while marks are still loading shows a toast instead of sending a second
		// request.
		if (is_getorderMarkfinish)
			sendGetOrderMarkOnCalendar(YYYYMM);
		else
			showToastMessages(getString(R.string.getordermark));
	}

	/**
	 * Highlights the day (0) or month (1) tab in the title bar.
	 */
	private void titleSelector(int index) {
		switch (index) {
		// Padding is set again after each background change because setting a background drawable
		// can replace the button's padding.
		case 0:
			((Button) findViewById(R.id.day_select)).setBackgroundResource(R.drawable.com_navbar_item_left_selected);
			((Button) findViewById(R.id.month_select)).setBackgroundResource(R.drawable.com_navbar_item_right_normal);
			((Button) findViewById(R.id.day_select)).setTextColor(getResources().getColor(R.color.app_title_bg_color));
			((Button) findViewById(R.id.month_select)).setTextColor(getResources().getColor(R.color.white));
			((Button) findViewById(R.id.day_select)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.month_select)).setPadding(10, 0, 10, 0);
			break;
		case 1:
			((Button) findViewById(R.id.day_select)).setBackgroundResource(R.drawable.com_navbar_item_left_normal);
			((Button) findViewById(R.id.month_select)).setBackgroundResource(R.drawable.com_navbar_item_right_selected);
			((Button) findViewById(R.id.day_select)).setTextColor(getResources().getColor(R.color.white));
			((Button) findViewById(R.id.month_select)).setTextColor(getResources().getColor(R.color.app_title_bg_color));
			((Button) findViewById(R.id.day_select)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.month_select)).setPadding(10, 0, 10, 0);
			break;

		default:
			break;
		}
	}
}
