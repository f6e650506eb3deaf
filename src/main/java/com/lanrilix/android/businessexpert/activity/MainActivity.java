/*
 * Runs the app's main screen as an ActivityGroup. Five bottom tabs each embed a child activity's
 * window into one container, and a sliding drawer holds the user's profile: avatar, name, remark,
 * company, sex and job spinners, plus account actions. At startup it sends a batch of HTTP
 * requests. Every reply comes back through one handler keyed by msg.what codes 1 to 12, which
 * stores friends, groups, teams, offline messages and settings in the application's chat manager
 * or shared preferences, then broadcasts refresh intents. A broadcast receiver re-sends those
 * requests or recomputes badges when invitation, message, team or update actions arrive. It also
 * geocodes one location fix into the user's address, connects a Bluetooth printer, and downloads
 * and installs app updates.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.offline.UploadMultiPicTask;
import com.lanrilix.android.businessexpert.activity.team.TeamActivity;
import com.lanrilix.android.businessexpert.entity.AccountInfo;
import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.pictureUploader.PictureCallBack;
import com.lanrilix.android.businessexpert.pictureUploader.PictureTransfer;
import com.lanrilix.android.businessexpert.printer.BTPrinterManager;
import com.lanrilix.android.businessexpert.printer.PrinterUtil;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.reside.DragLayout;
import com.lanrilix.android.businessexpert.ui.reside.DragLayout.DragListener;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.FileHelper;
import com.lanrilix.android.businessexpert.util.ImageUtil;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.businessexpert.util.Updater;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.SignRecordCashDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CheckUpdateRequest;
import com.lanrilix.android.logic.http.impl.GetAllFriendsRequest;
import com.lanrilix.android.logic.http.impl.GetAllGroupsRequest;
import com.lanrilix.android.logic.http.impl.GetAllInfoRequest;
import com.lanrilix.android.logic.http.impl.GetAllTeamsRequest;
import com.lanrilix.android.logic.http.impl.GetOfflineRequest;
import com.lanrilix.android.logic.http.impl.GetPropertyInfoRequest;
import com.lanrilix.android.logic.http.impl.GetShowDateRequest;
import com.lanrilix.android.logic.http.impl.GetStockStatusRequest;
import com.lanrilix.android.logic.http.impl.GetTeamMembersRequest;
import com.lanrilix.android.logic.http.impl.GetVisitCountByDayRequest;
import com.lanrilix.android.logic.http.impl.UpdateUserInfoRequest;
import com.lanrilix.android.logic.imservice.ChatManager;
import com.lanrilix.android.logic.imservice.Conversation;
import com.lanrilix.android.logic.imservice.Invitation;
import com.lanrilix.android.logic.imservice.MessageService;
import com.lanrilix.android.logic.imservice.socket.AcceptInvitationPacket;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import system.util.SystemUtil;

/**
 * Extends ActivityGroup so its local activity manager can host the tab activities inside this
 * window, and implements OnClickListener only for the five bottom tabs; drawer and popup clicks go
 * through MyOnclickListener.
 */
public class MainActivity extends ActivityGroup implements OnClickListener {
	/** 跳转到主界面：抢货单界面**/
	private static final int INDEX_ORDER = 2;
	/**  跳转到主界面：团队界面**/
	private static final int INDEX_TEAM = 3;
	/** 跳转到主界面：沟通界面**/
	private static final int INDEX_COMM = 4;
	/**
	 * 跳转到主界面：更多界面
	 * */
	private static final int INDEX_MORE = 5;
	/**
	 * Directory for camera captures, set in onCreate to internal storage when external storage
	 * reports "removed", otherwise to external storage; it ends with a slash.
	 */
	private static String path;
	/** 拍照图片的文件名**/
	private static String picName;
	/**
	 * Cancel button of the photo-source popup; it only dismisses the popup.
	 */
	private ImageButton cacel;
	/*** 打开或者拍照的截取回来的临时文件**/
	private File tempFile = null;
	/**
	 * When received, it flips showUpdateToast so a manual update check reports "no update" instead
	 * of staying silent.
	 */
	public static final String ACTION_UPDATE = "com.lanrilix.android.UPDATE";

	public static final String ACTION_DISPLAY_POPVIEW = "com.lanrilix.android.action.DISPLAY_POPVIEW";
	/**
	 * Broadcast by startPhotoCrop just before the crop screen is launched.
	 */
	public static final String ACTION_HIDE_POPVIEW = "com.lanrilix.android.action.HIDE_POPVIEW";

	/**
	 * Absolute path of the latest camera target file, assigned together with tempFile.
	 */
	private String filePath = "";

	private LinearLayout gallery;
	private LinearLayout take;
	/**
	 * 自定义抽屉的设置，主要是关于内容
	 */
	private Button new_main_exit;// 退出按钮
	private Button new_main_remark;
	private Button new_main_company;
	private Button new_main_draglayout_settings;
	private Button new_main_switch;
	private Button new_main_password;

	private ImageView new_main_image_edit;
	private TextView new_main_head_name;
	private ImageView new_main_head_icon;

	/**
	 * Progress dialog for the avatar upload; the upload callbacks and handler case 11 dismiss it.
	 */
	private ProgressDialog dialog;
	private UpdateUserInfoRequest userInfoRequest;

	private View popView;
	private PopupWindow popUpWindow;
	/**
	 * Time of the previous Back press in milliseconds; onKeyDown compares against it to detect a
	 * double press.
	 */
	private long lastBackPressed;
	private MessageReceiver receiver;
	private CheckUpdateRequest update;
	private GetStockStatusRequest getStockStatusRequest;

	/**
	 * One-shot listener: after the first usable fix it unregisters itself and stops the location
	 * client.
	 */
	public MyLocationListenner myLocListener = new MyLocationListenner();
	/**
	 * Single reply dispatcher for every request this activity sends; each request carries
	 * requestHandler.obtainMessage(code), and the code selects the branch that reads the matching
	 * request field.
	 */
	private Handler requestHandler;
	private GetAllFriendsRequest friendsRequest;
	private GetAllGroupsRequest groupsRequest;
	private GetOfflineRequest offlineRequest;
	private GetAllInfoRequest messageRequest;
	private GetAllTeamsRequest teamsRequest;
	private GetTeamMembersRequest teamMembersRequest;
	private GetPropertyInfoRequest getPropertyInfoRequest;
	private GetVisitCountByDayRequest getVisitCountByDayRequest;
	private GetShowDateRequest getShowDateRequest;

	/**
	 * Guards readLocalMessages so it runs once, after the first successful all-info reply, and not
	 * again when SERVICE_STARTED triggers getAllInfo later.
	 */
	private boolean hasReadLocalFriends = false;
	private MyApplication application;

	private DragLayout new_main_draglayout;
	private LocationClient mLocClient;
	private Handler updateHandler;
	private ProgressDialog updateProgressDialog;
	/**
	 * True only while a user-triggered update check is pending; handler case 1 resets it after
	 * showing its result.
	 */
	private boolean showUpdateToast = false;
	boolean isFirstLoc = true;
	private DisplayImageOptions options;
	/**
	 * Per-user store keyed by uid and resource URL, cleared on every onCreate.
	 */
	private SignRecordCashDataBase signRecordCashDataBase;

