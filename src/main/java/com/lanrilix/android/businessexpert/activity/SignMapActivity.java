/*
 * Signs the user in at one target point by getting a location fix, comparing its distance to the
 * user's allowed GPS distance, and sending a sign-in request when it is close enough. When the
 * point is too far or the fix fails, a bottom popup offers phone sign-in, a new map attempt, a
 * location correction or cancel. Network replies and location failures all come back to one
 * main-thread Handler, keyed by message codes 1 to 5, which updates the popup, the pin animation
 * and the flags. In visit mode it only reverse-geocodes the fix, broadcasts the coordinates and
 * address, and closes. The signing flag, the last fix in MyPoint and the isRequest/isFirstLoc pair
 * are state shared by the click handler, the Handler and the location listener.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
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
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.OnPoiTapListener;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SignInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.util.DistanceUtil;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.database.SignDataBase;
import com.lanrilix.android.logic.database.SignRecordCashDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetSignStatusRequest;
import com.lanrilix.android.logic.http.impl.SigninRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 地图签到界面
 */
public class SignMapActivity extends BaseActivity implements OnPoiTapListener,View.OnClickListener{
	/**
	 * Target point; its longitude and latitude are integers scaled by 1E6, as shopSignData divides
	 * them by 1E6 before sending.
	 */
	private PoiInfo poiInfos;  // 签到点
	private ImageView pic; 
	private BMapManager manager;
	private LocationClient mLocClient;
	/**
	 * Re-registered by the map-sign button and the correction result, because onReceiveLocation
	 * unregisters it after the first valid fix.
	 */
	public MyLocationListenner myLocListener = new MyLocationListenner();
	/**
	 * The first valid fix is processed even without a request; it is cleared after every valid
	 * fix.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Set by the map-sign button or a returned corrected point so that the next fix runs geocoding
	 * and auto sign-in again.
	 */
	boolean isRequest = false;
	
	private LinearLayout secondTitle,firstTitle;
	
	private PopupWindow signselectPopupWindow;
	
	private SigninRequest signinRequest;
	
	/**
	 * When true, a fix never triggers automatic sign-in.
	 */
	private boolean sign_ok;
	private boolean canClose;
	
	private GetSignStatusRequest getSignStatusRequest;
	
	private Handler requestHandler;
	
	private MyApplication application;

	/**
	 * Visit mode reports the location by broadcast instead of signing in, and SignDataBase is not
	 * opened.
	 */
	private	boolean visitSign = false;
	
	/**
	 * Last valid fix in microdegrees, latitude first; null until one arrives.
	 */
	private GeoPoint MyPoint;
	
	private boolean showSecondTitle;
	
	private SignDataBase signDataBase;
	
	private SignRecordCashDataBase signRecordCashDataBase;
	
	private String address;
	
	/**
	 * Blocks a second sign-in while one is pending; set when a request is sent, cleared by the
	 * status reply or by messages 3 and 4.
	 */
	private boolean signing = false;
	
	/**
	 * Enables the Next button; set only after result code 0 or 6.
	 */
	private boolean canNext = false;
	/**
	 * Runs the delayed close in visit mode; shut down in onDestroy.
	 */
	private ExecutorService threadPool = Executors.newCachedThreadPool();
	
