/*
 * Shows the current user's order totals per customer for one day or one month, with sale, delay
 * and completion-rate figures, and lets the user switch period, search the list and open a
 * customer's orders. A reload is a chain of requests whose replies all arrive on one handler. The
 * order list (message 1) is cached on a worker thread, which then asks for customer totals (5);
 * that reply fills the list and sends the sign-status request (3, day view only) and the monthly
 * target request (4), whose reply computes the percentage. Calendar marks (6) are fetched
 * separately for each calendar page. The customer and sign lists are shared with worker threads
 * and locked on themselves, and the gettingOrder and gettingCustomer flags refuse new reloads
 * while a chain is running.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.entity.SignInfo;
import com.lanrilix.android.businessexpert.entity.TargetInfo;
import com.lanrilix.android.businessexpert.ui.OnSelectCallBack;
import com.lanrilix.android.businessexpert.ui.OrderSumListAdapter;
import com.lanrilix.android.businessexpert.ui.SelectDateView;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.calendar.CalendarView;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.database.OrderCacheDataBase;
import com.lanrilix.android.logic.database.SignRecordCashDataBase;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetCustomerTotalRequest;
import com.lanrilix.android.logic.http.impl.GetMyOrderListByMonthRequest;
import com.lanrilix.android.logic.http.impl.GetMyTargetRequest;
import com.lanrilix.android.logic.http.impl.GetOrderMarkOnCalendarRequest;
import com.lanrilix.android.logic.http.impl.GetSignStatusRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click, list-item, text and date-picker listener, so every callback below runs on
 * the UI thread against the same fields.
 */
