/*
 * Shows a member's sign-in records as map pins around the device's own position, with a popup
 * giving a record's details when its pin is tapped. onCreate sets up the map, starts a Baidu
 * location client whose fixes feed the my-location overlay, registers a broadcast receiver, and
 * builds the pins from the shared sharePoiInfos list through filterData. Pins are split into three
 * tap layers by GPS_sign_type. Each layer's PinTap turns a tap position inside that layer back
 * into a sharePoiInfos index, and the activity's onTap then fills and shows the popup. Pins are
 * built and the map is centered while holding the lock of sharePoiInfos.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.OnPoiTapListener;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.MyMapView;
import com.lanrilix.android.businessexpert.ui.MyTapOverLay;
import com.lanrilix.android.businessexpert.util.LogX;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SignShowActivity extends BaseActivity implements
		View.OnClickListener, MKMapViewListener, SignListInterface, OnPoiTapListener {
	/**
	 * Broadcast action that makes a running instance rebuild its pins; the receiver checks the
	 * action again before acting.
	 */
	public static String ACTION_SignShow = "com.android.SignShowActivity.refash";
	private MyApplication application;
	public MyMapView mMapView;
	private BMapManager manager;
	private LocationClient mLocClient;
	public MyLocationListenner myLocListener = new MyLocationListenner();
	boolean isFirstLoc = true;
	private TextView shoptitle ,shopaddress,signtime, shopName;
	private GeoPoint myPoint;
	private PopupWindow detailPopupWindow; // 打卡弹出窗
	private boolean loadOver = true;
	private MyReceiver receiver;
	private Calendar calendar;
	private boolean nohistory;
	private String memberID, memberName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signshow);
		application = (MyApplication) getApplication();
		mMapView = (MyMapView) findViewById(R.id.quick_map);
		mMapView.setEnabled(true);
		manager = application.getMapManager();
		memberID = getIntent().getStringExtra("memberId");
		memberName = getIntent().getStringExtra("memberName");
		nohistory = getIntent().getBooleanExtra("nohistory", false);
		calendar = Calendar.getInstance();
		mMapView.getController().setZoom(11);// 设置放大级别
		// initGPS must run before the overlay is made, because it creates the locData that the
		// overlay is given.
		initGPS();
		mylocationLay = new MyLocationOverlay(mMapView);
		mylocationLay.setData(locData);
		mMapView.getOverlays().add(mylocationLay);
		mylocationLay.enableCompass();
		mMapView.regMapViewListener(manager, this);
		receiver = new MyReceiver();
		registerReceiver(receiver, new IntentFilter(
				SignShowActivity.ACTION_SignShow));
		initdetailPopupWindow();
		filterData();
		// Centers on the first record at once; the first location fix centers on it again, or on
		// the device when there are no records.
		if (sharePoiInfos != null && sharePoiInfos.size() > 0) {
			synchronized (sharePoiInfos) {
				PoiInfo temp = sharePoiInfos.get(0);
				GeoPoint point = new GeoPoint(temp.latitude, temp.longitude);
				mMapView.getController().animateTo(point);
			}
		}
		mMapView.refresh();
	}

	private LocationData locData = null;
	private MyLocationOverlay mylocationLay;
	boolean located = false;

	private void initGPS() {
		// When hosted inside an ActivityGroup, the client is built on the parent's application
		// context.
		if (getParent() != null)
			mLocClient = new LocationClient(getParent().getApplicationContext());
		else
			mLocClient = new LocationClient(getApplicationContext());
		locData = new LocationData();
		mLocClient.registerLocationListener(myLocListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for fixes in Baidu's own latitude/longitude system, the one the map draws
		// in.
		option.setCoorType("bd09ll");
		// Requests a fix every 5 * 60 * 1000 = 300000 ms, that is every five minutes.
		option.setScanSpan(5 * 60 * 1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	/**
	 * 过滤，并刷新
	 */
	private void filterData() {
		// Because of this early clear, a null or empty list leaves the map with no pins.
		mMapView.getOverlays().clear();
		if (sharePoiInfos == null || sharePoiInfos.size() <= 0)
			return;
		synchronized (sharePoiInfos) {
			Drawable drawale = getResources().getDrawable(
					R.drawable.team_lbs_map_pin_gps);
			Drawable drawale1 = getResources().getDrawable(
					R.drawable.team_lbs_map_pin_real_time);
			Drawable drawale2 = getResources().getDrawable(
					R.drawable.team_lbs_map_pin_telephone);
			MyTapOverLay poiOverlay0 = new MyTapOverLay(mMapView, drawale);
			MyTapOverLay poiOverlay1 = new MyTapOverLay(mMapView, drawale1);
			MyTapOverLay poiOverlay2 = new MyTapOverLay(mMapView, drawale2);
			// 每个图层的点击序号只在本图层内有效，由 PinTap 换成 sharePoiInfos 中的位置
			PinTap tap0 = new PinTap(), tap1 = new PinTap(), tap2 = new PinTap();
			poiOverlay0.setListener(tap0);
			poiOverlay1.setListener(tap1);
			poiOverlay2.setListener(tap2);
			// Example: with types "1", "0", "1", tap2 keeps [0, 2] and tap0 keeps [1]. A tap on
			// the second telephone pin (layer index 1) then resolves to sharePoiInfos index 2.
			for (int i = 0; i < sharePoiInfos.size(); i++) {
				PoiInfo tempInfo = sharePoiInfos.get(i);
				// Codes "0", "3" and "1" go to the gps, real-time and telephone layers. Any other
				// code gets no pin and no entry in any PinTap. trim() lets padded codes match.
				if ("0".equals(tempInfo.GPS_sign_type.trim()))
					tap0.add(i, poiOverlay0, tempInfo);
				else if ("3".equals(tempInfo.GPS_sign_type.trim()))
					tap1.add(i, poiOverlay1, tempInfo);
				else if ("1".equals(tempInfo.GPS_sign_type.trim()))
					tap2.add(i, poiOverlay2, tempInfo);
			}
			// Cleared again while holding the lock, so that only these three layers remain, added
			// in this order.
			mMapView.getOverlays().clear();
			// 添加Overlay，刷新地图
			mMapView.getOverlays().add(poiOverlay0);
			mMapView.getOverlays().add(poiOverlay1);
			mMapView.getOverlays().add(poiOverlay2);
			mMapView.refresh();

		}

	}

	/**
	 * 定位监听器
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// locData is the object the overlay was given, so it is updated in place, passed back
			// through setData and then redrawn.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.satellitesNum = location.getSatelliteNumber();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			mylocationLay.setData(locData);
			mMapView.refresh();
			// The fix is in degrees, while GeoPoint takes millionths. For example, 39.915 becomes
			// 39915000, and the int cast drops any further digits.
			myPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			// located limits this centering to the first fix; later fixes, every five minutes,
			// only move the location marker.
			if (location != null && !located) {
				located = true;
				if (sharePoiInfos != null && sharePoiInfos.size() > 0) {
					synchronized (sharePoiInfos) {
						PoiInfo temp = sharePoiInfos.get(0);
						GeoPoint point = new GeoPoint(temp.latitude,
								temp.longitude);
						mMapView.getController().animateTo(point);
					}
				} else {
					mMapView.getController().animateTo(myPoint);
				}
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map manager comes from the application and is started again on every resume.
		if (manager != null)
			manager.start();
	}

	@Override
	protected void onDestroy() {
		// The map manager and location client are stopped before the map view is destroyed and the
		// receiver unregistered, all of it before super.onDestroy.
		if (manager != null)
			manager.stop();
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.destroy();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both popup buttons only close the popup when it is showing.
		switch (v.getId()) {
		case R.id.cancel:
			if (detailPopupWindow != null && detailPopupWindow.isShowing())
				detailPopupWindow.dismiss();
			break;
		case R.id.okbtn:
			if (detailPopupWindow != null && detailPopupWindow.isShowing())
				detailPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMapMoveFinish() {

	}

	/*
	 * 初始化打卡弹出窗
	 */
	private void initdetailPopupWindow() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.signdetail_pop, null);
		detailPopupWindow = new PopupWindow(mView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that the focusable, outside-touchable popup closes when
		// the user taps outside it.
		detailPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		detailPopupWindow.setFocusable(true);
		detailPopupWindow.setOutsideTouchable(true);
		detailPopupWindow.update();
		mView.findViewById(R.id.okbtn).setOnClickListener(this);
		mView.findViewById(R.id.cancel).setOnClickListener(this);
		shoptitle = (TextView) mView.findViewById(R.id.title);
		shopaddress= (TextView) mView.findViewById(R.id.address);
		signtime= (TextView) mView.findViewById(R.id.time);
	}

	/** 一个图层的点击：本图层第 n 个点对应 sharePoiInfos 中的 shared.get(n) */
	private class PinTap implements OnPoiTapListener {
		/**
		 * shared.get(n) is the sharePoiInfos index of this layer's n-th pin. Entries are appended
		 * in the same order as the overlay items, so the two stay aligned.
		 */
		private final List<Integer> shared = new ArrayList<Integer>();

		void add(int index, MyTapOverLay overlay, PoiInfo info) {
			shared.add(index);
			overlay.addItem(new OverlayItem(new GeoPoint(info.latitude, info.longitude), "mark", "mark"));
		}

		@Override
		public boolean onTap(int index) {
			// Converts the layer-local index to a sharePoiInfos index before delegating to the
			// activity's onTap.
			return SignShowActivity.this.onTap(shared.get(index));
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			return false;
		}
	}

	@Override
	public boolean onTap(int index) {
		// index is already a position in sharePoiInfos, translated by PinTap.
		LogX.e("select===================", index + "");
		shoptitle.setText(sharePoiInfos.get(index).tempName);
		shopaddress.setText(sharePoiInfos.get(index).address);
		signtime.setText(sharePoiInfos.get(index).signDate);
		// The popup is anchored below the list/map toggle button of the hosting container, found
		// through getParent().
		detailPopupWindow.showAsDropDown(getParent()
				.findViewById(R.id.list_map));

		return true;
	}

	@Override
	public boolean onTap(GeoPoint arg0, MapView arg1) {
		return false;
	}

	@Override
	public void onClickMapPoi(MapPoi arg0) {

	}

	@Override
	public void onGetCurrentMap(Bitmap arg0) {

	}

	@Override
	public void onMapAnimationFinish() {

	}

	@Override
	public void onMapLoadFinish() {

	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds every pin layer from the current sharePoiInfos contents.
			if (ACTION_SignShow.equals(intent.getAction()))
				filterData();
		}
	}
}
