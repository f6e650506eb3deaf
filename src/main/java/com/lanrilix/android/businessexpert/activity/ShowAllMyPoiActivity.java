/*
 * Lists the user's points of interest (PoiInfo records), read page by page from a local
 * customer-record database and sorted by a pinyin letter key. A popup under the title switches
 * between records marked for today, all records and an offline photo screen. Loading and counting
 * run on worker threads that lock poiInfos or filterPoiInfos, then post results back through
 * runOnUiThread or requestHandler message 5. Activity results and an update broadcast both merge a
 * changed record back into the list by sid. Typed or spoken search text queries the database by
 * name, appends rows not yet shown, and then filters the adapter.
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
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.offline.OfflineImage_DataBase;
import com.lanrilix.android.businessexpert.activity.offline.ViewOfflinePhotoActivity;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.sort.PinyinComparator;
import com.lanrilix.android.businessexpert.ui.MyListView;
import com.lanrilix.android.businessexpert.ui.MyPoiListAdapter;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.PinYinUtil;
import com.lanrilix.android.businessexpert.util.SideBar;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowAllMyPoiActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,MyListView.OnRefreshListener,MySelecteEditText.OnMySelecteEditTextCallBack {
	private MyListView customerListView;
	private MyPoiListAdapter adapter;
	private Button addMoreButton;
	/**
	 * Every record loaded so far, kept sorted by letter; it also serves as the lock that
	 * serializes page loads and today counts.
	 */
	private List<PoiInfo> poiInfos;
	/**
	 * Comes from the "noTouchFlag" extra; when true, rows open a plain view screen and
	 * readCustomerFromCache loads nothing.
	 */
	private boolean isAllPoi;
	private String memberId;
	private MyApplication application;
	/**
	 * Subset of poiInfos whose dailyShowToday is true; it is guarded by its own lock, separate
	 * from poiInfos.
	 */
	private List<PoiInfo> filterPoiInfos;
	private ProgressDialog waitingDialog;
	private Handler requestHandler;
	private TextView titleName;
	private TextView total;
	private View loadingView;
	private ImageView loading;
	private View footView;
	private PopupWindow selectPopWindow;
	private RelativeLayout todayupdateBtn;
	private RelativeLayout allDailyShowBtn;
	private RelativeLayout offline_dailyshow;
	private TextView today_count,all_count,point_pic;
	private CustomerRecordDataBase shopDataBase;
	/**
	 * Written by the getTodayCount worker thread and read on the UI thread by requestHandler and
	 * the today-update menu item.
	 */
	private int todayCount=0;
	/**
	 * Offset passed to selestDataByPageId; it grows by databasePerPage after each read, so
	 * successive reads start at 0, 500, 1000.
	 */
	private int databasePageIndex=0;
	private int databasePerPage=500;
	private SideBar indexBar;
	/**
	 * From the "hideTitle" extra; when true it hides the title bar and leaves the back key
	 * unhandled here.
	 */
	boolean  hide;
	private OfflineImage_DataBase offlineImage_DataBase;
	private MySelecteEditText myEditText;
	/**
	 * Latest database search result, appended to the adapter; later page loads drop rows whose sid
	 * appears here so they are not shown twice.
	 */
	private List<PoiInfo> serchDataInfos;
	private MyReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.poi_list_popwindow);
		poiInfos = new ArrayList<PoiInfo>();
		filterPoiInfos = new ArrayList<PoiInfo>();
		isAllPoi = getIntent().getBooleanExtra("noTouchFlag", false);
		memberId = getIntent().getStringExtra("memberId");
		application = this.getMyApplication();
		customerListView = (MyListView) findViewById(R.id.customer_list_view);
		customerListView.setOnItemClickListener(this);
		customerListView.setOnScrollListener(this);
		// The footer holds the load-more button, which stays hidden until a page load shows that
		// the database holds more rows than are loaded.
		footView = getLayoutInflater().inflate(R.layout.footer_view, null);
		addMoreButton = (Button) footView.findViewById(R.id.add_more);
		addMoreButton.setOnClickListener(this);
		addMoreButton.setVisibility(View.GONE);
		offlineImage_DataBase=OfflineImage_DataBase.getInstance(getApplicationContext(), application.getMe().uid+"", application.getMe().resUrl+"");
		// Both popups are built before the first load because requestHandler writes the counts
		// into today_count and all_count, which initSelectWindow creates.
		initSerchPopwindow();
		initSelectWindow();
		// The footer is added before setAdapter, which older ListView versions require.
		customerListView.addFooterView(footView);
		customerListView.setAdapter(adapter = new MyPoiListAdapter(
				getApplicationContext()));
		adapter.notifyDataSetChanged();

		Button back = (Button) findViewById(R.id.back);
		back.setText(getString(R.string.cacel_cancel));
		back.setOnClickListener(this);
		hide = getIntent().getBooleanExtra("hideTitle", false);
		if (hide)
			findViewById(R.id.r1).setVisibility(View.GONE);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		LayoutInflater mLayoutInfalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		indexBar.setTextView(findViewById(R.id.back) ,mLayoutInfalter );
		indexBar.setListView(customerListView);

		// Created on the main thread, so handleMessage runs there. Every message closes the
		// progress dialog and ends a pull refresh when the list reports state 2; message 5 shows
		// today's count and the database total in the popup.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				if(customerListView.getState()==2)customerListView.onRefreshComplete();
				switch (msg.what) {
				case 5:
					// today's and total counts are ready
					int ct = shopDataBase.getDataToTalCount();
					today_count.setText(String.valueOf(todayCount));
					all_count.setText(String.valueOf(ct));
					break;
				}
			}
		};
		titleName = (TextView) findViewById(R.id.title);
		total = (TextView) findViewById(R.id.total_customer);
		total.setText(getString(R.string.total_customer)+":" + 0);
		loadingView = findViewById(R.id.loading);
		loading = (ImageView) loadingView.findViewById(R.id.loading_ani);
		loading.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.drawable.rotate));
		// This must be assigned before readCustomerFromCache below, whose worker thread reads from
		// it immediately.
		shopDataBase=CustomerRecordDataBase.getInstance(getApplicationContext(), application.getMe().uid+"", HttpRequest.resUrl+"");
		// Only in daily-show mode does tapping the title open the selection popup.
		if (!isAllPoi) {
			titleName.setText(R.string.daily_show);
			titleName.setOnClickListener(this);
		} else
			titleName.setText(R.string.title_list);
         readCustomerFromCache();
         // The receiver registered here is unregistered in onDestroy.
         IntentFilter mFilter=new IntentFilter();
         mFilter.addAction(MyPOICustomerActivity.ACTION_UPDATE_daily_property);
         receiver=new MyReceiver();
         registerReceiver(receiver, mFilter);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Clears both lists on a worker thread, each under its own lock, so a load still holding a
		// lock finishes first; each list is then replaced with an empty one, and exceptions are
		// ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					if(filterPoiInfos!=null){
						synchronized (filterPoiInfos) {
							LogX.e("@@@@@clean@@@@@", "ShowAllMyPoiActivity");
							filterPoiInfos.clear();
							filterPoiInfos=new ArrayList<PoiInfo>();
							System.gc();
						}
					}
				}catch(Exception e){
				}

				try{
					if(poiInfos!=null){
						synchronized (poiInfos) {
							LogX.e("@@@@@clean@@@@@", "ShowAllMyPoiActivity");
							poiInfos.clear();
							poiInfos=new ArrayList<PoiInfo>();
							System.gc();
						}
					}
				}catch(Exception e){
				}

			}
		}).start();

	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With the title hidden, the back key returns false, so the event is reported as not
			// handled here.
			if (hide) {
				result = false;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isAllPoi) {
			Intent dailyShowIntent = new Intent(getApplicationContext(),
					DailyShowActivity.class);
			// Positions are shifted by one because the code treats list row 0 as not a data row;
			// tapping position 3 opens adapter item 2.
			dailyShowIntent.putExtra("data", (PoiInfo) adapter.getItem(position-1));
			dailyShowIntent.putExtra("create", true);
			dailyShowIntent.putExtra("memberId", application.getMe().uid);
			// Request code 2 is handled in onActivityResult, which merges the returned record back
			// into the list.
			startActivityForResult(dailyShowIntent, 2);
		} else {
			PoiInfo customer = (PoiInfo) adapter.getItem(position-1);
			final Intent intent = new Intent(getApplicationContext(),
					ViewMyPoiActivity.class);
			intent.putExtra("data", customer);
			startActivity(intent);
		}
	}

	private void startVoiceSearch() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");

		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "voice");
		// Request code 1 marks a speech result, handled in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled or failed result changes nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1:
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches != null) {
					// Only the first, most likely match is placed in the search box.
					String txt = matches.get(0);
					myEditText.setText(txt);
				}
				break;
			case 2:
				try {
					// Copies the daily-show fields of the returned record into the loaded record
					// with the same sid, marks it as shown today, adds the returned object to
					// filterPoiInfos, then shows the full list and recounts. When no sid matches,
					// the list is still refreshed and recounted.
					PoiInfo temPoiInfo = (PoiInfo) data
							.getSerializableExtra("customer");
					if (temPoiInfo != null) {
						if (poiInfos != null && poiInfos.size() > 0) {
							for (int i = 0; i < poiInfos.size(); i++) {
								if (temPoiInfo.sid
										.equals(poiInfos.get(i).sid)) {
									poiInfos.get(i).dailyShowCount = temPoiInfo.dailyShowCount;
									poiInfos.get(i).dailyShowLastModifyTime = temPoiInfo.dailyShowLastModifyTime;
									poiInfos.get(i).dailyShowToday =true;
									poiInfos.get(i).showDailyShowTime = temPoiInfo.showDailyShowTime;
									filterPoiInfos.add(temPoiInfo);
									break;
								}
							}
						}
						adapter.setDataList(poiInfos);
						adapter.notifyDataSetChanged();
						getTodayCount();
					}
				}catch (Exception e) {}
				

			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.title:
			titleName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.poi_up);
			selectPopWindow.showAsDropDown(findViewById(R.id.r1));
			break;
		case R.id.add_more:
			// addmore_pressed blocks a second load while one is running; the getTodayCount thread
			// that each load starts clears it again.
			if (!addmore_pressed) {
				// When this screen runs inside a parent activity, the dialog is attached to the
				// parent; requestHandler dismisses it.
				if (getParent() != null){
					waitingDialog = new ProgressDialog(getParent());
				}
				else{
					waitingDialog = new ProgressDialog(this);
				}
				waitingDialog.setMessage(getString(R.string.refreshing));
				waitingDialog.setCanceledOnTouchOutside(false);
				waitingDialog.show();
				addmore_pressed = true;
			    readCustomerFromCache();
			} else
				Toast.makeText(getApplicationContext(), R.string.waiting, Toast.LENGTH_SHORT).show();
			break;
		case R.id.todayupdate:
			myEditText.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loading.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.drawable.rotate));
			// The title uses the todayCount from the most recent count, which is computed before
			// this rebuild finishes.
			getTodayData();
			titleName.setText(getString(R.string.todayupdate)+"("+todayCount+")");
			if(selectPopWindow!=null&&selectPopWindow.isShowing())
				selectPopWindow.dismiss();
			break;
		case R.id.all_dailyshow:
			myEditText.setVisibility(View.VISIBLE);
			adapter.setDataList(poiInfos);
			adapter.notifyDataSetChanged();
			// The title shows the database total, not the number of rows loaded so far.
			titleName.setText(getString(R.string.daily_show)+"("+shopDataBase.getDataToTalCount()+")");
			if(selectPopWindow!=null&&selectPopWindow.isShowing())
				selectPopWindow.dismiss();
			break;
		case R.id.offline_dailyshow:
			// The offline screen opens only if the popup was showing when the item was tapped.
			if(selectPopWindow!=null&&selectPopWindow.isShowing()){
				selectPopWindow.dismiss();
				Intent byDateIntent1 = new Intent(getApplicationContext(),ViewOfflinePhotoActivity.class);
				startActivity(byDateIntent1);
			}

			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps MyListView informed of its first visible row on every scroll.
		customerListView.setFirstItemIndex(firstVisibleItem);
	}
	private void initSerchPopwindow() {
		myEditText=(MySelecteEditText) findViewById(R.id.my_edit);
		myEditText.setSelectCallBack(this);
		List<SerchMsgInfo> editList=new ArrayList<SerchMsgInfo>();
		// One search option is created for each entry of the poi_serch string array.
		for(int i=0;i<getResources().getStringArray(R.array.poi_serch).length;i++){
			SerchMsgInfo tp=new SerchMsgInfo();
			tp.name=getResources().getStringArray(R.array.poi_serch)[i];
			editList.add(tp);
		}
		myEditText.setSelectData(editList);

	}

	
	private boolean addmore_pressed=false;
	private void readCustomerFromCache(){
		  new Thread(new Runnable() {
				public void run() {
					// Holding poiInfos here makes a later load or today count wait until this page
					// is merged, sorted and filtered.
					synchronized (poiInfos) {
						if (!isAllPoi) {
							// Reads up to 500 rows starting at the current offset; for example,
							// the second call asks for rows from offset 500.
							List<PoiInfo> data=shopDataBase.selestDataByPageId(databasePageIndex, databasePerPage);
							databasePageIndex+=databasePerPage;
							if(data!=null&&data.size()>0){
								try{
									// skip records already added through a search
									if(serchDataInfos!=null&&serchDataInfos.size()>0){
										// Compares every search row with every page row by sid, so
										// the cost grows with the product of the two sizes.
										List<PoiInfo>  removedata=new ArrayList<PoiInfo>();
										for(int i=0;i<serchDataInfos.size();i++){
											for (int j = 0; j < data.size(); j++) {
												if(serchDataInfos.get(i).sid.equals(data.get(j).sid)){
													removedata.add(data.get(j));
												}
											}
										}
										if(removedata.size()>0){
											data.removeAll(removedata);
										}
									}
								}catch(Exception e){}
								// The new page is appended, then every record's letter is
								// recomputed and the whole list is re-sorted, not just the new
								// rows.
								poiInfos.addAll(data);
								try{
									for(int i=0;i<poiInfos.size();i++){
										poiInfos.get(i).setLetter(PinYinUtil
												.getAlphaSmall(Util
														.quanJiaoToBanjiao(poiInfos
																.get(i).name.trim())));
									}
									Collections.sort(poiInfos, new PinyinComparator());
									// Lock order here is poiInfos then filterPoiInfos;
									// getTodayData takes only filterPoiInfos.
									synchronized (filterPoiInfos) {
										filterPoiInfos.clear();
										for (int i = 0; i < poiInfos.size(); i++) {
											if (poiInfos.get(i).dailyShowToday)
												filterPoiInfos.add(poiInfos.get(i));
										}
									}


								}catch (Exception e) {}                         

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadingView.setVisibility(View.GONE);
										// When any record is marked for today, that subset is
										// shown first; otherwise all loaded records are shown.
										if (filterPoiInfos.size() > 0) {
											adapter.setDataList(filterPoiInfos);
											titleName.setText(getString(R.string.todayupdate)+"("+filterPoiInfos.size()+")");
										} else {
											titleName.setText(getString(R.string.daily_show)+"("+poiInfos.size()+")");
											adapter.setDataList(poiInfos);
										}
										adapter.notifyDataSetChanged();
										// The load-more button appears while fewer rows are loaded
										// than the database holds; for example, 500 loaded of 1200
										// leaves it visible.
										if (poiInfos.size()<Integer.valueOf(shopDataBase.getDataToTalCount())) {
											addMoreButton.setVisibility(View.VISIBLE);
										} else {
											addMoreButton.setVisibility(View.GONE);
										}
										getTodayCount();
										// The total shown is the maxCount field of the first
										// record, not the list size.
										total.setText(getString(R.string.total_customer)+":"+ Integer.valueOf(poiInfos.get(0).maxCount));
									}
								});
							}else{
								// An empty page hides the load-more button and shows a total of 0,
								// but it still recounts so addmore_pressed is reset.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loadingView.setVisibility(View.GONE);
										addMoreButton.setVisibility(View.GONE);
										getTodayCount();
										total.setText(getString(R.string.total_customer)+":"+0);
									}
								});
							}
							
						}
					}
				}
			}).start();
	}
	
	
	/**
	 * Counts records marked for today under the poiInfos lock, so it waits for any running load,
	 * then sends message 5 and re-enables load-more.
	 */
	private void getTodayCount(){
		  new Thread(new Runnable() {
				public void run() {
					synchronized (poiInfos) {
						todayCount=0;
						for (int i = 0; i < poiInfos.size(); i++) {
							if (poiInfos.get(i).dailyShowToday){
								todayCount++;
							}
						}
						requestHandler.sendEmptyMessage(5);
						addmore_pressed=false;
						
					}
				}
			}).start();
		
	}

	
	
	
	/**
	 * Rebuilds, re-letters and sorts the today subset from poiInfos under the filterPoiInfos lock.
	 * When poiInfos is empty, nothing is posted back to the UI.
	 */
	private void getTodayData(){
		  new Thread(new Runnable() {
				public void run() {
					synchronized (filterPoiInfos) {
						if (poiInfos!=null&&poiInfos.size() > 0) {
							try{
								filterPoiInfos.clear();
								for (int i = 0; i < poiInfos.size(); i++) {
									if (poiInfos.get(i).dailyShowToday)
										filterPoiInfos.add(poiInfos.get(i));
								}
								
								for (int i = 0; i < filterPoiInfos.size(); i++) {
									filterPoiInfos.get(i).setLetter(
											PinYinUtil.getAlphaSmall(Util
													.quanJiaoToBanjiao(filterPoiInfos
															.get(i).name.trim())));
								}
								if (filterPoiInfos.size() > 0) {
									Collections.sort(filterPoiInfos,
											new PinyinComparator());
								}
							}catch (Exception e) {}
							

							runOnUiThread(new Runnable() {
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
	

	private void initSelectWindow() {
		LayoutInflater meInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View meView = meInflate.inflate(R.layout.poi_update_select_popwind,
				null);
		selectPopWindow = new PopupWindow(meView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// A background drawable together with outside touch lets a tap outside the popup dismiss
		// it.
		selectPopWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopWindow.setOutsideTouchable(true);
		selectPopWindow.setAnimationStyle(R.anim.popwind_anim);
		selectPopWindow.setFocusable(true);
		todayupdateBtn = (RelativeLayout) meView.findViewById(R.id.todayupdate);
		allDailyShowBtn = (RelativeLayout) meView
				.findViewById(R.id.all_dailyshow);
		offline_dailyshow = (RelativeLayout) meView
				.findViewById(R.id.offline_dailyshow);
		offline_dailyshow.setVisibility(View.VISIBLE);
		offline_dailyshow.setOnClickListener(this);
		point_pic=(TextView) meView.findViewById(R.id.point_pic);
		today_count = (TextView) meView.findViewById(R.id.t_count);
		all_count = (TextView) meView.findViewById(R.id.a_count);
		todayupdateBtn.setOnClickListener(this);
		allDailyShowBtn.setOnClickListener(this);
		meView.findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectPopWindow.dismiss();
					}
				});

		// The title click switches the arrow to poi_up; any dismissal switches it back to
		// poi_down.
		selectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				titleName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						R.drawable.poi_down);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the offline entry with today's photo count only when the offline database holds
		// rows; this runs after onCreate, so it decides the entry's visibility.
		int count=offlineImage_DataBase.getDataToTalCount();
		if(count>0){
			point_pic.setText(""+offlineImage_DataBase.selectPoiNumberAtToday());
			offline_dailyshow.setVisibility(View.VISIBLE);
		}else{
			offline_dailyshow.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onStartRefreshing() {
		
	}
	@Override
	public void SelecteEditTextCallBack(int searchType, String data) {
		if(data!=null){
			try{
				if(!TextUtils.isEmpty(data)){
					serchDataInfos=shopDataBase.selestDataByName(searchType, data);
		            if(serchDataInfos!=null&&serchDataInfos.size()>0){
		            	try{
		            		List<PoiInfo>  removeInfos=new ArrayList<PoiInfo>();
		            		for(int i=0;i<adapter.getDataList().size();i++){
								for (int j = 0; j < serchDataInfos.size(); j++) {
									if(adapter.getDataList().get(i).sid.equals(serchDataInfos.get(j).sid)){
										removeInfos.add(serchDataInfos.get(j));
									}
								}
		            		}
		            		if(removeInfos.size()>0){
		            			serchDataInfos.removeAll(removeInfos);
		            		}
		            	}catch(Exception e){}
		            	adapter.getDataList().addAll(serchDataInfos);
		            	adapter.notifyDataSetChanged();
		            }
				}
			}catch(Exception e){}

			// The search type is set on the filter before filtering so the text is matched against
			// that field.
			adapter.getFilter().setSelectType(searchType);
		
			adapter.getFilter().filter(data);
		}

	}
	@Override
	public void VoiceSearchButton() {
		// If speech recognition is available it starts; otherwise a download prompt is shown,
		// attached to the parent activity when there is one.
		if(MyPOICustomerActivity.checkVoice(getApplicationContext())){
			startVoiceSearch();
		}else
		{
			Activity activity=getParent();
			if(activity!=null)
				SerchProductOrder.downloadVoiceSearch(activity);
			else
				SerchProductOrder.downloadVoiceSearch(this);

		}
		
	
	}
	/**
	 * Registered without a handler, so onReceive runs on the main thread. It repeats the result-2
	 * merge of onActivityResult for records sent by the update broadcast.
	 */
	private class MyReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                      // Only the daily-property update action is acted on; any exception during
                      // the merge is ignored.
                      boolean equals = MyPOICustomerActivity.ACTION_UPDATE_daily_property.equals(intent.getAction());
                      try{
                    	  if (equals) {
  							PoiInfo temPoiInfo = (PoiInfo) intent
  									.getSerializableExtra("customer");
  							if (temPoiInfo != null) {
  								if (poiInfos != null && poiInfos.size() > 0) {
  									for (int i = 0; i < poiInfos.size(); i++) {
  										if (temPoiInfo.sid
  												.equals(poiInfos.get(i).sid )) {
  											poiInfos.get(i).dailyShowCount = temPoiInfo.dailyShowCount;
  											poiInfos.get(i).dailyShowLastModifyTime = temPoiInfo.dailyShowLastModifyTime;
  											poiInfos.get(i).dailyShowToday =true;
  											poiInfos.get(i).showDailyShowTime = temPoiInfo.showDailyShowTime;
  											filterPoiInfos.add(temPoiInfo);
  											break;
  										}
  									}
  								}
  								adapter.setDataList(poiInfos);
  								adapter.notifyDataSetChanged();
  								getTodayCount();
  							}
  						}  
                    	  
                      }catch(Exception e){}
            }
}
}