	/**
	 * application is read before super.onCreate so the fields and views built below can use
	 * getMe(); getMe() is assumed non-null with non-null name, remark and companyName, since the
	 * drawer code calls length() on them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		application = (MyApplication) getApplication();
		super.onCreate(savedInstanceState);
		if (Environment.getExternalStorageState().equals("removed")) {
			path = this.getFilesDir() + "/businessexpert/picture/";
		} else
			path = Environment.getExternalStorageDirectory()
					+ "/businessexpert/picture/";
		receiver = new MessageReceiver();
		// Keeps the soft keyboard closed when the main screen opens, even though the drawer
		// contains input-like buttons.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.new_main);

		// initResideView runs before initViews, and both need setContentView to have run, because
		// they only look up views in the inflated layout.
		initResideView();
		initViews();
		// The database is opened per user id and resource URL, then all its cached sign records
		// are deleted, so sign data cached by an earlier run does not survive a restart of this
		// screen.
		signRecordCashDataBase = SignRecordCashDataBase.getInstance(
				getApplicationContext(), application.getMe().uid + "",
				HttpRequest.resUrl + "");
		// 删除所有缓存的签到
		signRecordCashDataBase.deleteAllData();
		// Replies are read from the request objects stored in fields, so a field must not be
		// replaced by a newer request before its reply is handled; httpCode is taken from the
		// message's data bundle and is 0 when absent, which every HTTP_OK test treats as failure.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				// Case 1 shows the update dialog only when the HTTP call, resultCode 0 and
				// needUpdateCode 1 all succeed; every other outcome shows the no-update toast only
				// for a manual check.
				case 1:// 检查更新
					if (httpCode == HttpURLConnection.HTTP_OK) {
						int resultCode = update.getResultCode();
						if (resultCode == 0) {
							if (update.getNeedUpdateCode() == 1) {
								showUpdateDialog(update.getDesc());
							} else {
								if (showUpdateToast)
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.no_update),
											Toast.LENGTH_SHORT).show();
							}
						} else {
							if (showUpdateToast)
								Toast.makeText(getApplicationContext(),
										getString(R.string.no_update),
										Toast.LENGTH_SHORT).show();
						}
					} else {
						if (showUpdateToast)
							Toast.makeText(getApplicationContext(),
									getString(R.string.no_update),
									Toast.LENGTH_SHORT).show();
					}
					// Cleared on every branch so later automatic checks, such as the one from
					// initRequest, stay silent.
					showUpdateToast = false;
					break;
				// Friend list reply: the chat manager's friends are replaced, then REFRESH_FRIEND
				// tells listening screens to reload.
				case 2:// 好友列表
					if (httpCode == HttpURLConnection.HTTP_OK) {
						int resultCode = friendsRequest.getResultCode();
						if (resultCode == 0) {
							application.getMessageService().getChatManager()
									.setFriend(friendsRequest.getFriends());
							sendBroadcast(new Intent(
									"com.lanrilix.android.REFRESH_FRIEND"));
						}
					}
					break;
				case 3:// 群组列表
					if (httpCode == HttpURLConnection.HTTP_OK) {
						if (groupsRequest.getResultCode() == 0) {
							application.getMessageService().getChatManager()
									.setGroups(groupsRequest.getGroups());
							sendBroadcast(new Intent(
									"com.lanrilix.android.REFRESH_GROUP"));
						}
					}
					break;
				// Offline messages are each written to the chat database and then passed to the
				// chat manager with false as the second argument; holding the manager's lock keeps
				// the whole batch together for other code that synchronizes on the same manager.
				case 4:// 离线消息
					if (httpCode == HttpURLConnection.HTTP_OK) {
						if (offlineRequest.getResultCode() == 0) {
							List<com.lanrilix.android.logic.imservice.Message> message = offlineRequest
									.getMessages();
							ChatManager manager = application
									.getMessageService().getChatManager();
							synchronized (manager) {
								for (com.lanrilix.android.logic.imservice.Message tmp : message) {
									application
											.getMessageService()
											.getChatDbHelper()
											.insertMessage(tmp);
									manager.onMessageReceive(tmp, false);
								}
							}
						}
					}
					break;
				// Aggregate reply with friends, groups and teams together; it refreshes friends
				// and groups, then splits teams by creator: a team whose createUid equals my uid
				// becomes my team and triggers a member fetch (case 6), every other team is stored
				// as a joined team.
				case 5:// 好友、群组、团队全部信息
					if (httpCode == HttpURLConnection.HTTP_OK) {
						if (messageRequest.getResultCode() == 0) {
							application.getMessageService().getChatManager()
									.setFriend(messageRequest.getFriends());
							sendBroadcast(new Intent(
									"com.lanrilix.android.REFRESH_FRIEND"));
							application.getMessageService().getChatManager()
									.setGroups(messageRequest.getGroups());
							sendBroadcast(new Intent(
									"com.lanrilix.android.REFRESH_GROUP"));
							List<Team> teams = messageRequest.getTeams();
							for (Team team : teams) {
								// createUid.equals throws if a team has no creator id, so the
								// server is expected to fill it for every team.
								if (team.createUid.equals(application.getMe().uid)) {
									application.getMessageService()
											.getChatManager().setMyTeam(team);
									getMyTeamMembers();
								} else
									application.getMessageService()
											.getChatManager()
											.setMyJoinedTeam(team);
							}
							// 好友、群和团队都设好后再读本地消息，否则群/团队消息被跳过
							if (!hasReadLocalFriends) {
								application.getMessageService()
										.readLocalMessages();
								hasReadLocalFriends = true;
							}
						}
					}
					// Called whatever the outcome, so offline messages are requested only after
					// contacts, groups and teams have had their chance to be set, and even if the
					// all-info call failed.
					getOffline();
					break;
				// Members of my own team replace the stored list, and REFRESH_TEAM_MEMBER lets
				// team screens reload.
				case 6:// 团队成员
					if (httpCode == HttpURLConnection.HTTP_OK) {
						if (teamMembersRequest.getResultCode() == 0) {
							List<UserInfo> members = teamMembersRequest
									.getUsers();
							application.getMessageService().getChatManager()
									.setMyTeamMembers(members);
							sendBroadcast(new Intent(
									"com.lanrilix.android.REFRESH_TEAM_MEMBER"));
						}
					}
					break;
				// Team-only reply from getAllTeam; it splits teams exactly like case 5, then
				// broadcasts REFRESH_TEAM once after the loop.
				case 7:// 团队列表
					if (httpCode == HttpURLConnection.HTTP_OK) {
						if (teamsRequest.getResultCode() == 0) {
							List<Team> teams = teamsRequest.getTeams();
							for (Team team : teams) {
								if (team.createUid.equals(application.getMe().uid)) {
									application.getMessageService()
											.getChatManager().setMyTeam(team);
									getMyTeamMembers();
								} else {
									application.getMessageService()
											.getChatManager()
											.setMyJoinedTeam(team);
								}
							}
							sendBroadcast(new Intent(
									"com.lanrilix.android.REFRESH_TEAM"));
						}
					}
					break;
				// Only the request's resultCode is checked here, not httpCode, so the outcome
				// depends on how the request object sets its result code after a failed call.
				case 8:// 属性信息
					if (getPropertyInfoRequest.getResultCode() == 0)
						application.setProperties(getPropertyInfoRequest
								.getProperties());
					break;
				// Runs its body at most once per calendar day: the stored date is compared with
				// Util.getStringDate2(), and after processing today's date is written back, so a
				// second launch on the same day skips it.
				case 9:// 昨日拜访数与销售额
					if (httpCode == HttpURLConnection.HTTP_OK) {
						int resultCode = getVisitCountByDayRequest
								.getResultCode();
						if (resultCode == 0) {
							String temp_date = SharedPrefUtil
									.checkTodayDate(getApplicationContext());
							if (!temp_date.equals(Util.getStringDate2())) {
								String yesterdayCount = getVisitCountByDayRequest
										.getYesterdayCount();
								if (TextUtils.isEmpty(yesterdayCount))
									yesterdayCount = "0";
								String position = getResources().getString(
										R.string.helper_visit_position);
								position.replace("0", yesterdayCount);

								String yesterdaySale = getVisitCountByDayRequest
										.getYesterdaySale();
								if (TextUtils.isEmpty(yesterdaySale)) {
									yesterdaySale = "0";
								}

								String sale = getResources().getString(
										R.string.helper_order_money);
								sale.replace("0", yesterdaySale);
								SharedPrefUtil.writeTodayDate(
										getApplicationContext(),
										Util.getStringDate2());
							}
						}

					}
					break;
				// The server sets how many days of visits to show; a non-zero resultCode falls
				// back to 15, and an HTTP failure leaves AppConfig.visitDay unchanged.
				case 10:// 拜访显示天数
					if (httpCode == HttpURLConnection.HTTP_OK) {
						int resultCode = getShowDateRequest.getResultCode();
						if (resultCode == 0) {
							AppConfig.visitDay = getShowDateRequest
									.getShowDay();
						} else {
							AppConfig.visitDay = 15;
						}
					}
					break;
				// Reply to the type 6 avatar update sent after a successful upload; the upload
				// dialog is dismissed first whatever the outcome, then on success the full icon
				// URL is built from the fixed prefix plus the returned content and saved with the
				// user.
				case 11://修改头像url通信
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (httpCode == HttpURLConnection.HTTP_OK) {
						if (userInfoRequest.getResultCode() == 0) {
							UserInfo me = application.getMe();
							me.headIconUrl = "http://203.0.113.10:77/userIcon/"
									+ userInfoRequest.getContent();
							SharedPrefUtil.setUserInfo(getApplicationContext(), me);
						}
					}
					break;
				// The stock status value is saved in shared preferences only on HTTP_OK with
				// resultCode 0; otherwise the previously stored value stays.
				case 12://获取库存状态
					if (httpCode == HttpURLConnection.HTTP_OK){
						int resultCode = getStockStatusRequest.getResultCode();
						 if (resultCode == 0) {
							//写出库存标识量到sharePreference
							 SharedPrefUtil
								.writeStock(
										getApplicationContext(),getStockStatusRequest.getStockStatus());
						} 
					}
					break;
				}
			}
		};
		// Must run after requestHandler is assigned, because the request methods call
		// requestHandler.obtainMessage.
		initRequest();
		// Fed by Updater during an update download: 101 carries an Integer percent in msg.obj, 102
		// closes the dialog, and 103 installs the downloaded APK and closes this activity;
		// updateProgressDialog must exist before any of these arrive, which downloadUpdateApk
		// ensures.
		updateHandler = new Handler() {// 下载更新文件的监听
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 101:// 下载进度
					// Unboxing msg.obj assumes every 101 message carries an Integer; a null obj
					// would throw here.
					int progress = (Integer) msg.obj;
					updateProgressDialog.setMessage(getString(R.string.content_updating)
							+ progress + "%");
					break;
				case 102:
					updateProgressDialog.dismiss();
					break;
				case 103:// 下载完成，安装
					FileHelper
							.installApkFile(getApplicationContext(),
									Updater.absupdateFilePath);
					updateProgressDialog.dismiss();
					finish();
					break;
				}
			}
		};
		// 主要的阅读消息的广播
		initMainReceiver();
		// 定位服务
		initLocationService();
		// Its reply is handled in case 9.
		getVisitCountByDay();
		// Only when SystemUtil.checkBlueTooth() is true does the printer setup run, which may
		// prompt the user to turn Bluetooth on.
		if (SystemUtil.checkBlueTooth())
			initBTPrinter(true);
		// Sent directly from the UI thread, unlike the three requests in initRequest; its reply
		// goes to case 12.
		getStockStatusRequest = new GetStockStatusRequest(getApplicationContext(),
				application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(),
				getStockStatusRequest,
				requestHandler.obtainMessage(12));
	}

	/**
	 * 初始化抽屉
	 */
	private void initResideView() {
		new_main_draglayout = (DragLayout) findViewById(R.id.new_main_draglayout);
		// All three drag callbacks are empty; the drawer is opened by the user dragging or by the
		// open_reside_view broadcast.
		new_main_draglayout.setDragListener(new DragListener() {

			@Override
			public void onOpen() {
			}

			@Override
			public void onDrag(float percent) {
			}

			@Override
			public void onClose() {
			}
		});

		new_main_head_icon = (ImageView) findViewById(R.id.new_main_head_icon);

		// Tapping the avatar opens the photo-source popup built in initTakePhoto.
		new_main_head_icon.setOnClickListener(new MyOnclickListener());
		loadHeadIcon();

		new_main_head_name = (TextView) findViewById(R.id.new_main_head_name);
		String nameStr = application.getMe().name;
		// Names longer than 5 characters are cut to 4 plus "...": "abcdef" (6) becomes "abcd...",
		// while a 5-character name is shown whole.
		if (nameStr.length() > 5) {
			nameStr = nameStr.substring(0, 4) + "...";
		}

		new_main_head_name.setText(nameStr);

		new_main_image_edit = (ImageView) findViewById(R.id.new_main_image_edit);
		new_main_image_edit.setOnClickListener(new MyOnclickListener());

		new_main_remark = (Button) findViewById(R.id.new_main_remark);
		String remarkStr = application.getMe().remark;
		// Remarks longer than 12 characters keep the first 11 plus "...", so a 13-character remark
		// shows 11 characters and the ellipsis; the same rule is reused in onActivityResult and
		// the receiver.
		if (remarkStr.length() > 12) {
			remarkStr = remarkStr.substring(0, 11) + "...";
		}
		new_main_remark.setText("签名：" + remarkStr);

		new_main_company = (Button) findViewById(R.id.new_main_company);
		String companyStr = application.getMe().companyName;
		if (companyStr.length() > 12) {
			companyStr = companyStr.substring(0, 11) + "...";
		}
		new_main_company.setText("公司：" + companyStr);

		new_main_exit = (Button) findViewById(R.id.new_main_exit);
		new_main_password = (Button) findViewById(R.id.new_main_password);
		new_main_switch = (Button) findViewById(R.id.new_main_switch);
		new_main_draglayout_settings = (Button) findViewById(R.id.new_main_draglayout_settings);

		new_main_remark.setOnClickListener(new MyOnclickListener());
		new_main_company.setOnClickListener(new MyOnclickListener());
		new_main_exit.setOnClickListener(new MyOnclickListener());
		new_main_password.setOnClickListener(new MyOnclickListener());
		new_main_switch.setOnClickListener(new MyOnclickListener());
		new_main_draglayout_settings.setOnClickListener(new MyOnclickListener());

		// The spinners and the popup are built after the drawer buttons, inside the same layout.
		initSex();
		initJob();
		initTakePhoto();
	}

