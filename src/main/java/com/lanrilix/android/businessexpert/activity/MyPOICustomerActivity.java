package com.lanrilix.android.businessexpert.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.offline.OfflineDBHelper;
import com.lanrilix.android.businessexpert.activity.offline.OfflineImage_DataBase;
import com.lanrilix.android.businessexpert.activity.offline.OfflineOrder_DataBase;
import com.lanrilix.android.businessexpert.activity.offline.OfflineOrder_list_DataBase;
import com.lanrilix.android.businessexpert.activity.offline.UploadMultiPicTask;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.entity.SignInfo;
import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.sort.DistanceComparator;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.MyListView;
import com.lanrilix.android.businessexpert.ui.MyListView.OnRefreshListener;
import com.lanrilix.android.businessexpert.ui.MyPoiListAdapter;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText.OnMySelecteEditTextCallBack;
import com.lanrilix.android.businessexpert.ui.ProgressBarDialog;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.CompanyRule_BrandDatabase;
import com.lanrilix.android.logic.database.CompanyRule_CategoryDatabase;
import com.lanrilix.android.logic.database.CompanyRule_DataBase;
import com.lanrilix.android.logic.database.CompanyRule_FactoryDatabase;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.database.DataBaseVerManager;
import com.lanrilix.android.logic.database.SignDataBase;
import com.lanrilix.android.logic.database.SignRecordCashDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.imservice.MessageService;
import com.lanrilix.android.logic.http.impl.GetCompanyCategoryRequest;
import com.lanrilix.android.logic.http.impl.GetCompanyRuleVerRequest;
import com.lanrilix.android.logic.http.impl.GetMyPoiListRequest;
import com.lanrilix.android.logic.http.impl.GetRuleTableRequest;
import com.lanrilix.android.logic.http.impl.GetSignStatusRequest;
import com.lanrilix.android.logic.http.impl.GetVerInformationRequest;
import com.lanrilix.android.logic.http.impl.SendOfflineOrderRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import system.util.NetUtils;

