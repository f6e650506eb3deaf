/*
 * Lets a user browse a locally stored product rule table, filter it by factory, brand and
 * category, and search it by text, voice or scanned barcode. Chosen products are added, with
 * count, price, discount or present flag, to an in-memory order list (myReturnList), which is
 * written in full to a per-customer cache after every add. A full download is a chain of paged
 * requests: each reply arrives in requsetHandler, and each page is saved on a worker thread before
 * the next one is requested. The visible list is filled 50 rows at a time from the database by
 * readDataBase, and saveRuleOver gates the step to the next screen.
 */
package com.lanrilix.android.businessexpert.activity.offline;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MainActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.MyPOICustomerActivity;
import com.lanrilix.android.businessexpert.activity.OrderListInterface;
import com.lanrilix.android.businessexpert.activity.SerchProductOrder;
import com.lanrilix.android.businessexpert.entity.MyOrderList;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.sort.RuleUseCountComparator;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText.OnMySelecteEditTextCallBack;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.RuleListAdapter;
import com.lanrilix.android.businessexpert.ui.RuleListAdapter.SearchCountCallBack;
import com.lanrilix.android.businessexpert.ui.SerchMsgAdapter;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.PinYinUtil;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.CompanyRule_BrandDatabase;
import com.lanrilix.android.logic.database.CompanyRule_CategoryDatabase;
import com.lanrilix.android.logic.database.CompanyRule_DataBase;
import com.lanrilix.android.logic.database.CompanyRule_FactoryDatabase;
import com.lanrilix.android.logic.database.DataBaseVerManager;
import com.lanrilix.android.logic.database.TempOrderCacheDataBase;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CheckCodeRequest;
import com.lanrilix.android.logic.http.impl.GetCompanyCategoryRequest;
import com.lanrilix.android.logic.http.impl.GetCompanyRuleVerRequest;
import com.lanrilix.android.logic.http.impl.GetCurrentProductQuantity;
import com.lanrilix.android.logic.http.impl.GetRuleTableRequest;
import com.zxing.capture.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the list-click, text-watcher, search-count and selectable-edit-text callbacks itself,
 * so one instance handles events from the rule list, the three filter popups, the barcode chooser
 * and the search box. onClick and onItemClick dispatch by view id or by which ListView fired.
 */
