/*
 * Lists the customers (POIs) of one user for a chosen day, loaded by a date-based request whose
 * reply is message 1 on requestHandler. When type is false, it also marks each customer's
 * sign-in/out state from a local cache database, and it asks the server for today's states
 * (message 2) when that cache is empty. canAdd gates reloads started by broadcasts: it is cleared
 * while a load is pending or the list is scrolling, and set again on any reply or when scrolling
 * stops. Broadcasts received after onResume can change the day and reload. Typed or spoken text
 * filters the adapter.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SignInfo;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.MyListView;
import com.lanrilix.android.businessexpert.ui.MyPoiListAdapter;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.database.SignRecordCashDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetPoiListByDateRequest;
import com.lanrilix.android.logic.http.impl.GetSignStatusRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TodayCustomerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher,
		AbsListView.OnScrollListener, MyListView.OnRefreshListener {

	// POI列表的广播Receiver
	private POIBroadCastReceiver receiver;

	// 广播ACTION
	public static String ACTION_REFRESH_POI = "com.lanrilix.ACTION_REFRESH_POI";
	/**
	 * Reloads without clearing first, while ACTION_REFRESH_POI empties the list before reloading.
	 */
	public static String ACTION_UPDATE_POI = "com.lanrilix.ACTION_UPDATE_POIs";

	// 主布局
	private MyListView customerListView;

	// 自己的Adapter
	private MyPoiListAdapter adapter;

	// 是否可以添加Item
	private boolean canAdd = true;

	// 搜索栏
	private EditText searchEditText;

	// loading
	private View loadingView;

	// loading动画
	private ImageView rotate;

	/**
	 * The user whose customers are listed; when it is null, getMypoiList sends no request.
	 */
	private UserInfo userInfo;

	// 跟新等待进度条
	private ProgressDialog waitingDialog;

	// 网络请求类
	private GetPoiListByDateRequest getMyPoiListRequest;

	private GetSignStatusRequest getSignStatusRequest;

	/**
	 * Opened per current user id and server base URL, so cached sign states are kept apart per
	 * account and server.
	 */
	private SignRecordCashDataBase signRecordCashDataBase;

	private Handler requestHandler;

	private MyApplication application;

	// true: 今日拜访标签跳过来的页面，false：拜访客户标签跳过来的页面
	private boolean type;

	/**
	 * -1 when the intent has no "day" extra; broadcasts carrying a "day" other than -1 replace it.
	 */
	private int day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden on entry even though the screen has a search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		receiver = new POIBroadCastReceiver();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_customer);
		// Read before initView, which attaches the item-click handler only when type is false.
		type = getIntent().getBooleanExtra("type", false);
		initView();
		// userInfo and application must be set before getPoi and the cache lookup below, which
		// both use them.
		userInfo = (UserInfo) getIntent().getSerializableExtra("data");
		application = (MyApplication) getApplication();
		day = getIntent().getIntExtra("day", -1);
		signRecordCashDataBase = SignRecordCashDataBase.getInstance(
				getApplicationContext(),
				new StringBuilder(String.valueOf(application.getMe().uid))
						.toString(),
				new StringBuilder(String.valueOf(HttpRequest.resUrl))
						.toString());
		requestHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (waitingDialog != null) {
					waitingDialog.dismiss();
				}
				// state 2: the list is refreshing
				if (customerListView.getState() == 2) {
					customerListView.onRefreshComplete();
				}
				int code = msg.getData().getInt("httpCode");
				// Every reply, success or failure, allows broadcast-triggered reloads again.
				canAdd = true;
				switch (msg.what) {
				case 1:
					// Cleared before the status check, so a failed load leaves an empty list.
					adapter.clearAll();
					if (waitingDialog != null) {
						waitingDialog.dismiss();
					}
					if (code == 200) {
						switch (getMyPoiListRequest.getResultCode()) {
						case 0:
							loadingView.setVisibility(View.GONE);
							adapter.setDataList(getMyPoiListRequest
									.getPoiInfos());
							adapter.getCount();
							getMyPoiListRequest.getMaxCount();
							adapter.notifyDataSetChanged();
							// Sign states are merged only in the visit-customer mode.
							if (!type) {
								markSignStatus();
							}
							break;

						default:
							adapter.notifyDataSetChanged();
							loadingView.setVisibility(View.GONE);
							break;
						}
					} else {
						loadingView.setVisibility(View.GONE);
					}
					break;
				case 2:
					if (code == 200) {
						int resultCode = getSignStatusRequest.getResultCode();
						if (resultCode == 0) {
							List<SignInfo> Infos = getSignStatusRequest
									.getSignInfo();
							// New states are saved to the cache first, because markSignStatus
							// reads them back from the database rather than from the reply.
							signRecordCashDataBase.insertOrder(Infos);
							markSignStatus();
						}
					} else {
						// Any non-200 status on the sign request shows the generic network error.
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
		// The list and sign requests may be pending at the same time. markSignStatus does nothing
		// unless both the cache and the list have entries, so the states are applied by whichever
		// reply comes second.
		getPoi(true, day);
		List<SignInfo> signdataList = signRecordCashDataBase.selectAllSign();
		if ((signdataList == null || signdataList.size() == 0) && !type) {
			getSiignRequest();
		}
	}

	/**
	 * canAdd stays false until message 1 arrives.
	 */
	private void getMypoiList(boolean clear, int day) {
		if (userInfo != null) {
			canAdd = false;
			LogX.e("-================", "刷新请求");
			getMyPoiListRequest = new GetPoiListByDateRequest(application
					.getMe().uid, userInfo.uid, day);
			RequestManager.sendRequest(getApplicationContext(),
					getMyPoiListRequest, requestHandler.obtainMessage(1));
		}
	}

	/**
	 * 签到/退退状态请求
	 */
	private void getSiignRequest() {
		Calendar calendar = Calendar.getInstance();
		// Today's date in the device's default time zone, as year-month-day, is the date whose
		// sign states are requested.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateTime = dateFormat.format(calendar.getTime());
		getSignStatusRequest = new GetSignStatusRequest();
		// The current user's uid is passed for both user arguments.
		getSignStatusRequest.setSignRequest(application.getMe().uid,
				application.getMe().uid, dateTime);
		RequestManager.sendRequest(getApplicationContext(),
				getSignStatusRequest, requestHandler.obtainMessage(2));
	}

	/**
	 * 标记签到退状态
	 */
	private void markSignStatus() {
		// Compares every customer with every cached sign record, so 3 customers and 2 records make
		// 6 comparisons. A match on sid and shopId copies signType and createTime; if several
		// records match one shop, the last one in cache order wins. The loop edits the PoiInfo
		// objects held by the adapter on a worker thread, then notifies the adapter on the UI
		// thread.
		final List<SignInfo> sign = signRecordCashDataBase.selectAllSign();
		final List<PoiInfo> poiInfos = adapter.getDataList();
		if (sign != null && sign.size() > 0 && poiInfos != null
				&& poiInfos.size() > 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < poiInfos.size(); i++) {
						for (int j = 0; j < sign.size(); j++) {
							if (poiInfos.get(i).sid.equals(sign.get(j).shopId)) {
								poiInfos.get(i).signflag = sign.get(j).signType;
								poiInfos.get(i).signDate = sign.get(j).createTime;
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

	@Override
	protected void onResume() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ACTION_REFRESH_POI);
		mFilter.addAction(ACTION_UPDATE_POI);
		// Broadcasts reach this screen only after the first onResume.
		registerReceiver(receiver, mFilter);
		super.onResume();
	}

	// 广播Receiver
	class POIBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The day changes only when the broadcast carries a "day" extra other than -1.
			if (intent.getIntExtra("day", -1) != -1) {
				day = intent.getIntExtra("day", -1);
			}
			// The list is emptied at once, but the reload is skipped while canAdd is false, so it
			// can stay empty until a later refresh.
			if (ACTION_REFRESH_POI.equals(intent.getAction())) {
				adapter.clearAll();
				adapter.notifyDataSetChanged();
				if (canAdd) {
					getPoi(true, day);
				}
			}
			if (ACTION_UPDATE_POI.equals(intent.getAction())) {
				if (canAdd) {
					getPoi(true, day);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		searchEditText = (EditText) findViewById(R.id.search_customer);
		searchEditText.addTextChangedListener(this);
		customerListView = (MyListView) findViewById(R.id.customer_list_view);
		customerListView.setOnScrollListener(this);
		if (!type) {
			customerListView.setOnItemClickListener(this);
		}
		customerListView.setonRefreshListener(this);
		// Adapter
		customerListView.setAdapter(adapter = new MyPoiListAdapter(
				getApplicationContext()));

		// loading
		loadingView = findViewById(R.id.loading);
		rotate = (ImageView) loadingView.findViewById(R.id.rotate);
		rotate.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rotate));

		// Built on the hosting parent activity rather than on this one.
		waitingDialog = new ProgressDialog(getParent());
		waitingDialog.setMessage(getString(R.string.refreshing));
		waitingDialog.setCanceledOnTouchOutside(false);
	}

	public void showMoreAction(View view) {

	}

	/**
	 * Returns true when at least one installed activity handles the speech-recognition intent.
	 */
	public static boolean checkVoice(Context mContext) {
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

		boolean isVoiceReady;

		if (activities.size() == 0) {
			isVoiceReady = false;
		} else {
			isVoiceReady = true;
		}
		return isVoiceReady;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_customer:
			startActivity(new Intent(getApplicationContext(),
					NearbyPoiLIstActivity.class));
			break;
		case R.id.voice_search:
			if (checkVoice(getApplicationContext())) {
				startVoiceSearch();
			} else {
				// With no recognizer installed, the download prompt is shown on the parent
				// activity.
				SerchProductOrder.downloadVoiceSearch(getParent());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 开始语音识别
	 */
	private void startVoiceSearch() {
		Intent intent = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "voice");
		// Request code 1 sends the recognition results to onActivityResult, which writes them into
		// the search box.
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for every key, including back, leaves the key event unhandled here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			break;
		}
		return false;
	}

	private void getPoi(boolean clear, int day) {
		// Cleared here even if getMypoiList sends nothing because userInfo is null; then only
		// scrolling back to idle sets canAdd again.
		canAdd = false;
		getMypoiList(clear, day);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one higher than adapter indexes, so position 1 is item 0.
		PoiInfo customer = (PoiInfo) adapter.getItem(position - 1);
		Intent intent = new Intent(getApplicationContext(),
				ViewMyPoiActivity.class);
		intent.putExtra("data", customer);
		// The adapter's current list goes to the detail screen along with the tapped customer.
		intent.putExtra("allData", (ArrayList) adapter.getDataList());
		startActivity(intent);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s != null) {
			// Filter.filter runs asynchronously and publishes its results later, so typing is not
			// blocked.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1:
				ArrayList<String> results = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (results != null) {
					// The first result is used; setting it as the search text triggers
					// afterTextChanged, which filters the list.
					String txt = results.get(0);
					searchEditText.setText(txt);
				}
				break;
			case 2:
				break;
			}
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		customerListView.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolling and flinging block broadcast reloads until the list is idle again.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			canAdd = false;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			canAdd = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			canAdd = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void onStartRefreshing() {
		// Pull-to-refresh reloads without checking canAdd.
		getPoi(true, day);
	}
}