public class MyPOICustomerActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnScrollListener,
		OnRefreshListener, OnMySelecteEditTextCallBack {
	/**
	 * Broadcast action that makes the receiver empty the list and call readDataBase. The location
	 * listener sends it on the first fix after isFirstLoc is set. The boolean extra "noVer"
	 * defaults to false, which makes the reload re-check the customer version.
	 */
	public static String ACTION_UPDATE_POI = "com.lanrilix.ACTION_UPDATE_POIs";
	/**
	 * Broadcast action carrying a "customer" PoiInfo extra; its daily display and property fields
	 * are written to the database and copied into the list row with the same sid.
	 */
	public static String ACTION_UPDATE_daily_property = "com.lanrilix.ACTION_UPDATE_daily_property";
	/**
	 * Broadcast action that starts a new company rule version check, whose reply arrives as
	 * message 5.
	 */
	public static String ACTION_CHECK_RULE_VERSOIN = "com.lanrilix.ACTION_CHECK_ruleVersion";
	/**
	 * Broadcast action that hides the offline photo upload entry and its count badge and clears
	 * offlinePicVisible.
	 */
	public static String ACTION_HIDDEN_OFFLINE_PHOTO_BUTTON = "com.lanrilix.action_hidden_offline_photo";

	private ImageView rotate, head_icon;
	private TextView total, total_visit, titleName,all_poi_text,today_poi_text,vip_poi_text,
	point_poi, point_rule,point_pic_count;
	/**
	 * all_poi, today_poi and vip_poi are the rows of the view selection popup, and synchroniz_pic
	 * is the photo upload row of the sync popup.
	 */
	private RelativeLayout  all_poi, today_poi, vip_poi,synchroniz_pic ;

	private POIBroadCastReceiver receiver;
	private MyListView customerListView;
	private MyPoiListAdapter adapter;
	private View loadingView,footView;
	private Button addMoreButton;
	private PopupWindow addNewWindow;

	private LocationClient mLocClient;
	/**
	 * The one listener instance is registered and unregistered around every start and stop of the
	 * location client: in initGPS, in the timer task, in markSignStatus, in onStartRefreshing and
	 * in the listener itself.
	 */
	public MyLocationListenner myLocListener = new MyLocationListenner();

	/**
	 * Cleared while the list is flung or touch-scrolled and while a customer download is being
	 * started. It is set again when scrolling goes idle and at the start of every handler message.
	 */
	private boolean canAdd = true;
	/**
	 * Next page number for the customer download: reset to 1 by getMypoiList and raised after each
	 * page that the server accepts.
	 */
	private int pageIndex = 1;
	/**
	 * Next page number for the rule download, kept the same way by sendGetruleRequest and reply
	 * case 6.
	 */
	private int rule_pageIndex=1;
	private MyApplication application;

	private SignDataBase signDataBase;
	private DataBaseVerManager verManager;
	private TextView bg_image;
	private boolean isFirstLoc = true;// 是否第一次定位

	/**
	 * poiInfos holds the full customer list, vipPoiInfos the VIP rows and visitPoiInfos the rows
	 * visited today. Pool threads lock each list on itself before reading or changing it.
	 */
	private List<PoiInfo> poiInfos;
	private List<PoiInfo> vipPoiInfos;
	private List<PoiInfo> visitPoiInfos;

	private ProgressBarDialog progressBarDialog;
	private Timer timer;
	private TimerTask task;
	/**
	 * Running totals of rows received in the current customer and rule downloads, used as dialog
	 * progress. They are reset to 0 when the chain ends or fails.
	 */
	private int getdataCount = 0;
	private int getruleCount = 0;
	/**
	 * Created in onCreate on the main thread, so all reply handling and view updates below run
	 * there. Each request carries obtainMessage(n), and that number is the what value the switch
	 * dispatches on.
	 */
	private Handler requestHandler;
	private GetMyPoiListRequest getMyPoiListRequest;
	private GetVerInformationRequest getVerInformationRequest;
	private GetSignStatusRequest getSignStatusRequest;
	private GetCompanyRuleVerRequest getRuleVerInfor;
	private GetRuleTableRequest getRuleTableRequest;
	private GetCompanyCategoryRequest getCompanyCategoryRequest;
	private SendOfflineOrderRequest sendOfflineOrderRequest;
	private MySelecteEditText myEditText;
	private CompanyRule_DataBase companyRuleBataBase;
	private CompanyRule_FactoryDatabase companyRule_FactoryDatabase;
	private CompanyRule_CategoryDatabase companyRule_CategoryDatabase;
	private CompanyRule_BrandDatabase companyRule_BrandDatabase;
	private ProgressDialog waitingDialog;
	/**
	 * Blocks a second "add more" reload while one is running; readDataBase clears it when the load
	 * ends.
	 */
	private boolean addmore_pressed = false;
	/**
	 * Red-dot flags for the customer, rule and offline photo entries of the sync popup. Every
	 * place that changes one of them recomputes tips, which shows when any of the three is true.
	 */
	private boolean poiVisible = false;
	private boolean ruleVisible = false;
	private boolean offlinePicVisible=false;
	private CustomerRecordDataBase shopDataBase;
	private PopupWindow selectPopWindow;
	private PopupWindow synchronizWindow;
	private SignRecordCashDataBase signRecordCashDataBase;
	/**
	 * Rows added to the list by the last text search. readDataBase drops rows with the same sid
	 * from freshly loaded data.
	 */
	private List<PoiInfo> serchDataInfos;
	/**
	 * Last location fix in microdegrees. It stays null until the first fix arrives, and sortMyPoi
	 * does nothing while it is null.
	 */
	private GeoPoint myPoint;
	private OfflineDBHelper dbHelper;
	private OfflineOrder_list_DataBase offlineOrder_list_DataBase;
	private OfflineOrder_DataBase offlineOrder_DataBase;
	private ProgressDialog dialog;
	/**
	 * Number of pending offline orders. It is recounted after each upload, and the upload chain
	 * continues while it is above zero.
	 */
	private int talCount = 0;
	/**
	 * orderNumber and status belong to the offline order being uploaded. sumString is the JSON
	 * array of that order's lines, built by inputJson.
	 */
	private String orderNumber = "";
	private String sumString;
	private String status = "";
	private OfflineImage_DataBase offlineImage_DataBase;
	private ImageView tips;
	/**
	 * Allows the automatic full download that an empty customer table triggers in readDataBase to
	 * happen only once per activity instance.
	 */
	private boolean auto_synchroniz=false;

	/**
	 * Runs database work, sorting and the next-page requests off the main thread. onDestroy shuts
	 * it down.
	 */
	private ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Number of pending orders when the activity was created; the final upload toast reports it as
	 * the number uploaded.
	 */
	private int totalCount=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard closed when the screen opens, even though the search box is on
		// it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		application = (MyApplication) getApplication();
		receiver = new POIBroadCastReceiver();
		// The lists are created before anything else in onCreate, because later steps and pool
		// threads lock on them.
		poiInfos = new ArrayList<PoiInfo>();
		visitPoiInfos = new ArrayList<PoiInfo>();
		vipPoiInfos = new ArrayList<PoiInfo>();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_poi);
		// Every database here is a singleton fetched by user id and resource URL, so each user and
		// server pair gets its own tables.
		signRecordCashDataBase = SignRecordCashDataBase.getInstance(
				getApplicationContext(), application.getMe().uid + "",
				HttpRequest.resUrl + "");
		companyRuleBataBase = CompanyRule_DataBase.getInstance(
				getApplicationContext(), application.getMe().uid + "",
				HttpRequest.resUrl + "");
		companyRule_FactoryDatabase = CompanyRule_FactoryDatabase.getInstance(
				getApplicationContext(), application.getMe().uid + "",
				HttpRequest.resUrl + "");
		companyRule_BrandDatabase = CompanyRule_BrandDatabase.getInstance(
				getApplicationContext(), application.getMe().uid + "",
				HttpRequest.resUrl + "");
		companyRule_CategoryDatabase = CompanyRule_CategoryDatabase
				.getInstance(getApplicationContext(), application.getMe().uid
						+ "", HttpRequest.resUrl + "");
		offlineOrder_DataBase = OfflineOrder_DataBase.getInstance(
				getApplicationContext(), application.getMe().uid,
				application.getMe().resUrl);
		offlineOrder_list_DataBase = OfflineOrder_list_DataBase.getInstance(
				getApplicationContext(), application.getMe().uid,
				application.getMe().resUrl);
		offlineImage_DataBase = OfflineImage_DataBase.getInstance(
				getApplicationContext(), application.getMe().uid,
				application.getMe().resUrl);
		// Read before initView, which shows the tips badge when talCount is above zero.
		talCount = offlineOrder_list_DataBase.getDataToTalCount();
		totalCount=talCount;
		dbHelper = new OfflineDBHelper(this);
		initView();
		// Handles every server reply on the main thread. The httpCode in the message bundle picks
		// success (200) or one of two error toasts (500, 80002), and the result code of the
		// request object picks the branch inside a success.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any reply ends a pull refresh that is still showing, which the list reports as
				// state 2.
				if (customerListView.getState() == 2) {
					customerListView.onRefreshComplete();
				}
				int code = msg.getData().getInt("httpCode");
				canAdd = true;
				switch (msg.what) {
				// Customer page reply. Result 0 means a page arrived and another is requested,
				// result 1 ends the download, and any other result is reported as a failure.
				case 1:
					if (code == 200) {
						switch (getMyPoiListRequest.getResultCode()) {
						case 0:
							LogX.e("@synchronized==>>", pageIndex+"");
							LogX.e("@synchronizedCount==>>", getMyPoiListRequest.getPoiInfos().size()+"");
							
							// Raised here on the main thread before the worker runs, so the worker
							// requests the following page. For example, when page 1 arrives the
							// worker asks for page 2.
							pageIndex++;
							// The server's total count becomes the title count and the progress
							// maximum. getdataCount adds each page's size, so with a total of 250
							// and pages of 100 rows the progress reads 100, 200 and then 250.
							application.maxStoreCount = getMyPoiListRequest.getMaxCount();
							titleName.setText(getString(R.string.menu_kehuqun)
									+ " ( " + application.maxStoreCount + " ) ");
							all_poi_text.setText(getString(R.string.menu_kehuqun)
									+ " ( " + application.maxStoreCount + " ) ");
							verManager.insertData("shopDataBase",
									getMyPoiListRequest.getVer());
							getdataCount += getMyPoiListRequest.getPoiInfos()
									.size();
							progressBarDialog
									.setMax(application.maxStoreCount);
							progressBarDialog.setProgress(getdataCount);
							// Stores the page and then requests the next one on the same pool
							// thread, so a page is written before the next page is asked for. That
							// reply comes back as message 1 again, and the chain continues until
							// result code 1.
							Thread poiThread = new Thread(new Runnable() {
								@Override
								public void run() {
									shopDataBase
											.insertData(getMyPoiListRequest
													.getPoiInfos());
									getMyPoiListRequest.setPageIndex(pageIndex);
									RequestManager
											.sendRequest(
													getApplicationContext(),
													getMyPoiListRequest,
													requestHandler
															.obtainMessage(1));
								}
							});
							threadPool.execute(poiThread);
							break;
						case 1:
							// Download finished: progress is reset, the customer red dot is
							// cleared, and the table is reloaded without a version re-check,
							// because the data was just fetched.
							getdataCount = 0;
							if (progressBarDialog != null) {
								progressBarDialog.dismiss();
							}
							Toast.makeText(MyPOICustomerActivity.this,
									R.string.synchroniz_finish,
									Toast.STYLE_SUCCESS).show();
							point_poi.setVisibility(View.GONE);
							poiVisible = false;
							if (!poiVisible && !ruleVisible&&!offlinePicVisible) {
								tips.setVisibility(View.GONE);
							} else {
								tips.setVisibility(View.VISIBLE);
							}
							readDataBase(false);// 读取数据库
							break;
						default:
							getdataCount = 0;
							if (progressBarDialog != null) {
								progressBarDialog.dismiss();
							}
							showToastMessages(getString(R.string.refash_poi_failed));
							break;
						}
					} else if (code == 500) {
						// A failed page stops the chain; the rows already stored stay in the
						// table.
						getdataCount = 0;
						if (progressBarDialog != null) {
							progressBarDialog.dismiss();
						}
						showToastMessages(getString(R.string.network_error500));
					} else if (code == 80002) {
						getdataCount = 0;
						if (progressBarDialog != null) {
							progressBarDialog.dismiss();
						}
						showToastMessages(getString(R.string.network_error));
					}
					break;
				// Customer version reply. Result 9 asks the user to log in again. Otherwise the
				// local count in maxStoreCount is compared with the server version parsed as an
				// int, and a mismatch shows the red dot.
				case 2:
					if (code == 200) {
						if (getVerInformationRequest.getResultCode() == 9) {
							logOut();
						} else {
							int dataTotal = application.maxStoreCount;
							// Example: with 120 local customers, a server value of "120" hides the
							// dot and "125" shows it. A value that does not parse stays -1 and
							// shows the dot, and a local count of 0 always shows it.
							if (dataTotal > 0) {
								int maxcount = -1;
								try {
									maxcount = Integer
											.valueOf(getVerInformationRequest
													.getVer());
								} catch (Exception e) {
								}
								if (dataTotal == maxcount) {
									point_poi.setVisibility(View.GONE);
									poiVisible = false;
								} else {
									point_poi.setVisibility(View.VISIBLE);
									poiVisible = true;
								}
							} else {
								point_poi.setVisibility(View.VISIBLE);
								poiVisible = true;
							}
							if (!poiVisible && !ruleVisible&&!offlinePicVisible) {
								tips.setVisibility(View.GONE);
							} else {
								tips.setVisibility(View.VISIBLE);
							}
						}

					} else if (code == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (code == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					break;
				// Sign status reply for today. The records go into the sign cache under the
				// cache's own lock, because markSignStatus threads read that cache too.
				case 3:
					if (code == 200) {
						if (getSignStatusRequest.getResultCode() == 0) {
							final List<SignInfo> signInfo = getSignStatusRequest
									.getSignInfo();
							try {
								synchronized (signRecordCashDataBase) {
									signRecordCashDataBase
											.insertOrder(signInfo);
								}
							} catch (Exception e) {
							}
							// 今天没有签到时不再标记（标记时又会重新请求，无休止）
							if (signInfo != null)
								markSignStatus();
						}
					}
					break;
				// Rule version reply. The local version is stored as "<time>_<count>" by reply
				// case 6. The dot hides only when the local time is not older than the server's
				// max time and both counts are equal.
				case 5:
					if (code == 200) {
						int resultCode = getRuleVerInfor.getResultCode();
						if (resultCode == 0) {
							String app = verManager
									.selectVersion("rule");
							// A stored value without an underscore makes split[1] throw, and
							// currRuleCount stays 0.
							String[] split = app.split("_");
							int currRuleCount = 0;
							try {
								currRuleCount = Integer.valueOf(split[1]);
							} catch (Exception e) {
							}
							int receiveRuleCount = 0;
							try {
								receiveRuleCount = Integer
										.valueOf(getRuleVerInfor.getCount());
							} catch (Exception e) {
							}
							// A time that fails to parse falls back to the current date, on either
							// side.
							Date version = null;
							try {
								version = Util.stringToDate2(getRuleVerInfor
										.getMaxTime());
							} catch (Exception e) {
								version = Util.getCurrentDate();
							}
							Date currentVer = null;
							try {
								currentVer = Util.stringToDate2(split[0]);
							} catch (Exception e) {
								currentVer = Util.getCurrentDate();
							}
							if (currentVer != null) {
								// Example: with equal times, local count 40 and server count 40
								// hide the dot, while 40 and 42 show it. A local time older than
								// the server's shows the dot whatever the counts are.
								if (currentVer.compareTo(version) >= 0) {
									if (currRuleCount == receiveRuleCount) {
										point_rule.setVisibility(View.GONE);
										ruleVisible = false;
									} else {
										point_rule.setVisibility(View.VISIBLE);
										ruleVisible = true;
									}
								} else {
									point_rule.setVisibility(View.VISIBLE);
									ruleVisible = true;
								}
							} else {
								point_rule.setVisibility(View.VISIBLE);
								ruleVisible = true;
							}
							if (!ruleVisible && !poiVisible&&!offlinePicVisible) {
								tips.setVisibility(View.GONE);
							} else {
								tips.setVisibility(View.VISIBLE);
							}
						} else if (resultCode == 9) {
							logOut();
						}
					} else if (code == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (code == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					break;
				// Rule page reply. Result 0 stores the page and requests the next one. Result 2
				// ends the rule pages and moves on to categories and brands, whose reply is
				// message 7.
				case 6:
					if (code == 200) {
						int resultCode = getRuleTableRequest.getResultCode();
						if (resultCode == 0) {
							
							LogX.e("@synchronized=rule=>>", rule_pageIndex+"");
							LogX.e("@synchronizedCount=rule=>>", getRuleTableRequest.getRuleTableInfo().size()+"");
							rule_pageIndex ++;
							getruleCount += getRuleTableRequest
									.getRuleTableInfo().size();
							// The progress maximum is the server's total rule count, parsed from a
							// string on every page.
							progressBarDialog.setMax(Integer
									.valueOf(getRuleTableRequest
											.getMaxRuleCount()));
							progressBarDialog.setProgress(getruleCount);
							if (getRuleTableRequest.getRuleTableInfo() != null) {
								// Saved as "<ver>_<maxRuleCount>", the format reply case 5 splits
								// on the underscore.
								verManager.insertData(
										"rule",
										getRuleTableRequest.getVer()
												+ "_"
												+ getRuleTableRequest
														.getMaxRuleCount());
								// Stores the page and then requests the next page on the pool, the
								// same chaining as customer pages but with message 6.
								Thread ruleThread = new Thread(new Runnable() {
									@Override
									public void run() {
										companyRuleBataBase
												.insertData(getRuleTableRequest
														.getRuleTableInfo());
										getRuleTableRequest.setPageIndex(rule_pageIndex);
										RequestManager.sendRequest(
												getApplicationContext(),
												getRuleTableRequest,
												requestHandler
														.obtainMessage(6));
									}
								});
								threadPool.execute(ruleThread);
							}
						} else if (resultCode == 2) {
							sendCompanyCategoryRequest();
						}
					} else if (code == 500) {
						getruleCount = 0;
						if (progressBarDialog != null) {
							progressBarDialog.dismiss();
						}
						showToastMessages(getString(R.string.network_error500));
					} else if (code == 80002) {
						getruleCount = 0;
						if (progressBarDialog != null) {
							progressBarDialog.dismiss();
						}
						showToastMessages(getString(R.string.network_error));
					}
					break;
				// Category and brand reply. Each non-empty list replaces its whole table on the
				// pool, and an empty or null list leaves the old table as it is.
				case 7:
					if (code == 200) {
						if (getCompanyCategoryRequest.getResultCode() == 0) {
							final List<SerchMsgInfo> categoryInfos = getCompanyCategoryRequest
									.getCategoryList();
							final List<SerchMsgInfo> brandInfos = getCompanyCategoryRequest
									.getBrandList();
							if (categoryInfos != null
									&& categoryInfos.size() > 0) {
								Thread catThread = new Thread(new Runnable() {

									@Override
									public void run() {
										companyRule_CategoryDatabase
												.removeAllData();
										companyRule_CategoryDatabase
												.insertData(categoryInfos);
									}
								});
								threadPool.execute(catThread);
							}
							if (brandInfos != null && brandInfos.size() > 0) {
								Thread brdThread = new Thread(new Runnable() {

									@Override
									public void run() {
										companyRule_BrandDatabase
												.removeAllData();
										companyRule_BrandDatabase
												.insertData(brandInfos);
									}
								});
								threadPool.execute(brdThread);
							}
						} 
					} else if (code == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (code == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					// Runs after every reply of this type, including errors, so the rule download
					// is always closed here: progress dismissed, toast shown and rule dot cleared.
					getruleCount = 0;
					if (progressBarDialog != null) {
						progressBarDialog.dismiss();
					}
					Toast.makeText(MyPOICustomerActivity.this,
							R.string.synchroniz_finish, Toast.STYLE_SUCCESS)
							.show();
					point_rule.setVisibility(View.GONE);
					ruleVisible = false;
					if (!ruleVisible && !poiVisible&&!offlinePicVisible) {
						tips.setVisibility(View.GONE);
					} else {
						tips.setVisibility(View.VISIBLE);
					}
					break;
				// Offline order upload reply. On result 0 the order's header and line rows are
				// deleted, and if orders remain the first one is built into JSON and sent with
				// message 8 again. The chain ends when the table is empty.
				case 8:
					if (code == 200) {
						if ((sendOfflineOrderRequest.getResultCode() == 0)) {
							offlineOrder_list_DataBase.deleteData(orderNumber);
							offlineOrder_DataBase.deleteData(orderNumber);
							talCount = offlineOrder_list_DataBase
									.getDataToTalCount();
							if (talCount > 0) {
								RuleTableInfo ruleTableInfo = offlineOrder_list_DataBase
										.selectOrderByFirst();
								orderNumber = ruleTableInfo.orderNumber;
								status = ruleTableInfo.status;
								inputJson(orderNumber);
								// A fresh request object is made for each order, and setOrderMSG
								// fills it with that order's header fields and the sumString built
								// by inputJson.
								sendOfflineOrderRequest = new SendOfflineOrderRequest();
								sendOfflineOrderRequest.setOrderMSG(
										application.getMe().uid, sumString, "0",
										ruleTableInfo.remark,
										ruleTableInfo.discount,
										ruleTableInfo.shishou, orderNumber,
										status);
								RequestManager.sendRequest(
										getApplicationContext(),
										sendOfflineOrderRequest,
										requestHandler.obtainMessage(8));
							} else {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								// totalCount was taken in onCreate, so the number shown is the
								// count of orders pending at startup.
								Toast.makeText(
										MyPOICustomerActivity.this,
										"成功上传"+totalCount+"条离线订单").show();
							}
						}
					} else if (code == 500) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						showToastMessages(getString(R.string.network_error500));
					} else if (code == 80002) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						showToastMessages(getString(R.string.network_error));
					}
					break;
				}
			}
		};
		// Location starts after requestHandler exists, because the listener and the reload path it
		// triggers use the list view and the handler.
		initGPS();
		// When the sign cache already has rows, visits are marked from it. Otherwise today's
		// records are requested first, and that reply (message 3) does the marking.
		List<SignInfo> signdataList;
		synchronized (signRecordCashDataBase) {
			signdataList = signRecordCashDataBase.selectAllSign();
		}
		if (signdataList != null && signdataList.size() > 0) {
			markSignStatus();
		} else {
			getSiignRequest();
		}
		shopDataBase = CustomerRecordDataBase.getInstance(
				getApplicationContext(), application.getMe().uid + "",
				HttpRequest.resUrl + "");
		verManager = DataBaseVerManager.getInstance(getApplicationContext(),
				application.getMe().uid + "", HttpRequest.resUrl + "");
		signDataBase = SignDataBase.getInstance(getApplicationContext(),
				application.getMe().uid + "", HttpRequest.resUrl + "");
		// The receiver listens for the four actions above and for the head icon update action from
		// MessageService.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ACTION_UPDATE_POI);
		mFilter.addAction(ACTION_UPDATE_daily_property);
		mFilter.addAction(ACTION_CHECK_RULE_VERSOIN);
		mFilter.addAction(ACTION_HIDDEN_OFFLINE_PHOTO_BUTTON);
		mFilter.addAction(MessageService.ACTION_UPDATE_CURRENT_HEAD_ICON);
		registerReceiver(receiver, mFilter);
		// Both version checks run at every start; their replies only set red dots and do not
		// download anything.
		checkCustomerVersion();// 检查customer版本
		checCompanykRuleVersion();
		// Pending offline orders start the upload chain at once, behind a progress dialog.
		if (talCount > 0) {
			prepareOrder();
		}
		// The spinner runs until markSignStatus or readDataBase hides it.
		Animation rotateAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rotate);
		rotate.startAnimation(rotateAnim);
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts a full customer download. It clears the local table and the shown list, then sends
	 * page 1, and the chain continues in reply case 1. When the activity sits inside a parent
	 * activity, the parent is used as the dialog context.
	 */
	private void getMypoiList() {
		if (getParent() != null) {
			progressBarDialog = new ProgressBarDialog(getParent());
		} else {
			progressBarDialog = new ProgressBarDialog(this);
		}
		progressBarDialog.setMessage(R.string.synchroniz_title);
		progressBarDialog.setCanceledOnTouchOutside(false);
		progressBarDialog.show();
		canAdd = false;
		getMyPoiListRequest = new GetMyPoiListRequest(
				getApplicationContext(), application.getMe().uid,
				application.getMe().uid);
		// A failure to clear the table is ignored, and the download still starts.
		try {
			shopDataBase.removeAllData();
		} catch (Exception e) {
		}
		
		try {
			synchronized (poiInfos) {
				poiInfos.clear();
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		// Always restarts from page 1, whatever page an earlier download reached.
		pageIndex = 1;
		getMyPoiListRequest.setPageIndex(pageIndex);
		RequestManager.sendRequest(getApplicationContext(),
				getMyPoiListRequest, requestHandler.obtainMessage(1));
	}

	/**
	 * Releases what the activity started: location updates, the GPS toggle timer and the worker
	 * pool.
	 */
	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myLocListener);
			mLocClient.stop();
		}
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
			}
		}

		if (!threadPool.isShutdown()) {
			// 关闭后才到的应答不再交任务：丢弃，而不是在主线程抛 RejectedExecutionException
			((ThreadPoolExecutor) threadPool).setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
			threadPool.shutdownNow();
		}
		super.onDestroy();
	}

	/**
	 * Finds the views, builds the three popups and sets up the list with its footer and adapter.
	 * The tips badge starts visible only when offline orders are pending.
	 */
	private void initView() {
		tips = (ImageView) findViewById(R.id.tips);
		if (talCount > 0) {
			tips.setVisibility(View.VISIBLE);
		} else {
			tips.setVisibility(View.GONE);
		}
		myEditText = (MySelecteEditText) findViewById(R.id.my_edit);
		myEditText.setSelectCallBack(this);
		List<SerchMsgInfo> editList = new ArrayList<SerchMsgInfo>();
		// Each entry of the poi_serch string array becomes one search type offered by the search
		// box, in array order.
		for (int i = 0; i < getResources().getStringArray(R.array.poi_serch).length; i++) {
			SerchMsgInfo tp = new SerchMsgInfo();
			tp.name = getResources().getStringArray(R.array.poi_serch)[i];
			editList.add(tp);
		}
		myEditText.setSelectData(editList);
		head_icon = (ImageView) findViewById(R.id.head_icon);
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setOnClickListener(this);
		initAddNewWindow();
		initSynchronizPopWind();
		initSelectWindow();

		customerListView = (MyListView) findViewById(R.id.customer_list_view);
		customerListView.setOnScrollListener(this);
		customerListView.setonRefreshListener(this);
		// The "add more" footer is added but kept hidden, and every path that loads data hides it
		// again.
		footView = getLayoutInflater().inflate(R.layout.footer_view, null);
		addMoreButton = (Button) footView.findViewById(R.id.add_more);
		addMoreButton.setOnClickListener(this);
		addMoreButton.setVisibility(View.GONE);
		customerListView.addFooterView(footView);
		customerListView.setOnItemClickListener(this);
		customerListView.setAdapter(adapter = new MyPoiListAdapter(
				getApplicationContext()));
		loadingView = findViewById(R.id.loading);
		rotate = (ImageView) loadingView.findViewById(R.id.rotate);

		total = (TextView) findViewById(R.id.total_customer);
		total.setText(getString(R.string.total_customer) + ":" + 0);

		total_visit = (TextView) findViewById(R.id.total_visit);
		total_visit.setText(getString(R.string.baif) + ":" + 0);
		bg_image = (TextView) findViewById(R.id.bg_image);
		bg_image.setVisibility(View.GONE);
		// A dialog is created here so that reply code which calls setMax and setProgress on it
		// without a null check has an object before any sync starts.
		if (getParent() != null) {
			progressBarDialog = new ProgressBarDialog(getParent());
		} else {
			progressBarDialog = new ProgressBarDialog(this);
		}
		progressBarDialog.setCanceledOnTouchOutside(false);
		// Loads the signed-in user's avatar into the header.
		getBitMap(application.getMe());
	}

	public void showMoreAction(View view) {
		Intent more = new Intent("com.lanrilix.android.open_reside_view");
		sendBroadcast(more);
	}

	/**
	 * 检测设备是否支持语音识别
	 * 
	 * @return true 支持 false 不支持
	 */
	public static boolean checkVoice(Context mContext) {
		// Flags 0 means any installed activity that can handle the speech intent counts as
		// support.
		PackageManager pManager = mContext.getPackageManager();
		List<ResolveInfo> activities = pManager.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Dispatches clicks from the title, the footer button and the rows of the three popups by view
	 * id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_customer:
			// The -15 offset pulls the popup up over the bottom edge of the anchor.
			addNewWindow.showAsDropDown(view, 0, -15);
			break;
		case R.id.titleName:
			// The selection popup hangs under the add button, and the title arrow turns up; the
			// popup's dismiss listener turns it back down.
			selectPopWindow.showAsDropDown(findViewById(R.id.add_customer));
			titleName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.customers_navbar_arrow_up);
			break;
		case R.id.synchronization:
			synchronizWindow.showAsDropDown(view, 0, -15);
			break;
		case R.id.add_zhoubian:
			startActivity(new Intent(getApplicationContext(),
					NearbyPoiLIstActivity.class));
			if (addNewWindow != null && addNewWindow.isShowing()) {
				addNewWindow.dismiss();
			}
			break;
		case R.id.add_location:
			startActivity(new Intent(getApplicationContext(),
					AddCustomerMapActivity.class));
			if (addNewWindow != null && addNewWindow.isShowing()) {
				addNewWindow.dismiss();
			}
			break;
		// Reloads from the database behind a waiting dialog. While a reload is running, further
		// presses only show a toast.
		case R.id.add_more:
			if (!addmore_pressed) {
				addmore_pressed = true;
				if (getParent() != null) {
					waitingDialog = new ProgressDialog(getParent());
				} else {
					waitingDialog = new ProgressDialog(this);
				}
				waitingDialog.setMessage(getString(R.string.waiting));
				waitingDialog.setCanceledOnTouchOutside(false);
				waitingDialog.show();
				readDataBase(false);
			} else {
				showToastMessages(getString(R.string.waiting));
			}
			break;
		// Switching views hides the search box, which is kept only for the full list, and the
		// title shows the size of the chosen list at the moment of the switch.
		case R.id.vip_poi:
			myEditText.setVisibility(View.GONE);
			titleName.setText(getString(R.string.vip_poi) + " ( "
					+ vipPoiInfos.size() + " ) ");
			synchronized (vipPoiInfos) {
				adapter.setDataList(vipPoiInfos);
				adapter.notifyDataSetChanged();
			}
			if (selectPopWindow != null && selectPopWindow.isShowing()) {
				selectPopWindow.dismiss();
			}
			break;
		case R.id.all_poi:
			myEditText.setVisibility(View.VISIBLE);
			titleName.setText(getString(R.string.menu_kehuqun) + " ( "
					+ application.maxStoreCount + " ) ");
			synchronized (poiInfos) {
				adapter.setDataList(poiInfos);
				adapter.notifyDataSetChanged();
			}
			if (selectPopWindow != null && selectPopWindow.isShowing()) {
				selectPopWindow.dismiss();
			}
			break;
		case R.id.today_poi:
			myEditText.setVisibility(View.GONE);
			titleName.setText(getString(R.string.today_poi) + " ( "
					+ visitPoiInfos.size() + " ) ");
			synchronized (visitPoiInfos) {
				adapter.setDataList(visitPoiInfos);
				adapter.notifyDataSetChanged();
			}
			if (selectPopWindow != null && selectPopWindow.isShowing()) {
				selectPopWindow.dismiss();
			}
			break;

		// Asks for confirmation before a customer download, because getMypoiList deletes the local
		// table first.
		case R.id.synchroniz_poi:
			final AlertDialog myAlertDialog = new AlertDialog(this);
			myAlertDialog.setMessage(R.string.notice_synchroniz);
			myAlertDialog.setPositiveButton(getString(R.string.ok_btn),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							myAlertDialog.dismiss();
							getMypoiList();
						}
					});
			myAlertDialog.setNegativeButton(getString(R.string.cancel_btn),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							myAlertDialog.dismiss();
						}
					});
			if (synchronizWindow != null && synchronizWindow.isShowing()) {
				synchronizWindow.dismiss();
			}
			break;
		// Asks for confirmation before a rule download, because sendGetruleRequest deletes the
		// local rule table first.
		case R.id.synchroniz_rule:
			final AlertDialog myAlertDialog1 = new AlertDialog(this);
			myAlertDialog1.setMessage(R.string.notice_synchroniz);
			myAlertDialog1.setPositiveButton(getString(R.string.ok_btn),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							myAlertDialog1.dismiss();
							sendGetruleRequest();
						}
					});
			myAlertDialog1.setNegativeButton(getString(R.string.cancel_btn),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							myAlertDialog1.dismiss();
						}
					});
			if (synchronizWindow != null && synchronizWindow.isShowing()) {
				synchronizWindow.dismiss();
			}
			break;
		// Runs only when the sync popup is open. Without a network connection only a toast
		// appears; otherwise the badges are hidden and UploadMultiPicTask uploads the stored
		// photos to the upload endpoint.
		case R.id.synchroniz_pic:
			if (synchronizWindow != null && synchronizWindow.isShowing()) {
				
				synchronizWindow.dismiss();
				boolean checkNet = NetUtils.checkNet(getApplicationContext());
				if(!checkNet) {
					android.widget.Toast.makeText(getApplicationContext(), "网络异常,请检查网络连接!", 3000).show();
				}
				else {
					point_pic_count.setVisibility(View.GONE);
					tips.setVisibility(View.GONE);
					UploadMultiPicTask task = new UploadMultiPicTask(this,
							application.getMe().uid, application.getMe().resUrl);
					task.execute("http://203.0.113.10:66/upload.ashx");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the upload chain with the first pending order. The dialog stays up until reply case 8
	 * finds no orders left or gets an error code.
	 */
	private void prepareOrder() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(R.string.offline_order_is_submit);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RuleTableInfo ruleTableInfo = null;
		try {
			ruleTableInfo = offlineOrder_list_DataBase.selectOrderByFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		orderNumber = ruleTableInfo.orderNumber;
		status = ruleTableInfo.status;
		try {
			inputJson(orderNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendOfflineOrderRequest = new SendOfflineOrderRequest();
		sendOfflineOrderRequest.setOrderMSG(application.getMe().uid, sumString,
				"0", ruleTableInfo.remark, ruleTableInfo.discount,
				ruleTableInfo.shishou, orderNumber, status);
		RequestManager.sendRequest(getApplicationContext(),
				sendOfflineOrderRequest, requestHandler.obtainMessage(8));
	}

	/**
	 * Turns the stored lines of one offline order into a JSON array in sumString, one object per
	 * line. No lines produce "[]", and an exception keeps only the objects built before it.
	 */
	private void inputJson(String orderNumber) {
		List<RuleTableInfo> ruleByOrderNumber = offlineOrder_DataBase
				.selectRuleByOrderNumber(orderNumber);
		JSONArray array = new JSONArray();
		if (ruleByOrderNumber != null && ruleByOrderNumber.size() > 0) {
			try {
				synchronized (ruleByOrderNumber) {
					for (int i = 0; i < ruleByOrderNumber.size(); i++) {
						RuleTableInfo temp = ruleByOrderNumber.get(i);
						JSONObject childOrder = new JSONObject();
						childOrder.put("ProductID", temp.ProductID);
						childOrder.put("SaleRoom", temp.saleRoom);
						childOrder.put("ReturnSaleRoom", "0");
						childOrder.put("SalePrice", temp.price);
						childOrder.put("SaleCount", temp.saleCount);
						childOrder.put("IsCredit", temp.isCredit);
						// 离线订单库把条码存在 ProductBrand 中
						childOrder.put("ProductBarcode", temp.ProductBrand);
						// A stored discount of 0 is sent as "1", while a value such as 0.9 is sent
						// unchanged.
						if (Float.valueOf(Util.round(temp.discount, 1)) == 0) {
							childOrder.put("Discount", "1");
						} else {
							childOrder.put("Discount", temp.discount);
						}
						childOrder.put("DiscountType", temp.discountType);
						// The team comes from the chat manager for each line; without a team, "0"
						// is sent.
						Team team = application.getMessageService()
								.getChatManager().getMyTeam();
						if (team != null) {
							childOrder.put("TeamID", team.uid);
						} else {
							childOrder.put("TeamID", "0");
						}
						childOrder.put("ShopID", temp.shopId);
						childOrder.put("UseerId", application.getMe().uid);
						// put(i, ...) keeps each line at its index in the order list.
						array.put(i, childOrder);
					}
				}
			} catch (Exception e) {
			}
		}
		sumString = array.toString();
	}

	/**
	 * 开始语音搜索功能
	 */
	private void startVoiceSearch() {
		// 通过Intent传递语音识别的模式，开启语音
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// 语言模式和自由模式的语音识别
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// 提示语音开始
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "voice");
		// 开始语音识别
		startActivityForResult(intent, 1);
	}

	/**
	 * 按键处理事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false without calling super, so the Activity's default key handling
		// does not run here.
		switch (keyCode) {
		default:
			break;
		}
		return false;
	}

	/**
	 * Asks the server for today's sign records, using the device date as yyyy-MM-dd; the reply is
	 * message 3. The user id is passed for both id parameters.
	 */
	private void getSiignRequest() {
		Calendar calendar = Calendar.getInstance();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = format.format(calendar.getTime());
		getSignStatusRequest = new GetSignStatusRequest();
		getSignStatusRequest.setSignRequest(application.getMe().uid,
				application.getMe().uid,
				dateString);
		RequestManager.sendRequest(getApplicationContext(),
				getSignStatusRequest, requestHandler.obtainMessage(3));
	}

	/**
	 * Restarts location if it is stopped, then rebuilds the visited-today list from the database
	 * on the pool and marks sign state in all three lists. Finally, on the UI thread, it updates
	 * the visit count, the labels and the adapter.
	 */
	private void markSignStatus() {
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.registerLocationListener(myLocListener);
			mLocClient.start();
			mLocClient.requestLocation();
			LogX.e("eeee", "开启GPS");
		}
		Thread markThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The lists are locked one at a time, never two at once here, so this thread
				// cannot deadlock with readDataBase, which nests vipPoiInfos inside poiInfos.
				synchronized (visitPoiInfos) {
					visitPoiInfos.clear();
					List<PoiInfo> data_sign = null;
					try {
						data_sign = shopDataBase.getVisitPoiList();
					} catch (Exception e) {
					}
					if (data_sign != null && data_sign.size() > 0) {
						visitPoiInfos.addAll(data_sign);
						signRecordCashDataBase.markSignStatus(visitPoiInfos);
					}
				}
				if (vipPoiInfos != null && vipPoiInfos.size() > 0) {
					synchronized (vipPoiInfos) {
						signRecordCashDataBase.markSignStatus(vipPoiInfos);
					}
				}
				if (poiInfos != null && poiInfos.size() > 0) {
					synchronized (poiInfos) {
						signRecordCashDataBase.markSignStatus(poiInfos);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The visit count is read on the UI thread when the posted block
								// runs, after the marking above.
								int signCount = signRecordCashDataBase.getDataToTalCount();
								loadingView.setVisibility(View.GONE);
								rotate.clearAnimation();
								total_visit.setText(getString(R.string.baif)
										+ ":" + signCount);
								today_poi_text.setText(getString(R.string.today_poi)
										+ " ( " + visitPoiInfos.size() + " ) ");
								adapter.setDataList(poiInfos);
								adapter.notifyDataSetChanged();
								if (mLocClient != null) {
									mLocClient.requestLocation();
								}
								// An empty sign cache asks the server again. Reply case 3 comes
								// back here only when the server returned a list.
								if(signCount==0) {
									getSiignRequest();
								}
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingView.setVisibility(View.GONE);
							rotate.clearAnimation();
							today_poi_text.setText(getString(R.string.today_poi));
						}
					});
				}
			}
		});
		threadPool.execute(markThread);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position is shifted by one to skip the row the list shows ahead of the data, so position
		// 1 opens adapter item 0.
		PoiInfo customer = (PoiInfo) adapter.getItem(position - 1);
		Intent intent = new Intent(getApplicationContext(),
				ViewMyPoiActivity.class);
		intent.putExtra("data", customer);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful voice search result (request code 1) is handled, and the first match
		// becomes the search text.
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
			}

			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Gives the list its first visible index on every scroll.
		customerListView.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			canAdd = false;
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			canAdd = true;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			canAdd = false;
			break;
		}
	}

	/**
	 * Asks for the server's customer version; reply case 2 compares it with maxStoreCount.
	 */
	private void checkCustomerVersion() {
		getVerInformationRequest = new GetVerInformationRequest(
				application.getMe().uid, "-1", "1");
		RequestManager.sendRequest(getApplicationContext(),
				getVerInformationRequest, requestHandler.obtainMessage(2));
	}

	/**
	 * Asks for the server's rule version; reply case 5 compares it with the "rule" entry in
	 * verManager.
	 */
	private void checCompanykRuleVersion() {
		getRuleVerInfor = new GetCompanyRuleVerRequest(application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(), getRuleVerInfor,
				requestHandler.obtainMessage(5));
	}

	/**
	 * Loads customers from the local table on the pool and publishes them on the UI thread. With
	 * check true, the customer version is checked again once the load has finished.
	 */
	private void readDataBase(final boolean check) {
		rotate.clearAnimation();
		Animation rotateAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rotate);
		rotate.startAnimation(rotateAnim);
		loadingView.setVisibility(View.VISIBLE);
		myEditText.setVisibility(View.VISIBLE);
		Thread dataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// poiInfos is held for the whole load, and vipPoiInfos is taken inside it. Any new
				// code that needs both must lock them in this order to avoid a deadlock.
				synchronized (poiInfos) {
					// Distances are recomputed from myPoint before the list is read by location,
					// so the order matches the latest fix.
					shopDataBase.updatePoiDistance(myPoint);
					final List<PoiInfo> data = shopDataBase
							.getDataListByGPS();
					synchronized (vipPoiInfos) {
						vipPoiInfos.clear();
						List<PoiInfo> data_vip = shopDataBase.getVipPoiList();
						if (data_vip != null && data_vip.size() > 0) {
							vipPoiInfos.addAll(data_vip);
						}
					}

					if (data != null && data.size() > 0) {
						signDataBase.markDayData(data);
						try {
							if (serchDataInfos != null
									&& serchDataInfos.size() > 0) {
								// Drops freshly loaded rows whose sid appears in the last search
								// results. For example, search results A and B with database rows
								// A, B and C leave only C.
								List<PoiInfo> removedata = new ArrayList<PoiInfo>();
								for (int i = 0; i < serchDataInfos.size(); i++) {
									for (int j = 0; j < data.size(); j++) {
										if (serchDataInfos.get(i).sid
												.equals(data.get(j).sid)) {
											removedata.add(data.get(j));
										}
									}
								}
								if (removedata.size() > 0) {
									data.removeAll(removedata);
								}
							}
						} catch (Exception e) {
						}
						signDataBase.markDayData(vipPoiInfos);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bg_image.setVisibility(View.GONE);
								customerListView.setVisibility(View.VISIBLE);
								// 列表数据只在主线程改动；两次读取重叠时（定位与同步）后到的替换先到的
								synchronized (poiInfos) {
									poiInfos.clear();
									poiInfos.addAll(data);
								}
								adapter.setDataList(poiInfos);
								adapter.notifyDataSetChanged();
								try {
									addMoreButton
											.setVisibility(View.GONE);
									markSignStatus();
									// The title count comes from the local table, while the total
									// label uses maxCount from the first row. If the search filter
									// removed every row, get(0) throws and the catch skips the
									// labels.
									application.maxStoreCount = shopDataBase
											.getDataToTalCount();
									total.setText(getString(R.string.total_customer)
											+ ":"
											+ Integer
													.valueOf(poiInfos.get(0).maxCount));
									
									titleName
											.setText(getString(R.string.menu_kehuqun)
													+ " ( "
													+ application.maxStoreCount
													+ " ) ");
									all_poi_text
									.setText(getString(R.string.menu_kehuqun)
											+ " ( "
											+ application.maxStoreCount
											+ " ) ");
									vip_poi_text.setText(getString(R.string.vip_poi)
											+ " ( "
											+ vipPoiInfos.size()
											+ " ) ");
								} catch (Exception e) {
									if (adapter.getCount() != 0) {
										addMoreButton
												.setVisibility(View.GONE);
									}
									markSignStatus();
								}
								// Re-checks the customer version only when the caller asked, which
								// reply case 1 does not do after a download.
								if (check) {
									checkCustomerVersion();// 检查customer版本
								}
								if (customerListView.getState() == 2) {
									customerListView.onRefreshComplete();
								}
								if (waitingDialog != null) {
									waitingDialog.dismiss();
								}
								// Allows the next "add more" press.
								addmore_pressed = false;
								if (adapter != null) {
									// Sorting runs after the list is published; it does nothing
									// until a location fix exists.
									sortMyPoi();
								}
							}
						});

					} else {
						// Empty table: lists and labels are cleared, the empty background shows
						// and a full download starts once.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (customerListView.getState() == 2) {
									customerListView.onRefreshComplete();
								}
								if (waitingDialog != null) {
									waitingDialog.dismiss();
								}
								if(visitPoiInfos!=null) {
									synchronized (visitPoiInfos) {
										visitPoiInfos.clear();
									}
								}
								if(vipPoiInfos!=null) {
									synchronized (vipPoiInfos) {
										vipPoiInfos.clear();
									}
								}
								rotate.clearAnimation();
								loadingView.setVisibility(View.GONE);
								addMoreButton.setVisibility(View.GONE);
								addmore_pressed = false;
								bg_image.setVisibility(View.VISIBLE);
								titleName.setText(getString(R.string.menu_kehuqun));
								all_poi_text.setText(getString(R.string.menu_kehuqun));
								vip_poi_text.setText(getString(R.string.vip_poi));
								today_poi_text.setText(getString(R.string.today_poi));
								/**自动下载数据库*/
								if(!auto_synchroniz) {
									auto_synchroniz=true;
									getMypoiList();
								}
							}
						});

					}

				}
			}
		});
		threadPool.execute(dataThread);
	}

	@Override
	public void onStartRefreshing() {
		rotate.clearAnimation();
		Animation rotateAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rotate);
		rotate.startAnimation(rotateAnim);
		loadingView.setVisibility(View.VISIBLE);
		isFirstLoc = true;
		if (mLocClient != null) {
			if (!mLocClient.isStarted()) {
				mLocClient.registerLocationListener(myLocListener);
				mLocClient.start();
				mLocClient.requestLocation();
				LogX.e("eeee", "开启GPS");
			} else {
				mLocClient.requestLocation();
			}
		}
	}

	/**
	 * Starts location with "bd09ll" coordinates and a 5 minute scan span (300000 ms).
	 */
	private void initGPS() {
		if (getParent() != null) {
			// When the activity sits inside a parent, the parent's application context is used for
			// the client.
			mLocClient = new LocationClient(getParent().getApplicationContext());
		} else {
			mLocClient = new LocationClient(getApplicationContext());
		}
		mLocClient.registerLocationListener(myLocListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5 * 60 * 1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		timer = new Timer();
		// Runs on the timer's thread and flips the client: a running client is stopped, and a
		// stopped one restarts with isFirstLoc set, so its next fix reloads the list.
		task = new TimerTask() {
			@Override
			public void run() {
				if (mLocClient.isStarted()) {
					mLocClient
							.unRegisterLocationListener(myLocListener);
					mLocClient.stop();
					LogX.e("task", "关闭GPS");
				} else {
					isFirstLoc = true;
					mLocClient.registerLocationListener(myLocListener);
					mLocClient.start();
					LogX.e("task", "开启GPS");
				}
			}
		};
		// First run after 360000 ms (6 minutes), then every 6 minutes. Since each fix also stops
		// the client, it is usually restarted at each run.
		timer.schedule(task, 360000, 6 * 60 * 1000);
	}

	/**
	 * Sorts the adapter's list by DistanceComparator on the pool while holding poiInfos, then
	 * stops the spinner and refreshes on the UI thread. It returns before sorting when no fix
	 * exists yet, and errors during the sort are ignored.
	 */
	private void sortMyPoi() {
		Thread sortThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (poiInfos == null || myPoint == null) {
					return;
				}
				synchronized (poiInfos) {
					try {
						Collections.sort(adapter.getDataList(),
								new DistanceComparator());
					} catch (Exception e) {
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							rotate.clearAnimation();
							loadingView.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						}

					});
				}
			}
		});
		threadPool.execute(sortThread);

	}

	/**
	 * Full-screen popup offering the two ways to add a customer. The background drawable together
	 * with outside-touchable lets a touch outside close it, and focusable lets the back key close
	 * it.
	 */
	private void initAddNewWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View meView = layoutInflater.inflate(R.layout.addnew_poiwin, null);
		addNewWindow = new PopupWindow(meView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addNewWindow.setBackgroundDrawable(new BitmapDrawable());
		addNewWindow.setOutsideTouchable(true);
		addNewWindow.setAnimationStyle(R.anim.popwind_anim);
		addNewWindow.setFocusable(true);
		meView.findViewById(R.id.add_zhoubian).setOnClickListener(this);
		meView.findViewById(R.id.add_location).setOnClickListener(this);
		meView.findViewById(R.id.close).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						addNewWindow.dismiss();
					}
				});

	}

	/**
	 * Full-screen sync popup with customer, rule and photo entries. Its red dots start hidden
	 * until the version replies arrive.
	 */
	private void initSynchronizPopWind() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View meView = layoutInflater.inflate(R.layout.synchroniz_expand, null);
		synchronizWindow = new PopupWindow(meView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		synchronizWindow.setBackgroundDrawable(new BitmapDrawable());
		synchronizWindow.setOutsideTouchable(true);
		synchronizWindow.setAnimationStyle(R.anim.popwind_anim);
		synchronizWindow.setFocusable(true);
		synchroniz_pic = (RelativeLayout) meView.findViewById(R.id.synchroniz_pic);
		point_poi = (TextView) meView.findViewById(R.id.point_poi);
		point_rule = (TextView) meView.findViewById(R.id.point_rule);
		point_pic_count=(TextView) meView.findViewById(R.id.point_pic);
		point_poi.setVisibility(View.GONE);
		point_rule.setVisibility(View.GONE);
		meView.findViewById(R.id.synchroniz_poi).setOnClickListener(this);
		meView.findViewById(R.id.synchroniz_rule).setOnClickListener(this);
		meView.findViewById(R.id.synchroniz_pic).setOnClickListener(this);
		
		meView.findViewById(R.id.close).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						synchronizWindow.dismiss();
					}
				});
	}

	/**
	 * Recounts offline images on every resume. The photo entry shows when any image is stored, and
	 * its badge text is selectPoiNumberAtToday; tips is then recomputed from the three flags.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		int count=offlineImage_DataBase.getDataToTalCount();
		if(count>0) {
			point_pic_count.setText(""+offlineImage_DataBase.selectPoiNumberAtToday());
			point_pic_count.setVisibility(View.VISIBLE);
			offlinePicVisible=true;
			if (!poiVisible && !ruleVisible&&!offlinePicVisible) {
				tips.setVisibility(View.GONE);
			} else {
				tips.setVisibility(View.VISIBLE);
			}
			synchroniz_pic.setVisibility(View.VISIBLE);
		}
		else {
			point_pic_count.setVisibility(View.GONE);
			offlinePicVisible=false;
			if (!poiVisible && !ruleVisible&&!offlinePicVisible) {
				tips.setVisibility(View.GONE);
			} else {
				tips.setVisibility(View.VISIBLE);
			}
			synchroniz_pic.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Full-screen popup for choosing the all, visited-today or VIP view; closing it in any way
	 * turns the title arrow back down.
	 */
	private void initSelectWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View meView = layoutInflater.inflate(R.layout.poi_expand_select_pop,
				null);
		selectPopWindow = new PopupWindow(meView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		selectPopWindow.setBackgroundDrawable(new BitmapDrawable());
		selectPopWindow.setOutsideTouchable(true);
		selectPopWindow.setAnimationStyle(R.anim.popwind_anim);
		selectPopWindow.setFocusable(true);
		all_poi_text = (TextView) meView.findViewById(R.id.all_poi_text);
		today_poi_text = (TextView) meView.findViewById(R.id.today_poi_text);
		vip_poi_text = (TextView) meView.findViewById(R.id.vip_poi_text);
		all_poi = (RelativeLayout) meView.findViewById(R.id.all_poi);
		today_poi = (RelativeLayout) meView.findViewById(R.id.today_poi);
		vip_poi = (RelativeLayout) meView.findViewById(R.id.vip_poi);
		all_poi.setOnClickListener(this);
		today_poi.setOnClickListener(this);
		vip_poi.setOnClickListener(this);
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
						R.drawable.customers_navbar_arrow_down);
			}
		});
	}

	/**
	 * 设备定位的类
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				LogX.e("定位次数测试", "定位次数测试");
				if (mLocClient.isStarted()) {
					mLocClient.unRegisterLocationListener(myLocListener);
					mLocClient.stop();
					LogX.e("eeee", "关闭GPS");
				}
				if (customerListView.getState() == 2) {
					customerListView.onRefreshComplete();
				}
				// Degrees times 1E6, cut to int: a latitude of 31.2304 becomes 31230400.
				myPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				// Only the first fix after isFirstLoc is set triggers a reload, and later fixes
				// only update myPoint.
				if (isFirstLoc) {
					sendBroadcast(new Intent(ACTION_UPDATE_POI));
					isFirstLoc = false;
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poi) {

		}
	}

	/**
	 * Non-cancelable dialog whose only button returns to MainActivity with CLEAR_TOP and finishes
	 * this activity. The action is set to the current time in ms, so each such intent has a
	 * different action.
	 */
	private void logOut() {
		final AlertDialog myAlertDialog = new AlertDialog(this, 1);
		myAlertDialog.setMessage(R.string.reLonin);
		myAlertDialog.setCancelable(false);
		myAlertDialog.setPositiveButton(getString(R.string.reLonin_ok),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(MyPOICustomerActivity.this,
								MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setAction(Long
								.toString(System.currentTimeMillis()));
						startActivity(intent);
						finish();
					}
				});
	}

	/**
	 * Requests categories and brands after the rule pages end; the reply is message 7, which
	 * closes the rule download.
	 */
	private void sendCompanyCategoryRequest() {
		getCompanyCategoryRequest = new GetCompanyCategoryRequest(
				application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(),
				getCompanyCategoryRequest, requestHandler.obtainMessage(7));
	}

	/**
	 * Starts a full rule download. It clears the local rule table under its lock, then sends page
	 * 1, and reply case 6 keeps the chain going.
	 */
	private void sendGetruleRequest() {
		if (getParent() != null) {
			progressBarDialog = new ProgressBarDialog(getParent());
		} else {
			progressBarDialog = new ProgressBarDialog(this);
		}
		progressBarDialog.setMessage(R.string.synchroniz_rule);
		progressBarDialog.setCanceledOnTouchOutside(false);
		progressBarDialog.show();
		getRuleTableRequest = new GetRuleTableRequest(application.getMe().uid);
		try {
			synchronized (companyRuleBataBase) {
				companyRuleBataBase.removeAllData();
			}
		} catch (Exception e) {
		}
		
		adapter.notifyDataSetChanged();
		rule_pageIndex = 1;
		getRuleTableRequest.setPageIndex(rule_pageIndex);
		RequestManager.sendRequest(getApplicationContext(),
				getRuleTableRequest, requestHandler.obtainMessage(6));

	}
 
	/**
	 * Registered in onCreate without a handler, so onReceive runs on the main thread and can touch
	 * views and the lists directly.
	 */
	class POIBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_UPDATE_POI.equals(intent.getAction())) {
				// Logs the path of the customer database file.
				LogX.e("@@@@@@@@@@@@@@@@@@","ACTION_UPDATE_POI=="+shopDataBase.getWritableDatabase().getPath());
				try {
					synchronized (poiInfos) {
						poiInfos.clear();
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				// Without a "noVer" extra the reload re-checks the customer version.
				readDataBase(!intent.getBooleanExtra("noVer", false));
			}
			if (ACTION_UPDATE_daily_property.equals(intent.getAction())) {
				PoiInfo temPoiInfo = (PoiInfo) intent
						.getSerializableExtra("customer");
				if (temPoiInfo != null) {
					shopDataBase.updateDataByShopId(temPoiInfo);
					// Only the first row with a matching sid is updated, and the loop stops there.
					if (poiInfos != null && poiInfos.size() > 0) {
						for (int i = 0; i < poiInfos.size(); i++) {
							if (temPoiInfo.sid.equals(poiInfos.get(i).sid)) {
								poiInfos.get(i).dailyShowCount = temPoiInfo.dailyShowCount;
								poiInfos.get(i).dailyShowLastModifyTime = temPoiInfo.dailyShowLastModifyTime;
								poiInfos.get(i).dailyShowToday = temPoiInfo.dailyShowToday;
								poiInfos.get(i).showDailyShowTime = temPoiInfo.showDailyShowTime;
								poiInfos.get(i).propertyLastModifyTime = temPoiInfo.propertyLastModifyTime;
								poiInfos.get(i).propertyToday = temPoiInfo.propertyToday;
								poiInfos.get(i).showPropertyTime = temPoiInfo.showPropertyTime;
								break;
							}
						}
					}
					// Afterwards the full list is shown again, whichever view was selected before.
					titleName.setText(getString(R.string.menu_kehuqun) + " ( "
							+ application.maxStoreCount + " ) ");
					myEditText.setVisibility(View.VISIBLE);
					adapter.setDataList(poiInfos);
					adapter.notifyDataSetChanged();
				}
			}
			if (ACTION_CHECK_RULE_VERSOIN.equals(intent.getAction())) {
				checCompanykRuleVersion();
			}
			if ("com.lanrilix.android.update_current_head_icon".equals(intent
					.getAction())) {
				// Shows the new avatar from the bitmap cache under the broadcast's "url" extra.
				String url = intent.getStringExtra("url");
				Bitmap bitmap = CacheManager.getInstance(
						getApplicationContext()).readBitmapCache(url);
				head_icon.setImageBitmap(bitmap);
			}
			
			if(ACTION_HIDDEN_OFFLINE_PHOTO_BUTTON.equals(intent.getAction())) {
				point_pic_count.setVisibility(View.GONE);
				offlinePicVisible=false;
				tips.setVisibility(View.GONE);
				synchroniz_pic.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void SelecteEditTextCallBack(int SearchType, String data) {
		if (data != null) {
			adapter.getFilter().setSelectType(SearchType);
			try {
				if (!TextUtils.isEmpty(data)) {
					LogX.e("FOUND========", data);
					serchDataInfos = shopDataBase.selestDataByName(SearchType,
							data);
					LogX.e("FOUND===count=====", serchDataInfos.size() + "");
					if (serchDataInfos != null && serchDataInfos.size() > 0) {
						try {
							final List<PoiInfo> removeInfos = new ArrayList<PoiInfo>();
							// Removes results that are already in the adapter's list, matched by
							// sid. For example, a list holding A and B with results B and D
							// appends only D.
							for (int i = 0; i < adapter.getDataList().size(); i++) {
								for (int j = 0; j < serchDataInfos.size(); j++) {
									if (adapter.getDataList().get(i).sid
											.equals(serchDataInfos.get(j).sid)) {
										removeInfos.add(serchDataInfos.get(j));
									}
								}
							}
							if (removeInfos.size() > 0) {
								LogX.e("FOUND===repeat=====", removeInfos.size()+"");
								serchDataInfos.removeAll(removeInfos);
							}
						} catch (Exception e) {
						}
						// Appended rows get their sign state from the cache before they are shown.
						if (serchDataInfos.size() > 0) {
							signRecordCashDataBase.markSignStatus(serchDataInfos);
							adapter.getDataList().addAll(serchDataInfos);
							adapter.notifyDataSetChanged();
						}
						addMoreButton.setText(getString(R.string.add_more));
					}
				}
			} catch (Exception e) {
			}

			adapter.getFilter().filter(data.trim());
		}
	}

	@Override
	public void VoiceSearchButton() {
		if (checkVoice(getApplicationContext())) {
			startVoiceSearch();
		} else {
			SerchProductOrder.downloadVoiceSearch(getParent());
		}
	}
	
	/**
	 * Shows the user's avatar as a rounded image (radius 100) in head_icon, with the default team
	 * avatar while loading, for an empty URL and on failure. It is cached on disk only, decoded as
	 * RGB_565, and a null user leaves the view unchanged.
	 */
	private void getBitMap(UserInfo info) {
		if(info != null)
		{
				DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.team_avatar_default)
					.showImageForEmptyUri(R.drawable.team_avatar_default)
					.showImageOnFail(R.drawable.team_avatar_default)
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new RoundedBitmapDisplayer(100)).build();
			
			ImageLoader.getInstance().displayImage(info.headIconUrl,head_icon,options,null,null);
		}
			
	}
}
