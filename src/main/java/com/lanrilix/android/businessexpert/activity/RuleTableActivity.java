/*
 * Lets the user pick products from a locally stored rule table and turns them into order lines,
 * with filters by factory, brand and category, typed or voice search, and barcode scan lookup. On
 * start it moves cached order lines back into myReturnList, asks the server whether stock checking
 * is on (message 3), and then reads rows out of CompanyRule_DataBase 100 at a time through
 * readDataBase. A full resync fetches the table page by page over HTTP (message 1), writing each
 * page on threadPool before asking for the next, and ends by reloading the list and the filter
 * menus. Server replies arrive on requsetHandler keyed by msg.what; database work runs on
 * threadPool and list changes reach the views through runOnUiThread. Confirming the entry popup
 * checks quantity, price, stock and discount, builds a MyOrderList line, and writes the whole list
 * back to the temporary order cache.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.MyOrderList;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.entity.StockItem;
import com.lanrilix.android.businessexpert.sort.RuleUseCountComparator;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText;
import com.lanrilix.android.businessexpert.ui.ProgressBarDialog;
import com.lanrilix.android.businessexpert.ui.RuleListAdapter;
import com.lanrilix.android.businessexpert.ui.SerchMsgAdapter;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.PinYinUtil;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.CompanyRule_BrandDatabase;
import com.lanrilix.android.logic.database.CompanyRule_CategoryDatabase;
import com.lanrilix.android.logic.database.CompanyRule_DataBase;
import com.lanrilix.android.logic.database.CompanyRule_FactoryDatabase;
import com.lanrilix.android.logic.database.DataBaseVerManager;
import com.lanrilix.android.logic.database.TempOrderCacheDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetAllMyStockRequest;
import com.lanrilix.android.logic.http.impl.GetCompanyCategoryRequest;
import com.lanrilix.android.logic.http.impl.GetRuleTableRequest;
import com.lanrilix.android.logic.http.impl.GetStockStatusRequest;
import com.zxing.capture.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as click, item-click, text-change, search-count and search-box listener for the main list
 * and every popup at once, so each callback works out which view, list or Editable fired before
 * acting.
 */
public class RuleTableActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener,TextWatcher,OrderListInterface,RuleListAdapter.SearchCountCallBack,MySelecteEditText.OnMySelecteEditTextCallBack
{
	private EditText name;// 商品名称
	private EditText price;// 零售价
	private EditText count;// 购买数量
	private EditText code;// 条形码
	private EditText discount_text;
	private CompanyRule_DataBase companyRuleBataBase;
	private TempOrderCacheDataBase tempOrderCacheDataBase;
	private DataBaseVerManager verManager;
	private CompanyRule_FactoryDatabase companyRule_FactoryDatabase;
	private CompanyRule_BrandDatabase companyRule_BrandDatabase;
	private CompanyRule_CategoryDatabase companyRule_CategoryDatabase;
	
	private PopupWindow showselectPopwindon;
	private PopupWindow factoryPopupWindow;
	private PopupWindow brandPopupWindow;
	private PopupWindow categoryPopupWindow;
	private PopupWindow barcodePopupWindow;
	private Button Btnok2;
	private Button cleanFactory;
	private Button expandBtn;
	private TextView bg_image;
	private Button cleanBrand;
	private Button cleanCategory;
	private ListView factoryListView;
	private ListView brandListView;
	private ListView categoryListView;
	private ListView barcodeListView;
	private Button returnFactoryBtn;
	private Button returnBrandBtn;
	private Button returnCategoryBtn;
	private EditText serchFactory;
	private EditText serchBrand;
	private EditText serchCategory;
	private MySelecteEditText myEditText;
	private TextView t_Factory;
	private TextView t_Brand;
	private TextView t_Category;
	private TextView productsCount;// 可售数量
	private LinearLayout pop_bg;
	private ImageView loading;
	private RelativeLayout func_container;
	private CheckBox checkBox;// 赠送商品选择框
	/**
	 * Mirrors the gift checkbox; when true the confirmed line is stored with isPresent "2", a
	 * total of "0.00" and a discount of "0.0".
	 */
	private boolean isPresent = false;// 是否赠送商品
	private LinearLayout stock_container;
	/**
	 * Barcode of the last scan, or of the row picked from the duplicate-barcode list.
	 */
	private String barCodeString;
	private View loadingView;
	/**
	 * Gates the next button: set true once a sync ends or fails or a database read finishes, and
	 * while false the button only shows the datasave toast.
	 */
	private boolean saveRuleOver = false;