	/**
	 * 加载头像
	 */
	private void loadHeadIcon() {
		// The default avatar covers loading, empty URL and failure; RGB_565 uses 2 bytes per pixel
		// instead of 4, and the 300 px corner radius rounds the image when it is displayed.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.profile_avater_default)
				.showImageForEmptyUri(R.drawable.profile_avater_default)
				.showImageOnFail(R.drawable.profile_avater_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(300)).build();
		ImageLoader.getInstance().displayImage(
				application.getMe().headIconUrl, new_main_head_icon, options);
	}

	private void initSex() {
		final Spinner selectSexSpinner = (Spinner) findViewById(R.id.new_main_sex);
		final String[] level = this.getResources().getStringArray(R.array.sex);
		// The dropdown inflates a fresh row for every position, ignoring convertView, and shows
		// the check mark only on the row equal to the spinner's current selection.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.simple_spinner_item, level) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.settings_spiner_sex_item, null);
				TextView settings_item_sex = (TextView) view
						.findViewById(R.id.settings_item_sex);
				ImageView settings_item_sex_selected = (ImageView) view
						.findViewById(R.id.settings_item_sex_selected);
				settings_item_sex.setText(level[position]);
				if (selectSexSpinner.getSelectedItemPosition() == position)
					settings_item_sex_selected.setVisibility(View.VISIBLE);
				else
					settings_item_sex_selected.setVisibility(View.INVISIBLE);
				return view;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectSexSpinner.setAdapter(adapter);
		// The stored sex value is used directly as an adapter position, so it must lie between 0
		// and the sex array length minus 1.
		selectSexSpinner.setSelection(application.getMe().sex);
		selectSexSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// 类型1：性别
						UpdateUserInfoRequest infoRequest = new UpdateUserInfoRequest(
								1, application.getMe().uid,
								arg2 + "");
						RequestManager.sendRequest(getApplicationContext(),
								infoRequest, null);
						UserInfo me = application.getMe();
						me.sex = arg2;
						SharedPrefUtil.setUserInfo(getApplicationContext(), me);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * Mirrors initSex for the job spinner, but attaches the listener before setting the stored pid
	 * as the selection.
	 */
	private void initJob() {
		final String[] j = this.getResources().getStringArray(R.array.jobs);
		final Spinner selectJobSpinner = (Spinner) findViewById(R.id.new_main_jobs);
		ArrayAdapter<String> jobs = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.simple_spinner_item, j) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.settings_spiner_job_item, null);
				TextView settings_item_job = (TextView) view
						.findViewById(R.id.settings_item_job);
				ImageView settings_item_job_selected = (ImageView) view
						.findViewById(R.id.settings_item_job_selected);
				settings_item_job.setText(j[position]);
				if (selectJobSpinner.getSelectedItemPosition() == position)
					settings_item_job_selected.setVisibility(View.VISIBLE);
				else
					settings_item_job_selected.setVisibility(View.INVISIBLE);
				return view;
			}
		};
		jobs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectJobSpinner.setAdapter(jobs);
		selectJobSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// 类型2：职位
						UpdateUserInfoRequest infoRequest = new UpdateUserInfoRequest(
								2, application.getMe().uid,
								arg2 + "");
						RequestManager.sendRequest(getApplicationContext(),
								infoRequest, null);
						UserInfo userInfo = application.getMe();
						userInfo.pid = arg2;
						SharedPrefUtil.setUserInfo(getApplicationContext(),
								userInfo);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// The stored pid must be a valid index into the jobs array.
		selectJobSpinner.setSelection(application.getMe().pid);
	}

	private void initTakePhoto() {
		// The popup is inflated once and reused; its three buttons all go through
		// MyOnclickListener.
		popView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.actionsheet_choose_pic, null);
		gallery = (LinearLayout) popView.findViewById(R.id.pic_gallery);
		gallery.setOnClickListener(new MyOnclickListener());
		take = (LinearLayout) popView.findViewById(R.id.take_photo);
		take.setOnClickListener(new MyOnclickListener());
		cacel = (ImageButton) popView.findViewById(R.id.cancel);
		cacel.setOnClickListener(new MyOnclickListener());

		popUpWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT); // 创建PopupWindow实例
		// PopupWindow needs a background drawable for outside touches and Back to dismiss it;
		// together with focusable and outside-touchable, a tap outside the sheet closes it.
		popUpWindow.setBackgroundDrawable(new BitmapDrawable());
		popUpWindow.setFocusable(true);
		popUpWindow.setOutsideTouchable(true); // 设置允许在外点击消失
		popUpWindow.update();
	}

	/***
	 * 在点击更多里面的呼出图库或者自拍按钮
	 * 
	 * @param capture
	 *            若为true，表示要自拍
	 */
	public void getImage(boolean capture) {
		if (capture) {// 需要用自带摄像头来拍图片
			picName = System.currentTimeMillis() + ".jpg";
			String cameraPath = path;
			File file = new File(cameraPath);
			if (!file.exists()) {
				// mkdirs creates every missing parent, so the camera app has a directory to write
				// into.
				file.mkdirs();
			}

			File mImageFile = new File(cameraPath, picName);
			Uri mImageUri = Uri.fromFile(mImageFile);

			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(intent, 1003);
		} else {// 从手机图库里面去图片
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 1004);
		}
	}

	/**
	 * Requests a square crop (aspectX and aspectY both 1) scaled to 320x320, with return-data true
	 * so the cropped bitmap comes back in the "data" extra that case 9999 reads.
	 */
	private void startPhotoCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置输出图片大小为 320x320
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		sendBroadcast(new Intent(MainActivity.ACTION_HIDE_POPVIEW));
		startActivityForResult(intent, 9999);
	}

	/**
	 * Disconnects the printer, overwrites the stored user and account with empty ones, then kills
	 * the process, so the next launch finds no saved login.
	 */
	private void switchAccount() {
		new AsyncTask<String, Void, String>() {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(MainActivity.this);
				dialog.setMessage(getString(R.string.changing_account));
				dialog.setCanceledOnTouchOutside(false);
				// The dialog cannot be dismissed by the user, so nothing else can be done while
				// the account is being cleared.
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				BTPrinterManager.getManager(null).disconnect();
				SharedPrefUtil.setUserInfo(getApplicationContext(),
						new UserInfo());
				SharedPrefUtil.saveAccountInfo(getApplicationContext(),
						new AccountInfo(null, null));
				dialog.dismiss();
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}.execute("");
	}

	/**
	 * Asks for confirmation; "yes" goes to quitApp and "no" only closes the dialog.
	 */
	public void logout() {
		final AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle(R.string.tip);
		alertDialog.setMessage(R.string.settings_is_exit);
		alertDialog.setPositiveButton(getString(R.string.yes),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						quitApp();
					}
				});
		alertDialog.setNegativeButton(getString(R.string.no),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
	}

	/**
	 * Relaunches this activity with FLAG_ACTIVITY_CLEAR_TOP, which delivers the intent to the
	 * existing instance through onNewIntent, and that path ends the process; the millisecond
	 * action makes each relaunch intent distinct.
	 */
	private void quitApp() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(Long.toString(System.currentTimeMillis()));
		startActivity(intent);
		finish();

	}

	/**
	 * Both arguments are my own uid; the reply is handled in case 9.
	 */
	private void getVisitCountByDay() {
		getVisitCountByDayRequest = new GetVisitCountByDayRequest();
		getVisitCountByDayRequest.setMsg(
				application.getMe().uid, application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(),
				getVisitCountByDayRequest,
				requestHandler.obtainMessage(9));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only intents carrying CLEAR_TOP, as sent by quitApp and the relogin dialog, stop the map
		// manager, finish this screen and exit the VM; any other new intent just passes to the
		// superclass.
		if ((Intent.FLAG_ACTIVITY_CLEAR_TOP & intent.getFlags()) != 0) {
			LogX.e("onNewIntent", "onNewIntent");
			application.getMapManager().stop();
			finish();
			System.exit(0);
		}
		super.onNewIntent(intent);
	}

	/**
	 * The three calls run in order on a new worker thread and return at once; their replies arrive
	 * on the main thread through requestHandler as codes 1, 8 and 5.
	 */
	private void initRequest() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkUpdateFromServer();
				getProperty();
				getAllInfo();
			}
		}).start();
	}

	/**
	 * If Bluetooth is off, the system is asked to enable it with request 99, and onActivityResult
	 * connects only when the user accepts; if it is already on, the connection starts at once.
	 */
	private void initBTPrinter(boolean autoPowerOn) {
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 99);
		} else {
			connectBt();
		}
	}

	private void connectBt() {
		// The printer address comes from saved preferences and is also set on the manager before
		// connecting, so the connection targets the stored address.
		String address = PrinterUtil.getBtPrinterAddress(getApplicationContext());
		LogX.e("bt_address", ":" + address);
		BTPrinterManager printerManager = BTPrinterManager.getManager(address);
		printerManager.setmPrinterAddress(address);
		printerManager
				.connect(new BTPrinterManager.OnPrinterConnectCallback() {
					@Override
					public void onConnect(String address, int statusCode) {
						switch (statusCode) {
						case 0:// 连接成功
							// The toast is posted through runOnUiThread so it shows on the UI
							// thread whatever thread calls onConnect; status codes other than 0
							// are ignored.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											getString(R.string.connect_ok),
											Toast.LENGTH_SHORT).show();
								}
							});
							break;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 99 Bluetooth enable, 1001 name edit, 1002 remark edit, 1003 camera, 1004
		// gallery, 9999 crop; the edit and gallery cases check data for null, while 1003 uses
		// tempFile instead.
		switch (requestCode) {
		case 99:
			switch (resultCode) {
			case Activity.RESULT_OK:
				connectBt();
				break;
			}
			break;
		case 1001:
			// The editor returns the new text in the "content" extra; it is shortened with the
			// same 5-to-4 rule used for the drawer name.
			if (data != null) {
				String content = data.getStringExtra("content");
				if (content.length() > 5) {
					content = content.substring(0, 4) + "...";
				}
				new_main_head_name.setText(content);
				Toast.makeText(getApplicationContext(), R.string.modify_success,
						2).show();
			}
			break;
		case 1002:
			if (data != null) {
				String content = data.getStringExtra("content");
				// Remark text is shortened with the 12-to-11 rule and shown with the remark
				// prefix.
				if (content.length() > 12) {
					content = content.substring(0, 11) + "...";
				}
				new_main_remark.setText("签名：" + content);
				Toast.makeText(getApplicationContext(), R.string.modify_success,
						2).show();
			}
			break;
		case 1003: {// 手机摄像头取回图片
			// The camera writes to tempFile, so the crop starts from that file's Uri; tempFile is
			// set by the take_photo click, and Uri.fromFile throws if it is still null.
			Uri c = Uri.fromFile(tempFile);
			if (c != null) {
				startPhotoCrop(c);
			}
			break;
		}
		case 1004:// 从手机图库抽取图片
			if (data != null) {
				Uri originalUri = data.getData();
				if (originalUri != null) {
					startPhotoCrop(originalUri);
				}
			}
			break;
		// The cropped bitmap is uploaded with a progress dialog. On a resultCode of 0 the callback
		// caches the bitmap under the full icon URL, updates the drawer icon and broadcasts the
		// new URL on the UI thread, then sends a type 6 update whose reply (case 11) closes the
		// dialog; a non-zero code or a failed transfer closes it through dissmissDialog.
		case 9999:
			if (data != null) {
				Bundle extras = data.getExtras();
				final Bitmap map = extras != null ? (Bitmap) extras
						.getParcelable("data") : null;
				final PictureCallBack callBack = new PictureCallBack() {
					@Override
					public void onFileTransferSuccessed(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// resultCode is read as a string and parsed, so a non-numeric value
							// throws NumberFormatException, which the JSONException catch does not
							// cover.
							int code = Integer.valueOf(jsonObject
									.getString("resultCode"));
							if (code == 0) {
								final String urlString = jsonObject
										.getString("url");
								CacheManager
										.getInstance(getApplicationContext())// 写入到文件
										.writeBitmapCache(
												map,
												"http://203.0.113.10:77/userIcon/"
														+ urlString);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										new_main_head_icon
												.setImageBitmap(ImageUtil
														.toRoundBitmap(map));
										Intent intent = new Intent(
												"com.lanrilix.android.update_current_head_icon");
										intent.putExtra(
												"url",
												"http://203.0.113.10:77/userIcon/"
														+ urlString);
										sendBroadcast(intent);
										// 类型6：头像
										userInfoRequest = new UpdateUserInfoRequest(
												6,
												application.getMe().uid, urlString);
										RequestManager
												.sendRequest(
														getApplicationContext(),
														userInfoRequest,
														requestHandler
																.obtainMessage(11));
									}
								});
							} else {
								dissmissDialog();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// 上传失败
					@Override
					public void onFileTransferFailed(String ex) {
						dissmissDialog();
					}
				};
				// The dialog is created and shown before the upload starts, because both callbacks
				// may dismiss it.
				dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.head_icon_transfering));
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				PictureTransfer.upload(callBack, map,
						"http://203.0.113.10:66/UserIcon.ashx",
						application.getMe().uid);
			}
			break;
		}
	}

	/**
	 * Posts the dismiss to the UI thread because the upload callbacks call it; dialog must already
	 * have been created by the 9999 case.
	 */
	private void dissmissDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Requires the chat manager to hold my team, since getMyTeam().uid is read; cases 5 and 7 call
	 * it only right after setMyTeam, and the GET_TEAM_MEMBER broadcast relies on that having
	 * happened.
	 */
	private void getMyTeamMembers() {
		teamMembersRequest = new GetTeamMembersRequest(
				application.getMe().uid,
				application.getMessageService().getChatManager().getMyTeam().uid);
		RequestManager.sendRequest(getApplicationContext(),
				teamMembersRequest,
				requestHandler.obtainMessage(6));
	}

	/**
	 * Reply handled in case 8, which stores the properties on the application.
	 */
	private void getProperty() {
		getPropertyInfoRequest = new GetPropertyInfoRequest(
				application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(),
				getPropertyInfoRequest,
				requestHandler.obtainMessage(8));
	}

	/**
	 * Reply handled in case 5, which then always chains getOffline.
	 */
	private void getAllInfo() {
		messageRequest = new GetAllInfoRequest(application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(),
				messageRequest,
				requestHandler.obtainMessage(5));
	}

	/**
	 * Passes my uid twice; the reply goes to case 7.
	 */
	private void getAllTeam() {
		teamsRequest = new GetAllTeamsRequest(application.getMe().uid,
				application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(), teamsRequest,
				requestHandler.obtainMessage(7));
	}

	/**
	 * Back within 1500 ms of the previous Back opens the home screen without finishing this
	 * activity; a slower press only shows the quit toast. Presses at t=0 and t=1200 give a gap of
	 * 1200 ≤ 1500, so home opens; at t=0 and t=2000 the gap of 2000 only toasts.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long currentBackPressed = System.currentTimeMillis();
			if (currentBackPressed - lastBackPressed > 1500) {
				Toast.makeText(getApplicationContext(), getString(R.string.quit),
						1000).show();
			} else {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
			// Updated on every Back, so a third quick press measures against the second.
			lastBackPressed = currentBackPressed;
			break;
		}
		return false;
	}

	private void getFriendsList() {
		friendsRequest = new GetAllFriendsRequest(application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(), friendsRequest,
				requestHandler.obtainMessage(2));
	}

	private void getGroups() {
		groupsRequest = new GetAllGroupsRequest(application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(), groupsRequest,
				requestHandler.obtainMessage(3));
	}

	/**
	 * A recreated instance finishes itself instead of rebuilding its tabs from the saved state.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogX.e("Main", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		finish();
	}

	protected void onSaveInstanceState(Bundle outState) {
		LogX.e("Main", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reply handled in case 4; also called from case 5 and from the GET_OFFLINE_MESSAGE broadcast.
	 */
	public void getOffline() {
		offlineRequest = new GetOfflineRequest(application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(), offlineRequest,
				requestHandler.obtainMessage(4));
	}

	/**
	 * Every action the receiver handles must be added here; an action sent but not listed never
	 * reaches MessageReceiver.
	 */
	private void initMainReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanrilix.android.QUIT");
		filter.addAction(ACTION_UPDATE);
		filter.addAction("com.lanrilix.android.SERVICE_STARTED");
		filter.addAction("com.lanrilix.android.open_reside_view");

		/**
		 * 从设置中名子、签名修改 成功广播
		 */
		filter.addAction("com.lanrilix.android.modify_name_success");
		filter.addAction("com.lanrilix.android.modify_remark_success");

		filter.addAction("com.lanrilix.android.INVITE_TO_FRIEND");
		filter.addAction("com.lanrilix.android.INVITE_ACCEPT_TOFRIEND");

		filter.addAction("com.lanrilix.android.INVITE_ACCEPT_BY_FRIEND");

		filter.addAction("com.lanrilix.android.GET_GROUP");
		filter.addAction("com.lanrilix.android.GROUP_REQUEST");
		filter.addAction("com.lanrilix.android.GROUP_INVITE");
		filter.addAction("com.lanrilix.android.GROUP_ACEPT_REQUEST");

		filter.addAction("com.lanrilix.android.TEAM_ACCEPT_TO");
		filter.addAction("com.lanrilix.android.GET_TEAM_MEMBER");
		filter.addAction("com.lanrilix.android.GET_TEAM");
		filter.addAction("com.lanrilix.android.TEAM_INVITE");

		filter.addAction("com.lanrilix.android.GROUP_MESSAGE");
		filter.addAction("com.lanrilix.android.TEAM_MESSAGE");
		filter.addAction("com.lanrilix.android.NORMAL_MESSAGE");

		filter.addAction("com.lanrilix.android.GET_OFFLINE_MESSAGE");
		filter.addAction("com.example.action.relogin");
		filter.addAction("com.lanrilix.action.upload.offline.picture");
		// From API 33, runtime receivers can be registered as not exported, which limits delivery
		// to broadcasts from this app's own process and uid.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	private TextView teamBadgeTextView;

	/**
	 * Runs on a new thread only when the message service exists and reports started; the loop
	 * stops at the first unhandled type 5 invitation, so count is 0 or 1 and only decides whether
	 * the team badge is visible.
	 */
	private void setTeamInvitationBadge() {
		if (application.getMessageService() != null)
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (application.getMessageService().isStarted()) {
						List<Invitation> invitations = application.getMessageService()
								.getChatManager().getInvitatios();
						int count = 0;
						for (Invitation invitation : invitations) {
							// 类型5的邀请且尚未处理
							if (invitation.type == 5
									&& invitation.status == 0) {
								count++;
								break;
							}
						}
						final int sise = count;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (sise > 0)
									teamBadgeTextView.setVisibility(View.VISIBLE);
								else
									teamBadgeTextView.setVisibility(View.INVISIBLE);
							}
						});
					}
				}
			}).start();
	}

	private TextView communicationBadge;

	/**
	 * Holds the conversation list's lock while scanning; the labeled break leaves both loops at
	 * the first message with status 0, so the badge only shows whether any unread message exists,
	 * not how many.
	 */
	private void setCommunicationBadgeByNewMessage() {
		if (application.getMessageService() != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int count = 0;
					synchronized (application.getMessageService().getChatManager()
							.getConversations()) {
						// 找到第一条未读消息即停止
						outer:
						for (Conversation conversation : application
								.getMessageService().getChatManager()
								.getConversations()) {
							for (com.lanrilix.android.logic.imservice.Message message : conversation.getMessages()) {
								if (message.status == 0) {
									count++;
									break outer;
								}
							}
						}
					}
					final int sise = count;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (sise > 0)
								communicationBadge.setVisibility(View.VISIBLE);
							else
								communicationBadge.setVisibility(View.INVISIBLE);
						}
					});

				}
			}).start();
		}
	}

	/**
	 * Looks for an unhandled invitation of type 7, 12 or 3 and stops at the first one; the result
	 * is posted to the UI thread to show or hide communicationBadge.
	 */
	private void setCommunicationBadgeByInvitation() {
		if (application.getMessageService() != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					MessageService service = application.getMessageService();
					List<Invitation> invitations = service.getChatManager()
							.getInvitatios();
					int count = 0;
					for (Invitation invitation : invitations) {
						// 类型7、12、3的邀请且尚未处理
						if ((invitation.type == 7
								|| invitation.type == 12 || invitation.type == 3)
								&& invitation.status == 0) {
							count++;
							break;
						}
					}
					final int sise = count;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (sise > 0)
								communicationBadge.setVisibility(View.VISIBLE);
							else
								communicationBadge.setVisibility(View.INVISIBLE);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Each resume recomputes all badges, sends CONNECT_AND_GET once after onStop found the app in
	 * the background, and asks the server for the visit-day count (case 10).
	 */
	protected void onResume() {
		super.onResume();
		LogX.e("onResume", "onResume");
		setTeamInvitationBadge();
		setCommunicationBadgeByInvitation();
		setCommunicationBadgeByNewMessage();
		if (!active) {
			active = true;
			sendBroadcast(new Intent("com.lanrilix.android.CONNECT_AND_GET"));
		}
		// Compares the whole flags value, so only an intent whose flags are exactly CLEAR_TOP
		// finishes the screen here.
		if (Intent.FLAG_ACTIVITY_CLEAR_TOP == getIntent().getFlags()) {
			LogX.e("FLAG_ACTIVITY_CLEAR_TOP", "FLAG_ACTIVITY_CLEAR_TOP");
			finish();
		}

		getShowDateRequest = new GetShowDateRequest(application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(), getShowDateRequest,
				requestHandler.obtainMessage(10));
	}

	/**
	 * Starts true so the first resume sends no reconnect broadcast; onStop clears it only when the
	 * app has left the foreground.
	 */
	private boolean active = true;

	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()) {
			active = false;
		}
	}

	/**
	 * Returns true only when a running process named after this package has foreground importance;
	 * a null process list counts as background.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reverses onCreate's setup: unbinds the application's message service connection, disconnects
	 * the printer, and unregisters the receiver registered in initMainReceiver.
	 */
	protected void onDestroy() {
		super.onDestroy();

		LogX.e("onDestroy", "onDestroy");
		application.unbindService(application.getServiceConnection());
		BTPrinterManager.getManager(null).disconnect();
		unregisterReceiver(receiver);
	}

	private LinearLayout l1;
	private LinearLayout l2;
	private LinearLayout l3;
	private LinearLayout l4;
	private LinearLayout l5;
	private LinearLayout container;
	private TextView kehu;
	private TextView dingdan;
	private TextView tuandui;
	private TextView jiaoliu;
	private TextView genduo;

	/**
	 * 初始化底部自定义布局中的控件
	 */
	private void initViews() {
		container = (LinearLayout) findViewById(R.id.container);
		l1 = (LinearLayout) findViewById(R.id.l1);
		l2 = (LinearLayout) findViewById(R.id.l2);
		l3 = (LinearLayout) findViewById(R.id.l3);
		l4 = (LinearLayout) findViewById(R.id.l4);
		l5 = (LinearLayout) findViewById(R.id.l5);

		kehu = (TextView) findViewById(R.id.kehu);
		dingdan = (TextView) findViewById(R.id.dingdan);
		tuandui = (TextView) findViewById(R.id.tuandui);
		jiaoliu = (TextView) findViewById(R.id.jiaoliu);
		genduo = (TextView) findViewById(R.id.more);

		l1.setOnClickListener(this);
		l2.setOnClickListener(this);
		l5.setOnClickListener(this);
		l4.setOnClickListener(this);
		l3.setOnClickListener(this);
		teamBadgeTextView = (TextView) findViewById(R.id.team_badge);
		communicationBadge = (TextView) findViewById(R.id.group_badge);

		// Tab 1 is the default, so the customer activity is launched during onCreate.
		setCurrentView(1);
		// 判断SDK卡上是否文件夹存在，如果不是，就创建一个
		final String path = Environment.getExternalStorageDirectory()
				+ "/businessexpert/picture";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		// A .nomedia file stops the system gallery from indexing photos in this folder; an
		// IOException is only printed.
		final File nomediafile = new File(file, ".nomedia");// 创建一个不让相册扫描的文件
		try {
			nomediafile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the selected tab's icon and the title color, and resets the others to normal; case 5
	 * only recolors the last tab's text, and values outside 1 to 5 change nothing.
	 */
	private void refash(int select) {
		switch (select) {
		case 1:
			kehu.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_customer_selectedl, 0, 0);
			kehu.setTextColor(this.getResources().getColor(
					R.color.app_title_bg_color));
			dingdan.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_sale_normall, 0, 0);
			dingdan.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			tuandui.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_team_normall, 0, 0);
			tuandui.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			jiaoliu.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_im_normall, 0, 0);
			jiaoliu.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			genduo.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_setting_about, 0, 0);
			genduo.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			break;
		case 2:
			kehu.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_customer_normal, 0, 0);
			kehu.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			dingdan.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_sale_selectedl, 0, 0);
			dingdan.setTextColor(this.getResources().getColor(
					R.color.app_title_bg_color));
			tuandui.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_team_normall, 0, 0);
			tuandui.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			jiaoliu.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_im_normall, 0, 0);
			jiaoliu.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			genduo.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_setting_about, 0, 0);
			genduo.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			break;
		case 3:
			kehu.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_customer_normal, 0, 0);
			kehu.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			dingdan.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_sale_normall, 0, 0);
			dingdan.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			tuandui.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_team_selectedl, 0, 0);
			tuandui.setTextColor(this.getResources().getColor(
					R.color.app_title_bg_color));
			jiaoliu.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_im_normall, 0, 0);
			jiaoliu.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			genduo.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_setting_about, 0, 0);
			genduo.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			break;
		case 4:
			kehu.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_customer_normal, 0, 0);
			kehu.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			dingdan.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_sale_normall, 0, 0);
			dingdan.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			tuandui.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_team_normall, 0, 0);
			tuandui.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			jiaoliu.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_im_selectedl, 0, 0);
			jiaoliu.setTextColor(this.getResources().getColor(
					R.color.app_title_bg_color));
			genduo.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_setting_about, 0, 0);
			genduo.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			break;
		case 5:
			kehu.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_customer_normal, 0, 0);
			kehu.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			dingdan.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_sale_normall, 0, 0);
			dingdan.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			tuandui.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_team_normall, 0, 0);
			tuandui.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			jiaoliu.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.com_tabbar_im_normall, 0, 0);
			jiaoliu.setTextColor(this.getResources().getColor(
					R.color.app_text_second_color));
			genduo.setTextColor(this.getResources().getColor(
					R.color.app_title_bg_color));
			break;
		}
	}

	/**
	 * A new request object replaces update on every call, so a second check before the first reply
	 * would make case 1 read the newer object.
	 */
	private void checkUpdateFromServer() {
		update = new CheckUpdateRequest();
		RequestManager.sendRequest(getApplicationContext(), update,
				requestHandler.obtainMessage(1));
	}

	/**
	 * The local activity manager starts or resumes the child under its class-name id and returns
	 * its window; its decor view replaces the container's contents. The index must be 1 to 5,
	 * because any other value leaves subView null and addView then throws.
	 */
	private void setCurrentView(int index) {
		View subView = null;
		switch (index) {
		case 1:
			refash(1);
			Intent intent = new Intent(getApplicationContext(),
					MyPOICustomerActivity.class);
			subView = getLocalActivityManager().startActivity(
					MyPOICustomerActivity.class.getName(), intent).getDecorView();
			break;
		case 2:
			refash(2);
			Intent intent2 = new Intent(getApplicationContext(),
					TargetEntry.class);
			subView = getLocalActivityManager().startActivity(
					TargetEntry.class.getName(), intent2).getDecorView();
			break;
		case 3:
			refash(3);
			Intent intent3 = new Intent(getApplicationContext(), TeamActivity.class);
			subView = getLocalActivityManager().startActivity(
					TeamActivity.class.getName(), intent3).getDecorView();
			break;
		case 4:
			refash(4);
			Intent intent4 = new Intent(getApplicationContext(),
					CommunicationPlatformActivity.class);
			subView = getLocalActivityManager().startActivity(
					CommunicationPlatformActivity.class.getName(), intent4)
					.getDecorView();
			break;
		case 5:
			refash(5);
			Intent intent5 = new Intent(getApplicationContext(),
					SetMyInfoActivity.class);
			subView = getLocalActivityManager().startActivity(
					SetMyInfoActivity.class.getName(), intent5).getDecorView();
			break;
		}
		container.removeAllViews();
		container.addView(subView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.l1:
			setCurrentView(1);
			break;
		case R.id.l2:
			setCurrentView(2);
			break;
		case R.id.l3:
			setCurrentView(3);
			break;
		case R.id.l4:
			setCurrentView(4);
			break;
		case R.id.l5:
			setCurrentView(5);
			break;
		}
	}

	/**
	 * The dialog cannot be dismissed by the user: confirm downloads the APK from the update
	 * request's URL, and cancel finishes this activity, so declining an update closes the main
	 * screen.
	 */
	private void showUpdateDialog(String info) {
		final AlertDialog myAlertDialog = new AlertDialog(this);
		myAlertDialog.setCancelable(false);
		myAlertDialog.setTitle(R.string.title_update);
		myAlertDialog.setMessage(getString(R.string.content_update) + "\r\n"
				+ info);
		myAlertDialog.setPositiveButton(getString(R.string.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
						downloadUpdateApk(updateHandler, update.getUpdateUrl());
					}
				});

		myAlertDialog.setNegativeButton(getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
						finish();
					}
				});

	}

	/**
	 * The progress dialog is shown before the download starts, so updateHandler's 101, 102 and 103
	 * messages always find it.
	 */
	private void downloadUpdateApk(Handler handler, String url) {
		updateProgressDialog = new ProgressDialog(this);
		updateProgressDialog.setTitle(getString(R.string.title_update));
		updateProgressDialog.setCancelable(false);
		updateProgressDialog.setCanceledOnTouchOutside(false);
		updateProgressDialog.show();
		Updater updater = new Updater(handler, url);
		updater.startdownLoadupdate();
	}

	/**
	 * Only the first non-null fix is used: located flips to true, the address lookup starts, and
	 * the listener is removed and the client stopped, so the five-minute scan interval never comes
	 * into play.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && !located) {
				located = true;
				location2City(location);
				mLocClient.unRegisterLocationListener(myLocListener);
				mLocClient.stop();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Only onGetAddrResult has a body. It saves the address as "province_city_district", so
	 * province A, city B and district C give "A_B_C", stores it locally, and sends it as a type 4
	 * update without a reply handler; any exception, such as a null result, is only printed.
	 */
	private void location2City(BDLocation location) {
		final MKSearch search = new MKSearch();
		search.init(application.getMapManager(), new MKSearchListener() {
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
				try {
					String province = arg0.addressComponents.province;
					String city = arg0.addressComponents.city;
					String district = arg0.addressComponents.district;
					UserInfo me = application.getMe();
					me.address = province + "_" + city + "_" + district;
					SharedPrefUtil.setUserInfo(getApplicationContext(), me);
					// 类型4：地址
					UpdateUserInfoRequest request = new UpdateUserInfoRequest(
							4, me.uid, me.address);
					RequestManager.sendRequest(getApplicationContext(), request,
							null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
			}
		});
		// Coordinates are passed as integer microdegrees, truncated: latitude 31.2304 × 1e6
		// becomes 31230400.
		search.reverseGeocode(new GeoPoint((int) (location.getLatitude() * 1e6),
				(int) (location.getLongitude() * 1e6)));
	}

	private boolean located = false;

	/**
	 * Starts location only when the GPS provider is enabled, so with GPS off no address is ever
	 * saved; the parent's application context is used when this activity is embedded.
	 */
	private void initLocationService() {
		if (isGpsEnable()) {
			if (getParent() != null)
				mLocClient = new LocationClient(getParent().getApplicationContext());
			else
				mLocClient = new LocationClient(getApplicationContext());

			mLocClient.registerLocationListener(myLocListener);
			LocationClientOption option = new LocationClientOption();
			// Coordinates use the bd09ll type, and the scan span is 1000 × 60 × 5 = 300000 ms,
			// five minutes.
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setScanSpan(1000 * 60 * 5);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	private boolean isGpsEnable() {
		LocationManager locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		boolean cou = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return cou;

	}



	/**
	 * Handles drawer buttons and the photo-source popup; each photo option first dismisses the
	 * popup if it is showing.
	 */
	private class MyOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel://取消更多页面中取消图标的监听事件
				if (popUpWindow != null && popUpWindow.isShowing()) {
					popUpWindow.dismiss(); // 关闭
				}
				break;
			case R.id.take_photo:
				if (popUpWindow != null && popUpWindow.isShowing()) {
					popUpWindow.dismiss(); // 关闭
				}

				// The camera writes to a timestamped file under path; tempFile and filePath are
				// set here because the 1003 result reads tempFile to start cropping.
				Intent cameraintent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String picName = System.currentTimeMillis() + ".jpg";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}

				tempFile = new File(file, picName);
				filePath = tempFile.getAbsolutePath();
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempFile));
				startActivityForResult(cameraintent, 1003);
				break;
			case R.id.pic_gallery://popWindow中相册打开选取照片的按钮点击
				if (popUpWindow != null && popUpWindow.isShowing()) {
					popUpWindow.dismiss(); // 关闭
				}
				getImage(false);
				break;

			case R.id.new_main_head_icon:
				// Shows the popup anchored at the bottom of the screen, not near the avatar.
				popUpWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.new_main_image_edit:
				Intent intent = new Intent(MainActivity.this,
						EditContentActivity.class);
				// "data" 0 opens the editor for the name, whose result returns as 1001; the remark
				// editor below uses "data" 5 and 1002.
				intent.putExtra("data", 0);
				startActivityForResult(intent, 1001);
				break;
			case R.id.new_main_draglayout_settings:// 设置界面
				startActivity(new Intent(getApplicationContext(),
						MoreActivity.class));
				break;
			case R.id.new_main_remark:
				Intent remark = new Intent(MainActivity.this,
						EditContentActivity.class);
				remark.putExtra("data", 5);
				startActivityForResult(remark, 1002);
				break;
			case R.id.new_main_exit:
				logout();
				break;
			case R.id.new_main_password:
				Intent p=new Intent(getApplicationContext(),ChangePasswordActivity.class);
				startActivity(p);
				break;
			case R.id.new_main_switch:
				switchAccount();
				break;
			}
		}
	}

	@Override
	protected void onRestart() {
		// Writes today's date if checkTodayDate returns an empty string, so case 9's once-per-day
		// check then treats today as already handled.
		if(SharedPrefUtil.checkTodayDate(this).equals("")){
			SharedPrefUtil.writeTodayDate(this, Util.getStringDate2());
		}
		super.onRestart();
	}

	/**
	 * Dispatches on the action string. Most branches re-send a request whose reply updates the
	 * chat manager, or recompute a badge. The accept branches also send an acceptance packet to
	 * the inviter.
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.lanrilix.android.INVITE_TO_FRIEND".equals(action)
					|| "com.lanrilix.android.GROUP_INVITE".equals(action)
					|| "com.lanrilix.android.GROUP_REQUEST".equals(action)) {
				setCommunicationBadgeByInvitation();
			} else if ("com.lanrilix.android.SERVICE_STARTED".equals(action)) {
				getAllInfo();
			} else if ("com.lanrilix.android.INVITE_ACCEPT_TOFRIEND"
					.equals(action)) {
				// Refreshes the friend list, then sends a type 9 acceptance packet to the inviter
				// id taken from the "data" string extra.
				getFriendsList();
				if ("com.lanrilix.android.INVITE_ACCEPT_TOFRIEND"
						.equals(action)) {
					// 类型9：好友
					AcceptInvitationPacket packet = new AcceptInvitationPacket(
							application.getMessageService()
									.getConnectionInfo(), intent
									.getStringExtra("data"),
							application.getMe(),
							9, null);
					packet.excute(null);
				}
			} else if ("com.lanrilix.android.INVITE_ACCEPT_BY_FRIEND"
					.equals(action)) {
				getFriendsList();
			} else if ("com.lanrilix.android.GET_GROUP".equals(action)) {
				getGroups();
			} else if ("com.lanrilix.android.GROUP_ACEPT_REQUEST"
					.equals(action)) {
				// The "data" extra must be a serialized Invitation; its from field is the
				// acceptance target, with type 13.
				Invitation i = (Invitation) intent.getSerializableExtra("data");
				// 类型13：群组
				AcceptInvitationPacket packet = new AcceptInvitationPacket(
						application.getMessageService().getConnectionInfo(),
						i.from, application.getMe(),
						13, null);
				packet.excute(null);
			} else if ("com.lanrilix.android.QUIT".equals(action)) {
				// Finishes the screen and then kills the process, so nothing after this runs.
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			} else if ("com.lanrilix.android.GET_TEAM".equals(action)) {
				getAllTeam();
			} else if ("com.lanrilix.android.TEAM_ACCEPT_TO"
					.equals(action)) {
				// Refreshes teams through case 7, then sends a type 11 acceptance packet to the
				// inviting user.
				getAllTeam();
				Invitation i = (Invitation) intent.getSerializableExtra("data");
				// 类型11：团队
				AcceptInvitationPacket packet = new AcceptInvitationPacket(
						application.getMessageService().getConnectionInfo(),
						i.from, application.getMe(),
						11, null);
				packet.excute(null);
			} else if ("com.lanrilix.android.GET_TEAM_MEMBER".equals(action)) {
				getMyTeamMembers();
			} else if ("com.lanrilix.android.TEAM_INVITE".equals(action)) {
				setTeamInvitationBadge();
			} else if ("com.lanrilix.android.NORMAL_MESSAGE"
					.equals(action)
					|| "com.lanrilix.android.TEAM_MESSAGE"
							.equals(action)
					|| "com.lanrilix.android.GROUP_MESSAGE"
							.equals(action)) {
				setCommunicationBadgeByNewMessage();
			} else if ("com.lanrilix.android.GET_OFFLINE_MESSAGE".equals(action)) {
				getOffline();
			} else if ("com.lanrilix.action.upload.offline.picture".equals(action)) {
				// 网络恢复：上传离线保存的照片（同客户页的“同步照片”）
				new UploadMultiPicTask(MainActivity.this, application.getMe().uid,
						application.getMe().resUrl).execute("http://203.0.113.10:66/upload.ashx");
			} else if (ACTION_UPDATE.equals(action)) {
				// Marks the check as user-requested so case 1 shows a toast when no update is
				// available.
				showUpdateToast = true;
				checkUpdateFromServer();
			} else if ("com.example.action.relogin".equals(action)) {
				// The dialog cannot be dismissed by the user; its only button relaunches this
				// activity with CLEAR_TOP and a unique action, the same path as quitApp, so
				// onNewIntent ends the process.
				final AlertDialog myAlertDialog = new AlertDialog(
						MainActivity.this, 1);
				myAlertDialog.setCancelable(false);
				myAlertDialog.setMessage(R.string.reLonin);
				myAlertDialog.setPositiveButton(
						getString(R.string.reLonin_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
								try {
									Intent intent = new Intent();
									intent.setClass(MainActivity.this, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setAction(String.valueOf(System
											.currentTimeMillis()));
									startActivity(intent);
									finish();
								} catch (Exception e) {
								}
							}
						});
			}else if("com.lanrilix.android.open_reside_view".equals(action)){
				new_main_draglayout.open();
			}else if("com.lanrilix.android.modify_name_success".equals(action)){
				// Reads the already-updated name from the application user and applies the same
				// 5-to-4 truncation as the drawer setup.
				String name = application.getMe().name;
				new_main_head_name.setText(name.length() > 5 ? name.substring(0, 4) + "..." : name);
			}else if("com.lanrilix.android.modify_remark_success".equals(action)){
				String remark = application.getMe().remark;
				// Applies the 12-to-11 remark truncation and prefix, matching initResideView and
				// result 1002.
				new_main_remark.setText("签名：" + (remark.length() > 12 ? remark.substring(0, 11) + "..." : remark));
			}
		}
	}
}