public class CustomerOrderActivity extends BaseActivity implements 
		View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, OnSelectCallBack {

	private ListView orderListView;
	private OrderSumListAdapter adapter;
	private CustomerRecordDataBase shopDataBase;

	/**
	 * Rows shown by the adapter, which is built on this exact list object, so it is cleared and
	 * refilled in place rather than replaced; worker threads lock on it before touching it.
	 */
	private List<PoiInfo> poiInfos;
	/**
	 * Sign records for the selected day, matched to rows by shop id in markSignInShop; when both
	 * lists are locked together, poiInfos is always taken first.
	 */
	private List<SignInfo> signInfos;

	/**
	 * Receives every request reply; msg.what names the request: 1 order list, 3 sign status, 4
	 * target, 5 customer totals, 6 calendar marks.
	 */
	private Handler requestHandler;
	private MyApplication application;

	private EditText search_customer;
	private Button dateText;

	private PopupWindow serchPopupWindow;
	/**
	 * Day picker holding the calendar and its own loading spinner; the date button opens it while
	 * showDayselecter is true.
	 */
	private PopupWindow daysleectPopWindow;
	private PopupWindow monthselectPopupWindow;

	/**
	 * Each request object is created anew on every send and kept here so the handler can read its
	 * parsed result; a newer send of the same kind replaces the one the handler reads.
	 */
	private GetMyOrderListByMonthRequest getMyOrderListRequest;
	private GetMyTargetRequest getMyTargetRequest;
	private GetSignStatusRequest getSignStatusRequest;
	private GetCustomerTotalRequest getCustomerTotalRequest;
	private GetOrderMarkOnCalendarRequest getOrderMarkOnCalendarRequest;
	private OrderCacheDataBase orderCacheDataBase;
	private SignRecordCashDataBase signRecordCashDataBase;

	private TextView today_total;
	private TextView today_percent;
	private TextView visit_total;

	private TextView normal_text;
	private TextView delay_text;

	private TextView delay_total;

	private CalendarView calendarView;

	private SelectDateView selectdate;

	/**
	 * Selected period as sent to the server: "yyyy-MM-dd" in day view, the month itself in month
	 * view; also passed to the order screen as its title date.
	 */
	private String dateString;
	/**
	 * Month of the selected period, used only for the target request.
	 */
	private String YYYYMM;

	private ImageView orderLoading;
	private TextView title;

	private ImageView pop_loading;

	/**
	 * Monthly target as text; an empty or zero value makes the completion rate show "0.00" instead
	 * of dividing by zero.
	 */
	private String TargetAmount = "0.00";

	/**
	 * True for day view, false for month view; picks the "0" or "1" selectType, decides whether
	 * sign status is fetched, and sets the extras given to the order screen.
	 */
	private boolean checkByDay = true;
	private boolean showDayselecter = true;
	/**
	 * Busy flags for the two halves of a reload; while either is set, period changes, broadcast
	 * reloads and opening a customer are refused with a warning toast.
	 */
	private boolean gettingOrder = false;
	private boolean gettingCustomer = false;
	/**
	 * False while a calendar-mark request is pending, so page flips do not stack requests.
	 */
	private boolean is_getorderMarkfinish = true;
	/**
	 * Last totals from message 5, kept as text for the completion-rate sum.
	 */
	private String totalSale = "0.00";
	private String totalDelay = "0.00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_order);

		// Must run before the lines below: it builds the popups whose pop_loading spinner
		// sendGetOrderMarkOnCalendar uses, and looks up title and the total views used further
		// down.
		initView();

		application = (MyApplication) getApplication();

		receiver = new MyReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brabetix.action.moneyupdate");
		// Unregistered in onDestroy; the broadcast makes MyReceiver clear the lists and possibly
		// reload.
		registerReceiver(receiver, filter);

		// All three local databases are opened with the logged-in user's uid and resUrl as text.
		orderCacheDataBase = OrderCacheDataBase.getInstance(
				getApplicationContext(), new StringBuilder().append(
						application.getMe().uid).toString(),
				new StringBuilder().append(application.getMe().resUrl)
						.toString());
		signRecordCashDataBase = SignRecordCashDataBase.getInstance(
				getApplicationContext(), new StringBuilder().append(
						application.getMe().uid).toString(),
				new StringBuilder().append(application.getMe().resUrl)
						.toString());
		shopDataBase = CustomerRecordDataBase.getInstance(getApplicationContext(),
				new StringBuilder().append(application.getMe().uid).toString(),
				new StringBuilder().append(application.getMe().resUrl)
						.toString());

		// Created on the main thread, so handleMessage runs on the UI thread; the status comes
		// from the "httpCode" bundle entry, where 200 is success and 500 and 80002 are shown as
		// network errors.
		requestHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					// Only a 200 status with result code 0 continues the chain; a non-zero result
					// code just shows the empty background.
					if (httpCode == 200) {
						final int resultCode = getMyOrderListRequest
								.getResultCode();
						if (resultCode == 0) {
							final List<OrderSumItem> orderSumItems = getMyOrderListRequest
									.getOrderSumItem();
							if (orderSumItems != null
									&& orderSumItems.size() > 0) {
								// Caching runs off the UI thread; only after insertOrder returns
								// is gettingOrder cleared and the totals request sent back on the
								// UI thread, so the totals step always follows the cache write.
								new Thread(new Runnable() {
									@Override
									public void run() {
										orderCacheDataBase
												.insertOrder(orderSumItems);
										gettingOrder = false;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (checkByDay) {
													sendCustomerTotalRequest("0");
												} else {
													sendCustomerTotalRequest("1");
												}
											}
										});
									}
								}).start();
								findViewById(R.id.bg_img).setVisibility(
										View.GONE);
							} else {
								// No orders for the period: the list is emptied, the spinner
								// stopped, the busy flag cleared and the order cache wiped, and
								// the chain ends without totals, sign or target requests.
								findViewById(R.id.bg_img).setVisibility(
										View.VISIBLE);
								synchronized (poiInfos) {
									poiInfos.clear();
									adapter.notifyDataSetChanged();
								}
								orderLoading.setVisibility(View.GONE);
								orderLoading.clearAnimation();
								gettingOrder = false;
								orderCacheDataBase.removeAllData();
							}
						} else {
							findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
						}
					} else if (httpCode == 500) {
						// Error statuses end the chain like an empty result but leave the order
						// cache untouched.
						findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
						synchronized (poiInfos) {
							poiInfos.clear();
							adapter.notifyDataSetChanged();
						}
						orderLoading.setVisibility(View.GONE);
						orderLoading.clearAnimation();
						gettingOrder = false;
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						findViewById(R.id.bg_img)
								.setVisibility(View.VISIBLE);
						synchronized (poiInfos) {
							poiInfos.clear();
							adapter.notifyDataSetChanged();
						}
						orderLoading.setVisibility(View.GONE);
						orderLoading.clearAnimation();
						gettingOrder = false;
						showToastMessages(getString(R.string.network_error));
					}
					break;
				case 3:
					// Emptied before every branch, so a failed reply leaves no sign records from
					// an earlier date.
					synchronized (signInfos) {
						signInfos.clear();
					}
					if (httpCode == 200) {
						final int resultCode = getSignStatusRequest
								.getResultCode();
						if (resultCode == 0) {
							final List<SignInfo> Infos = getSignStatusRequest
									.getSignInfo();
							// The reply is cached before the size check; message 5 reads this
							// cache back through selectAllSign.
							signRecordCashDataBase.insertOrder(Infos);
							if (Infos != null && Infos.size() > 0) {
								synchronized (signInfos) {
									signInfos.addAll(Infos);
									// markSignInShop only starts a worker thread, which waits for
									// this lock to be released before matching.
									markSignInShop();
								}
							}
						} else {
							// A non-zero result marks every row with signflag 2, the same value
							// cleanSignFlag sets before a reload, and broadcasts a sign refresh.
							synchronized (poiInfos) {
								for (int i = 0; i < poiInfos.size(); i++) {
									poiInfos.get(i).signflag = 2;
								}
							}
							sendBroadcast(new Intent(
									"com.example.action.Sign_refash"));
						}
					} else if (httpCode == 500) {
						sendBroadcast(new Intent("com.example.action.Sign_refash"));
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						sendBroadcast(new Intent("com.example.action.Sign_refash"));
						showToastMessages(getString(R.string.network_error));
					}
					// Whatever the sign outcome, the target request follows, so the completion
					// rate is recomputed after every sign reply.
					sendGetMyTargetRequest();

					break;
				case 4:
					// The target reply is the last step of the chain, so the spinner stops here.
					// On a non-200 status TargetAmount keeps its previous value and the rate is
					// recomputed with it.
					orderLoading.setVisibility(View.GONE);
					orderLoading.clearAnimation();
					if (httpCode == 200) {
						final int resultCode = getMyTargetRequest
								.getResultCode();
						if (resultCode == 0) {
							TargetInfo myTarget = getMyTargetRequest
									.getTargetInfo();
							if (myTarget != null) {
								TargetAmount = myTarget.TargetAmount.trim();
								// Blanked here and refilled by showTotalPercent below.
								today_percent.setText("");
							} else {
								TargetAmount = "0.00";
							}
						} else {
							TargetAmount = "0.00";
						}
					}
					showTotalPercent();
					break;
				case 5:
					if (httpCode == 200) {
						final int resultCode = getCustomerTotalRequest
								.getResultCode();
						if (resultCode == 0) {
							try {
								// Any exception while reading or formatting a total falls back to
								// "0.00" for that figure alone, so a bad sale value does not hide
								// the delay value.
								totalSale = Util
										.getStringFromBigString(getCustomerTotalRequest
												.getTotalSale());
								today_total.setText(totalSale);
							} catch (Exception e) {
								today_total
										.setText("0.00");
								totalSale = "0.00";
							}
							try {
								totalDelay = Util
										.getStringFromBigString(getCustomerTotalRequest
												.getTotalDelay());
								delay_total.setText(totalDelay);
							} catch (Exception e) {
								delay_total.setText(
										"0.00");
								totalDelay = "0.00";
							}
							final List<PoiInfo> daList = getCustomerTotalRequest
									.getdataList();
							// Rows are replaced only when the reply has customers; an empty list
							// leaves poiInfos unchanged.
							if (daList != null && daList.size() > 0) {
								synchronized (poiInfos) {
									poiInfos.clear();
									poiInfos.addAll(daList);
								}
							}
							adapter.notifyDataSetChanged();
							// Cached sign records, if any, are copied into signInfos; in day view
							// a fresh sign request is still sent below, and its reply (message 3)
							// clears and refills them.
							final List<SignInfo> signdataList = signRecordCashDataBase
									.selectAllSign();
							if (signdataList != null && signdataList.size() > 0) {
								synchronized (signInfos) {
									signInfos.clear();
									signInfos.addAll(signdataList);
								}
							} else {
								if (checkByDay) {
									getSiignRequest();
								}
							}
							getSiignRequest();
							// The target request is also sent after the sign reply, so in day view
							// message 4 can be handled twice per reload.
							sendGetMyTargetRequest();
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					// Cleared for every status, so here a non-zero result code still ends the busy
					// state.
					gettingCustomer = false;
					break;
				case 6:
					// On a 200 reply the calendar is re-marked, with an empty list when there are
					// no marks or the result code is not 0; other statuses leave the marks as they
					// were.
					if (httpCode == 200) {
						int resultCode = getOrderMarkOnCalendarRequest
								.getResultCode();
						if (0 == resultCode) {
							List<SchedulingInfo> schedulingList = getOrderMarkOnCalendarRequest
									.getDataList();
							if (schedulingList != null
									&& schedulingList.size() > 0) {
								calendarView.remarkData(schedulingList, true);
							} else {
								calendarView.remarkData(
										new ArrayList<SchedulingInfo>(), true);
							}
						} else {
							calendarView.remarkData(
									new ArrayList<SchedulingInfo>(), true);
						}
					}

					// Reset for every status, so the next page flip may request again.
					pop_loading.clearAnimation();
					pop_loading.setVisibility(View.GONE);
					is_getorderMarkfinish = true;
					break;
				}
			};
		};
		// Created before the adapter that is bound to them and before any request whose reply
		// touches them.
		poiInfos = new ArrayList<PoiInfo>();
		signInfos = new ArrayList<SignInfo>();
		orderListView = (ListView) findViewById(R.id.order_list);
		title.setText(R.string.order_all_customer);
		adapter = new OrderSumListAdapter(getApplicationContext(), poiInfos, true);
		delay_text.setVisibility(View.VISIBLE);
		delay_total.setVisibility(View.VISIBLE);
		normal_text.setText(R.string.order_total);
		orderListView.setAdapter(adapter);
		orderListView.setOnItemClickListener(this);
		// First load is a day view for today's date, set in initView.
		sendDataRequest();

		Calendar currentTime = Calendar.getInstance();

		// Calendar.MONTH is zero-based, hence the +1, giving a year-month string for the current
		// month with the month formatted by Util.mdNumber.
		sendGetOrderMarkOnCalendar(new StringBuilder().append(
				currentTime.get(Calendar.YEAR)).append("-")
				.append(Util.mdNumber(currentTime.get(Calendar.MONTH) + 1))
				.toString());
	}

	@Override
	public void onBack(View v) {
		finish();
	}

	private MyReceiver receiver;

	/**
	 * Both date strings come from one Calendar instance, so day and month start on the same
	 * current date.
	 */
	private void initView() {
		initSerchPopwindow();
		initDayselectPopwin();
		initMonthselectPopwin();
		today_total = (TextView) findViewById(R.id.today_total);
		today_percent = (TextView) findViewById(R.id.today_percent);
		title = (TextView) findViewById(R.id.title);

		delay_total = (TextView) findViewById(R.id.mydelaytotal);
		delay_text = (TextView) findViewById(R.id.delay_text);
		normal_text = (TextView) findViewById(R.id.normal_text);
		visit_total = (TextView) findViewById(R.id.visit_total);
		Calendar calendar = Calendar.getInstance();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		dateString = format.format(calendar.getTime());

		dateText = (Button) findViewById(R.id.date);
		dateText.setOnClickListener(this);
		dateText.setText(dateString);

		DateFormat formatx = new SimpleDateFormat("yyyy-MM");
		YYYYMM = formatx.format(calendar.getTime());

		orderLoading = (ImageView) findViewById(R.id.ld_img);
		orderLoading.setVisibility(View.GONE);
		visit_total.setText(new StringBuilder()
				.append(getString(R.string.baif)).append(":0").toString());
	}

	/**
	 * Day view only: for each row, scans every sign record and copies signType and createTime from
	 * each one whose shopId equals the row's sid; with several records for one shop, the last in
	 * list order wins. The loop runs on a worker thread under both locks, then refreshes the
	 * adapter on the UI thread. It costs rows × records comparisons, e.g. 50 customers and 20
	 * records give 1000 checks.
	 */
	private void markSignInShop() {
		if (checkByDay) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (poiInfos) {
						for (int i = 0; i < poiInfos.size(); i++) {
							synchronized (signInfos) {
								for (int j = 0; j < signInfos.size(); j++) {
									if (poiInfos.get(i).sid
											.equals(signInfos.get(j).shopId)) {
										poiInfos.get(i).signflag = signInfos
												.get(j).signType;
										poiInfos.get(i).signDate = signInfos
												.get(j).createTime;
									}
								}
							}
						}
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Asks for the user's target for YYYYMM; the team argument is the joined team's uid, or "0"
	 * when the user has no team. The reply is message 4.
	 */
	private void sendGetMyTargetRequest() {
		getMyTargetRequest = new GetMyTargetRequest();
		if (application.getMessageService().getChatManager().getMyJoinedTeam() != null) {
			getMyTargetRequest.setMessage(
					application.getMe().uid,
					application.getMe().uid,
					YYYYMM,
					application.getMessageService().getChatManager()
							.getMyJoinedTeam()
							.uid);
		} else {
			getMyTargetRequest.setMessage(application.getMe().uid,
					application.getMe().uid, YYYYMM, "0");
		}
		RequestManager.sendRequest(getApplicationContext(),
				getMyTargetRequest, requestHandler
						.obtainMessage(4));
	}

	/**
	 * Sends nothing in month view, so sign status is only fetched for a single day, given by
	 * dateString.
	 */
	private void getSiignRequest() {
		if (checkByDay) {
			getSignStatusRequest = new GetSignStatusRequest();
			getSignStatusRequest.setSignRequest(application.getMe().uid,
					application.getMe().uid,
					dateString);
			RequestManager.sendRequest(getApplicationContext(),
					getSignStatusRequest, requestHandler
							.obtainMessage(3));
		}
	}

	/**
	 * Starts a day-view reload: marks the order half busy, resets every row's signflag to 2, shows
	 * the spinner and requests orders with type "0" for dateString; the reply is message 1.
	 */
	private void sendDataRequest() {
		gettingOrder = true;
		cleanSignFlag();
		orderLoading.setVisibility(View.VISIBLE);
		orderLoading
				.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.drawable.rotate));
		getMyOrderListRequest = new GetMyOrderListByMonthRequest();
		getMyOrderListRequest.setSerchMsg(getApplicationContext(),
				application.getMe().uid,
				application.getMe().uid, "0", dateString);
		adapter.notifyDataSetChanged();
		RequestManager.sendRequest(getApplicationContext(),
				getMyOrderListRequest, requestHandler
						.obtainMessage(1));
	}

	/**
	 * Same steps as sendDataRequest but with type "1", so dateString must hold a month here.
	 */
	private void sendDataRequestByMonth() {
		gettingOrder = true;
		cleanSignFlag();
		orderLoading.setVisibility(View.VISIBLE);
		orderLoading
				.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.drawable.rotate));
		getMyOrderListRequest = new GetMyOrderListByMonthRequest();
		getMyOrderListRequest.setSerchMsg(getApplicationContext(),
				application.getMe().uid,
				application.getMe().uid, "1", dateString);
		adapter.notifyDataSetChanged();
		RequestManager.sendRequest(getApplicationContext(),
				getMyOrderListRequest, requestHandler
						.obtainMessage(1));

	}

	/**
	 * Sets signflag back to 2 on every row, so rows show no sign state until new sign data is
	 * matched.
	 */
	private void cleanSignFlag() {
		synchronized (poiInfos) {
			if (poiInfos != null && poiInfos.size() > 0) {
				for (int i = 0; i < poiInfos.size(); i++) {
					poiInfos.get(i).signflag = 2;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both tab buttons reset the period to the current date from these formatters.
		Calendar calendar = Calendar.getInstance();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat formatx = new SimpleDateFormat("yyyy-MM");
		switch (v.getId()) {
		case R.id.day_select:
			// While a reload is running the switch is refused, yet the title below still changes
			// to the chosen view.
			if (gettingOrder || gettingCustomer) {
				Toast.makeText(CustomerOrderActivity.this, R.string.getting,
						Toast.STYLE_WARNING).show();
			} else {
				titleSelector(1);
				YYYYMM = formatx.format(calendar.getTime());
				dateString = format.format(calendar.getTime());
				synchronized (poiInfos) {
					poiInfos.clear();
				}
				showDayselecter = true;
				checkByDay = true;
				dateText.setText(dateString);
				cleanText();
				sendDataRequest();
			}
			title.setText(R.string.order_all_customer);

			break;
		case R.id.month_select:
			if (gettingOrder || gettingCustomer) {
				Toast.makeText(CustomerOrderActivity.this, R.string.getting,
						Toast.STYLE_WARNING).show();
			} else {
				titleSelector(0);
				YYYYMM = formatx.format(calendar.getTime());
				showDayselecter = false;
				synchronized (poiInfos) {
					poiInfos.clear();
				}
				checkByDay = false;
				// In month view dateString is the month itself, so one field feeds both the month
				// order request and the totals request.
				dateString = YYYYMM;
				dateText.setText(dateString);
				cleanText();
				sendDataRequestByMonth();
			}
			title.setText(R.string.order_month_customer);
			break;
		case R.id.serchBar:
			serchPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.date:
			// Opens the calendar in day view and the month picker in month view.
			if (showDayselecter) {
				daysleectPopWindow.showAsDropDown(v);
			} else {
				monthselectPopupWindow.showAsDropDown(v);
			}
			break;
		case R.id.voice_search:
			// Starts speech input if the voice check passes; otherwise offers the download flow.
			if (MyPOICustomerActivity.checkVoice(getApplicationContext())) {
				startVoiceSearch();
			} else {
				SerchProductOrder.downloadVoiceSearch(CustomerOrderActivity.this);
			}
			break;
		case R.id.order_btn:
			// Broadcasts the order refresh action, then closes this screen.
			sendBroadcast(new Intent("com.brabetix.action.refashrule_order"));
			finish();
			break;
		case R.id.dims:
			if (serchPopupWindow != null && serchPopupWindow.isShowing()) {
				serchPopupWindow.dismiss();
			}
			break;
		}

	}

	/**
	 * Starts the platform speech recognizer with request code 1; onActivityResult puts the top
	 * match into the search box.
	 */
	private void startVoiceSearch() {
		Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
		intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
		intent.putExtra("android.speech.extra.PROMPT", "voice");
		startActivityForResult(intent, 1);
	}

	/**
	 * Only RESULT_OK is handled. Code 1 fills the search field, which fires afterTextChanged and
	 * filters the list; code 88 is the return from the order screen opened in onItemClick, which
	 * drops both lists, zeroes the figures and refetches customer totals for the current view
	 * without refetching orders. Exceptions in that reload are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			switch (resultCode) {
			case Activity.RESULT_OK:
				String txt;
				switch (requestCode) {
				case 1:
					ArrayList<String> matches = data.getStringArrayListExtra("android.speech.extra.RESULTS");
					if (matches == null)
						break;
					txt = matches.get(0);
					search_customer.setText(txt);
					break;
				case 88:
					try {
						LogX.e("88", "$$$$$$$$$$$$$$$$");
						synchronized (poiInfos) {
							synchronized (signInfos) {
								signInfos.clear();
							}
							poiInfos.clear();
							adapter.notifyDataSetChanged();
							cleanText();
							if (checkByDay) {
								sendCustomerTotalRequest("0");
							} else {
								sendCustomerTotalRequest("1");
							}
						}
					} catch (Exception e) {
					}
					break;
				}
				break;
				
			}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Prefers the full record from the local customer database; if the shop id is not there, a
		// bare PoiInfo with only the row's sid and name is sent instead.
		PoiInfo customer = shopDataBase.selectDataByShopId(((PoiInfo) adapter.getItem(position))
				.sid);
		if (customer == null) {
			customer = new PoiInfo();
			customer.sid = ((PoiInfo) adapter.getItem(position))
					.sid;
			customer.name = ((PoiInfo) adapter.getItem(position))
					.name;
		}
		Intent intent = new Intent(getApplicationContext(),
				ShowMyOrderContainerActivity.class);
		intent.putExtra("customer", customer);
		intent.putExtra("titleDate", dateString);
		intent.putExtra("memberId", application.getMe().uid);
		intent.putExtra("db_order", true);
		// Month view adds two flags telling the order screen the period is a month.
		if (!checkByDay) {
			intent.putExtra("isfromMonth", true);
			intent.putExtra("selectType", true);
		}
		// The order screen is not opened while a reload runs; request code 88 makes its return
		// refetch the totals.
		if (gettingOrder || gettingCustomer) {
			Toast.makeText(CustomerOrderActivity.this, R.string.getting,
					Toast.STYLE_WARNING).show();
		} else {
			startActivityForResult(intent, 88);
		}
	}
	/**
	 *
	 * 重新顯示的時候調用。
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit re-filters the list through the adapter's Filter using the full current text.
		if (s != null) {
			adapter.getFilter().filter(s.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Full-screen search popup; the background drawable lets outside touches dismiss it, and the
	 * activity listens for text changes and for clicks on voice search and the dimmed area.
	 */
	private void initSerchPopwindow() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View meView = inflater.inflate(R.layout.serch_layout, null);
		serchPopupWindow = new PopupWindow(meView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		serchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		serchPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		serchPopupWindow.setOutsideTouchable(true);
		serchPopupWindow.setFocusable(true);

		search_customer = (EditText) meView.findViewById(R.id.search_rules);
		search_customer.addTextChangedListener(CustomerOrderActivity.this);
		meView.findViewById(R.id.voice_search).setOnClickListener(
				CustomerOrderActivity.this);
		meView.findViewById(R.id.dims).setOnClickListener(
				CustomerOrderActivity.this);
	}

	/**
	 * The calendar reports day picks and page changes back to this activity; pop_loading, the
	 * mark-request spinner, lives inside this popup.
	 */
	private void initDayselectPopwin() {
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.day_select_pop, null);
		daysleectPopWindow = new PopupWindow(mView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		daysleectPopWindow.setFocusable(true);
		daysleectPopWindow.setAnimationStyle(R.anim.popwind_anim);
		daysleectPopWindow.setOutsideTouchable(true);
		daysleectPopWindow.setBackgroundDrawable(new BitmapDrawable());
		daysleectPopWindow.update();
		pop_loading = (ImageView) mView.findViewById(R.id.loading_ani);
		calendarView = (CalendarView) mView.findViewById(R.id.calendar);
		calendarView.setSelectCallBack(CustomerOrderActivity.this);
		calendarView.setWindowsManager(this.getWindowManager());
	}

	/**
	 * The month picker reports choices through OnMonthSelectCallBack.
	 */
	private void initMonthselectPopwin() {
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.month_select_pop, null);
		monthselectPopupWindow = new PopupWindow(mView,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		monthselectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		monthselectPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		monthselectPopupWindow.setFocusable(true);
		monthselectPopupWindow.setOutsideTouchable(true);
		monthselectPopupWindow.update();
		selectdate = (SelectDateView) mView.findViewById(R.id.selectdate);
		selectdate.setSelectCallBack(this);
	}

	/**
	 * selectType "0" asks for a day's totals and "1" for a month's, always for dateString; marks
	 * the customer half busy and routes the reply to message 5.
	 */
	private void sendCustomerTotalRequest(String selectType) {
		orderLoading.setVisibility(View.VISIBLE);
		orderLoading
				.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.drawable.rotate));
		gettingCustomer = true;
		getCustomerTotalRequest = new GetCustomerTotalRequest(
				application.getMe().uid, application.getMe().uid,
				dateString, selectType);
		RequestManager.sendRequest(getApplicationContext(),
				getCustomerTotalRequest, requestHandler
						.obtainMessage(5));
	}

	/**
	 * Index 0 highlights the month tab and 1 the day tab by swapping backgrounds and text colours;
	 * padding is set again afterwards because setBackgroundResource can replace a view's padding
	 * with the drawable's.
	 */
	private void titleSelector(int index) {
		switch (index) {
		case 0:
			((Button) findViewById(R.id.day_select))
					.setBackgroundResource(R.drawable.com_navbar_item_left_normal);
			((Button) findViewById(R.id.month_select))
					.setBackgroundResource(R.drawable.com_navbar_item_right_selected);
			((Button) findViewById(R.id.day_select)).setTextColor(getResources()
					.getColor(R.color.white));
			((Button) findViewById(R.id.month_select)).setTextColor(getResources()
					.getColor(R.color.app_title_bg_color));
			((Button) findViewById(R.id.day_select)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.month_select)).setPadding(10, 0, 10, 0);
			break;
		case 1:
			((Button) findViewById(R.id.day_select))
					.setBackgroundResource(R.drawable.com_navbar_item_left_selected);
			((Button) findViewById(R.id.month_select))
					.setBackgroundResource(R.drawable.com_navbar_item_right_normal);
			((Button) findViewById(R.id.day_select)).setTextColor(getResources()
					.getColor(R.color.app_title_bg_color));
			((Button) findViewById(R.id.month_select)).setTextColor(getResources()
					.getColor(R.color.white));
			((Button) findViewById(R.id.day_select)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.month_select)).setPadding(10, 0, 10, 0);
			break;
		}
	}

	/**
	 * Month chosen in the month popup: data becomes both dateString and YYYYMM. Unlike the tab
	 * button, current rows are not cleared before the reload, and the popup closes even when the
	 * reload is refused.
	 */
	@Override
	public void OnMonthSelectCallBack(String data) {
		if (gettingOrder || gettingCustomer) {
			Toast.makeText(CustomerOrderActivity.this, R.string.getting,
					Toast.STYLE_WARNING).show();
		} else {
			checkByDay = false;
			dateString = data;
			YYYYMM = data;
			dateText.setText(dateString);
			cleanText();
			sendDataRequestByMonth();
		}
		if (monthselectPopupWindow != null
				&& monthselectPopupWindow.isShowing()) {
			monthselectPopupWindow.dismiss();
		}
	}

	/**
	 * Day chosen in the calendar: dateString takes the day and YYYYMM the month passed alongside
	 * it for the target request; the popup closes either way.
	 */
	@Override
	public void OnDateSelectCallBack(String data, String YYYYMM) {
		if (gettingOrder || gettingCustomer) {
			Toast.makeText(CustomerOrderActivity.this, R.string.getting,
					Toast.STYLE_WARNING).show();
		} else {
			checkByDay = true;
			dateString = data;
			this.YYYYMM = YYYYMM;
			dateText.setText(dateString);
			cleanText();
			sendDataRequest();
		}
		if (daysleectPopWindow != null && daysleectPopWindow.isShowing()) {
			daysleectPopWindow.dismiss();
		}
	}

	/**
	 * Resets only the displayed figures; totalSale, totalDelay and TargetAmount keep their values
	 * until the next replies overwrite them.
	 */
	private void cleanText() {
		today_percent.setText("0.00");
		today_total.setText("0.00");
		delay_total.setText("0.00");
	}

	private void showTotalPercent() {
		/**
		 *  计算完成率：(totalSale + totalDelay) / 目标额 × 100
		  */
		String percent;
		// An empty or zero target yields "0.00". Otherwise, with totalSale "300.00", totalDelay
		// "200.00" and TargetAmount "1000.00", the sum 500 divided by 1000 is 0.5, times 100 gives
		// 50, formatted by the Util helpers.
		if (TextUtils.isEmpty(TargetAmount)
				|| Float.valueOf(TargetAmount.trim()) == 0.0f) {
			percent = "0.00";
		} else {
			percent = Util.multiplyBigDecimal(
					Util.divideBigDecimal(
							Util.addBigDecimal(totalSale,
									totalDelay), TargetAmount),
					"100");
		}
		today_percent.setText(percent);
	}

	/**
	 * Marks the calendar for one month; the flag blocks further page requests until message 6
	 * resets it.
	 */
	private void sendGetOrderMarkOnCalendar(String date) {
		is_getorderMarkfinish = false;
		pop_loading.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.drawable.rotate));
		pop_loading.setVisibility(View.VISIBLE);
		getOrderMarkOnCalendarRequest = new GetOrderMarkOnCalendarRequest(
				application.getMe().uid, application.getMe().uid, "-1");
		getOrderMarkOnCalendarRequest.setSearchDate(date);
		RequestManager.sendRequest(getApplicationContext(),
				getOrderMarkOnCalendarRequest, requestHandler
						.obtainMessage(6));

	}

	/**
	 * Called when the calendar moves to another month; a move while a mark request is pending only
	 * shows a message, so that month's marks are not loaded.
	 */
	@Override
	public void OnCalendarPageChangeCallBack(String YYYYMM) {
		LogX.e("OnCalendarPageChangeCallBack=>", YYYYMM);
		if (is_getorderMarkfinish) {
			sendGetOrderMarkOnCalendar(YYYYMM);
		} else {
			showToastMessages(getString(R.string.getordermark));
		}
	}

	/**
	 * On the money-update broadcast both lists are cleared at once, but a reload starts only if
	 * the "isgetNewData" extra is true and no reload is running; it reloads in the current day or
	 * month view.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context mContext, Intent intent) {
			if ("com.brabetix.action.moneyupdate".equals(intent.getAction())) {
				synchronized (poiInfos) {
					poiInfos.clear();
					synchronized (signInfos) {
						signInfos.clear();
					}
					if (intent.getBooleanExtra("isgetNewData", false)) {
						if (checkByDay) {
							if (gettingOrder || gettingCustomer) {
								Toast.makeText(CustomerOrderActivity.this,
										R.string.getting, Toast.STYLE_WARNING)
										.show();
							} else {
								sendDataRequest();
							}
						} else {
							if (gettingOrder || gettingCustomer) {
								Toast.makeText(CustomerOrderActivity.this,
										R.string.getting, Toast.STYLE_WARNING)
										.show();
							} else {
								sendDataRequestByMonth();
							}
						}
					}
				}
			}
		}

	}

}
