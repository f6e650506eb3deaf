/*
 * Shows one member's POI list, fetched page by page from a server request, with pull-to-refresh, a
 * load-more footer, a side index bar and a search field. onCreate reads the intent extras, builds
 * the views and sends the first request through getPoi(true). The main-thread handler takes the
 * reply (what 1), adds its entries to poiInfos and updates the footer and total, then starts a
 * background count that posts what 2 to refresh the title and popup counts. The canAdd flag gates
 * every load: starting a request or scrolling clears it, and a finished reply, an idle scroll or a
 * refresh sets it. In the "showdaily" or "moreProperty" modes, a title popup switches between
 * today's sorted subset (filterPoiInfos) and the full list.
 */
package com.lanrilix.android.businessexpert.activity.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.DailyShowActivity;
import com.lanrilix.android.businessexpert.activity.MorePropertyActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.MyPOICustomerActivity;
import com.lanrilix.android.businessexpert.activity.SerchProductOrder;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.sort.PinyinComparator;
import com.lanrilix.android.businessexpert.ui.MyListView;
import com.lanrilix.android.businessexpert.ui.MyListView.OnRefreshListener;
import com.lanrilix.android.businessexpert.ui.MyPoiListAdapter;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText.OnMySelecteEditTextCallBack;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.util.PinYinUtil;
import com.lanrilix.android.businessexpert.util.SideBar;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetMyPoiListRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowTeamUserPoiActivity extends BaseActivity implements
		OnClickListener, OnScrollListener, OnRefreshListener,
		OnItemClickListener, OnMySelecteEditTextCallBack {
	private MyApplication application;
	private MyListView customerListView;
	private MyPoiListAdapter adapter;
	/**
	 * Cleared when a request starts and during touch or fling scrolling. Set again after an HTTP
	 * 200 reply, when scrolling goes idle, and on pull-to-refresh.
	 */
	private boolean canAdd = true;
	private TextView total;
	private GetMyPoiListRequest getMyPoiListRequest;
	/**
	 * The next page to request. It resets to 1 on a clearing load and goes up by one after each
	 * reply with result code 0.
	 */
	private int pageIndex = 1;
	private Handler requestHandler;
	private View addMoreView;
	private Button addMoreButton;
	private View loadingView;
	private ImageView loading;
	private ProgressDialog waitingDialog;
	/**
	 * Every page received so far, in arrival order. filterPoiInfos holds the subset marked as
	 * updated today.
	 */
	private List<PoiInfo> poiInfos;
	/**
	 * The total reported by the last successful reply. It is shown as the "all" count in the
	 * selection popup.
	 */
	private int maxCount = 0;
	private String memberId;
	private boolean showdaily;
	private boolean moreProperty;
	private TextView titleName;

	private PopupWindow selectPopWindow;
	private TextView today_count;
	private TextView all_count;
	private RelativeLayout todayupdateBtn;
	private RelativeLayout allDailyShowBtn;
	/**
	 * Counts of loaded entries flagged dailyShowToday and propertyToday. getTodayCount recomputes
	 * them on a worker thread.
	 */
	private int dailyShowCount = 0;
	private int propertyCount = 0;
	private SideBar indexBar;
	private MySelecteEditText myEditText;
	private List<PoiInfo> filterPoiInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_list_popwindow);
		poiInfos = new ArrayList<PoiInfo>();
		filterPoiInfos = new ArrayList<PoiInfo>();
		memberId = getIntent().getStringExtra("memberId");
		showdaily = getIntent().getBooleanExtra("showdaily", false);
		moreProperty = getIntent().getBooleanExtra("moreProperty", false);
		application = getMyApplication();
		customerListView = (MyListView) findViewById(R.id.customer_list_view);
		customerListView.setOnScrollListener(this);
		customerListView.setonRefreshListener(this);
		// Rows open a detail screen only in one of the two modes. Otherwise no item listener is
		// set.
		if (showdaily||moreProperty) {
			customerListView.setOnItemClickListener(this);
		}
		addMoreView = getLayoutInflater().inflate(R.layout.footer_view, null);
		addMoreButton = (Button) addMoreView.findViewById(R.id.add_more);
		addMoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is shown before getPoi, which dismisses it again at once if a load is
				// already running.
				if (canAdd) {
					waitingDialog.show();
					getPoi(false);
				}
			}
		});
		initSerchPopwindow();
		// The footer is attached before setAdapter, which older ListView versions require. It
		// stays invisible until the first reply makes it visible.
		customerListView.addFooterView(addMoreView);
		addMoreView.setVisibility(View.INVISIBLE);
		customerListView.setAdapter(adapter = new MyPoiListAdapter(
				getApplicationContext()));
		adapter.notifyDataSetChanged();
		Button back = (Button) findViewById(R.id.back);
		back.setText(getString(R.string.cacel_cancel));
		back.setOnClickListener(this);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		LayoutInflater mLayoutInfalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		indexBar.setTextView(findViewById(R.id.back), mLayoutInfalter);
		indexBar.setListView(customerListView);
		// Built on the UI thread, so messages run there. what 1 is a list reply and what 2 means
		// today's counts are ready.
		requestHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				// Read from the message's data bundle. A missing key gives 0, which matches none
				// of the status branches below, so no toast is shown.
				int httpCode = b.getInt("httpCode");
				if (waitingDialog != null) {
					waitingDialog.dismiss();
				}
				// 2: list is refreshing
				if (customerListView.getState() == 2) {
					customerListView.onRefreshComplete();
				}
				switch (msg.what) {
				case 1:
					loadingView.setVisibility(View.GONE);
					loading.clearAnimation();
					addMoreView.setVisibility(View.VISIBLE);
					if (httpCode == 200) {
						// Only result code 0 advances pageIndex and appends data. Any other code
						// drops the footer so no further pages are offered.
						if (getMyPoiListRequest.getResultCode() == 0) {
							pageIndex++;
							if (getMyPoiListRequest.getPoiInfos() != null) {
								poiInfos.addAll(getMyPoiListRequest
										.getPoiInfos());
								adapter.setDataList(poiInfos);
								getTodayCount();
							}
							maxCount = getMyPoiListRequest.getMaxCount();
							// The footer stays while fewer rows are shown than the server total.
							// For example, with maxCount 45 and pages of 20, it stays after 20 and
							// 40 rows and is removed once 45 rows are loaded.
							if (adapter.getCount() < getMyPoiListRequest
									.getMaxCount()) {
								// Re-added with isSelectable false, so the footer row does not
								// fire item clicks.
								if (customerListView.getFooterViewsCount() == 0) {
									customerListView.addFooterView(
											addMoreView, null, false);
								}
							} else {
								// With zero rows and a zero total, the footer is left in place.
								if (adapter.getCount() != 0) {
									customerListView
											.removeFooterView(addMoreView);
								}
							}
							getMyPoiListRequest.getMaxCount();
							total.setText(new StringBuilder(
									getString(R.string.total_customer))
									.append(":")
									.append(getMyPoiListRequest.getMaxCount())
									.toString());
						} else {
							if (customerListView.getFooterViewsCount() != 0) {
								customerListView.removeFooterView(addMoreView);
							}
						}
						// Reached only for HTTP 200. For other codes canAdd stays false until
						// scrolling goes idle or a refresh starts.
						canAdd = true;
						adapter.notifyDataSetChanged();
						// In a filter mode, the displayed list is replaced by today's subset after
						// every page, not only the first.
						if (showdaily) {
							getTodayDailyShowData();
						}else if (moreProperty) {
							getTodayPropertyShowData();
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					}else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					break;
				case 2:
					// The title shows today's count for the active mode. The popup pairs that
					// count with the server total.
					if (moreProperty) {
						titleName.setText( new StringBuilder(getString(R.string.more)).append("(").append(propertyCount).append(")").toString());
						today_count.setText(new StringBuilder().append(propertyCount).toString());
						all_count.setText(new StringBuilder().append(maxCount).toString());
					}else if (showdaily) {
						titleName.setText( new StringBuilder(getString(R.string.daily_show)).append("(").append(dailyShowCount).append(")").toString());
						today_count.setText(new StringBuilder().append(dailyShowCount).toString());
						all_count.setText(new StringBuilder().append(maxCount).toString());
					}
					break;
				default:
					break;
				}
			}

		};
		// titleName is assigned only after getPoi(true) is sent. The handler reads it only when a
		// message is dispatched, which cannot happen before onCreate returns on this thread.
		initSelectWindow();
		total = (TextView) findViewById(R.id.total_customer);
		total.setText(new StringBuilder(getString(R.string.total_customer))
				.append(":").append(0).toString());
		loadingView = findViewById(R.id.loading);
		loading = (ImageView) loadingView.findViewById(R.id.loading_ani);
		loading.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.drawable.rotate));
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setMessage(getString(R.string.refreshing));
		waitingDialog.setCanceledOnTouchOutside(false);
		getPoi(true);
		titleName = (TextView) findViewById(R.id.title);
		titleName.setOnClickListener(this);
	}

	/**
	 * The single entry point for list loads. If a load is running or scrolling is in progress, the
	 * call only hides the waiting dialog.
	 */
	private void getPoi(boolean clear) {
		if (!canAdd) {
			if (waitingDialog != null) {
				waitingDialog.dismiss();
			}
			return;
		}
		canAdd = false;
		getMypoiList(clear);
	}

	private void getMypoiList(boolean clear) {
		// A new request object is created on each call. The handler reads the field, so a reply is
		// always judged by the most recently sent request.
		getMyPoiListRequest = new GetMyPoiListRequest(getApplicationContext(),	application.getMe().uid, memberId);
		// A clearing load drops all accumulated entries and asks for page 1. Otherwise it asks for
		// pageIndex. For example, after two successful pages pageIndex is 3.
		if (clear) {
			poiInfos.clear();
			getMyPoiListRequest.setPageIndex(1);
			pageIndex = 1;
		} else {
			getMyPoiListRequest.setPageIndex(pageIndex);
		}
		RequestManager.sendRequest(getApplicationContext(),
				getMyPoiListRequest, requestHandler.obtainMessage(1));
	}

	private void startVoiceSearch() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "voice");
		// Request code 1 is the one matched in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result with request code 1 is used. The recognizer's first match goes
		// into the search field.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches != null) {
					String txt = matches.get(0);
					myEditText.setText(txt);
				}
				break;
			default:
				break;
			}
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.title:
			// The arrow points up while the popup is open. The popup's dismiss listener sets it
			// back to down.
			titleName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.poi_up);
			selectPopWindow.showAsDropDown(findViewById(R.id.r1));
			break;
		case R.id.todayupdate:
			// Search is hidden and the spinner shown until the worker thread swaps in today's
			// subset. The title uses counts from the last getTodayCount run.
			myEditText.setVisibility(View.GONE);
			loading.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.rotate));
			loadingView.setVisibility(View.VISIBLE);
			if (showdaily) {
				getTodayDailyShowData();
			}else if (moreProperty) {
				getTodayPropertyShowData();
			}
			if (moreProperty) {
				titleName.setText(new StringBuilder(getString(R.string.todayupdate)).append("(").append(propertyCount).append(")").toString());
			}else if (showdaily) {
				titleName.setText(new StringBuilder(getString(R.string.todayupdate)).append("(").append(dailyShowCount).append(")").toString());
			}
			if (selectPopWindow != null && selectPopWindow.isShowing()) {
				selectPopWindow.dismiss();
			}
			break;
		case R.id.all_dailyshow:
			// This restores the full list. The title counts poiInfos.size(), the entries loaded so
			// far, which can be less than maxCount.
			myEditText.setVisibility(View.VISIBLE);
			adapter.setDataList(poiInfos);
			adapter.notifyDataSetChanged();
			if (moreProperty) {
				titleName.setText(new StringBuilder(getString(R.string.more)).append("(").append(poiInfos.size()).append(")").toString());
			}else if (showdaily) {
				titleName.setText(new StringBuilder(getString(R.string.daily_show)).append("(").append(poiInfos.size()).append(")").toString());
			}
			if (selectPopWindow != null && selectPopWindow.isShowing()) {
				selectPopWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling blocks list loads, and an idle state allows them again. This makes the footer
		// button do nothing while the list moves.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			canAdd = true;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			canAdd = false;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			canAdd = false;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		customerListView.setFirstItemIndex(firstVisibleItem);
	}

	private void initSerchPopwindow() {
		myEditText = (MySelecteEditText) findViewById(R.id.my_edit);
		myEditText.setSelectCallBack(this);
		List<SerchMsgInfo> editList = new ArrayList<SerchMsgInfo>();
		// One search-type entry is made per string in the poi_serch array, in array order.
		for (int i = 0; i < getResources().getStringArray(R.array.poi_serch).length; i++) {
			SerchMsgInfo tp = new SerchMsgInfo();
			tp.name = getResources().getStringArray(R.array.poi_serch)[i];
			editList.add(tp);
		}
		myEditText.setSelectData(editList);
	}

	@Override
	public void onStartRefreshing() {
		// canAdd is forced true so a refresh proceeds even while another load or a scroll has
		// cleared it.
		canAdd = true;
		getPoi(true);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (showdaily) {
			Intent d = new Intent(getApplicationContext(), DailyShowActivity.class);
			// The click position is shifted down by one before indexing the adapter, so row 1 maps
			// to adapter item 0.
			d.putExtra("data",(PoiInfo) adapter.getItem(arg2 - 1));
			d.putExtra("memberId", memberId);
			startActivity(d);
		}else if (moreProperty) {
			Intent more = new Intent(getApplicationContext(), MorePropertyActivity.class);
			more.putExtra("data",(PoiInfo) adapter.getItem(arg2 - 1));
			more.putExtra("memberId", memberId);
			startActivity(more);
		}
	}

	private void initSelectWindow() {
		// The string key is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater meInflater = (LayoutInflater) getSystemService("layout_inflater");
		View meView = meInflater.inflate(R.layout.poi_update_select_popwind,
				null);
		selectPopWindow = new PopupWindow(meView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// A background drawable is set so that, with outside touch enabled, tapping outside the
		// popup dismisses it.
		selectPopWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopWindow.setOutsideTouchable(true);
		selectPopWindow.setAnimationStyle(R.anim.popwind_anim);
		selectPopWindow.setFocusable(true);
		today_count = (TextView) meView.findViewById(R.id.t_count);
		all_count = (TextView) meView.findViewById(R.id.a_count);
		todayupdateBtn = (RelativeLayout) meView
				.findViewById(R.id.todayupdate);
		allDailyShowBtn = (RelativeLayout) meView
				.findViewById(R.id.all_dailyshow);
		todayupdateBtn.setOnClickListener(this);
		allDailyShowBtn.setOnClickListener(this);
		meView.findViewById(R.id.close).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectPopWindow.dismiss();
					}
				});
		selectPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				titleName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						R.drawable.poi_down);
			}
		});
	}
	/**
	 * Runs on a new thread while holding the poiInfos lock, then posts what 2 so the UI update
	 * happens on the main thread.
	 */
	private void getTodayCount(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (poiInfos) {
					// Both counters are reset before counting, so repeated calls do not add to
					// earlier totals.
					dailyShowCount = 0;
					propertyCount = 0;
					for (int i = 0; i < poiInfos.size(); i++) {
						if (poiInfos.get(i).dailyShowToday) {
							dailyShowCount ++;
						}
						if (poiInfos.get(i).propertyToday) {
							propertyCount ++;
						}
					}
					requestHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	/**
	 * This rebuilds today's subset from poiInfos on a worker thread. Each entry's letter comes
	 * from its trimmed name after full-width to half-width conversion, and the list is sorted with
	 * PinyinComparator. The adapter swap is posted to the UI thread.
	 */
	private void getTodayDailyShowData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (filterPoiInfos) {
					//重新筛选当日更新的数据并按拼音排序
					if (poiInfos != null && poiInfos.size() > 0) {
						try {
							filterPoiInfos.clear();
							for (int i = 0; i < poiInfos.size(); i++) {
								if (poiInfos.get(i).dailyShowToday) {
									filterPoiInfos.add(poiInfos.get(i));
								}
							}
							for (int i = 0; i < filterPoiInfos.size(); i++) {
								filterPoiInfos.get(i).setLetter(PinYinUtil.getAlphaSmall(Util.quanJiaoToBanjiao(filterPoiInfos.get(i).name.trim())));
							}
							if (filterPoiInfos.size() > 0) {
								Collections.sort(filterPoiInfos, new PinyinComparator());
							}
						} catch (Exception e) {
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingView.setVisibility(View.GONE);
								loading.clearAnimation();
								adapter.setDataList(filterPoiInfos);
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		}).start();
	}
	/**
	 * Same steps as getTodayDailyShowData, but it selects entries flagged propertyToday.
	 */
	private void getTodayPropertyShowData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (filterPoiInfos) {
					//重新筛选当日更新的数据并按拼音排序
					if (poiInfos != null && poiInfos.size() > 0) {
						try {
							filterPoiInfos.clear();
							for (int i = 0; i < poiInfos.size(); i++) {
								if (poiInfos.get(i).propertyToday) {
									filterPoiInfos.add(poiInfos.get(i));
								}
							}
							for (int i = 0; i < filterPoiInfos.size(); i++) {
								filterPoiInfos.get(i).setLetter(PinYinUtil.getAlphaSmall(Util.quanJiaoToBanjiao(filterPoiInfos.get(i).name.trim())));
							}
							if (filterPoiInfos.size() > 0) {
								Collections.sort(filterPoiInfos, new PinyinComparator());
							}
						} catch (Exception e) {
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingView.setVisibility(View.GONE);
								loading.clearAnimation();
								adapter.setDataList(filterPoiInfos);
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
		}).start();
	}
	
	@Override
	public void SelecteEditTextCallBack(int searchType,String data) {
		// A null text is ignored. The search type is set on the adapter's filter before the text
		// is filtered.
		if (data != null) {
			adapter.getFilter().setSelectType(searchType);
			adapter.getFilter().filter(data);
		} 
	}

	@Override
	public void VoiceSearchButton() {
		// If voice input is not available, the download prompt goes through the parent activity
		// when this one is embedded in another.
		if (MyPOICustomerActivity.checkVoice(getApplicationContext())) {
			startVoiceSearch();
		} else {
			Activity parent = getParent();
			if (parent != null) {
				SerchProductOrder.downloadVoiceSearch(parent);
			} else {
				SerchProductOrder.downloadVoiceSearch(this);
			}
		}
	}
	
}