public class OfflineRuleTableActivity extends  BaseActivity implements
		OnItemClickListener,TextWatcher,OrderListInterface,SearchCountCallBack,OnClickListener,OnMySelecteEditTextCallBack{
	
	/**
	 * Adapter over items. It also owns the filter used by SelecteEditTextCallBack, and it reports
	 * the match count back through onSearchCountCallBack.
	 */
	private RuleListAdapter adapter;
	/**
	 * Progress dialog for the full sync. sendGetruleRequest replaces it with a fresh one on every
	 * run, and each page reply rewrites its percentage text.
	 */
	private ProgressDialog waitingDialog;
	/**
	 * Taken from getParent() only when Next is pressed. Its gonext flag is cleared before
	 * next(1,false) is called, so a double tap advances once.
	 */
	private OfflineOrderAssemblyLineActivity nextCallBack;
	/**
	 * False while a stock-quantity request is pending; message 3 sets it back to true whatever the
	 * outcome.
	 */
	private boolean stockLoadOver=false;
	/**
	 * Mirrors the present checkbox in the add popup. When true, a zero price is accepted and the
	 * saved line gets isPresent "2" with a zero total.
	 */
	private boolean isPresent=false;
	private MyRuleReceiver receiver;
	/**
	 * Gate for the Next button. It is set true when rows are loaded from the database, when the
	 * version check finds the table current or fails over HTTP, or when a sync reply ends the
	 * chain. While it is false, Next only shows the datasave toast.
	 */
	private boolean saveRuleOver=false;
	/**
	 * Broadcast action handled by MyRuleReceiver. Its intent carries removeProductID, naming the
	 * product whose in-order mark is cleared while the count badges are refreshed.
	 */
	public static String ACTION_RULE_UPDATE_order = "com.android.rule.update.order";	
	
	private PopupWindow factoryPopupWindow;
	private PopupWindow brandPopupWindow;
	private PopupWindow categoryPopupWindow;
	private TextView t_Factory;
	private TextView t_Brand;
	private TextView t_Category;
	
	private Button cleanFactory;
	private Button cleanBrand;
	private Button cleanCategory;
	
	private Button returnFactoryBtn;
	private Button returnBrandBtn;
	private Button returnCategoryBtn;
	
	private ListView factoryListView;
	private ListView brandListView;
	private ListView categoryListView;
	/**
	 * 1-based page number sent to the server during a full sync. sendGetruleRequest resets it to
	 * 1, and it is advanced after each page reply with result 0.
	 */
	private int pageIndex = 1;
	/**
	 * Row offset for the next local query, not a page number. It grows by databasePerPage after
	 * each readDataBase, so reads start at 0, 50, 100 and so on.
	 */
	private int databasePageIndex=0;
	private int databasePerPage=50;
	/**
	 * Rows received so far in the current sync. It is used only for the progress percentage and is
	 * reset when the server reports the end.
	 */
	private int getdataCount=0;
	
	/**
	 * "-1" means no factory filter, and brandID and categoryID follow the same convention. The
	 * returnpersonBtn reset puts all three back to "-1".
	 */
	private String factoryID="-1";
	private String brandID="-1";
	private String categoryID="-1";
	private List<SerchMsgInfo> factoryItem;
	private List<SerchMsgInfo> brandItem;
	private List<SerchMsgInfo> categoryItem;
	private EditText serchFactory;
	private EditText serchBrand;
	private EditText serchCategory;
	private SerchMsgAdapter adapter_factory;
	private SerchMsgAdapter adapter_brand;
	private SerchMsgAdapter adapter_category;
	/**
	 * Local rule table. Reads and changes are wrapped in synchronized on this object because
	 * readDataBase also runs on worker threads.
	 */
	private CompanyRule_DataBase companyRuleBataBase;
	private CompanyRule_FactoryDatabase companyRule_FactoryDatabase;
	private CompanyRule_BrandDatabase companyRule_BrandDatabase;
	private CompanyRule_CategoryDatabase companyRule_CategoryDatabase;

	/**
	 * Receives replies to the network requests on the main thread. msg.what tells which request
	 * answered: 1 rule page, 2 barcode check, 3 stock, 4 version, 6 category and brand lists, and
	 * 5 orders a resync. Parsed results are read from the request object held in the field at
	 * reply time, so replacing that field before the reply lands changes what gets read.
	 */
	private Handler requsetHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = null;
			int httpCode;
			switch (msg.what) {
			case 1:
				bundle = null;
				bundle = msg.getData();
				httpCode=bundle.getInt("httpCode");
				if(httpCode==200){
					// Result 0 stores this page and requests the next one. The chain ends at
					// result 2, at any other result, or at HTTP 500 or 80002, and every one of
					// these endings sets saveRuleOver.
					int resultCode = getRuleTableRequest.getResultCode();
					if (resultCode == 0) {
						 LogX.e("@synchronized==>>", String.valueOf(pageIndex));
						 LogX.e("@synchronizedCount==>>", String.valueOf(getRuleTableRequest.getRuleTableInfo().size()));
						// Advanced before the worker thread reads it, so the request sent from
						// that thread asks for the following page.
						pageIndex++;
						getdataCount=getdataCount+getRuleTableRequest.getRuleTableInfo().size();
						
						float pct;
						try{
							// The fraction of the announced total is rounded to two places and
							// then scaled to percent. For example, 120 rows of 400 gives 0.30 and
							// then 30, shown as "30%" followed by the synchronizing text. A
							// missing or non-numeric total falls into the catch and shows 0%.
							pct=Float.valueOf(Util.round(Util.divideBigDecimal(String.valueOf(getdataCount), getRuleTableRequest.getMaxRuleCount()), 2));
							pct=Float.valueOf(Util.multiplyBigDecimal(String.valueOf(pct), "100"));
						}catch(Exception e){
							pct = 0.0f;
						}
						waitingDialog.setMessage(String.valueOf(Util.round(pct, 0)
								+ "%" + getString(R.string.synchronizing)));

						final List<RuleTableInfo> ruleItems = getRuleTableRequest
								.getRuleTableInfo();
						// A null row list ends the chain at this point: nothing is saved and no
						// next page is requested, though the spinner is still hidden below.
						if (ruleItems != null) {
							// stored as "<version>_<total rule count>"
							verManager
									.insertData(
											"rule",
											String.valueOf(getRuleTableRequest.getVer())+"_"+getRuleTableRequest.getMaxRuleCount());

							// The insert runs off the main thread, and the next page is requested
							// only after it returns, so pages of one chain are saved one after
							// another.
							Thread t = new Thread(
									new Runnable() {
										@Override
										public void run() {
											companyRuleBataBase.insertData(getRuleTableRequest.getRuleTableInfo());
											getRuleTableRequest.setPageIndex(pageIndex);
											RequestManager.sendRequest(getApplicationContext(), getRuleTableRequest,requsetHandler.obtainMessage(1));

										}
									});
							t.start();
						}
					}else if(resultCode ==2) {
						// Result 2 closes the sync. The counter is reset, the spinner restarts
						// while the table is reread from offset 0, the filter lists are reloaded
						// from their stores, and the server is asked for category and brand lists.
						getdataCount=0;
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}
						
						Toast.makeText(OfflineRuleTableActivity.this,
								R.string.synchroniz_finish, Toast.STYLE_SUCCESS)
								.show();
						
						loading.startAnimation(AnimationUtils
								.loadAnimation(getApplicationContext(),
										R.drawable.rotate));
						loading.setVisibility(View.VISIBLE);
						
						databasePageIndex=0;
						readSearchDataMessage();
						readDataBase();
						sendCompanyCategoryRequest();
						saveRuleOver=true;
					}else if(resultCode ==1) {
						saveRuleOver=true;
					}else{
						saveRuleOver=true;
					}
				}else if(httpCode==500){
					saveRuleOver=true;
					showToastMessages(getString(R.string.network_error500));
				}else if(httpCode==80002){
					saveRuleOver=true;
					showToastMessages(getString(R.string.network_error));
				}
				// Runs for every message 1 whatever its result, so the spinner is hidden once each
				// page reply has been handled.
				loading.setVisibility(View.GONE);
				loading.clearAnimation();
				break;
			case 2:
				bundle = null;
				bundle = msg.getData();
				httpCode=bundle.getInt("httpCode");
				if(httpCode==200){
					int resultCode = checkCodeRequest.getResultCode();
					if (resultCode == 0) {
						// A barcode the server knows fills the add popup and becomes the selected
						// rule. A non-zero result leaves the popup unchanged and shows no message.
						selectedRule=checkCodeRequest.getRule();
						name.setText(checkCodeRequest.getRule().name);
						code.setText(barCodeString);
						price.setText(checkCodeRequest.getRule().price);
					}
				}else if(httpCode==500){
					showToastMessages(getString(R.string.network_error500));
				}else if(httpCode==80002){
					showToastMessages(getString(R.string.network_error));
				}
				break;
			case 3:
				bundle = null;
				bundle = msg.getData();
				httpCode=bundle.getInt("httpCode");
				if(httpCode==200){
					int resultCode = getCurrentProductQuantity.getResultCode();
					if (resultCode == 0) {
						// On success the stock text is stored on the selected rule as well as
						// shown. On any failure the field shows "--" and the rule keeps its old
						// stock value.
						productsCount.setText(getCurrentProductQuantity
								.getCurrentStock());
						selectedRule.currentStock=getCurrentProductQuantity.getCurrentStock();
					} else {
						productsCount.setText("--");
						showToastMessages(getString(R.string.stock_error));
					}
				}else if(httpCode==500){
					productsCount.setText("--");
					showToastMessages(getString(R.string.network_error500));
				}else if(httpCode==80002){
					productsCount.setText("--");
					showToastMessages(getString(R.string.network_error));
				}
				stockLoadOver=true;
				break;
			case 4:
				bundle = null;
				bundle = msg.getData();
				httpCode=bundle.getInt("httpCode");
				if(httpCode==200){
					int resultCode = getVerInformationRequest.getResultCode();
					if (resultCode == 0) {
						// The stored value has the form "<version>_<count>", written during sync.
						// A missing count part leaves the count at 0, and an unparsable version
						// falls back to the current date.
						String[] currVerStrings=verManager.selectVersion("rule").split("_");
						int currRuleCount=0;
						
						try{
							currRuleCount=Integer.valueOf(currVerStrings[1]);
						}catch(Exception e){}
						
						int receiveRuleCount=0;
						try{
							receiveRuleCount=Integer.valueOf(getVerInformationRequest.getCount());
						}catch(Exception e){}
						
						java.util.Date version = null;
						try {
							version = Util.stringToDate2(getVerInformationRequest.getMaxTime());
						} catch (Exception e1) {
							version = Util.getCurrentDate();
						}
						
						java.util.Date currentVer = null;
						try {
							currentVer = Util.stringToDate2(currVerStrings[0]);
						} catch (Exception e) {
							currentVer =  Util.getCurrentDate();
						}
						
						// The local table counts as current only when its version is not earlier
						// than the server's latest time and the row counts match, for example a
						// stored count of 1500 against a received 1500. Otherwise saveRuleOver is
						// left unchanged.
						if(currentVer !=null&&currentVer.compareTo(version)>=0&&currRuleCount==receiveRuleCount){
							saveRuleOver=true;
						}
						
					
					}else if(resultCode ==9){
						loading.setVisibility(View.GONE);
						loading.clearAnimation();
						logOut();
					}
				}else if(httpCode==500){
					saveRuleOver=true;
					showToastMessages(getString(R.string.network_error500));
				}else if(httpCode==80002){
					saveRuleOver=true;
					showToastMessages(getString(R.string.network_error));
				}
				break;
			case 5:
				// Empties the visible list and starts a full resync, the same path that confirming
				// the synchronize dialog takes.
				synchronized (items) {
					items.clear();
				}
				adapter.notifyDataSetChanged();
				sendGetruleRequest();
				break;
			case 6:
				bundle = null;
				bundle = msg.getData();
				httpCode=bundle.getInt("httpCode");
				if(httpCode==200){
					int resultCode = getCompanyCategoryRequest.getResultCode();
					if (resultCode == 0) {
						final List<SerchMsgInfo> categoryInfos=getCompanyCategoryRequest.getCategoryList();
						final List<SerchMsgInfo> brandInfos=getCompanyCategoryRequest.getBrandList();
						// Each list replaces the in-memory list and its adapter only when it is
						// non-empty, so an empty reply keeps the previous entries. The stored copy
						// is then rewritten on a worker thread, removing all rows before inserting
						// the new ones.
						if(categoryInfos !=null&&categoryInfos.size()>0){
							synchronized(categoryItem){
							categoryItem.clear();
							categoryItem.addAll(categoryInfos);
							adapter_category.notifyDataSetChanged();
							}
							Thread t = new Thread(
									new Runnable() {
										@Override
										public void run() {
											companyRule_CategoryDatabase.removeAllData();
											companyRule_CategoryDatabase.insertData(categoryInfos);
										}
									});
							t.start();
							
						}
						
						if(brandInfos !=null&&brandInfos.size()>0){
							synchronized(brandItem){
							brandItem.clear();
							brandItem.addAll(brandInfos);
							adapter_brand.notifyDataSetChanged();
							}
							Thread t = new Thread(
									new Runnable() {
										@Override
										public void run() {
											companyRule_BrandDatabase.removeAllData();
											companyRule_BrandDatabase.insertData(brandInfos);
										}
									});
							t.start();
							
						}
					}
				}else if(httpCode==500){
					showToastMessages(getString(R.string.network_error500));
				}else if(httpCode==80002){
					showToastMessages(getString(R.string.network_error));
				}
				break;
			}
		}
	};

	/**
	 * Fields of the add-to-order popup built in showselectPopWindow. They are filled from the
	 * selected rule and any existing order line, and refash clears them after a line is saved.
	 */
	private EditText name;
	private EditText price;
	private EditText code;
	private EditText count;
	private ImageView loading;
	private View loadingView;
	private PopupWindow showselectPopwindon;
	private TextView productsCount;
	/**
	 * The product the add popup currently edits. It is set by a list tap, a barcode scan, the
	 * barcode chooser or a server barcode check, and ir_ok2 reads it to build the order line.
	 */
	private RuleTableInfo selectedRule;
	private PopupWindow barcodePopupWindow;
	private ListView barcodeListView;
	/**
	 * Candidates shown in the barcode chooser when one scanned code matches several local rows.
	 */
	private List<RuleTableInfo> barCodeItem;
	private RuleListAdapter adapter_barcode;
	private MySelecteEditText myEditText;
	private ListView ruleListView;
	/**
	 * Backing list of the rule list. It is shared with worker threads, so changes are made under
	 * synchronized(items).
	 */
	private List<RuleTableInfo> items;
	private TextView bg_image;
	private TextView p_count, p_count2;
	/**
	 * The last scanned or chosen barcode; searchProduct sends it to the server.
	 */
	private String barCodeString;
	private CheckCodeRequest checkCodeRequest;

	private LinearLayout stock_container;
	private Button expandBtn;
	private RelativeLayout func_container;
	private LinearLayout pop_bg;
	private EditText discount_text;
	private boolean from_order;
	private boolean tui_order;
	private PoiInfo customer;
	private MyApplication application;
	private Button Btnok2;
	private CheckBox checkBox;
	/**
	 * Cache opened with the user, customer and resource url that holds pending order lines. It is
	 * emptied when its lines are loaded into myReturnList and rewritten in full after each add.
	 */
	private TempOrderCacheDataBase tempOrderCacheDataBase;
	
	/**
	 * Each request object is created anew per call and kept in a field, because the handler reads
	 * the parsed result from that same object.
	 */
	private GetCompanyRuleVerRequest getVerInformationRequest;
	private GetRuleTableRequest getRuleTableRequest;
	private GetCurrentProductQuantity getCurrentProductQuantity;
	private GetCompanyCategoryRequest getCompanyCategoryRequest;
	/**
	 * Keeps per-table version strings. The "rule" entry is written during sync and read by the
	 * version check in message 4.
	 */
	private DataBaseVerManager verManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_ruletable_input);
		application=(MyApplication)getApplication();
		
		// Starts from an empty order list, then restores any lines cached for this user and
		// customer. The cache is emptied right afterwards because every add writes the whole list
		// back.
		synchronized(myReturnList){
			myReturnList.clear();
			myOrderNumber.clear();
		}
		
		from_order = getIntent().getBooleanExtra("from_order", false);

		// The customer extra must be present, since its sid opens the order cache here and is sent
		// with the server barcode check.
		customer = (PoiInfo) getIntent().getSerializableExtra(
				"customer");

		tempOrderCacheDataBase= TempOrderCacheDataBase.getInstance(
				getApplicationContext(),
				String.valueOf(application.getMe().uid),
				String.valueOf(customer.sid),
				String.valueOf(application.getMe().resUrl));
		final	List<MyOrderList>	cacheOrder= tempOrderCacheDataBase.selectAllDate();
		if(cacheOrder !=null&&cacheOrder.size()>0){
			myReturnList.addAll(cacheOrder);
			
			LogX.e("@@tempOrderCacheDataBase===", String.valueOf(cacheOrder.size()));
			tempOrderCacheDataBase.removeAllData();
		}
		
		// The order of these calls matters. initView creates the footer that initAdapter adds to
		// the list, and initDatabase must run before readSearchDataMessage and readDataBase use
		// the stores.
		initView();
		initReceiver();
		initAdapter();
		initDatabase();
		readSearchDataMessage();
		
		// The first 50 rows are read off the main thread. readDataBase posts its list and view
		// changes back through runOnUiThread.
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						readDataBase();
					}
				}).start();
		// The badges show the number of restored order lines, or are hidden when there are none.
		int ct = 0;
		if (myReturnList != null) {
			synchronized (myReturnList) {
				if (myReturnList != null && myReturnList.size() > 0) {
					ct = myReturnList.size();
				}
			}
		}
		if (ct > 0) {
			p_count.setVisibility(View.VISIBLE);
			p_count.setText(String.valueOf(ct));

			p_count2.setVisibility(View.VISIBLE);
			p_count2.setText(String.valueOf(ct));

		} else {
			p_count.setVisibility(View.GONE);
			p_count2.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the rule, version, factory, brand and category stores, each obtained with the current
	 * user's uid and resource url.
	 */
	private void initDatabase(){
		companyRuleBataBase= CompanyRule_DataBase.getInstance(
				getApplicationContext(),
				String.valueOf(application.getMe().uid),
				String.valueOf(application.getMe().resUrl));
		verManager= DataBaseVerManager.getInstance(
				getApplicationContext(),
				String.valueOf(application
						.getMe().uid),String.valueOf(application.getMe().resUrl));
		companyRule_FactoryDatabase=CompanyRule_FactoryDatabase.getInstance(
				getApplicationContext(),
				String.valueOf(application.getMe().uid),
				String.valueOf(application.getMe().resUrl));
		companyRule_BrandDatabase=CompanyRule_BrandDatabase.getInstance(
				getApplicationContext(),
				String.valueOf(application.getMe().uid),
				String.valueOf(application.getMe().resUrl));
		companyRule_CategoryDatabase=CompanyRule_CategoryDatabase.getInstance(
				getApplicationContext(),
				String.valueOf(application.getMe().uid),
				String.valueOf(application.getMe().resUrl));
	}
	
	/**
	 * The footer holding Add more is attached before setAdapter, the order ListView requires on
	 * older platforms. Item taps come back to onItemClick.
	 */
	private void initAdapter() {
		items = new ArrayList<RuleTableInfo>();
		ruleListView = (ListView) findViewById(R.id.rule_list);
		ruleListView.addFooterView(footView);
		adapter = new RuleListAdapter(this, items);
		adapter.setSearchCountCallBack(this);
		ruleListView.setAdapter(adapter);
		ruleListView.setOnItemClickListener(this);
	}

	/**
	 * Listens for order-update broadcasts for the life of the screen; onDestroy unregisters the
	 * receiver.
	 */
	private void initReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ACTION_RULE_UPDATE_order);
		receiver = new MyRuleReceiver();
		registerReceiver(receiver, mFilter);
	}
	
	/**
	 * Add more reads the next 50 rows. addmore_pressed blocks a second tap until
	 * checkProductInMyOrder clears it, and a tap in the meantime only shows the waiting toast.
	 */
	private OnClickListener	addmore_click= new OnClickListener() {
	    	
	    	@Override
	    	public void onClick(View v) {
	    		if(!addmore_pressed){
	    			addmore_pressed=true;
	    			readDataBase();
	    		}else{
	    			android.widget.Toast.makeText(getApplicationContext(),
	    			R.string.waiting, 0).show();
	    		}
	    	}

		};
	private boolean addmore_pressed=false;
	/**
	 * Reads the next window of rows for the current filters, starting at databasePageIndex. It
	 * appends them to items on the main thread and updates the Add more footer, and it can be
	 * called from any thread because list and view changes go through runOnUiThread. A caller that
	 * wants a fresh list clears items and sets databasePageIndex to 0 first.
	 */
	private void readDataBase(){
		final List<RuleTableInfo>	dataList;
		synchronized (companyRuleBataBase) {
			dataList = companyRuleBataBase.selestDataByPageId(
							databasePageIndex, databasePerPage,factoryID,brandID,categoryID,false);
		}
		// Advanced even when nothing came back, so the next call asks for the rows after this
		// window.
		databasePageIndex=databasePageIndex+databasePerPage;
		
		if (dataList != null&&dataList.size()>0) {
			// Each row gets a lowercase letter key from PinYinUtil, built from its trimmed name
			// after full-width to half-width conversion. An exception stops the loop, leaving the
			// rest of the rows without a key.
			try {
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).setLetter(
							PinYinUtil.getAlphaSmall(Util
									.quanJiaoToBanjiao(dataList
											.get(i).name.trim())));
				}
			} catch (Exception e) {
			}
			
			try {
				if (items != null) {
					synchronized (items) {
					
			
							try {
								// skip rows already added by a search
								if(serchDataInfos !=null&&serchDataInfos.size()>0){
									// Rows already appended by a text search (serchDataInfos) are
									// dropped by ProductID so the list does not show them twice.
									synchronized (serchDataInfos) {
										List<RuleTableInfo> removedata=new ArrayList<RuleTableInfo>();
										for(int i=0;i<serchDataInfos.size();i++){
											for(int j=0;j<dataList.size();j++){
												if (serchDataInfos.get(i).ProductID.equals(
														dataList.get(j).ProductID)) {
													removedata.add(dataList.get(j));
												}
											}
										}
										if(removedata.size()>0){
											dataList.removeAll(removedata);
										}
									}
								}
							} catch (Exception e) {
							}
							// 列表数据只在主线程改动
							runOnUiThread(new Runnable() {
								public void run() {
									synchronized (items) {
										items.addAll(dataList);
									}
									adapter.notifyDataSetChanged();
								}
							});
					}
				}
			} catch (Exception e) {
			}
			// Add more stays visible while the adapter holds fewer rows than the table's total
			// count. For example, 100 shown of 230 keeps it, while 230 of 230 hides it. Loading
			// any rows also opens the Next gate.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(adapter.getCount()<Integer.valueOf(companyRuleBataBase.getDataToTalCount())){
						add_more.setVisibility(View.VISIBLE);
						add_more.setText(getString(R.string.add_more));
					}else{
						add_more.setVisibility(View.GONE);
					}
					saveRuleOver = true;
					myEditText.setText("");
					bg_image.setVisibility(View.GONE);
					if(waitingDialog !=null&&waitingDialog.isShowing()){
						waitingDialog.dismiss();
					}
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					add_more.setVisibility(View.GONE);
					myEditText.setText("");
					bg_image.setVisibility(View.GONE);
					if(waitingDialog !=null&&waitingDialog.isShowing()){
						waitingDialog.dismiss();
					}
				}
			});
		}
		// Runs even when no rows came back, so the in-order marks and sort are refreshed and the
		// spinner stops.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkProductInMyOrder();
				loading.clearAnimation();
				loading.setVisibility(View.GONE);
			}
		});
		
	}
	
	/**
	 * Starts the spinner and builds all popups before their list views receive adapters, then
	 * creates the footer. The search box gets one selectable entry per string in rule_serch as its
	 * search-type choices.
	 */
	private void initView() {
		loadingView = findViewById(R.id.loading);
		loading = (ImageView) loadingView.findViewById(R.id.loading_ani);
		loading.startAnimation(AnimationUtils.loadAnimation(this,
				R.drawable.rotate));
		loading.setVisibility(View.VISIBLE);


		p_count = (TextView) findViewById(R.id.p_count);
		p_count2 = (TextView) findViewById(R.id.p_count2);
		
		initFactoryPopupWindow();
		initBrandPopupWindow();
		initCategoryPopupWindow();
		showselectPopWindow();
		intitBarcodePopupWindow();
		
		bg_image = (TextView) findViewById(R.id.bg_image);
		bg_image.setVisibility(View.GONE);
		myEditText = (MySelecteEditText) findViewById(R.id.my_edit);
		myEditText.setSelectCallBack(this);
		List<SerchMsgInfo> editList =new ArrayList<SerchMsgInfo>();
		for(int i=0;i<getResources().getStringArray(R.array.rule_serch).length;i++){
			SerchMsgInfo tp=new SerchMsgInfo();
			tp.name=getResources().getStringArray(R.array.rule_serch)[i];
			editList.add(tp);
		}
		myEditText.setHint(R.string.rule_search);
		myEditText.setSelectData(editList);
		
		if (getParent() != null) {
			waitingDialog = new ProgressDialog(getParent());
			
		} else {
			waitingDialog = new ProgressDialog(this);
		}
		waitingDialog.setMessage("0%" + getString(R.string.synchronizing));
		waitingDialog.setCanceledOnTouchOutside(false);
		
		factoryItem=new ArrayList<SerchMsgInfo>();
		brandItem=new ArrayList<SerchMsgInfo>();
		categoryItem=new ArrayList<SerchMsgInfo>();
		barCodeItem = new ArrayList<RuleTableInfo>();
		
		adapter_factory=new SerchMsgAdapter(getApplicationContext(), factoryItem,R.color.popwinColor);
		adapter_brand=new SerchMsgAdapter(getApplicationContext(), brandItem,R.color.popwinColor);
		adapter_category=new SerchMsgAdapter(getApplicationContext(), categoryItem,R.color.popwinColor);
		adapter_barcode = new RuleListAdapter(getApplicationContext(), barCodeItem);
		factoryListView.setAdapter(adapter_factory);
		brandListView.setAdapter(adapter_brand);
		categoryListView.setAdapter(adapter_category);
		barcodeListView.setAdapter(adapter_barcode);
		
		t_Factory=(TextView)findViewById(R.id.factory_btn);
		t_Brand=(TextView)findViewById(R.id.brand_btn);
		t_Category=(TextView)findViewById(R.id.category_btn);
		
		t_Factory.setOnClickListener(this);
		t_Brand.setOnClickListener(this);
		t_Category.setOnClickListener(this);
		
		// The footer must exist before initAdapter adds it to the rule list.
		footView = getLayoutInflater().inflate(
				R.layout.footer_view, null);
		add_more =(Button) footView.findViewById(R.id.add_more);
		add_more.setOnClickListener(addmore_click);
		add_more.setVisibility(View.GONE);
	}

	private View footView;
	private Button add_more;
	
	/**
	 * On a worker thread, marks each listed rule whose barcode appears in the order list and sorts
	 * the list with RuleUseCountComparator. It then refreshes the adapter, closes the progress
	 * dialog and frees the Add more button. With an empty list it only frees the button.
	 */
	private void checkProductInMyOrder() {
		if (items != null && items.size() > 0 && myReturnList != null) {
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (items) {
						try {
							synchronized (myReturnList) {
								for (int i = 0; i < items.size(); i++) {
									for (int j = 0; j < myReturnList.size(); j++) {
										// The inner loop stops at the first matching order line.
										// Marks are only set here; MyRuleReceiver is the code that
										// clears one when a line is removed.
										if (items.get(i).barCode.equals(myReturnList
												.get(j).barCode)) {
											items.get(i).inMyOrder = true;
											break;
										}
									}
								}
							}
						} catch (Exception e) {
						}
						
						try {
							Collections.sort(items, new RuleUseCountComparator());
						} catch (Exception e) {
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (waitingDialog != null
									&& waitingDialog.isShowing()) {
								waitingDialog.dismiss();
							}
							adapter.notifyDataSetChanged();
							addmore_pressed=false;
						}
					});
				}
			}).start();
		}else{
			addmore_pressed=false;
		}
	}

	/**
	 * Starts a full download. It shows a fresh progress dialog at 0%, empties the local rule table
	 * and the visible list, and asks for page 1; later pages are chained from message 1 in the
	 * handler.
	 */
	private void sendGetruleRequest() {

		if (getParent() != null) {
			waitingDialog = new ProgressDialog(getParent());
		} else {
			waitingDialog = new ProgressDialog(this);
		}
		waitingDialog.setMessage("0%" + getString(R.string.synchronizing));
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.show();
		
		getRuleTableRequest = new GetRuleTableRequest(application.getMe().uid);
		try {
			synchronized (companyRuleBataBase) {
				// Old rows are removed before the first page arrives, so the table is refilled
				// only from this download's pages.
				companyRuleBataBase.removeAllData();
			}
		} catch (Exception e) {
		}
		synchronized (items) {
			items.clear();
		}
		adapter.notifyDataSetChanged();
		pageIndex = 1;
		getRuleTableRequest.setPageIndex(pageIndex);
		RequestManager.sendRequest(getApplicationContext(),
				getRuleTableRequest, requsetHandler.obtainMessage(1));
	}
	
	/**
	 * Asks the server for its category and brand lists; the reply is handled as message 6.
	 */
	private void sendCompanyCategoryRequest() {
		getCompanyCategoryRequest = new GetCompanyCategoryRequest(application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(), getCompanyCategoryRequest,
				requsetHandler.obtainMessage(6));
	}

	/**
	 * Builds the add-to-order popup once; its fields are refilled for each product instead of
	 * being rebuilt. The soft keyboard is kept visible and the window resized, so the count field,
	 * which takes focus, stays reachable.
	 */
	private void showselectPopWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.selector_order, null);
		showselectPopwindon = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		showselectPopwindon.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		showselectPopwindon.setBackgroundDrawable(new BitmapDrawable());
		showselectPopwindon.setAnimationStyle(R.anim.popwind_anim);
		showselectPopwindon.setOutsideTouchable(true);
		showselectPopwindon.setFocusable(true);

		productsCount = (TextView) menuView
				.findViewById(R.id.goods_count);
		name = (EditText) menuView.findViewById(R.id.i_name);
		price = (EditText) menuView.findViewById(R.id.i_price);
		
		// Price is read-only when the user's Administer flag is "1" and editable otherwise.
		if("1".equals(application.getMe().Administer)){
			price.setEnabled(false);
		}else{
			price.setEnabled(true);
		}
		
		
		count = (EditText) menuView.findViewById(R.id.i_count);
		count.setFocusable(true);
		count.setFocusableInTouchMode(true);
		count.requestFocus();
		code = (EditText) menuView.findViewById(R.id.i_barCode);
		Btnok2 = (Button) menuView.findViewById(R.id.ir_ok2);
		Btnok2.setOnClickListener(this);

		stock_container = (LinearLayout) menuView
				.findViewById(R.id.stock_container);
		expandBtn = (Button) menuView.findViewById(R.id.expand);

		// The expand button that shows func_container is wired only when tui_order is false;
		// ir_ok2 applies discounts under the same condition.
		if (!tui_order) {
			expandBtn.setOnClickListener(this);
		} else {
			expandBtn.setVisibility(View.GONE);
		}

		func_container = (RelativeLayout) menuView
				.findViewById(R.id.func_container);
		pop_bg = (LinearLayout) menuView.findViewById(R.id.pop_bg);
		discount_text = (EditText) menuView.findViewById(R.id.discount_text);

		menuView.findViewById(R.id.canle).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showselectPopwindon.dismiss();

					}
				});
		checkBox = (CheckBox) menuView.findViewById(R.id.cheak_present);
		// Checking present empties and locks the discount field, since a present line gets a zero
		// total and no discount. Unchecking unlocks the field, also empty.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isPresent = isChecked;
				if (isChecked) {
					discount_text.setEnabled(false);
					discount_text.setText("");
				} else {
					discount_text.setEnabled(true);
					discount_text.setText("");
				}
			}
		});
	}


	@Override
	public void onBack(View v) {
		boolean tui = getIntent().getBooleanExtra("tui", false);
		if (!tui) {
			Intent intent = new Intent();
			intent.putExtra("returnOrderList", (ArrayList<MyOrderList>) myReturnList);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop:
			cancelOrder();
			break;
		case R.id.next:
			// The order count is read from the p_count2 badge only while the badge is shown. With
			// no lines and nothing in the application's added data, the user is asked to pick a
			// product.
			String cot=p_count2.getText().toString();
			int orderCount = 0;
			if (!TextUtils.isEmpty(cot)&&p_count2.isShown()) {
				try {
					orderCount = Integer.valueOf(cot);
				} catch (Exception e) {
				}
			}
			if (orderCount == 0&&application.getAddData().size()==0) {
				showToastMessages(getString(R.string.selectproduct));
			} else {
				// Advances only when the data is ready and the screen sits inside a parent
				// activity. gonext is cleared first, so repeated taps cannot call next twice.
				if(saveRuleOver){
					try {
						if (getParent() != null) {
							nextCallBack=(OfflineOrderAssemblyLineActivity) getParent();
							if(nextCallBack.gonext){
								nextCallBack.gonext=false;
								LogX.e("$$$$$$$$$", "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
								nextCallBack.next(1,false);
							}
						} 
					} catch (Exception e) {

					}
				}else{
					showToastMessages(getString(R.string.datasave));
				}
			}
			break;
		case R.id.expand:
			// Toggles the discount area and flips the arrow; the background is set to white in
			// both cases.
			if (func_container.isShown()) {
				func_container.setVisibility(View.GONE);
				pop_bg.setBackgroundDrawable(null);
				expandBtn.setBackgroundResource(R.drawable.order_down_selector);
			} else {
				func_container.setVisibility(View.VISIBLE);
				pop_bg.setBackgroundDrawable(null);
				expandBtn.setBackgroundResource(R.drawable.order_up_selector);
			}
			pop_bg.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.readyorder:
			Intent intenta = new Intent();
			intenta.putExtra("returnOrderList", (ArrayList<MyOrderList>) myReturnList);
			setResult(Activity.RESULT_OK, intenta);
			finish();
			break;
		case R.id.synchronize_btn:
			// A resync asks for confirmation first, because it wipes the local rule table before
			// downloading again.
			final AlertDialog myAlertDialog = new AlertDialog(this);
			myAlertDialog.setMessage(R.string.notice_synchroniz);
			myAlertDialog.setPositiveButton(getString(R.string.ok_btn),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							myAlertDialog.dismiss();
							sendGetruleRequest();
						}
					});
			myAlertDialog.setNegativeButton(getString(R.string.cancel),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							myAlertDialog.dismiss();
						}
					});
			break;
		case R.id.factory_btn:
			// The arrow points up while a filter popup is open; the brand and category popups turn
			// it down again in their dismiss listeners.
			t_Factory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.im_contacts_arrow_up, 0);
			factoryPopupWindow.showAsDropDown(v);
			break;
		case R.id.category_btn:
			t_Category.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.im_contacts_arrow_up, 0);
			categoryPopupWindow.showAsDropDown(v);
			break;
		case R.id.brand_btn:
			t_Brand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.im_contacts_arrow_up, 0);
			brandPopupWindow.showAsDropDown(v);
			break;

		case R.id.add_product:
			
			checkBox.setFocusable(true);
			try {
			 // Opens the barcode scanner with request code 3; its result is handled in
			 // onActivityResult.
			 Intent	sintent = new Intent(getApplicationContext(),CaptureActivity.class);
			    	startActivityForResult(sintent, 3);
			}catch(Exception e){};
			break;
		case R.id.returnpersonBtn:
			// Resets all three filters to "-1" and restores their labels, then closes the factory
			// popup.
			t_Factory.setText(R.string.factory);
			t_Brand.setText(R.string.brand);
			t_Category.setText(R.string.category);
			factoryID="-1";
			brandID="-1";
			categoryID="-1";
			if(factoryPopupWindow != null && factoryPopupWindow.isShowing()){
				factoryPopupWindow.dismiss();
			}
			break;
		case R.id.returnproductBtn:
			// Clears the category and factory filters but keeps the brand filter, then reloads the
			// filter lists and the first 50 rows from offset 0.
			t_Category.setText(R.string.category);
			factoryID="-1";
			categoryID="-1";
			synchronized (items) {
				items.clear();
			}
			databasePageIndex=0;
			readSearchDataMessage();
			readDataBase();
			if(categoryPopupWindow != null && categoryPopupWindow.isShowing()){
				categoryPopupWindow.dismiss();
			}
			break;
		case R.id.ir_ok2:
			// Checks run in this order, and each failure shakes the offending field and stops. The
			// checks reject an empty count, an empty price, a price or count longer than 10
			// characters, a count not above 0, a negative price, and a zero price unless present
			// is checked.
			if ("".equals(count.getEditableText().toString().trim())) {
				showToastMessages(getString(R.string.inputcount));
				count.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				break;
			}
			if ("".equals(price.getEditableText().toString().trim())) {
				showToastMessages(getString(R.string.inputprice));
				price.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				break;
			}
			if (price.getEditableText().toString().length() > 10) {
				showToastMessages(getString(R.string.totalmoney_big));
				price.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				break;
			}
			if (count.getEditableText().toString().length() > 10) {
				showToastMessages(getString(R.string.count_big));
				count.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				break;
			}
			// The 10-character limit above keeps the text within long range, since at most
			// 9999999999 can reach this parse.
			long qCoutn = Long
					.valueOf(count.getText().toString());
			if(qCoutn<=0){
				showToastMessages(getString(R.string.inputcount));
				count.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				break;
			}
			float qPrice = Float
					.valueOf(price.getText().toString().trim());
			if (qPrice < 0) {
				showToastMessages(getString(R.string.badprice));
				price.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				break;
			}
			
			if (!isPresent && qPrice == 0) {
				showToastMessages(getString(R.string.badprice));
				price.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				break;
			}
			MyOrderList myOrder = new MyOrderList();
			myOrder.name = selectedRule.name;
			myOrder.barCode = selectedRule.barCode;
			myOrder.price = Util.getStringFromBigString(price.getText().toString().trim());
			myOrder.ProductID = selectedRule.ProductID;
			myOrder.quantity = new StringBuilder(String.valueOf(qCoutn)).toString();
			// The total is count times price, computed on decimal strings; for example, count 3 at
			// price 12.5 gives 37.5. A total whose string reaches 12 characters is refused as too
			// large.
			myOrder.total = Util.multiplyBigDecimal(Long.toString(qCoutn), Float.toString(qPrice));

			if (myOrder.total.length() >= 12) {
				showToastMessages(getString(R.string.totalmoney_big));
				break;
			}
			// A discount from 1 to 10 is read in tenths of the full price. For example, "8.5" is
			// kept to one decimal, becomes 0.85 after dividing by 10, and turns a total of 200
			// into 170. Such a line gets isPresent "1" and a line without discount gets "0", while
			// any other value shakes the field and stops.
			if (!tui_order) {
				String p_discount = discount_text.getEditableText()
						.toString();
				if (!TextUtils.isEmpty(p_discount)) {
					float tempval = 0.0f;
					try {
						tempval = Float.valueOf(p_discount);
					} catch (Exception e) {
					}
					if (tempval >= 1 && tempval <= 10) {
						myOrder.disCount = Util.round(p_discount.toString(),1);
						String discount=Util.divideBigDecimal(Util.round(p_discount.toString(),1), "10");
						myOrder.total=Util.multiplyBigDecimal(Util.round(myOrder.total, 2), discount);
						
						myOrder.isPresent = "1";
					} else {
						discount_text
								.startAnimation(AnimationUtils
										.loadAnimation(
												getApplicationContext(),
												R.drawable.shake));
						showToastMessages(getString(R.string.discount_val));
						break;
					}
				} else {
					myOrder.isPresent = "0";
				}

				// Present overrides any discount: isPresent becomes "2", the total "0.00" and the
				// discount "0.0".
				if (isPresent) {
					myOrder.isPresent = "2";
					myOrder.total = "0.00";
					myOrder.disCount = "0.0";
				}
			}
			// An existing line with the same barcode is replaced, unless the new line is a
			// present, which is added beside it. The whole list is then written back to the cache
			// so onCreate can restore it next time.
			int i=0;
			try {
				for (; i < myReturnList.size(); i++) {
					if (myReturnList.get(i).barCode
							.equals(myOrder.barCode)) {
						if (!"2".equals(myOrder.isPresent)) {
							myReturnList.remove(i);
							break;
						}
					}
				}
			} catch (Exception e) {
			}
			myReturnList.add(myOrder);
			if(myReturnList.size()>0){
				tempOrderCacheDataBase.removeAllData();
				tempOrderCacheDataBase.insertData(myReturnList);
			}
			
			// After the save, the popup is cleared and closed, the product is marked in the list,
			// the badges show the new line count, and the product's read frequency is raised in
			// the rule table.
			refash();
			
			remarkOrderInRule(selectedRule.barCode);
			adapter.notifyDataSetChanged();
			
			int ct=myReturnList.size();
			if (ct > 0) {
				p_count.setVisibility(View.VISIBLE);
				p_count.setText(String.valueOf(ct));

				p_count2.setVisibility(View.VISIBLE);
				p_count2.setText(String.valueOf(ct));

			} else {
				p_count.setVisibility(View.GONE);
				p_count2.setVisibility(View.GONE);
			}
			
			String b_productId= selectedRule.ProductID;
			synchronized (companyRuleBataBase) {
				companyRuleBataBase.updateReadFrequency(b_productId);
			}
			discount_text.setText("");
			break;
			
		case R.id.returnstoreBtn:
			t_Brand.setText(R.string.brand);
			brandID="-1";
			synchronized (items) {
				items.clear();
			}
			databasePageIndex=0;
			readSearchDataMessage();
			readDataBase();
			if(brandPopupWindow != null && brandPopupWindow.isShowing()){
				brandPopupWindow.dismiss();
			}
			break;
		}
	}

	/**
	 * Starts speech recognition with request code 2; onActivityResult puts the first recognized
	 * phrase into the search box.
	 */
	private void startVoiceSearch() {
		Intent intent = new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				"voice");
		startActivityForResult(intent,
				2);
	}

	/**
	 * Checks barCodeString with the server for this user and customer; the reply comes back as
	 * message 2.
	 */
	private void searchProduct() {
		checkCodeRequest = new CheckCodeRequest();
		checkCodeRequest.setRule(application.getMe().uid, customer.sid,
				barCodeString);
		RequestManager.sendRequest(getApplicationContext(),
				checkCodeRequest, requsetHandler.obtainMessage(2));
	}
	
	/**
	 * Only RESULT_OK results are acted on; request code 2 is voice input and 3 is a scanned
	 * barcode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 2:
				ArrayList<String> matches = intent
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches != null) {
					String txt = matches.get(0);
					myEditText.setText(txt);
				}
				break;
			case 3:
				// A scanned code is looked up locally. Exactly one row opens the add popup for it,
				// several rows open the chooser, and none shows no_product.
				barCodeString = intent.getStringExtra("data");
				List<RuleTableInfo> tempdata = null;
				try {
					synchronized (companyRuleBataBase) {
						tempdata = companyRuleBataBase.selectRuleByBarCode(barCodeString, false);
					}
				} catch (Exception e) {
				}

				if (tempdata != null && tempdata.size() == 1) {
					selectedRule=tempdata.get(0);
					name.setText(tempdata.get(0).name);
					code.setText(barCodeString);
					price.setText(tempdata.get(0).price);
					boolean fg=false;
					// If the product is already in the order list, its quantity and any non-zero
					// discount are put back into the popup so the user edits that line. Otherwise
					// both fields start empty.
					try {
						for(int i=0;i<myReturnList.size();i++){
							if(myReturnList.get(i).ProductID
									.equals(selectedRule.ProductID)){
								
								count.setText(myReturnList.get(i).quantity);
								if(Float.valueOf(Util.round(myReturnList.get(i).disCount, 2))==0){
								discount_text.setText("");
								}else{
									discount_text.setText(myReturnList.get(i).disCount);
								}
								fg=true;
								break;
							}
						}
						if(!fg){
							count.setText("");
							discount_text.setText("");
						}
						if (count != null) {
							count.requestFocus();
						}
					} catch (Exception e) {
					}

					showselectPopwindon.showAtLocation(
							(View) findViewById(R.id.add_product), Gravity.CENTER,
							0, 0);
				} else if (tempdata != null && tempdata.size() > 1) {
					if (barCodeItem != null) {
						barCodeItem.clear();
						barCodeItem.addAll(tempdata);
						adapter_barcode.notifyDataSetChanged();
						barcodePopupWindow.showAtLocation(
								(View) findViewById(R.id.add_product),
								Gravity.CENTER, 0, 0);
					}
				} else {
					showToastMessages(getString(R.string.no_product));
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (ruleListView == arg0) {
			// Without the tui extra, a tapped rule opens the add popup prefilled from any existing
			// order line. With tui, the tapped rule is returned to the caller as item and the
			// screen closes.
			boolean tui = getIntent().getBooleanExtra("tui", false);
			if (!tui) {
				selectedRule=(RuleTableInfo) adapter.getItem(arg2);
				name.setText(selectedRule.name);
				code.setText(selectedRule.barCode);
				price.setText(selectedRule.price);
				boolean fg=false;
				for(int i=0;i<myReturnList.size();i++){
					if(myReturnList.get(i).ProductID
							.equals(selectedRule.ProductID)){
						
						count.setText(myReturnList.get(i).quantity);
						// Only a line saved with a discount (isPresent "1") and a non-zero
						// discount refills the discount field; presents and undiscounted lines
						// leave it empty.
						if (Float.valueOf(Util.round(myReturnList.get(i).disCount, 2))!=0&&"1".equals(myReturnList.get(i).isPresent)) {
							discount_text.setText(myReturnList.get(i).disCount);
						}else{
							discount_text.setText("");
						}
						fg=true;
						break;
					}
				}
				if(!fg){
					count.setText("");
					discount_text.setText("");
				}
				expandBtn.setBackgroundResource(R.drawable.order_down_selector);
				showselectPopwindon.showAtLocation(
						(View) findViewById(R.id.add_product), Gravity.BOTTOM, 0, 0);
				checkBox.setChecked(false);
				if (count != null) {
					count.requestFocus();
				}
					return;
				
			}
			Intent intent = new Intent();
			intent.putExtra("item", (RuleTableInfo)adapter.getItem(arg2));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else if(factoryListView==arg0){
			if(factoryPopupWindow != null && factoryPopupWindow.isShowing()){
				factoryPopupWindow.dismiss();
			}
			// Applies the factory filter and reads rows again from offset 0.
			factoryID=((SerchMsgInfo) adapter_factory.getItem(arg2)).id;
			t_Factory.setText(((SerchMsgInfo) adapter_factory.getItem(arg2)).name);
			databasePageIndex=0;
			readDataBase();
		}else if(categoryListView==arg0){
			if(categoryPopupWindow != null && categoryPopupWindow.isShowing()){
				categoryPopupWindow.dismiss();
			}
			// Choosing a category clears the list and reloads rows from offset 0. It also narrows
			// the brand list to brands of that category, with the factory passed as "-1".
			categoryID=((SerchMsgInfo) adapter_category.getItem(arg2)).id;
			t_Category.setText(((SerchMsgInfo) adapter_category.getItem(arg2)).name);
			
			databasePageIndex=0;
			synchronized (items) {
				items.clear();
			}
			readDataBase();
			readBrandData("-1",categoryID);
		}else if(brandListView==arg0){
			if(brandPopupWindow != null && brandPopupWindow.isShowing()){
				brandPopupWindow.dismiss();
			}
			// Choosing a brand clears the list, reloads rows from offset 0 and narrows the
			// category list to that brand.
			synchronized (items) {
				items.clear();
			}
			brandID=((SerchMsgInfo) adapter_brand.getItem(arg2)).id;
			t_Brand.setText(((SerchMsgInfo) adapter_brand.getItem(arg2)).name);
			
			databasePageIndex=0;
			readDataBase();
			readCategoryData(brandID);
			
		}else if(barcodeListView==arg0){
			// The chosen candidate becomes the selected rule and its barcode the current one; the
			// add popup then opens as it does for a single match.
			selectedRule=barCodeItem.get(arg2);
			name.setText(barCodeItem.get(arg2).name);
			barCodeString = barCodeItem.get(arg2).barCode;
			code.setText(barCodeString);
			price.setText(barCodeItem.get(arg2).price);
			boolean fg=false;
			try {
				for(int i=0;i<myReturnList.size();i++){
					if(myReturnList.get(i).ProductID
							.equals(selectedRule.ProductID)){
						
						count.setText(myReturnList.get(i).quantity);
						if(Float.valueOf(Util.round(myReturnList.get(i).disCount, 2))==0){
						discount_text.setText("");
						}else{
							discount_text.setText(myReturnList.get(i).disCount);
						}
						fg=true;
						break;
					}
				}
				if(!fg){
					count.setText("");
					discount_text.setText("");
				}
				if (count != null) {
					count.requestFocus();
				}
			} catch (Exception e) {
			}

			showselectPopwindon.showAtLocation(
					(View) findViewById(R.id.add_product), Gravity.CENTER,
					0, 0);
		}
	}

	/**
	 * Asks the server for the product's stock; stockLoadOver stays false until message 3 comes
	 * back.
	 */
	private void getCurrentQuantity(String productBarCode) {
		stockLoadOver=false;
		getCurrentProductQuantity = new GetCurrentProductQuantity();
		getCurrentProductQuantity.setMsg(application.getMe().uid,productBarCode);
		RequestManager.sendRequest(getApplicationContext(),
				getCurrentProductQuantity, requsetHandler.obtainMessage(3));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		setResult(Activity.RESULT_OK);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (items != null) {
							synchronized (items) {
								items.clear();
								items = null;
								System.gc();
							}
					}
					if (brandItem != null) {
						synchronized (brandItem) {
							brandItem.clear();
							brandItem = null;
							System.gc();
						}
					}
					if (categoryItem != null) {
						synchronized (categoryItem) {
							categoryItem.clear();
							categoryItem = null;
							System.gc();
						}
					}
					if (barCodeItem != null) {
						synchronized (barCodeItem) {
							barCodeItem.clear();
							barCodeItem = null;
							System.gc();
						}
					}
					if (serchDataInfos != null) {
						synchronized (serchDataInfos) {
							serchDataInfos.clear();
							serchDataInfos = null;
							System.gc();
						}
					}
				} catch (Exception e) {
				}
			}
		});
		t.start();
	}
	
	/**
	 * Empties and drops the same lists as onDestroy, on a worker thread. Each list is cleared
	 * under its own lock before its field is set to null.
	 */
	public void cleanData() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (items != null) {
						
							synchronized (items) {
								items.clear();
								items = null;
								System.gc();
							}
					}
					if (brandItem != null) {
						synchronized (brandItem) {
							brandItem.clear();
							brandItem = null;
							System.gc();
						}
					}
					if (categoryItem != null) {
						synchronized (categoryItem) {
							categoryItem.clear();
							categoryItem = null;
							System.gc();
						}
					}
					if (barCodeItem != null) {
						synchronized (barCodeItem) {
							barCodeItem.clear();
							barCodeItem = null;
							System.gc();
						}
					}
					if (serchDataInfos != null) {
						synchronized (serchDataInfos) {
							serchDataInfos.clear();
							serchDataInfos = null;
							System.gc();
						}
					}
				} catch (Exception e) {
				}
			}
		});
		t.start();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if (s != null) {
			if (s.equals(serchFactory.getEditableText())) {
				adapter_factory.getFilter().filter(s.toString());
				if (TextUtils.isEmpty(s.toString())) {
					cleanFactory.setVisibility(View.GONE);
				} else {
					cleanFactory.setVisibility(View.VISIBLE);
				}
			}else if(s.equals(serchBrand.getEditableText())){
				adapter_brand.getFilter().filter(s.toString());
				if (TextUtils.isEmpty(s.toString())) {
					cleanBrand.setVisibility(View.GONE);
				} else {
					cleanBrand.setVisibility(View.VISIBLE);
				}
			}else if(s.equals(serchCategory.getEditableText())){
				adapter_category.getFilter().filter(s.toString());
				if (TextUtils.isEmpty(s.toString())) {
					cleanCategory.setVisibility(View.GONE);
				} else {
					cleanCategory.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Required by TextWatcher; only afterTextChanged does any work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			boolean tui = getIntent().getBooleanExtra("tui", false);
			if (!tui) {
				Intent intent = new Intent();
				intent.putExtra("returnOrderList", (ArrayList<MyOrderList>) myReturnList);
				setResult(Activity.RESULT_OK, intent);
			}

			cancelOrder();
			break;
		}
		return true;
	}

	/**
	 * Clears the add popup's name, price, code and count fields and closes the popup; ir_ok2
	 * clears the discount field itself.
	 */
	private void refash() {
		name.setText("");
		price.setText("");
		code.setText("");
		count.setText("");
		if(showselectPopwindon !=null&&showselectPopwindon.isShowing()){
			showselectPopwindon.dismiss();
		}
	}

	/**
	 * Marks the first adapter row with this barcode as in the order. An exception only skips the
	 * refresh.
	 */
	private void remarkOrderInRule(String barCode) {
		try {
			for (int i = 0; i < adapter.getAllData().size(); i++) {
				if (barCode
						.equals(((RuleTableInfo) adapter.getItem(i)).barCode)) {
					((RuleTableInfo)adapter.getItem(i)).inMyOrder = true;
					break;
				}
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	
	}

	/**
	 * Leaves the order screen. With lines in the list the user must confirm, which also empties
	 * the order cache; with none it closes at once. Inside a parent activity the parent is
	 * finished, otherwise this screen.
	 */
	private void cancelOrder() {
		if (getParent() != null) {
			if (myReturnList != null && myReturnList.size() > 0) {
				final AlertDialog myAlertDialog = new AlertDialog(this);
				myAlertDialog.setMessage(R.string.order_notempty);
				myAlertDialog.setPositiveButton(
						getString(R.string.confirm), new OnClickListener() {
							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
								tempOrderCacheDataBase.removeAllData();
								try {
									synchronized (myReturnList) {
										myReturnList.clear();
										
									}
									getParent().finish();
								} catch (Exception e) {
								}
							}
						});
				myAlertDialog.setNegativeButton(getString(R.string.cancel),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
							}
						});
			} else {
				try {
					synchronized (myReturnList) {
						myReturnList.clear();
					}
					getParent().finish();
				} catch (Exception e) {
				}
			}
		} else {
			if (myReturnList != null && myReturnList.size() > 0) {
				final AlertDialog myAlertDialog = new AlertDialog(this);
				myAlertDialog.setMessage(R.string.order_notempty);
				myAlertDialog.setPositiveButton(
						getString(R.string.confirm), new OnClickListener() {
							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
								tempOrderCacheDataBase.removeAllData();
								try {
									synchronized (myReturnList) {
										myReturnList.clear();
										
									}
									finish();
								} catch (Exception e) {
								}
							}
						});
				myAlertDialog.setNegativeButton(getString(R.string.cancel),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
							}
						});
			} else {
				try {
					synchronized (myReturnList) {
						myReturnList.clear();
					}
					finish();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled. Its button returns to MainActivity with CLEAR_TOP
	 * and closes this screen; the intent's action is the current time in milliseconds, so each
	 * such intent carries a different action.
	 */
	private void logOut() {
		final AlertDialog myAlertDialog = new AlertDialog(this,
				1);
		myAlertDialog.setCancelable(false);
		myAlertDialog.setMessage(R.string.reLonin);
		myAlertDialog.setPositiveButton(
				getString(R.string.reLonin_ok), new OnClickListener() {

					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(OfflineRuleTableActivity.this,
								MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setAction(Long.toString(System.currentTimeMillis()));
						startActivity(intent);
						finish();
					}
				});
	}


	/**
	 * Builds the factory filter popup: its list, the all-factories reset button, and a search box
	 * wired to afterTextChanged, with the voice button hidden. No dismiss listener is set on it.
	 */
	private void initFactoryPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.person_list, null);
		factoryPopupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		factoryPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		factoryPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		factoryPopupWindow.setOutsideTouchable(true);
		factoryPopupWindow.setFocusable(true);
		
		factoryListView = (ListView)menuView.findViewById(R.id.list_person);
		factoryListView.setOnItemClickListener(this);
		returnFactoryBtn=(Button) menuView.findViewById(R.id.returnpersonBtn);
		returnFactoryBtn.setOnClickListener(this);
		returnFactoryBtn.setText(R.string.allfactory);
		serchFactory=(EditText) menuView.findViewById(R.id.search_person);
		serchFactory.addTextChangedListener(this);
		// cleanFactory is looked up by clean_content inside this popup's own view, so each popup
		// keeps its own clear button.
		cleanFactory=(Button) menuView.findViewById(R.id.clean_content);
		menuView.findViewById(R.id.voice_person).setVisibility(View.INVISIBLE);
		menuView.findViewById(R.id.clean_content).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						serchFactory.setText("");
					}
				});
	}
	
	/**
	 * Builds the brand filter popup in the same way, with returnstoreBtn as its reset and a
	 * dismiss listener that turns the brand arrow down again.
	 */
	private void initBrandPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.store_list, null);
		brandPopupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		brandPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		brandPopupWindow.setOutsideTouchable(true);
		brandPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		brandPopupWindow.setFocusable(true);
		brandListView = (ListView)menuView.findViewById(R.id.list_store);
		brandListView.setOnItemClickListener(this);
		returnBrandBtn=(Button) menuView.findViewById(R.id.returnstoreBtn);
		returnBrandBtn.setOnClickListener(this);
		returnBrandBtn.setText(R.string.allbrand);
		serchBrand=(EditText) menuView.findViewById(R.id.search_store);
		serchBrand.addTextChangedListener(this);
		cleanBrand=(Button) menuView.findViewById(R.id.clean_content);
		menuView.findViewById(R.id.voice_store).setVisibility(View.INVISIBLE);
		menuView.findViewById(R.id.clean_content).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						serchBrand.setText("");
					}
				});
		brandPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				t_Brand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.im_contacts_arrow_down, 0);
			}
		});
	}

	/**
	 * Builds the category filter popup in the same way, with returnproductBtn as its reset and a
	 * dismiss listener that turns the category arrow down again.
	 */
	private void initCategoryPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.product_list, null);
		categoryPopupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		categoryPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		categoryPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		categoryPopupWindow.setOutsideTouchable(true);
		categoryPopupWindow.setFocusable(true);
		
		categoryListView = (ListView)menuView.findViewById(R.id.list_product);
		categoryListView.setOnItemClickListener(this);
		returnCategoryBtn=(Button) menuView.findViewById(R.id.returnproductBtn);
		returnCategoryBtn.setOnClickListener(this);
		returnCategoryBtn.setText(R.string.allcategory);
		serchCategory=(EditText) menuView.findViewById(R.id.search_product);
		serchCategory.addTextChangedListener(this);
		cleanCategory=(Button) menuView.findViewById(R.id.clean_content);
		menuView.findViewById(R.id.voice_product).setVisibility(View.INVISIBLE);
		menuView.findViewById(R.id.clean_content).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						serchCategory.setText("");
					}
				});
		categoryPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				t_Category.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.im_contacts_arrow_down, 0);
			}
		});
	}

	/**
	 * Builds the chooser shown when a scanned barcode matches several rows; its cancel button only
	 * dismisses it.
	 */
	private void intitBarcodePopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.barcodeproduct_pop, null);
		barcodePopupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		barcodePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		barcodePopupWindow.setAnimationStyle(R.anim.popwind_anim);
		barcodePopupWindow.setOutsideTouchable(true);
		barcodePopupWindow.setFocusable(true);
		barcodeListView = (ListView) menuView.findViewById(R.id.list_product);
		barcodeListView.setOnItemClickListener(this);
		menuView.findViewById(R.id.cancel_bt).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						barcodePopupWindow.dismiss();
					}
				});
	}
	
	/**
	 * On a worker thread, reloads the three filter lists from the local stores: all factories,
	 * categories with "-1", and brands for the current factory and category. Each list is replaced
	 * only when its query returns rows, and the adapters are then refreshed on the main thread.
	 */
	private void readSearchDataMessage(){
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						List<SerchMsgInfo>	fInfos=companyRule_FactoryDatabase.selectAllData();
						List<SerchMsgInfo> cInfos=companyRule_CategoryDatabase.selectAllData("-1");
						List<SerchMsgInfo> bInfos=companyRule_BrandDatabase.selectAllData(factoryID, categoryID);
						
						if(fInfos !=null&&fInfos.size()>0){
							synchronized(factoryItem){
							factoryItem.clear();
							factoryItem.addAll(fInfos);
							}
						}
						if(bInfos !=null&&bInfos.size()>0){
							synchronized(brandItem){
							brandItem.clear();
							brandItem.addAll(bInfos);
							}
						}
						
						if(cInfos !=null&&cInfos.size()>0){
							synchronized(categoryItem){
							categoryItem.clear();
							categoryItem.addAll(cInfos);
							}
						}
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter_factory.notifyDataSetChanged();
								adapter_brand.notifyDataSetChanged();
								adapter_category.notifyDataSetChanged();
							}
						});
					}
				}).start();
	}
	
	/**
	 * Narrows the category list to the given brand; an empty result keeps the old list.
	 */
	private void readCategoryData(final String brandID){
		
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						List<SerchMsgInfo> cInfos=companyRule_CategoryDatabase.selectAllData(brandID);
						
						if(cInfos !=null&&cInfos.size()>0){
							synchronized(categoryItem){
							categoryItem.clear();
							categoryItem.addAll(cInfos);
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter_category.notifyDataSetChanged();
							}
						});
					}
				}).start();
	}
	
	/**
	 * Narrows the brand list to the given factory and category, keeping the old list when nothing
	 * matches.
	 */
	private void readBrandData(final String fId,final String cId){
		
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						List<SerchMsgInfo> bInfos=companyRule_BrandDatabase.selectAllData(fId, cId);
						
						if(bInfos !=null&&bInfos.size()>0){
							synchronized(brandItem){
							brandItem.clear();
							brandItem.addAll(bInfos);
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter_brand.notifyDataSetChanged();
							}
						});
					}
				}).start();
	}
	
	@Override
	public void onSearchCountCallBack(int searchCount) {
		LogX.e("RuleTableActivity-Search==>", String.valueOf(searchCount));
		if (searchCount == 0) {
			bg_image.setVisibility(View.VISIBLE);
		} else {
			bg_image.setVisibility(View.GONE);
		}
		
	
	}
	/**
	 * Rows a text search pulled from the database into the list; readDataBase skips their
	 * ProductIDs so they are not added twice.
	 */
	private List<RuleTableInfo> serchDataInfos=new ArrayList<RuleTableInfo>();
	@Override
	public void SelecteEditTextCallBack(int searchType,final String data) {
		if (data != null) {
			try {
				if (!TextUtils.isEmpty(data)) {
					synchronized (serchDataInfos) {
						serchDataInfos.clear();
						serchDataInfos
								.addAll(companyRuleBataBase
										.selestDataByName(searchType, data,false));
						
						if (serchDataInfos.size() > 0) {
							try {
								List<RuleTableInfo> removeInfos = new ArrayList<RuleTableInfo>();
								for (int i = 0; i < adapter.getDataList()
										.size(); i++) {
									for (int j = 0; j < serchDataInfos.size(); j++) {
										if (((RuleTableInfo) adapter
												.getDataList().get(i)).ProductID
												.equals(serchDataInfos
														.get(j).ProductID)) {
											removeInfos.add(serchDataInfos.get(j));
										}
									}
								}
								if (removeInfos.size() > 0) {
									serchDataInfos.removeAll(removeInfos);
								}
							} catch (Exception e) {
							}

							adapter.getDataList().addAll(serchDataInfos);
							add_more.setText(getString(R.string.add_more));
							adapter.notifyDataSetChanged();
						} 
					}
				}
			} catch (Exception e) {
			}
			adapter.getFilter().setSelectType(searchType);
			adapter.getFilter().filter(data);
		}
	}
	@Override
	public void VoiceSearchButton() {
		if (MyPOICustomerActivity.checkVoice(getApplicationContext())) {
			startVoiceSearch();
		} else {
			SerchProductOrder.downloadVoiceSearch(this);
		}
		
	}
	
	/**
	 * Registered without a handler, so it runs on the main thread. For ACTION_RULE_UPDATE_order it
	 * refreshes the order count badges and clears the in-order mark of the product named by
	 * removeProductID.
	 */
	public class MyRuleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_RULE_UPDATE_order.equals(intent.getAction())) {
				synchronized (myReturnList) {
					final String removeProductID = intent
							.getStringExtra("removeProductID");
					int ct = 0;
					if (myReturnList != null && myReturnList.size() > 0) {
						ct = myReturnList.size();
					}
					if (ct > 0) {
						p_count.setVisibility(View.VISIBLE);
						p_count.setText(String.valueOf(ct));

						p_count2.setVisibility(View.VISIBLE);
						p_count2.setText(String.valueOf(ct));

					} else {
						p_count.setVisibility(View.GONE);
						p_count2.setVisibility(View.GONE);
					}

					if (items != null && items.size() > 0) {
						synchronized (items) {
							try {
								for (int i = 0; i < items.size(); i++) {
									// Only the first row with that ProductID is unmarked.
									if (items.get(i).ProductID.equals(removeProductID)) {
										items.get(i).inMyOrder = false;
										break;
									}
								}
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}
}