	private RuleListAdapter adapter;
	private RuleListAdapter adapter_barcode;
	private SerchMsgAdapter adapter_factory;
	private SerchMsgAdapter adapter_brand;
	private SerchMsgAdapter adapter_category;
	private Handler requsetHandler;
	private GetRuleTableRequest getRuleTableRequest;
	private GetCompanyCategoryRequest getCompanyCategoryRequest;
	private List<RuleTableInfo> items;
	private List<RuleTableInfo> barCodeItem;
	private List<SerchMsgInfo> factoryItem;
	private List<SerchMsgInfo> brandItem;
	private List<SerchMsgInfo> categoryItem;
	private ListView ruleListView;
	private RuleTableInfo selectedRule;
	private OrderAssemblyLineActivity nextCallBack;
	private TuiOrderAssemblyLineActivity tui_nextCallBack;
	private PoiInfo customer;
	/**
	 * Server page number for the rule sync; sendGetruleRequest resets it to 1 and each page
	 * answered with resultCode 0 adds one.
	 */
	private int pageIndex = 1;
	/**
	 * Row offset of the next local read, not a page number: readDataBase adds databasePerPage on
	 * every call, so successive reads start at 0, 100, 200.
	 */
	private int databasePageIndex = 0;
	private int databasePerPage = 100;
	/**
	 * Filter IDs passed to the database queries; "-1" is the value every reset button writes back.
	 */
	private String factoryID = "-1";
	private String brandID = "-1";
	private String categoryID = "-1";
	/**
	 * Running total of rule rows received during a sync, used as the progress bar position and set
	 * back to 0 when the sync ends.
	 */
	private int getdataCount = 0;
	private MyApplication application;
	/**
	 * Guards the add-more button against a second tap while a read is still running;
	 * checkProductInMyOrder clears it.
	 */
	private boolean addmore_pressed = false;
	/**
	 * Rows added to the list by a search; readDataBase drops any row whose ProductID is in here so
	 * the product is not listed twice.
	 */
	private List<RuleTableInfo> serchDataInfos = new ArrayList<RuleTableInfo>();
	private View footView;
	private Button add_more;
	/**
	 * Makes an empty local table start only one automatic resync for this activity instance.
	 */
	private boolean auto_synchroniz = false;//自动同步数据
	private GetStockStatusRequest getStockStatusRequest;
	/**
	 * Stock mode, "0" or "1", from the stock-status reply, or forced to "0" for return orders;
	 * several handlers call equals on it, so it is expected to be set before a row or scan result
	 * can open the entry popup.
	 */
	private String isCheckStock;// 检查库存
	private GetAllMyStockRequest getAllMyStockRequest;
	/**
	 * Passed to every rule query as the stock flag; true only when the server reported stock mode
	 * "1".
	 */
	private boolean needcheckstock = false;
	/**
	 * Return-order mode from the "tui_order" extra: skips stock checks, hides the extra entry
	 * options and makes totals negative.
	 */
	private boolean tui_order;
	private ProgressBarDialog progressBarDialog;
	/**
	 * Last full stock list from message 2, kept so that the end of a resync can apply it to the
	 * newly written rows.
	 */
	private List<StockItem> stockItems;
	/**
	 * Number shown on the p_count badge.
	 */
	private int ct=0;
	/**
	 * Broadcast action that MyRuleReceiver listens for; the intent carries a "removeProductID"
	 * extra.
	 */
	public static String ACTION_RULE_UPDATE_order = "com.android.rule.update.order";
	private TextView p_count;
	private MyRuleReceiver receiver;
	/**
	 * Runs database reads and writes off the main thread; onDestroy shuts it down with
	 * shutdownNow.
	 */
	private ExecutorService threadPool = Executors.newCachedThreadPool();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ruletable_input);

		application = (MyApplication) getApplication();
		p_count = (TextView) findViewById(R.id.p_count2);
		p_count.setVisibility(View.GONE);
		// Read before initView because showselectPopWindow checks it to hide the expand button for
		// return orders.
		tui_order=getIntent().getBooleanExtra("tui_order", false);
		// Both lists are emptied so each opening starts from cached lines only.
		synchronized (myReturnList) {
			myReturnList.clear();
		}
		synchronized (myOrderNumber) {
			myOrderNumber.clear();
		}
		customer = (PoiInfo) getIntent().getSerializableExtra("customer");
		// The temporary cache is keyed by user id, customer sid and server URL, so the "customer"
		// extra has to be present or reading sid fails here.
		tempOrderCacheDataBase = TempOrderCacheDataBase.getInstance(
				getApplicationContext(),
				new StringBuilder(String.valueOf(application.getMe().uid))
						.toString(),
				new StringBuilder(String.valueOf(customer.sid)).toString(),
				new StringBuilder(String.valueOf(HttpRequest.resUrl))
						.toString());
		// Lines cached by an earlier run are moved into myReturnList and then deleted from the
		// cache; confirming a line in the entry popup writes the full list back.
		List<MyOrderList> cacheOrder = tempOrderCacheDataBase.selectAllDate();
		if (cacheOrder != null && cacheOrder.size() > 0) {
			myReturnList.addAll(cacheOrder);
			LogX.e("@@tempOrderCacheDataBase===", new StringBuilder(String
					.valueOf(cacheOrder.size())).toString());
			tempOrderCacheDataBase.removeAllData();
		}
		// initView also inflates footView, so it has to run before addFooterView further down.
		initView();
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction(ACTION_RULE_UPDATE_order);
		receiver=new MyRuleReceiver();
		// Registered here and unregistered in onDestroy.
		registerReceiver(receiver, mFilter);
		// Runs on the main thread; msg.what tells which request replied, and the "httpCode" value
		// in its bundle is 200 for success while 500 and 80002 only produce error toasts.
		requsetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				Bundle bundle = msg.getData();
				int httpCode = bundle.getInt("httpCode");
				switch (msg.what) {
				// One page of the rule sync. resultCode 0 means a page arrived and more may
				// follow, 2 means the server has no more pages, any other value just frees the
				// next button.
				case 1:// 获取规则表
					if (httpCode == 200) {
						int resultCode = getRuleTableRequest.getResultCode();
						if (resultCode == 0) {
							LogX.e("@synchronized==>>", new StringBuilder(
									String.valueOf(pageIndex)).toString());
							LogX.e("@synchronizedCount==>>", new StringBuilder(
									String.valueOf(getRuleTableRequest
											.getRuleTableInfo().size()))
									.toString());
							// Incremented here on the main thread before the pool task sends the
							// next request, so that request asks for the following page.
							pageIndex++;
							getdataCount += getRuleTableRequest
									.getRuleTableInfo().size();
							// Example: with a maximum of 250 and pages of 100, 100 and 50 rows,
							// the bar reads 100, 200 and 250 as the pages arrive.
							progressBarDialog.setMax(Integer
									.valueOf(getRuleTableRequest.getMaxRuleCount()));
							progressBarDialog.setProgress(getdataCount);
							final List<RuleTableInfo> ruleItems = getRuleTableRequest
									.getRuleTableInfo();
							if (ruleItems != null) {
								// Records the version under "rule" as version and maximum joined
								// by an underscore, for example "7_350" for version 7 with 350
								// rules.
								verManager.insertData(
										"rule",
										new StringBuilder(
												String.valueOf(getRuleTableRequest
														.getVer())).append("_").append(getRuleTableRequest.getMaxRuleCount()).toString());
								
								// Inserting the page before requesting the next keeps the writes
								// in page order; the same request object is sent again with the
								// new pageIndex and its reply comes back as message 1, looping
								// until resultCode 2.
								Thread ruledb = new Thread(new Runnable()
								{
									public void run()
									{
										companyRuleBataBase
												.insertData(getRuleTableRequest
														.getRuleTableInfo());
										getRuleTableRequest.setPageIndex(pageIndex);
										RequestManager
												.sendRequest(
														getApplicationContext(),
														getRuleTableRequest,
														requsetHandler
																.obtainMessage(1));
									}
								});
								threadPool.execute(ruledb);
							}
						}
						else if (resultCode == 2)
						{
							// End of sync: the counter is reset for the next sync and the progress
							// dialog closed.
							getdataCount = 0;
							if (progressBarDialog != null)
								progressBarDialog.dismiss();
							Toast.makeText(RuleTableActivity.this,R.string.synchroniz_finish,Toast.STYLE_SUCCESS).show();
							// 保存库存数据
							if (stockItems != null && stockItems.size() > 0)
							{
								// Stock fetched earlier in this activity is applied again to the
								// rows written by the sync.
								companyRuleBataBase.cleanStockCount();
								companyRuleBataBase.updateStockCount(stockItems);
							}
							loading.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.rotate));
							loading.setVisibility(View.VISIBLE);
							// Offset back to 0 so the list reloads from the first row; the filter
							// menus and the server category and brand lists are reloaded as well.
							databasePageIndex = 0;
							readSearchDataMessage();
							readDataBase();
							sendCompanyCategoryRequest();
							saveRuleOver=true;
							// Tells MyPOICustomerActivity's listeners to check the rule version
							// again.
							sendBroadcast(new Intent(MyPOICustomerActivity.ACTION_CHECK_RULE_VERSOIN));
						}
						else if (resultCode == 1)
						{
							// Any other result also frees the next button, so the user is not
							// blocked when the sync stops early.
							saveRuleOver=true;
						}
						else
						{
							saveRuleOver=true;
						}
					}
					else if (httpCode == 500)
					{
						saveRuleOver=true;
						showToastMessages(getString(R.string.network_error500));
					}
					else if (httpCode == 80002)
					{
						saveRuleOver=true;
						showToastMessages(getString(R.string.network_error));
					}
					// Reached for every outcome of message 1, so the spinner is hidden here even
					// after resultCode 2 has just started it.
					loading.setVisibility(View.GONE);
					loading.clearAnimation();
					break;
				// Full stock list for this user, requested by getallStock when stock mode is on.
				case 2:// 获取所有库存数据
					if (httpCode == 200)
					{
						int resultCode = getAllMyStockRequest.getResultCode();
						if (resultCode == 0)
						{
							// Stored in the field so the end of a later resync can reuse it.
							stockItems = getAllMyStockRequest.getAllMyStock();
							Thread updatetock = new Thread(new Runnable()
							{
								public void run()
								{
									// 更新库存数据
									if (stockItems != null
											&& stockItems.size() > 0)
									{
										companyRuleBataBase.cleanStockCount();
										companyRuleBataBase.updateStockCount(stockItems);
									}
									// readDataBase runs on this pool thread and posts its own view
									// changes back to the main thread.
									readDataBase();
								};
							});
							threadPool.execute(updatetock);
						}
						else if (resultCode == 2)
						{
							// resultCode 2 means the server holds no stock rows; no list read is
							// started in that case.
							showToastMessages(getString(R.string.empty_stock));
							loading.setVisibility(View.GONE);
							loading.clearAnimation();
						}
					}
					else if (httpCode == 500)
					{
						loading.setVisibility(View.GONE);
						loading.clearAnimation();
						showToastMessages(getString(R.string.network_error500));
					}
					else if (httpCode == 80002)
					{
						loading.setVisibility(View.GONE);
						loading.clearAnimation();
						showToastMessages(getString(R.string.network_error));
					}
					break;
				// Stock-status reply: decides whether lists and the entry popup enforce stock
				// limits.
				case 3:// 获取库存状态
					if (httpCode == 200) {
						int resultCode = getStockStatusRequest.getResultCode();
						if (resultCode == 0) {
							// Kept in shared preferences so other screens can read the same mode.
							isCheckStock = getStockStatusRequest.getStockStatus();
							// 保存到本地
							SharedPrefUtil.writeStock(getApplicationContext(),
									isCheckStock);
							LogX.e("stock--------->", isCheckStock);

							// Stock off: rows are read without the stock flag and the stock row in
							// the entry popup is hidden; INVISIBLE keeps its space in the layout.
							if ("0".equals(isCheckStock))// 不启用库存
							{
								needcheckstock = false;
								// 读取数据
								Thread read = new Thread(new Runnable()
								{
									public void run()
									{
										readDataBase();
									};
								});
								threadPool.execute(read);
								stock_container.setVisibility(View.INVISIBLE);
							}
							else
							// 启用库存
							{
								// Stock on: the list read waits for the stock list, which message
								// 2 applies before reading.
								needcheckstock = true;
								getallStock();
								stock_container.setVisibility(View.VISIBLE);
							}
							// Rows in application.getAddData() also count toward the badge; with
							// stock on they first go through filterOrderByStock. Example: 2
							// restored lines and 3 such rows give a badge of 5.
							if (application.getAddData() != null&&application.getAddData().size()>0)
							{
								//购物车过滤
								if(isCheckStock.equals("1")){
									companyRuleBataBase.filterOrderByStock(application.getAddData());
								}
								ct=ct+application.getAddData().size();
							}
							if(ct>0){
								p_count.setVisibility(View.VISIBLE);
								p_count.setText(String.valueOf(ct));
							}else{
								p_count.setVisibility(View.GONE);
							}
						}
						else {
							loading.clearAnimation();
							loading.setVisibility(View.GONE);
							showToastMessages(getString(R.string.stock_status_err));
						}
					} else if (httpCode == 500) {
						loading.clearAnimation();
						loading.setVisibility(View.GONE);
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						loading.clearAnimation();
						loading.setVisibility(View.GONE);
						showToastMessages(getString(R.string.network_error));
					}
					// 判断是否可修改价格
					if ("1".equals(application.getMe().Administer)) {
						price.setEnabled(false);
					} else {
						price.setEnabled(true);
					}
					break;
				// Posted by readDataBase when the local table is empty: clears the list and starts
				// a full sync.
				case 5:// 重新同步规则表

					synchronized (items) {
						items.clear();
					}
					adapter.notifyDataSetChanged();
					sendGetruleRequest();

					break;
				// Category and brand lists from the server; each list is replaced only when
				// non-empty and saved on the pool by deleting all stored rows and inserting the
				// new ones.
				case 6:// 获取category 和 brand
					if (httpCode == 200)
					{
						int resultCode = getCompanyCategoryRequest
								.getResultCode();
						if (resultCode == 0) {
							final List<SerchMsgInfo> categoryInfos = getCompanyCategoryRequest
									.getCategoryList();
							final List<SerchMsgInfo> brandInfos = getCompanyCategoryRequest
									.getBrandList();
							if (categoryInfos != null && categoryInfos.size() > 0) {

								synchronized (categoryItem) {
									categoryItem.clear();
									categoryItem.addAll(categoryInfos);
									adapter_category.notifyDataSetChanged();
								}

								// 保存
								Thread ctThread = new Thread(new Runnable() {

									public void run() {
										companyRule_CategoryDatabase
												.removeAllData();
										companyRule_CategoryDatabase
												.insertData(categoryInfos);
									}
								});
								threadPool.execute(ctThread);
							}
							if (brandInfos != null && brandInfos.size() > 0) {
								synchronized (brandItem) {
									brandItem.clear();
									brandItem.addAll(brandInfos);
									adapter_brand.notifyDataSetChanged();
								}
								// 保存
								Thread brd = new Thread(new Runnable() {

									public void run() {
										companyRule_BrandDatabase
												.removeAllData();
										companyRule_BrandDatabase
												.insertData(brandInfos);

									}
								});
								threadPool.execute(brd);
							}
						}

					}
					else if (httpCode == 500)
					{
						showToastMessages(getString(R.string.network_error500));
					}
					else if (httpCode == 80002)
					{
						showToastMessages(getString(R.string.network_error));
					}
					break;
				default:
					break;
				}
			}
		};
		// The adapter holds this same list object, so every change to items needs
		// notifyDataSetChanged afterwards.
		items = new ArrayList<RuleTableInfo>();

		ruleListView = (ListView) findViewById(R.id.rule_list);
		// On older platform versions a footer must be added before setAdapter, so this order is
		// kept.
		ruleListView.addFooterView(footView);
		adapter = new RuleListAdapter(getApplicationContext(), items);
		adapter.setSearchCountCallBack(this);
		ruleListView.setAdapter(adapter);
		ruleListView.setOnItemClickListener(this);

		findViewById(R.id.add_product).setVisibility(View.VISIBLE);

		// The spinner lives inside loadingView, which initView looks up.
		loading = (ImageView) loadingView.findViewById(R.id.loading_ani);
		loading.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.drawable.rotate));

		// Each local table is keyed by user id and server URL, so different accounts and servers
		// keep separate data.
		companyRuleBataBase = CompanyRule_DataBase
				.getInstance(
						getApplicationContext(),
						new StringBuilder(String.valueOf(application.getMe().uid))
								.toString(), new StringBuilder(String
								.valueOf(HttpRequest.resUrl)).toString());
		verManager = DataBaseVerManager
				.getInstance(
						getApplicationContext(),
						new StringBuilder(String.valueOf(application.getMe().uid))
								.toString(), new StringBuilder(String
								.valueOf(HttpRequest.resUrl)).toString());
		companyRule_FactoryDatabase = CompanyRule_FactoryDatabase
				.getInstance(
						getApplicationContext(),
						new StringBuilder(String.valueOf(application.getMe().uid))
								.toString(), new StringBuilder(String
								.valueOf(HttpRequest.resUrl)).toString());
		companyRule_BrandDatabase = CompanyRule_BrandDatabase
				.getInstance(
						getApplicationContext(),
						new StringBuilder(String.valueOf(application.getMe().uid))
								.toString(), new StringBuilder(String
								.valueOf(HttpRequest.resUrl)).toString());
		companyRule_CategoryDatabase = CompanyRule_CategoryDatabase
				.getInstance(
						getApplicationContext(),
						new StringBuilder(String.valueOf(application.getMe().uid))
								.toString(), new StringBuilder(String
								.valueOf(HttpRequest.resUrl)).toString());
		// Initial badge count comes from the restored cache lines only; message 3 later adds the
		// getAddData rows.
		ct=0;
		if(myReturnList!=null){
			synchronized (myReturnList) {
				if(myReturnList!=null&&myReturnList.size()>0){
					ct=myReturnList.size();
				}else{
					ct=0;
				}
			}
		}
		if(ct>0){
			p_count.setVisibility(View.VISIBLE);
			p_count.setText(String.valueOf(ct));
		}else{
			p_count.setVisibility(View.GONE);
		}
		
		// Fills the factory, brand and category menus from the local tables.
		readSearchDataMessage();
		// Return orders skip the stock-status request and read the list at once with stock checks
		// off; otherwise the list is read only after message 3 answers.
		if(tui_order){
			isCheckStock="0";
			func_container.setVisibility(View.GONE);
			needcheckstock = false;
			// 读取数据
			Thread read = new Thread(new Runnable()
			{
				public void run()
				{
					readDataBase();
				};
			});
			threadPool.execute(read);
			stock_container.setVisibility(View.INVISIBLE);
		}else{
			getStockStatusRequest = new GetStockStatusRequest(getApplicationContext(), application.getMe().uid);
			RequestManager.sendRequest(getApplicationContext(), getStockStatusRequest,
					requsetHandler.obtainMessage(3));
		}	
	}
	/**
	 * 数据库读取数据
	 */
	private void readDataBase()
	{
		// Reads one window of up to databasePerPage rows with the current filters and appends it
		// to items. It is called from the main thread (buttons, handler) and from threadPool, so
		// every view change goes through runOnUiThread, which runs at once on the main thread and
		// is posted otherwise.
		List<RuleTableInfo> dataList;
		synchronized (companyRuleBataBase) {
			 dataList = companyRuleBataBase.selestDataByPageId(
					databasePageIndex, databasePerPage, factoryID, brandID, categoryID,needcheckstock);
		}
		// The offset moves forward before the result is checked, so even an empty read advances
		// it; the first call reads rows 0 to 99 and leaves the offset at 100.
		databasePageIndex += databasePerPage;
		if (dataList != null && dataList.size() > 0)
		{
			try {
				try {
					// Each row gets a letter key built from its trimmed name, converted from
					// full-width to half-width characters and then passed to PinYinUtil; an
					// exception on any row stops the loop and leaves the remaining rows without a
					// letter.
					for (int i = 0; i < dataList.size(); i++) {
						dataList.get(i).setLetter(
								PinYinUtil.getAlphaSmall(Util
										.quanJiaoToBanjiao(dataList.get(i).name.trim())));
					}
				} catch (Exception e) {
				}
				if (items != null) {
					synchronized (items) {
						try {
							// Example: if a search already added product P7 to the list and this
							// page contains P7 again, that row is dropped from the page before
							// appending.
							if (serchDataInfos != null && serchDataInfos.size() > 0)
							{
								synchronized (serchDataInfos) {
									List<RuleTableInfo> removedata = new ArrayList<RuleTableInfo>();
									for (int i = 0; i < serchDataInfos.size(); i++) {
										for (int j = 0; j < dataList.size(); j++) {
											if (serchDataInfos.get(i).ProductID
													.equals(dataList.get(j).ProductID)) {
												removedata.add(dataList.get(j));
											}
										}
									}
									if (removedata.size() > 0)
										dataList.removeAll(removedata);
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
			} catch (Exception e1) {

			}

			runOnUiThread(new Runnable() {
				public void run() {
					// Add-more stays visible while fewer rows are shown than the table holds: 100
					// shown of 250 keeps it, 250 of 250 hides it.
					if (adapter.getCount() < Integer
							.valueOf(companyRuleBataBase
									.getDataToTalCount())) {
						add_more.setVisibility(View.VISIBLE);
						add_more.setText(getString(R.string.add_more));
					} else {
						add_more.setVisibility(View.GONE);
					}
					// Frees the next button and clears the search box and the no-result
					// placeholder after the read.
					saveRuleOver=true;
					 myEditText.setText("");
					 bg_image.setVisibility(View.GONE);
					if (progressBarDialog != null
							&& progressBarDialog.isShowing())
						progressBarDialog.dismiss();
				}
			});

		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					add_more.setVisibility(View.GONE);
					 myEditText.setText("");
					 bg_image.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					if (progressBarDialog != null
							&& progressBarDialog.isShowing())
						progressBarDialog.dismiss();
					// An empty read of an empty table starts one automatic sync through message 5;
					// auto_synchroniz stops a second one.
					if (companyRuleBataBase.getDataToTalCount() == 0&&!auto_synchroniz)
					{
						auto_synchroniz=true;
						requsetHandler.sendEmptyMessage(5);
					}
				}
			});
		}
		// 查询是否选择
		runOnUiThread(new Runnable() {
			// Marks ordered rows and sorts in the background, and hides the spinner whether or not
			// rows were found.
			public void run() {
				checkProductInMyOrder();
				loading.clearAnimation();
				loading.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Builds the popups, search box, progress dialog, filter adapters and the list footer; the
	 * adapters wrap the same lists that the readers fill later.
	 */
	private void initView()
	{

		// The popups assign factoryListView, brandListView, categoryListView and barcodeListView,
		// which setAdapter uses below.
		initFactoryPopupWindow();
		initBrandPopupWindow();
		initCategoryPopupWindow();
		intitBarcodePopupWindow();

		bg_image = (TextView) findViewById(R.id.bg_image);
		bg_image.setVisibility(View.GONE);
		loadingView = (View) findViewById(R.id.loading);
		// Builds the entry popup; it reads application and tui_order, so both have to be set
		// first.
		showselectPopWindow();
		myEditText = (MySelecteEditText) findViewById(R.id.my_edit);
		myEditText.setSelectCallBack(this);
		// The search-type menu takes one entry per string in R.array.rule_serch.
		List<SerchMsgInfo> editList = new ArrayList<SerchMsgInfo>();
		for (int i = 0; i < getResources().getStringArray(R.array.rule_serch).length; i++)
		{
			SerchMsgInfo tp = new SerchMsgInfo();
			tp.name = getResources().getStringArray(R.array.rule_serch)[i];
			editList.add(tp);
		}
		myEditText.setSelectData(editList);
		// When this activity is embedded in a parent activity, the dialog is built on the parent.
		if(getParent()!=null){
			progressBarDialog = new ProgressBarDialog(getParent());
		}else{
			progressBarDialog=new ProgressBarDialog(this);
		}
		progressBarDialog.setCanceledOnTouchOutside(false);
		factoryItem = new ArrayList<SerchMsgInfo>();
		brandItem = new ArrayList<SerchMsgInfo>();
		categoryItem = new ArrayList<SerchMsgInfo>();
		barCodeItem = new ArrayList<RuleTableInfo>();
		adapter_factory = new SerchMsgAdapter(getApplicationContext(),
				factoryItem,R.color.popwinColor);
		adapter_brand = new SerchMsgAdapter(getApplicationContext(), brandItem,R.color.popwinColor);
		adapter_category = new SerchMsgAdapter(getApplicationContext(),
				categoryItem,R.color.popwinColor);
		adapter_barcode = new RuleListAdapter(getApplicationContext(),
				barCodeItem);
		factoryListView.setAdapter(adapter_factory);
		brandListView.setAdapter(adapter_brand);
		categoryListView.setAdapter(adapter_category);
		barcodeListView.setAdapter(adapter_barcode);

		t_Factory = (TextView) findViewById(R.id.factory_btn);
		t_Brand = (TextView) findViewById(R.id.brand_btn);
		t_Category = (TextView) findViewById(R.id.category_btn);
		t_Factory.setOnClickListener(this);
		t_Brand.setOnClickListener(this);
		t_Category.setOnClickListener(this);
		// Footer with the add-more button; onCreate attaches it to the rule list.
		footView=  getLayoutInflater().inflate(R.layout.footer_view, null);
		add_more=(Button) footView.findViewById(R.id.add_more);
		add_more.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// A tap during a running read only shows the waiting toast.
				if(!addmore_pressed){
					addmore_pressed=true;
					readDataBase();}
				else{
					android.widget.Toast.makeText(getApplicationContext(), R.string.waiting, 
							android.widget.Toast.LENGTH_SHORT).show();
				}
			}
		});
		add_more.setVisibility(View.GONE);
	}
	/***检查以选中的产品**/
	private void  checkProductInMyOrder(){
		// With no rows or no order list there is nothing to mark, so only the add-more guard is
		// released.
		if(items!=null&&items.size()>0&&myReturnList!=null){
			Thread checkProduct=new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Holds the items lock and then the myReturnList lock while setting inMyOrder
					// on every row whose ProductID appears in the order.
					synchronized (items) {
						
					
						try {
							synchronized (myReturnList) {
								for (int i = 0; i < items.size(); i++)
								{
									for (int j = 0; j < myReturnList.size(); j++)
									{
										if (items
												.get(i).ProductID
												.equals(myReturnList.get(j).ProductID))
										{
											items.get(i).inMyOrder=true;
											break;
										}
									}
								}
							}
							
							
						} catch (Exception e) {
						}
						try {
							// Sorts by RuleUseCountComparator; an exception leaves the list in its
							// current order.
							Collections.sort(items, new RuleUseCountComparator());
						} catch (Exception e) {
						}
						
					}
					
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The add-more guard is released only after marking and sorting end,
							// so the next page cannot be asked for mid-sort.
							if(progressBarDialog!=null&&progressBarDialog.isShowing()){
								progressBarDialog.dismiss();
							}
							adapter.notifyDataSetChanged();
							addmore_pressed=false;
						}
					});
				}
			});
			threadPool.execute(checkProduct);
		}else{
			addmore_pressed=false;
		}
	}
	
	/**
	 * 发送获取规则表请求
	 */
	private void sendGetruleRequest()
	{
		// A new dialog is built for each sync so it can be shown again after an earlier one was
		// dismissed.
		if(getParent()!=null){
			progressBarDialog = new ProgressBarDialog(getParent());
		}else{
			progressBarDialog=new ProgressBarDialog(this);
		}
		progressBarDialog.setCanceledOnTouchOutside(false);
		progressBarDialog.show();
		// The local rule table and the visible list are emptied before page 1 is requested, so a
		// sync always rebuilds from nothing.
		getRuleTableRequest = new GetRuleTableRequest(application.getMe().uid);
		try {
			synchronized (companyRuleBataBase) {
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
		RequestManager.sendRequest(getApplicationContext(), getRuleTableRequest,
				requsetHandler.obtainMessage(1));
	}

	private void sendCompanyCategoryRequest()
	{
		// The reply arrives as message 6, which replaces and saves the category and brand lists.
		getCompanyCategoryRequest = new GetCompanyCategoryRequest(
				application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(),
				getCompanyCategoryRequest, requsetHandler.obtainMessage(6));

	}

	/**
	 * Builds the entry popup for quantity, price, barcode, discount and gift; it is shown by the
	 * list, the scan result and the duplicate-barcode list.
	 */
	private void showselectPopWindow() {
		View menuView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.selector_order, null);
		showselectPopwindon = new PopupWindow(menuView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		showselectPopwindon
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		showselectPopwindon.setBackgroundDrawable(new BitmapDrawable());
		showselectPopwindon.setAnimationStyle(R.anim.popwind_anim);
		showselectPopwindon.setOutsideTouchable(true);
		showselectPopwindon.setFocusable(true);
		productsCount = (TextView) menuView.findViewById(R.id.goods_count);
		name = (EditText) menuView.findViewById(R.id.i_name);
		price = (EditText) menuView.findViewById(R.id.i_price);
		// 判断是否可修改价格
		if ("1".equals(application.getMe().Administer)) {
			price.setEnabled(false);
		} else {
			price.setEnabled(true);
		}
		count = (EditText) menuView.findViewById(R.id.i_count);
		// Quantity takes focus first since it is the field the user must fill.
		count.setFocusable(true);
		count.setFocusableInTouchMode(true);
		count.requestFocus();
		code = (EditText) menuView.findViewById(R.id.i_barCode);
		Btnok2 = (Button) menuView.findViewById(R.id.ir_ok2);
		Btnok2.setOnClickListener(this);
		stock_container = (LinearLayout) menuView
				.findViewById(R.id.stock_container);
		expandBtn = (Button) menuView.findViewById(R.id.expand);
		// Return orders never show the expand button, so func_container stays as it is.
		if(!tui_order){
			expandBtn.setOnClickListener(this);
		}else{
			expandBtn.setVisibility(View.GONE);
		}
		
		func_container = (RelativeLayout) menuView
				.findViewById(R.id.func_container);
		pop_bg = (LinearLayout) menuView.findViewById(R.id.pop_bg);
		discount_text = (EditText) menuView.findViewById(R.id.discount_text);
		menuView.findViewById(R.id.canle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showselectPopwindon.dismiss();
					}
				});

		checkBox = (CheckBox) menuView.findViewById(R.id.cheak_present);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking gift disables and empties the discount field; unchecking empties it too
				// but enables it again.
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

	/**
	 * Handles the layout buttons, the filter popup reset buttons and the entry popup confirm, by
	 * view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop:// 取消订单
			cancelOrder();
			break;
		case R.id.next:// 完成
			// The badge text counts only while the badge is shown; a hidden or unparsable badge
			// counts as 0.
			String cot=p_count.getText().toString();
			int orderCount=0;
			if(TextUtils.isEmpty(cot)==false&&p_count.isShown())
			{
				try {
					orderCount=Integer.valueOf(cot);
				} catch (Exception e) {
				}
			}
				// The user can go on when either the badge count or getAddData() is non-zero.
				if(orderCount==0&&application.getAddData().size()==0){
					showToastMessages(getString(R.string.selectproduct));
				}else{
					if(saveRuleOver){
						try {
							// Acts only when embedded in a parent; gonext is cleared before next
							// is called, so a second tap does nothing until the parent sets it
							// again. Return orders pass 0 and normal orders 1.
							if (getParent() != null) {
								if(tui_order){
									tui_nextCallBack = (TuiOrderAssemblyLineActivity) getParent();
									if(tui_nextCallBack.gonext){
										tui_nextCallBack.gonext=false;
										LogX.e("tui_nextCallBack", "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
										tui_nextCallBack.next(0,false);
									}
								}else{
									nextCallBack = (OrderAssemblyLineActivity) getParent();
									if(nextCallBack.gonext){
										nextCallBack.gonext=false;
										LogX.e("nextCallBack", "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
										nextCallBack.next(1,false);
									}
								}
							}
						} catch (Exception e) {
						}
					}else{
						showToastMessages(getString(R.string.datasave));
					}
				}
			break;
		case R.id.synchronize_btn:// 数据更新
			// A full sync wipes the local table, so it runs only after the user confirms.
			AlertDialog myAlertDialog = new AlertDialog(this);
			myAlertDialog.setMessage(R.string.notice_synchroniz);
			myAlertDialog.setPositiveButton(getString(R.string.ok_btn),
					new View.OnClickListener()
					{
						public void onClick(View v)
						{
							myAlertDialog.dismiss();
							sendGetruleRequest();
						}
					});
			myAlertDialog.setNegativeButton(getString(R.string.cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myAlertDialog.dismiss();
						}
					});
			break;
		// Toggles the extra entry options; the popup background becomes white either way.
		case R.id.expand:
			if (func_container.isShown()) {
				func_container.setVisibility(View.GONE);
				pop_bg.setBackgroundDrawable(null);
				expandBtn
						.setBackgroundResource(R.drawable.order_down_selector);
			} else {
				func_container.setVisibility(View.VISIBLE);
				pop_bg.setBackgroundDrawable(null);
				expandBtn.setBackgroundResource(R.drawable.order_up_selector);
			}
			pop_bg.setBackgroundColor(getResources().getColor(
					R.color.white));
			break;
		// The arrow turns up while the dropdown is open; the brand and category popups turn it
		// down again when dismissed.
		case R.id.factory_btn:
			t_Factory.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.im_contacts_arrow_up, 0);
			factoryPopupWindow.showAsDropDown(v);
			break;
		case R.id.category_btn:
			t_Category.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.im_contacts_arrow_up, 0);
			categoryPopupWindow.showAsDropDown(v);
			break;
		case R.id.brand_btn:
			t_Brand.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.im_contacts_arrow_up, 0);
			brandPopupWindow.showAsDropDown(v);
			break;
		case R.id.add_product:// 添加产品
		{
			// Starts the scanner with request code 3; onActivityResult looks the barcode up.
			checkBox.setFocusable(true);
			try {
				// 条码扫描
				Intent sintent = new Intent(getApplicationContext(),
						CaptureActivity.class);
				startActivityForResult(sintent, 3);
			} catch (Exception e) {
			}

		}
			break;
		// Resets all three filters and labels to their defaults but does not reload the list.
		case R.id.returnpersonBtn:// 重置工厂
			t_Factory.setText(R.string.factory);
			t_Brand.setText(R.string.brand);
			t_Category.setText(R.string.category);
			factoryID = "-1";
			brandID = "-1";
			categoryID = "-1";
			if (factoryPopupWindow != null && factoryPopupWindow.isShowing())
				factoryPopupWindow.dismiss();
			break;
		// Resets the category and factory filters, reloads from row 0 and the filter menus, and
		// clears the highlighted category.
		case R.id.returnproductBtn:// 重置分类
			t_Category.setText(R.string.category);
			factoryID = "-1";
			categoryID = "-1";
			synchronized (items) {
				items.clear();
			}
			databasePageIndex = 0;
			readSearchDataMessage();
			readDataBase();
			if (categoryPopupWindow != null && categoryPopupWindow.isShowing())
				categoryPopupWindow.dismiss();
			for (int j = 0; j < categoryItem.size(); j++) {
				categoryItem.get(j).showSelected = false;
			}
			adapter_category.notifyDataSetChanged();
			break;
		// Checks run in order and stop at the first failure: empty quantity, empty price, price
		// longer than 10 characters, quantity longer than 10 characters. Ten digits always fit in
		// a long.
		case R.id.ir_ok2:
			if ("".equals(count.getEditableText().toString().trim())) {
				showToastMessages(getString(R.string.inputcount));
				count.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
			} else if ("".equals(price.getEditableText().toString().trim())) {
				showToastMessages(getString(R.string.inputprice));
				price.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
			} else if (price.getEditableText().toString().length() > 10) {
				showToastMessages(getString(R.string.totalmoney_big));
				price.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
			} else if (count.getEditableText().toString().length() > 10) {
				showToastMessages(getString(R.string.count_big));
				count.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
			} else {
				long qCoutn = Long.valueOf(count.getText().toString());
				// Zero or negative quantities are refused with the same message as an empty field.
				if (qCoutn <= 0) {
					showToastMessages(getString(R.string.inputcount));
					count.startAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.drawable.shake));
				} else {
					// With stock mode "1" the quantity may not exceed currentStock: stock "5" and
					// quantity 6 shakes the stock label and leaves the popup open; unparsable
					// stock also blocks.
					if (isCheckStock.equals("1")) {
						// 超过可售数量
						try {
							if (qCoutn > Long
									.valueOf(selectedRule.currentStock)) {
								productsCount
										.startAnimation(AnimationUtils
												.loadAnimation(
														getApplicationContext(),
														R.drawable.shake));
								break;
							}
						} catch (Exception e) {
							productsCount.startAnimation(AnimationUtils
									.loadAnimation(getApplicationContext(),
											R.drawable.shake));
							break;
						}

					}
					// 检查金额
					float qPrice = Float.valueOf(price.getText().toString()
							.trim());
					// A negative price is always refused; a zero price is allowed only for a gift.
					if (qPrice < 0) {
						showToastMessages(getString(R.string.badprice));
						price.startAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.drawable.shake));
					} else if (!isPresent && qPrice == 0) { // 没有选择赠送,金额输入0
						showToastMessages(getString(R.string.badprice));
						price.startAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.drawable.shake));
					} else {
						MyOrderList myOrder = new MyOrderList();
						myOrder.name = selectedRule.name;
						myOrder.barCode = selectedRule.barCode;
						myOrder.price = Util.getStringFromBigString(price
								.getText().toString().trim());
						myOrder.ProductID = selectedRule.ProductID;
						myOrder.quantity = new StringBuilder(String
								.valueOf(qCoutn)).toString();
						// Total is quantity times price done by Util.multiplyBigDecimal on their
						// string forms, for example "3" times "2.5".
						myOrder.total = Util.multiplyBigDecimal(Long
								.toString(qCoutn), Float.toString(qPrice));
						if(tui_order){
							// Return orders store a negative total by putting a minus sign in
							// front of the string.
							myOrder.total="-"+myOrder.total;
						}
						// The length check includes the sign, so an 11-character total on a return
						// order becomes 12 characters and is refused.
						if (myOrder.total.length() >= 12) {
							showToastMessages(getString(R.string.totalmoney_big));
						} else {
							//验证折扣率
							if(!tui_order){
								// Discounts apply only to normal orders. A value from 1 to 10 is
								// rounded to one decimal and divided by 10: 8.5 gives 0.85, so a
								// total of 100.00 becomes 85.00, and the line is marked isPresent
								// "1".
								String  p_discount=discount_text.getEditableText().toString();
								if(TextUtils.isEmpty(p_discount)==false)
								{
									float tempval=0;
									try {
										 tempval=Float.valueOf(p_discount);
									} catch (Exception e) {
									}
									// An unparsable discount leaves tempval at 0, which falls
									// outside 1 to 10 and is refused.
									if(tempval>=1&&tempval<=10){
										
										// 计算折扣率
										myOrder.disCount = Util.round(
												p_discount, 1);
										String discount = "";
										discount = Util.divideBigDecimal(
												Util.round(p_discount, 1),
												"10");
										myOrder.total = Util
												.multiplyBigDecimal(
														Util.round(
																myOrder.total,
																2), discount);
										myOrder.isPresent = "1";
									}else{
										discount_text
										.startAnimation(AnimationUtils
												.loadAnimation(
														getApplicationContext(),
														R.drawable.shake));
										showToastMessages(getString(R.string.discount_val));
										break;
									}
								}
								else
									myOrder.isPresent = "0";
								// Gift overrides any discount: isPresent "2", zero total and zero
								// discount.
								if (isPresent){
									myOrder.isPresent = "2";
									// 赠送折扣率为0
									myOrder.total = "0.00";
									myOrder.disCount = "0.0";
								}
							
							}
							// 判断是否添加过这个产品
							try {
								// Only the first order line with the same ProductID is looked at,
								// and only for a non-gift line; it is replaced when its isPresent
								// matches. Example: a plain line ("0") and a new discounted line
								// ("1") of one product are both kept, and gift lines are always
								// appended.
								for (int i = 0; i < myReturnList.size(); i++) {
									if (myReturnList.get(i).ProductID
											.equals(myOrder.ProductID)&&!"2".equals(myOrder.isPresent)) {
										if(myReturnList.get(i).isPresent.equals(myOrder.isPresent)){
											myReturnList.remove(i);
										}
										break;
									}
								}
							} catch (Exception e) {
							}
							// After each change the whole list replaces the contents of the
							// temporary cache, so the cache matches myReturnList.
							myReturnList.add(myOrder);
							 if(myReturnList.size()>0){
								 tempOrderCacheDataBase
							 				.removeAllData();
								 tempOrderCacheDataBase
							 				.insertData(myReturnList);
							 }
							// Clears the form, closes the popup and marks the product's row as
							// ordered.
							refash();
							remarkOrderInRule(selectedRule.ProductID);
							adapter.notifyDataSetChanged();
							// Badge is order lines plus getAddData() rows.
							ct=0;
							ct=myReturnList.size();
							if (application.getAddData() != null&&application.getAddData().size()>0)
							{
								ct=ct+application.getAddData().size();
							}
							if(ct>0){
								p_count.setVisibility(View.VISIBLE);
								p_count.setText(String.valueOf(ct));
							}else{
								p_count.setVisibility(View.GONE);
							}
							String b_productId=selectedRule.ProductID;
							synchronized (companyRuleBataBase) {
								// Adds one to the product's read counter in the local table.
								companyRuleBataBase.updateReadFrequency(b_productId);
							}
							discount_text.setText("");
						}
					}

				}
			}
			break;
		case R.id.returnstoreBtn:// 重置品牌
			// Resets the brand filter, reloads from row 0 and the filter menus, and clears the
			// highlighted brand.
			t_Brand.setText(R.string.brand);
			brandID = "-1";
			synchronized (items) {
				items.clear();
			}
			databasePageIndex = 0;
			readSearchDataMessage();
			readDataBase();
			if (brandPopupWindow != null && brandPopupWindow.isShowing())
				brandPopupWindow.dismiss();
			for (int j = 0; j < brandItem.size(); j++) {
				brandItem.get(j).showSelected = false;
			}
			adapter_brand.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens free-form speech recognition with request code 2.
	 */
	private void startVoiceSearch() {
		Intent intent = new Intent(
				android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(
				android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(android.speech.RecognizerIntent.EXTRA_PROMPT, "voice");
		startActivityForResult(intent, 2);
	}

	/**
	 * Handles speech results (code 2) and scanner results (code 3); nothing is done unless the
	 * result is RESULT_OK.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 2:
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches != null) {
					// Only the first recognized phrase is put in the search box.
					String txt = matches.get(0);
					 myEditText.setText(txt);
				}
				break;
			case 3:
				// The scanner returns the barcode in the "data" extra; the lookup uses the current
				// stock flag.
				barCodeString = data.getStringExtra("data");
				// 搜索数据
				List<RuleTableInfo> tempdata = null;
				try {
					synchronized (companyRuleBataBase) {
						tempdata = companyRuleBataBase.selectRuleByBarCode(
								barCodeString, needcheckstock);
					}
				} catch (Exception e) {
				}

				// A single match fills the form and opens the entry popup in the center; quantity
				// and discount are filled from an existing order line for that product.
				if (tempdata != null && tempdata.size() == 1) {
					selectedRule = tempdata.get(0);
					name.setText(tempdata.get(0).name);
					// 显示条形码
					code.setText(barCodeString);
					price.setText(tempdata.get(0).price);
					// 是否在订单中
					boolean fg = false;
					try {
						for (int i = 0; i < myReturnList.size(); i++) {
							if (myReturnList.get(i).ProductID
									.equals(selectedRule.ProductID)) {
								count.setText(myReturnList.get(i).quantity);
								// A discount that rounds to 0 is shown as an empty field.
								if(Float.valueOf(Util.round(myReturnList.get(i).disCount, 2))==0){
									discount_text.setText("");
								}else{
									discount_text.setText(myReturnList.get(i).disCount);
								}
								fg = true;
								break;
							}
						}
						if (!fg) {
							count.setText("");
							discount_text.setText("");
						}
						if (count != null)
							count.requestFocus();
					} catch (Exception e) {
					}

					if (isCheckStock.equals("1"))
						productsCount.setText(selectedRule.currentStock);
					showselectPopwindon.showAtLocation(
							(View) findViewById(R.id.add_product), Gravity.CENTER,
							0, 0);
				} else if (tempdata != null && tempdata.size() > 1) {
					if(barCodeItem!=null){
						barCodeItem.clear();
						barCodeItem.addAll(tempdata);
						adapter_barcode.notifyDataSetChanged();
						barcodePopupWindow.showAtLocation(
								(View) findViewById(R.id.add_product), Gravity.CENTER,
								0, 0);
					}
					
				} else {
					showToastMessages(getString(R.string.no_product));
				}
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * Routes taps from the rule list, the three filter lists and the duplicate-barcode list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (ruleListView == parent) {
			// With the "tui" extra set, a tap returns the tapped row as the "item" result and
			// closes the screen instead of opening the entry popup.
			boolean tui = getIntent().getBooleanExtra("tui", false);
			if (!tui) {
				selectedRule = (RuleTableInfo) adapter.getItem(position);
				name.setText(selectedRule.name);
				code.setText(selectedRule.barCode);
				price.setText(selectedRule.price);
				// Moves the cursor to the end of the prefilled price.
				price.setSelection(selectedRule.price.length());
				// 是否在订单中
				boolean fg = false;
				for (int i = 0; i < myReturnList.size(); i++) {
					if (myReturnList.get(i).ProductID
							.equals(selectedRule.ProductID)) {
						count.setText(myReturnList.get(i).quantity);
						count.setSelection(myReturnList.get(i).quantity.length());
						// Here a stored discount is shown only for lines marked isPresent "1" with
						// a non-zero value; otherwise the field is left empty.
						if(Float.valueOf(Util.round(myReturnList.get(i).disCount, 2))!=0&&"1".equals(myReturnList.get(i).isPresent)){
							discount_text.setText(myReturnList.get(i).disCount);
						}else{
							discount_text.setText("");
						}
						fg = true;
						break;
					}
				}
				if (!fg)
				{
					count.setText("");
					discount_text.setText("");
				}
				if (isCheckStock.equals("1"))
					productsCount.setText(selectedRule.currentStock);
				expandBtn
						.setBackgroundResource(R.drawable.order_down_selector);
				// Rule list taps open the popup at the bottom; scan results open it in the center.
				showselectPopwindon.showAtLocation(
						(View) findViewById(R.id.add_product), Gravity.BOTTOM, 0, 0);
				// If the gift box was checked, unchecking it fires its listener, which empties the
				// discount field filled above.
				checkBox.setChecked(false);
				if (count != null)
					count.requestFocus();
			} else {
				Intent intent = new Intent();
				intent.putExtra("item", (RuleTableInfo) adapter.getItem(position));
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		} else if (factoryListView == parent) {
			if (factoryPopupWindow != null && factoryPopupWindow.isShowing()) {
				factoryPopupWindow.dismiss();
			}
			// Picking a factory sets the filter and reads from row 0.
			factoryID = ((SerchMsgInfo) adapter_factory.getItem(position)).id;
			t_Factory.setText(((SerchMsgInfo) adapter_factory.getItem(position)).name);
			databasePageIndex = 0;
			readDataBase();
		} else if (categoryListView == parent) {
			if (categoryPopupWindow != null && categoryPopupWindow.isShowing()) {
				categoryPopupWindow.dismiss();
			}
			// Picking a category clears and reloads the list, narrows the brand menu to that
			// category and highlights the chosen entry.
			categoryID = ((SerchMsgInfo) adapter_category.getItem(position)).id;
			t_Category.setText(((SerchMsgInfo) adapter_category.getItem(position)).name);
			databasePageIndex = 0;
			synchronized (items) {
				items.clear();
			}
			readDataBase();
			readBrandData("-1", categoryID);
			// 设置选中
			for (int j = 0; j < categoryItem.size(); j++) {
				categoryItem.get(j).showSelected = false;
			}
			((SerchMsgInfo) adapter_category.getItem(position)).showSelected = true;
			adapter_category.notifyDataSetChanged();
		} else if (brandListView == parent) {
			if (brandPopupWindow != null && brandPopupWindow.isShowing()) {
				brandPopupWindow.dismiss();
			}
			synchronized (items) {
				items.clear();
			}
			// Picking a brand clears and reloads the list, narrows the category menu to that brand
			// and highlights the chosen entry.
			brandID = ((SerchMsgInfo) adapter_brand.getItem(position)).id;
			t_Brand.setText(((SerchMsgInfo) adapter_brand.getItem(position)).name);
			databasePageIndex = 0;
			readDataBase();
			readCategoryData(brandID);
			// 设置选中
			for (int j = 0; j < brandItem.size(); j++) {
				brandItem.get(j).showSelected = false;
			}
			((SerchMsgInfo) adapter_brand.getItem(position)).showSelected = true;
			adapter_brand.notifyDataSetChanged();
		} else if (barcodeListView == parent) {
			// The chosen duplicate becomes the selected rule and fills the form the same way a
			// single scan match does.
			selectedRule = (RuleTableInfo) (barCodeItem.get(position));
			name.setText(barCodeItem.get(position).name);
			// 显示条形码
			barCodeString = barCodeItem.get(position).barCode;
			code.setText(barCodeString);
			price.setText(barCodeItem.get(position).price);
			// 是否在订单中
			boolean fg = false;
			try {
				for (int i = 0; i < myReturnList.size(); i++) {
					if (myReturnList.get(i).ProductID
							.equals(selectedRule.ProductID)) {
						count.setText(myReturnList.get(i).quantity);
						if(Float.valueOf(Util.round(myReturnList.get(i).disCount, 2))==0){
							discount_text.setText("");
						}else{
							discount_text.setText(myReturnList.get(i).disCount);
						}
						fg = true;
						break;
					}
				}
				if (!fg) {
					count.setText("");
					discount_text.setText("");
				}
				if (count != null)
					count.requestFocus();
			} catch (Exception e) {
			}
			if (isCheckStock.equals("1"))
				productsCount.setText(selectedRule.currentStock);
			showselectPopwindon.showAtLocation(
					(View) findViewById(R.id.add_product), Gravity.CENTER,
					0, 0);
		}
	}

	/**
	 * Unregisters the receiver, sets an OK result, empties the lists on a background thread and
	 * stops the pool.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		setResult(Activity.RESULT_OK);
		// The lists are emptied and their fields set to null, so no code may touch them after this
		// point.
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				try
				{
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
				} catch (Exception e)
				{
				}
			}}).start();
		// shutdownNow also interrupts tasks still running in the pool.
		if(!threadPool.isShutdown())
			threadPool.shutdownNow();
	}

	/**
	 * Empties the same lists as onDestroy and sets them to null, without stopping the pool or
	 * unregistering.
	 */
	public void cleanData() {
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				try
				{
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
				} catch (Exception e)
				{
				}
			}}).start();
	}

	/**
	 * Filters the factory, brand or category menu as its search box changes and shows that box's
	 * clear button only while it holds text.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s == null)
			return;
		// The three boxes share this listener, so the Editable is matched by identity to find the
		// box that changed.
		if (s == serchFactory.getEditableText()) {
			adapter_factory.getFilter().filter(s.toString());
			if (TextUtils.isEmpty(s.toString())) {
				cleanFactory.setVisibility(View.GONE);
			} else {
				cleanFactory.setVisibility(View.VISIBLE);
			}
		} else if (s == serchBrand.getEditableText()) {
			adapter_brand.getFilter().filter(s.toString());
			if (TextUtils.isEmpty(s.toString())) {
				cleanBrand.setVisibility(View.GONE);
			} else {
				cleanBrand.setVisibility(View.VISIBLE);
			}
		} else if (s == serchCategory.getEditableText()) {
			adapter_category.getFilter().filter(s.toString());
			if (TextUtils.isEmpty(s.toString())) {
				cleanCategory.setVisibility(View.GONE);
			} else {
				cleanCategory.setVisibility(View.VISIBLE);
			}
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
	 * Back returns the order list as "returnOrderList" and then runs cancelOrder.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("returnOrderList",
					(ArrayList) myReturnList);
			setResult(Activity.RESULT_OK, intent);
			cancelOrder();
			break;

		default:
			break;
		}
		// True is returned for every key, so none of them reaches the default handling.
		return true;
	}

	/**
	 * Clears name, price, barcode and quantity and closes the entry popup; the discount field is
	 * cleared by the caller.
	 */
	private void refash() {

		name.setText("");
		price.setText("");
		code.setText("");
		count.setText("");
		if (showselectPopwindon != null && showselectPopwindon.isShowing())
			showselectPopwindon.dismiss();
	}

	/**
	 * Marks the first list row with that ProductID as in the order.
	 */
	private void remarkOrderInRule(String productId) {
		try {
			for (int i = 0; i < adapter.getAllData().size(); i++) {
				if (productId
						.equals(((RuleTableInfo) adapter.getItem(i)).ProductID)) {
					((RuleTableInfo) adapter.getItem(i)).inMyOrder = true;
					break;
				}
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	/**
	 * Leaves the screen, or the parent when embedded; a non-empty order needs confirmation, which
	 * also clears the temporary cache.
	 */
	private void cancelOrder() {
		if(getParent()!=null){
			// An empty order closes at once without a dialog.
			if (myReturnList != null && myReturnList.size() > 0) {
				// 订单不为空时提示确认
				final AlertDialog myAlertDialog = new AlertDialog(this);
				myAlertDialog.setMessage(R.string.order_notempty);
				myAlertDialog.setPositiveButton(getString(R.string.confirm),
						new View.OnClickListener()
						{
							public void onClick(View v)
							{
								myAlertDialog.dismiss();
								// Only the confirmed path deletes the temporary cache before
								// clearing the lists.
								tempOrderCacheDataBase.removeAllData();
								
								try
								{
									application.getAddData().clear();
									synchronized (myReturnList) {
										myReturnList.clear();
									}
									getParent().finish();
								} catch (Exception e)
								{
								}
							}
						});

				myAlertDialog.setNegativeButton(getString(R.string.cancel),
						new View.OnClickListener() {
							public void onClick(View v) {
								myAlertDialog.dismiss();
							}
						});
			} else {
				try {
					application.getAddData().clear();
					synchronized (myReturnList) {
						myReturnList.clear();
					}
					getParent().finish();
				} catch (Exception e) {
				} 
			}
	}
		else{
			if (myReturnList != null && myReturnList.size() > 0) {
				// 订单不为空时提示确认
				final AlertDialog myAlertDialog = new AlertDialog(this);
				myAlertDialog.setMessage(R.string.order_notempty);
				myAlertDialog.setPositiveButton(getString(R.string.confirm),
						new View.OnClickListener()
						{
							public void onClick(View v)
							{
								myAlertDialog.dismiss();
								tempOrderCacheDataBase.removeAllData();
								
								try
								{
									application.getAddData().clear();
									synchronized (myReturnList) {
										myReturnList.clear();
									}
									finish();
								} catch (Exception e)
								{
								}
							}
						});

				myAlertDialog.setNegativeButton(getString(R.string.cancel),
						new View.OnClickListener() {
							public void onClick(View v) {
								myAlertDialog.dismiss();
							}
						});
			} else {
				try {
					application.getAddData().clear();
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
	 * Shows a dialog that cannot be cancelled, offering to return to MainActivity.
	 */
	private void logOut() {
		final AlertDialog myAlertDialog = new AlertDialog(this, 1);
		myAlertDialog.setCancelable(false);
		myAlertDialog.setMessage(R.string.reLonin);
		myAlertDialog.setPositiveButton(getString(R.string.reLonin_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(RuleTableActivity.this,
								MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The action is set to the current time so the intent is distinct from
						// earlier ones.
						intent.setAction(Long
								.toString(System.currentTimeMillis()));
						startActivity(intent);
						finish();
					}
				});
	}

	/**
	 * 工厂
	 * */
	private void initFactoryPopupWindow() {
		// Factory menu: a list, a reset button labelled with all factories, and a search box; its
		// clear button empties the search text.
		View menuView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.person_list, null);
		factoryPopupWindow = new PopupWindow(menuView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		factoryPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		factoryPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		factoryPopupWindow.setOutsideTouchable(true);
		factoryPopupWindow.setFocusable(true);
		factoryListView = (ListView) menuView.findViewById(R.id.list_person);
		factoryListView.setOnItemClickListener(this);
		returnFactoryBtn = (Button) menuView.findViewById(R.id.returnpersonBtn);
		returnFactoryBtn.setOnClickListener(this);
		returnFactoryBtn.setText(R.string.allfactory);
		serchFactory = (EditText) menuView.findViewById(R.id.search_person);
		serchFactory.addTextChangedListener(this);
		cleanFactory = (Button) menuView.findViewById(R.id.clean_content);
		// Voice search is hidden in the filter menus.
		menuView.findViewById(R.id.voice_person).setVisibility(View.INVISIBLE);
		menuView.findViewById(R.id.clean_content).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						serchFactory.setText("");
					}
				});
	}

	/**
	 * 品牌
	 * */

	private void initBrandPopupWindow() {
		// Brand menu, built like the factory one; its dismiss listener turns the brand arrow back
		// down.
		View menuView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.store_list, null);
		brandPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		brandPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		brandPopupWindow.setOutsideTouchable(true);
		brandPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		brandPopupWindow.setFocusable(true);
		brandListView = (ListView) menuView.findViewById(R.id.list_store);
		brandListView.setOnItemClickListener(this);
		returnBrandBtn = (Button) menuView.findViewById(R.id.returnstoreBtn);
		returnBrandBtn.setOnClickListener(this);
		returnBrandBtn.setText(R.string.allbrand);
		serchBrand = (EditText) menuView.findViewById(R.id.search_store);
		serchBrand.addTextChangedListener(this);
		cleanBrand = (Button) menuView.findViewById(R.id.clean_content);
		menuView.findViewById(R.id.voice_store).setVisibility(View.INVISIBLE);
		menuView.findViewById(R.id.clean_content).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						serchBrand.setText("");
					}
				});

		brandPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				t_Brand.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.im_contacts_arrow_down, 0);
			}
		});
	}

	/***
	 * 分类
	 * */
	private void initCategoryPopupWindow() {
		// Category menu, built like the brand one.
		View menuView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.product_list, null);
		categoryPopupWindow = new PopupWindow(menuView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		categoryPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		categoryPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		categoryPopupWindow.setOutsideTouchable(true);
		categoryPopupWindow.setFocusable(true);
		categoryListView = (ListView) menuView.findViewById(R.id.list_product);
		categoryListView.setOnItemClickListener(this);
		returnCategoryBtn = (Button) menuView
				.findViewById(R.id.returnproductBtn);
		returnCategoryBtn.setOnClickListener(this);
		returnCategoryBtn.setText(R.string.allcategory);
		serchCategory = (EditText) menuView.findViewById(R.id.search_product);
		serchCategory.addTextChangedListener(this);
		cleanCategory = (Button) menuView.findViewById(R.id.clean_content);
		menuView.findViewById(R.id.voice_product).setVisibility(View.INVISIBLE);
		menuView.findViewById(R.id.clean_content).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						serchCategory.setText("");
					}
				});
		categoryPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				t_Category.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.im_contacts_arrow_down, 0);
			}
		});
	}

	/***
	 * 条码重复
	 * 
	 * **/
	private void intitBarcodePopupWindow() {
		// Popup listing every product that shares a scanned barcode.
		View menuView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.barcodeproduct_pop, null);
		barcodePopupWindow = new PopupWindow(menuView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		barcodePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		barcodePopupWindow.setAnimationStyle(R.anim.popwind_anim);
		barcodePopupWindow.setOutsideTouchable(true);
		barcodePopupWindow.setFocusable(true);
		barcodeListView = (ListView) menuView.findViewById(R.id.list_product);
		barcodeListView.setOnItemClickListener(this);
		menuView.findViewById(R.id.cancel_bt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						barcodePopupWindow.dismiss();
					}
				});
	}

	/**
	 * Loads the three filter menus from the local tables on the pool, then refreshes their
	 * adapters on the main thread.
	 */
	private void readSearchDataMessage() {
		Thread readSearchData = new Thread(new Runnable() {

			public void run() {
				final List<SerchMsgInfo> fInfos = companyRule_FactoryDatabase
						.selectAllData();
				// Categories are loaded unfiltered ("-1"); brands follow the current factory and
				// category filters.
				final List<SerchMsgInfo> cInfos = companyRule_CategoryDatabase
						.selectAllData("-1");
				final List<SerchMsgInfo> bInfos = companyRule_BrandDatabase
						.selectAllData(factoryID, categoryID);

				// A menu is replaced only when its table returned rows, so an empty table keeps
				// the current entries.
				if (fInfos != null && fInfos.size() > 0) {

					synchronized (factoryItem) {
						factoryItem.clear();
						factoryItem.addAll(fInfos);
					}
				}
				if (bInfos != null && bInfos.size() > 0) {

					synchronized (brandItem) {
						brandItem.clear();
						brandItem.addAll(bInfos);

					}
				}

				if (cInfos != null && cInfos.size() > 0) {
					synchronized (categoryItem) {
						categoryItem.clear();

						categoryItem.addAll(cInfos);

					}
				}
				// When both categories and brands are empty locally, they are requested from the
				// server through message 6.
				if (cInfos.size() == 0 && bInfos.size() == 0) {
					sendCompanyCategoryRequest();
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
		});
		threadPool.execute(readSearchData);
	}

	/**
	 * 查询category数据
	 * */
	private void readCategoryData(final String brandID) {
		// Narrows the category menu to the given brand; an empty result keeps the current entries.
		Thread readCategory = new Thread(new Runnable() {

			@Override
			public void run() {
				final List<SerchMsgInfo> cInfos = companyRule_CategoryDatabase
						.selectAllData(brandID);
				if (cInfos != null && cInfos.size() > 0) {
					synchronized (categoryItem) {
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
		});
		threadPool.execute(readCategory);
	}

	/**
	 * 查询brand数据
	 * */
	private void readBrandData(final String fId, final String cId) {
		// Narrows the brand menu to the given factory and category; an empty result keeps the
		// current entries.
		Thread readBrand = new Thread(new Runnable() {

			@Override
			public void run() {
				final List<SerchMsgInfo> bInfos = companyRule_BrandDatabase
						.selectAllData(fId, cId);
				if (bInfos != null && bInfos.size() > 0) {
					synchronized (brandItem) {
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
		});
		threadPool.execute(readBrand);
	}

	/**
	 * Shows the no-result placeholder when the list filter matched nothing.
	 */
	@Override
	public void onSearchCountCallBack(int searchCount) {
		LogX.e("RuleTableActivity-Search==>", new StringBuilder(
				String.valueOf(searchCount)).toString());
		if (searchCount == 0)
		{
			bg_image.setVisibility(View.VISIBLE);
		}
		else{
			bg_image.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Search from the search box: matching rows are loaded from the table, added to the list when
	 * not already present, and the adapter filter is then applied with the chosen search type.
	 */
	@Override
	public void SelecteEditTextCallBack(int searchType, String data)
	{
		if(data!=null)
		{
		try {
			// An empty string skips the table query but still runs the filter; null does nothing.
			if (data != null && !TextUtils.isEmpty(data))
			{
				synchronized (serchDataInfos) {
					serchDataInfos.clear();
					// The query runs on the calling thread while the serchDataInfos lock is held.
					serchDataInfos.addAll(companyRuleBataBase
							.selestDataByName(searchType,data,needcheckstock));
					LogX.e("FOUND====", new StringBuilder(
							String.valueOf(serchDataInfos.size())).toString());
					
					if(serchDataInfos!=null&&serchDataInfos.size()>0){
						try {
							List<RuleTableInfo> removeInfos=new ArrayList<RuleTableInfo>();
							// Matches already in the list are removed from the results: if the
							// list shows P1 and P2 and the search finds P2 and P3, only P3 is
							// appended.
							for (int i = 0; i < adapter.getDataList().size(); i++) {
								for (int j = 0; j < serchDataInfos.size(); j++) {
									if (((RuleTableInfo) adapter.getDataList().get(i)).ProductID
											.equals(serchDataInfos.get(j).ProductID)) {
										removeInfos.add(serchDataInfos.get(j));
									}
								}
					 }
							if (removeInfos.size() > 0)
								serchDataInfos.removeAll(removeInfos);
						} catch (Exception e) {
						}
						if (serchDataInfos.size() > 0)
						{
							adapter.getDataList().addAll(serchDataInfos);
							adapter.notifyDataSetChanged();
						}
						add_more.setText(getString(R.string.add_more));
					}
				}
				
			}
		} catch (Exception e) {
		}
		
		// Filtering runs after the append so the added rows are included.
		adapter.getFilter().setSelectType(searchType);
		adapter.getFilter().filter(data);
		}
	}

	/**
	 * Uses voice search when it is available, otherwise offers the download.
	 */
	@Override
	public void VoiceSearchButton()
	{
		if(MyPOICustomerActivity.checkVoice(getApplicationContext()))
			startVoiceSearch();
		else {
			SerchProductOrder.downloadVoiceSearch(this);
		}
	}
	/**
	 * Requests the full stock list; the reply arrives as message 2.
	 */
	private void getallStock()
	{
		getAllMyStockRequest = new GetAllMyStockRequest();
		getAllMyStockRequest.setMsg(application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(),getAllMyStockRequest, requsetHandler.obtainMessage(2));
		
	}
	/**
	 * Updates the badge and row marks when another screen removes a line from the order.
	 */
	public class MyRuleReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(ACTION_RULE_UPDATE_order.equals(intent.getAction()))
			{
				synchronized (myReturnList) {
					
				
					String removeProductID=intent.getStringExtra("removeProductID");
					if (myReturnList != null && myReturnList.size() > 0) {
						// The badge here counts only myReturnList; the getAddData rows added
						// elsewhere are not included.
						ct = myReturnList.size();
					} else {
						ct = 0;
					}
					if (ct > 0) {
						p_count.setVisibility(View.VISIBLE);
						p_count.setText(String.valueOf(ct));
					} else {
						p_count.setVisibility(View.GONE);
					}
					if(items!=null&&items.size()>0){
						synchronized (items) {
							try {
								// Clears the in-order mark on the first row with the removed
								// ProductID.
								for (int i = 0; i < items.size(); i++) {
									if (items
											.get(i).ProductID
											.equals(removeProductID)) {
										items.get(i).inMyOrder=false;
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