	private OrderAssemblyLineActivity nextCallBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_map);
		application = getMyApplication();
		// initView must run before the Handler and location start, since both use pic.
		initView();
		manager = ((MyApplication) getApplication()).getMapManager();
		visitSign = getIntent().getBooleanExtra("visitSign", false);
		poiInfos = (PoiInfo) getIntent().getSerializableExtra("data");
		sign_ok  = getIntent().getBooleanExtra("sign_ok", false);
		canClose = getIntent().getBooleanExtra("canClose", false);
		// The sign database is opened only outside visit mode; the cache database is opened in
		// both modes.
		if(!visitSign){
			signDataBase = SignDataBase.getInstance(getApplicationContext(),application.getMe().uid+"", HttpRequest.resUrl+"");
		}
		signRecordCashDataBase = SignRecordCashDataBase.getInstance(getApplicationContext(), application.getMe().uid+"",HttpRequest.resUrl+"");
		// Created on the main thread, so replies run on the UI thread; msg.what names the request
		// and the HTTP status arrives in the message bundle under "httpCode".
		requestHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
					case 1://签到请求
						// Dismissed and the pin animation stopped whatever the outcome.
						if(signselectPopupWindow != null && signselectPopupWindow.isShowing()){
							signselectPopupWindow.dismiss();
						}
						pic.clearAnimation();
						if (httpCode == 200) {
							// Code 0 is success, 6 means already signed in, 9 means the session is
							// invalid and a re-login is needed; any other code shows nothing.
							int resultCode = signinRequest.getResultCode();
							if (resultCode == 0) {// 成功
								// Stores the point's sid locally, then asks for today's sign
								// status, whose reply arrives as message 2.
								signDataBase.insertData(poiInfos.sid);
								getSiignRequest();
								// -1 is RESULT_OK.
								setResult(-1);
								if(canClose){
									finish();
								}
								try {
									// When embedded in an OrderAssemblyLineActivity parent, it
									// moves to the next step; a failed cast is swallowed.
									if(getParent() != null){
										nextCallBack = (OrderAssemblyLineActivity)getParent();
										nextCallBack.next(0, false);
									}
								} catch (Exception e) {
								}
								Toast.makeText(getApplicationContext(), getString(R.string.signOk), Toast.LENGTH_SHORT).show();
								canNext = true;
							} else if (resultCode == 6) {
								// 已经签到过了,不需要再次签到
								Toast.makeText(getApplicationContext(), getString(R.string.signOk), Toast.LENGTH_SHORT).show();
								setResult(-1);
								if(canClose){
									finish();
								}
								try {
									if(getParent() != null){
										nextCallBack = (OrderAssemblyLineActivity)getParent();
										nextCallBack.next(0, false);
									}
								} catch (Exception e) {
								}
								canNext = true;
							} else if (resultCode == 9) {
								logOut();// 重新登录
							}
						} else {
							// Only 500 and 80002 show a message; other non-200 codes are silent.
							if (httpCode == 500) {
								showToastMessages(getString(R.string.network_error500));
							} else if (httpCode == 80002) {
								showToastMessages(getString(R.string.network_error));
							}
						}
						break;
					case 2://签到状态
						// Releases the signing guard whatever the reply.
						signing = false;
						if (httpCode == 200) { // 判断HTTP请求状态码
							int resultCode = getSignStatusRequest.getResultCode();
							if (resultCode == 0) {
								List<SignInfo> Infos = getSignStatusRequest.getSignInfo();
								// Caches today's records, then broadcasts ACTION_UPDATE_POI with
								// "noVer" so point lists can refresh.
								signRecordCashDataBase.insertOrder(Infos);// 持久化到数据库
								Intent intent = new Intent(MyPOICustomerActivity.ACTION_UPDATE_POI);
								intent.putExtra("noVer", true);
								sendBroadcast(intent);
								LogX.e("SignMapActivity", "&&&&&&&&&&&&&");
							} else if (resultCode == 9) {
								logOut();// 重新登录
							}
						} else {
							if (httpCode == 500) {
								showToastMessages(getString(R.string.network_error500));
							} else if (httpCode == 80002) {
								showToastMessages(getString(R.string.network_error));
							}
						}
						break;
					// Reports the timeout and re-shows the choice popup so the user can pick
					// another method; it is dismissed first so it is not shown twice.
					case 3:
						showToastMessages(getString(R.string.loaction_timeout));
						signing = false;
						if(signselectPopupWindow != null && signselectPopupWindow.isShowing()){
							signselectPopupWindow.dismiss();
						}
						// Needs initSignDialog to have run, since there is no null check here.
						signselectPopupWindow.showAtLocation(pic, Gravity.BOTTOM, 0, 0);
						break;
					// Same as message 3 but reports that GPS is unavailable.
					case 4:
						Toast.makeText(getApplicationContext(), R.string.noGPS, Toast.LENGTH_SHORT).show();
						signing = false;
						if(signselectPopupWindow != null && signselectPopupWindow.isShowing()){
							signselectPopupWindow.dismiss();
						}
						signselectPopupWindow.showAtLocation(pic, Gravity.BOTTOM, 0, 0);
						break;
					// Sent when reverse geocoding fails; the screen closes.
					case 5:
						Toast.makeText(getApplicationContext(), R.string.loaction_timeout, Toast.LENGTH_SHORT).show();
						finish();
						break;
					default:
						break;
				}
			}
		};
		// Must run before the location client starts, because a fix can reach shopSignData, which
		// shows this popup without a null check.
		initSignDialog();
		// Built on the application context, taken from the parent when this screen is embedded in
		// one.
		if(getParent() != null){
			mLocClient = new LocationClient(getParent().getApplicationContext());
		}else{
			mLocClient = new LocationClient(getApplicationContext());
		}
		mLocClient.registerLocationListener(myLocListener);
		// GPS on, Baidu bd09ll coordinates, one scan every 1000 ms; scanning goes on only until
		// the listener stops the client after its first valid fix.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setPriority(1);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setPriority(1);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	

	private void initView(){
		// The "secondTitle" extra picks which of the two title bars is visible.
		showSecondTitle = getIntent().getBooleanExtra("secondTitle", false);
		firstTitle = (LinearLayout) findViewById(R.id.lin1);
		secondTitle = (LinearLayout) findViewById(R.id.linxx);
		pic = (ImageView)findViewById(R.id.picture);
		// The pin pulses until a sign-in reply stops it.
		pic.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha));
		if(showSecondTitle){
			secondTitle.setVisibility(View.VISIBLE);
			firstTitle.setVisibility(View.GONE);
		}else{
			secondTitle.setVisibility(View.GONE);
			firstTitle.setVisibility(View.VISIBLE);
		}
	}
	
	private void getSiignRequest(){
		// Builds today's date in yyyy-MM-dd from the device clock and zone, for example 2 March
		// becomes "…-03-02".
		Calendar calendar = Calendar.getInstance();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String todayDate = df.format(calendar.getTime());
		getSignStatusRequest = new GetSignStatusRequest();
		// The user's uid fills the first two parameters.
		getSignStatusRequest.setSignRequest( application.getMe().uid,application.getMe().uid, todayDate);
		RequestManager.sendRequest(getApplicationContext(), getSignStatusRequest, requestHandler.obtainMessage(2));
	}
	
	@Override
	public void onBack(View view) {
		finish();
	}
	
	@Override
	protected void onResume() {
		// Restarts the shared map manager that onDestroy stops.
		super.onResume();
		if (manager != null) {
			manager.start();
		}
	}

	@Override
	protected void onDestroy() {
		if (manager != null) {
			manager.stop();
		}
		if (mLocClient != null)
			mLocClient.stop();
		if(!threadPool.isShutdown()){
			// shutdownNow interrupts a pending delayed close.
			threadPool.shutdownNow();
		}
		super.onDestroy();
	}
	
	/*************************************
	 * *****自动签到******
	 ************************************/
	private void shopSignData(){
		// Does nothing until both the target point and a fix exist.
		if (poiInfos != null && MyPoint != null) {
			//计算两点间距离
			long Distance = DistanceUtil.getFormatedDistance(MyPoint.getLongitudeE6(), MyPoint.getLatitudeE6(), poiInfos.longitude, poiInfos.latitude);
			double longitude = poiInfos.longitude;
			double latitude = poiInfos.latitude;
			longitude=longitude/1E6;
			latitude=latitude/1E6;
			LogX.e("GPS_Distance",application.getMe().GpsDistance);
			// GpsDistance must be a decimal integer string for Long.valueOf; the sign-in is sent
			// only when the distance is at or below it.
			if(Distance<=Long.valueOf(application.getMe().GpsDistance)){
				 signinRequest = new SigninRequest();
				 // Type "0" is the automatic sign-in, and the coordinates are the target point's,
				 // not the user's: a stored longitude of 116404000 becomes 116.404 and is sent as
				 // "116.404".
				 signinRequest.setSignRequest(application.getMe().uid,poiInfos.sid, "0", String.valueOf(longitude), String.valueOf(latitude),"","");
				 RequestManager.sendRequest(getApplicationContext(), signinRequest, requestHandler.obtainMessage(1));
				 signing = true;
			}else{
				signing = false;
				// Showing a popup on a finishing activity is avoided.
				if(!isFinishing()){
					if(signselectPopupWindow != null && signselectPopupWindow.isShowing()){
						signselectPopupWindow.dismiss();
					}
					signselectPopupWindow.showAtLocation(pic, Gravity.BOTTOM, 0, 0);
				}
			}
		}
	}
	
	/*************************************
	 * *****覆盖物事件******
	 ************************************/
	@Override
	public boolean onTap(int index) {
		// Opens the target point's details; false leaves the tap unconsumed.
		Intent intent = new Intent(getApplicationContext(), ViewSystemPoiActivity.class);
		intent.putExtra("data", poiInfos);
		startActivity(intent);
		return false;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// Map taps are not handled.
		return false;
	}
	
	/**
	 * 签到选择对话框
	 */
	private void initSignDialog(){
    	// Builds a full-screen popup; the background drawable lets a touch outside or Back dismiss
    	// it.
    	LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);//加载布局
        View mView = mInflater.inflate(R.layout.sign_select_pop, null);
        signselectPopupWindow = new PopupWindow(mView, LinearLayout.LayoutParams.MATCH_PARENT, 
        											   LinearLayout.LayoutParams.MATCH_PARENT);
        signselectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        signselectPopupWindow.setAnimationStyle(R.anim.popwind_anim);
        signselectPopupWindow.setFocusable(true);
        signselectPopupWindow.setOutsideTouchable(true);
        signselectPopupWindow.update();
        
        // All four buttons go to onClick.
        mView.findViewById(R.id.phone_sign).setOnClickListener(this);
        mView.findViewById(R.id.map_sign).setOnClickListener(this);
        mView.findViewById(R.id.sign_cancel).setOnClickListener(this);
        mView.findViewById(R.id.fix_sign).setOnClickListener(this);
    }
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// When embedded, the parent is finished so the whole flow closes.
		case R.id.back:
			if(getParent() != null){
				getParent().finish();
			}else{
				finish();
			}
			break;
		case R.id.stop:
			if(getParent() != null){
				getParent().finish();
			}else{
				finish();
			}
			break;
		case R.id.next:
			// Advances only after a sign-in succeeded or was already done; otherwise the user is
			// told it is still signing in.
			if(canNext){
				try {
					if(getParent() != null){
						nextCallBack = (OrderAssemblyLineActivity)getParent();
						nextCallBack.next(0, false);
					}
				} catch (Exception e) {
				}
			}else{
				Toast.makeText(getApplicationContext(), R.string.signing, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.sign_cancel:
			if(signselectPopupWindow != null && signselectPopupWindow.isShowing()){
				signselectPopupWindow.dismiss();
			}
			if(getParent() != null){
				getParent().finish();
			}else{
				finish();
			}
			break;
		// Type "1" sends the user's own fix, or 0 and 0 when no fix exists yet; a MyPoint latitude
		// of 39915000 is sent as "39.915".
		case R.id.phone_sign://电话签到
			if(signing){
				Toast.makeText(getApplicationContext(), R.string.signing, Toast.LENGTH_SHORT).show();
			}else{
				double longitude = 0;
				double latitude = 0;
				if( MyPoint != null){
					longitude = MyPoint.getLongitudeE6();
					latitude = MyPoint.getLatitudeE6();
					longitude=longitude/1E6;
					latitude=latitude/1E6;
				}
				// Set before sending so a second tap cannot send a duplicate.
				signing = true;
				signinRequest = new SigninRequest();
				signinRequest.setSignRequest(application.getMe().uid, poiInfos.sid, "1", String.valueOf(longitude), String.valueOf(latitude),"","");
				RequestManager.sendRequest(getApplicationContext(), signinRequest, requestHandler.obtainMessage(1));
				if(signselectPopupWindow != null && signselectPopupWindow.isShowing()){
					signselectPopupWindow.dismiss();
				}
			}
			break;
		// The client was stopped after the previous fix, so it is restarted with the listener
		// re-registered before a new fix is requested.
		case R.id.map_sign://地图签到
			
			if(signing){
				Toast.makeText(getApplicationContext(), R.string.signing, Toast.LENGTH_SHORT).show();
			}else{
				signing = true;
				// Makes the listener process the next fix instead of skipping it.
				isRequest = true;
				pic.setImageResource(R.drawable.com_lbs_mappin);
				pic.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha));
				if (!mLocClient.isStarted()) {
					mLocClient.registerLocationListener(myLocListener);
					mLocClient.start();
					LogX.e("eeee", "关闭GPS");
				}
				mLocClient.requestLocation();
				if(signselectPopupWindow != null && signselectPopupWindow.isShowing()){
					signselectPopupWindow.dismiss();
				}
			}
			break;
		case R.id.fix_sign://修正地点
			// Opens the correction screen with request code 1, handled in onActivityResult.
			Intent fix = new Intent(getApplicationContext(), FixMapActivity.class);
			fix.putExtra("data", poiInfos);
			startActivityForResult(fix, 1);
			if(signselectPopupWindow != null && signselectPopupWindow.isShowing()){
				signselectPopupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/*************************************
	 * *****地图基站定位******
	 ************************************/
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * One MKSearch serves the whole listener; init runs again on every processed fix.
		 */
		MKSearch search = new MKSearch();
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null or zero fixes are ignored and do not stop the client, so scanning goes on.
			if (location == null || location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
				return;
			}
			// Degrees are scaled to truncated integers, latitude first: 39.915123 becomes
			// 39915123.
			MyPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			// Stops after the first valid fix; later fixes need the map-sign button or a
			// correction result to restart it.
			if (mLocClient.isStarted()) {
				mLocClient.unRegisterLocationListener(myLocListener);
				mLocClient.stop();
				LogX.e("eeee", "关闭GPS");
			}
			// Only a requested or first fix is geocoded and signed.
			if(isRequest || isFirstLoc){
				search.init(manager, new MKSearchListener() {
					@Override
					public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
					}

					@Override
					public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {

					}

					@Override
					public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {

					}

					@Override
					public void onGetPoiResult(MKPoiResult res, int type, int iError) {

					}

					@Override
					public void onGetPoiDetailSearchResult(int type, int iError) {

					}

					@Override
					public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {

					}

					@Override
					public void onGetBusDetailResult(MKBusLineResult result, int iError) {

					}

					@Override
					public void onGetAddrResult(MKAddrInfo res, int iError) {
						if (iError == 0) {
							// The parts are joined with no separators.
							address= res.addressComponents.city + res.addressComponents.district
									+ res.addressComponents.street + res.addressComponents.streetNumber;
							LogX.e("ddddddddddddddddddddddddddddddddd", address);
							if (visitSign) {
								pic.clearAnimation();
								// Sends the microdegree coordinates as strings with the address,
								// then releases the guard.
								Intent intent = new Intent("com.brabetix.action.visit_sign");
								intent.putExtra("Longitude", String.valueOf(MyPoint.getLongitudeE6()));
								intent.putExtra("Latitude", String.valueOf(MyPoint.getLatitudeE6()));
								intent.putExtra("address", address);
								sendBroadcast(intent);
								signing = false;
								
								 // 3秒后关闭界面
								 Thread delayThread = new Thread(new Runnable(){  
									   @Override  
									   public void run() {  
									    try {  
									    	Thread.sleep(3000);
									     } catch (InterruptedException e) {  
									     }
									    runOnUiThread(new Runnable() {
									    	
									     @Override  
									     public void run(){
									      finish();  
									     }  
									    });  
									   }   
									  });  
								threadPool.execute(delayThread);
							} 
						} else {
							// Message 5 closes the screen.
							requestHandler.sendEmptyMessage(5);
						}
					}

					@Override
					public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {

					}
				});
				// Reverse geocoding replies later, so auto sign-in does not wait for the address.
				search.reverseGeocode(MyPoint);
				// Skipped in visit mode or when the caller says the user is already signed in.
				if(!visitSign && !sign_ok){
					shopSignData();
				}
			}
			isFirstLoc = false;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case RESULT_OK:	
				switch (requestCode) {
					case 1:	
						try {
							if(data.getSerializableExtra("poi") != null){
								poiInfos = (PoiInfo)data.getSerializableExtra("poi");
								isRequest = true;
								pic.setImageResource(R.drawable.com_lbs_mappin);
								pic.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha));
								if (!mLocClient.isStarted()) {
									mLocClient.registerLocationListener(myLocListener);
									mLocClient.start();
									LogX.e("eeee", "关闭GPS");
								}
								mLocClient.requestLocation();
							}else{
								// A missing point, or an exception such as null data, closes the
								// screen.
								finish();
							}
						} catch (Exception e) {
							finish();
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
	
	public void closeTimer(){
			
	}
	
	/**
	 * @说明 提示重新登录并返回主界面
	 */
	private void logOut(){
		AlertDialog myAlertDialog = new AlertDialog(SignMapActivity.this, 1);
		myAlertDialog.setCancelable(false);
		myAlertDialog.setMessage(R.string.reLonin);
		myAlertDialog.setPositiveButton(getString(R.string.reLonin_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myAlertDialog.dismiss();
				try {
					Intent intent = new Intent();
					intent.setClass(SignMapActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The current time gives each intent a distinct action string.
					intent.setAction(Long.toString(System.currentTimeMillis()));
					startActivity(intent);
					finish();
				} catch (Exception e) {
				}
			}
		});
	}
}
