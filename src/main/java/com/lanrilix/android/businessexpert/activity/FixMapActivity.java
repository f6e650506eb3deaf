/*
 * Lets the user move a stored shop location to the device's current position. onCreate shows the
 * shop's existing point from the "data" PoiInfo extra on a Baidu map and starts location updates.
 * The listener takes the first non-zero fix into myPoint, centres the map once and stops updates.
 * Pressing fix reverse-geocodes myPoint, and the address callback sends a FixGPSInfoRequest whose
 * reply reaches requestHandler as message 1. On result code 0 the PoiInfo is updated, saved to the
 * local customer database, returned to the caller and broadcast, and the activity finishes.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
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
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.MyMapView;
import com.lanrilix.android.businessexpert.ui.MyTapOverLay;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.FixGPSInfoRequest;

public class FixMapActivity extends BaseActivity implements OnPoiTapListener ,View.OnClickListener {
	private MyMapView mMapView;
	private BMapManager manager;
	private Handler requestHandler;
	private FixGPSInfoRequest request;
	/**
	 * Shop being corrected. Its latitude and longitude are in GeoPoint's E6 integer units: they go
	 * straight into the GeoPoint constructor and are later overwritten from getLatitudeE6 and
	 * getLongitudeE6.
	 */
	private PoiInfo poiInfo;
	private MyTapOverLay tapedOverLay;
	private MyApplication application;
	private ProgressDialog dialog;
	private CustomerRecordDataBase shopDataBase ;
	/**
	 * Last accepted position in E6 units. It stays null until the first accepted fix, which is why
	 * the fix button checks located first.
	 */
	private GeoPoint myPoint ;
	private boolean move ;//移到定位标志
	boolean located = false;//是否定位结束
	
	private LocationClient mLocClient;
	public MyLocationListenner myLocListener = new MyLocationListenner();
	private MyLocationOverlay mylocationLay;
	/**
	 * One LocationData object, reused for every update and shared with the location overlay.
	 */
	private LocationData locData = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fix_gps);
		mMapView = (MyMapView) findViewById(R.id.quick_map);
		mMapView.setEnabled(true);
		application = (MyApplication)getApplication();
		shopDataBase = CustomerRecordDataBase.getInstance(getApplicationContext(), application.getMe().uid, HttpRequest.resUrl);
		
		manager = application.getMapManager();
		mMapView.getController().setZoom(18);
		
		locData = new LocationData();
		initGPS();
		mylocationLay = new MyLocationOverlay(mMapView);
		mylocationLay.setData(locData);
		
		Drawable drawale = getResources().getDrawable(R.drawable.customers_around_map_icon_add_customer);
		tapedOverLay = new MyTapOverLay(mMapView,drawale);
		tapedOverLay.setListener(this);
		// Clearing first leaves the overlay list holding exactly the location overlay, followed by
		// the shop marker, in that order.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(mylocationLay);
		poiInfo = (PoiInfo) getIntent().getSerializableExtra("data");
		// Marker at the shop's currently stored position, so the user can compare it with the
		// device location shown by mylocationLay.
		tapedOverLay.addItem(new OverlayItem(new GeoPoint(poiInfo.latitude, poiInfo.longitude), "", ""));
		mMapView.getOverlays().add(tapedOverLay);
		
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			// dialog is still null if neither a submit nor a search has started from this screen.
			if (dialog !=null) {
				dialog.dismiss();
			}
			
			switch (msg.what) {
			case 1:
				// Only codes 0, 888 and 3 give feedback. Any other code leaves the screen open
				// with no message.
				if (request.getResultCode() == 0) {
					Toast.makeText(FixMapActivity.this, R.string.fix_ok,
							Toast.LENGTH_SHORT).show();
					// Stores the new position in E6 units. For example, a fix at 39.5, 116.25
					// becomes latitude 39500000 and longitude 116250000.
					poiInfo.longitude = myPoint.getLongitudeE6();
					poiInfo.latitude = myPoint.getLatitudeE6();
					poiInfo.fixedCount = request.getFixCount();
					Intent intent = new Intent();
					intent.putExtra("poi", poiInfo);
					shopDataBase.updateDataByShopId(poiInfo);
					setResult(Activity.RESULT_OK,intent);
					//发送广播通知我的旺铺;
					Intent intentBroadcast = new Intent(MyPOICustomerActivity.ACTION_UPDATE_POI);
					// Receivers of MyPOICustomerActivity.ACTION_UPDATE_POI get the "noVer" flag
					// and the updated "poi".
					intentBroadcast.putExtra("noVer", true);
					intentBroadcast.putExtra("poi", poiInfo);
					sendBroadcast(intentBroadcast);
					finish();
				} else if (request.getResultCode() == 888) {
					Toast.makeText(FixMapActivity.this, R.string.error_mk_search,
							Toast.LENGTH_SHORT).show();
				} else if (request.getResultCode() == 3) {
					Toast.makeText(FixMapActivity.this, R.string.cannot_fix,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Case 2 builds a dialog that offers the location settings screen; cancelling it
				// closes this activity with RESULT_OK.
				final AlertDialog myAlertDialog = new AlertDialog(FixMapActivity.this);
				myAlertDialog.setCancelable(false);
				myAlertDialog.setPositiveButton(getString(R.string.check_gps),
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								myAlertDialog.dismiss();
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException ex) {
									// The location settings activity may not be
									// found; fall back to the general settings.
									intent.setAction(Settings.ACTION_SETTINGS);
									// If the general settings screen cannot be opened either, the
									// failure is ignored; the dialog has already been dismissed.
									try {
										startActivity(intent);
									} catch (Exception e) {
									}
								}

							}
						});
				myAlertDialog.setNegativeButton(getString(R.string.cancel),
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
								setResult(RESULT_OK);
								finish();
							}
						});
			default:
				break;
			}

			}

		};
		TextView cunTextView = (TextView)findViewById(R.id.coun_hint);
		// Shows how many times this shop has already been fixed, then a second hint line after a
		// CRLF break.
		cunTextView.setText(getString(R.string.fix_hint_head)+poiInfo.fixedCount+"\r\n"+getString(R.string.check_fix_hint));
	}
	private void initGPS() { // 初始化百度定位
		// When this activity is hosted inside a parent activity, the location client uses the
		// parent's application context.
		if (getParent() != null) {
			mLocClient = new LocationClient(getParent().getApplicationContext());
		} else {
			mLocClient = new LocationClient(getApplicationContext());
		}
		mLocClient.registerLocationListener(myLocListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 1000 ms. Updates continue until the listener stops the client
		// after its first accepted fix.
		option.setScanSpan(1000);
		option.setPriority(1);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}
	@Override
	public void onBack(View v){
		setResult(Activity.RESULT_OK);
		finish();
	}
	/**
	 * Returns true for every key, so all key events are consumed here. Only Back acts, closing
	 * with RESULT_OK the same way onBack does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(Activity.RESULT_OK);
			finish();
			break;

		default:
			break;
		}
		return true;

	}
	@Override
	protected void onResume() {
		super.onResume();

		// The map manager is started on each resume and stopped only in onDestroy.
		if (manager != null) {
			manager.start();
		}

	}
	@Override
	protected void onDestroy() {
		// Stops the map manager and the location client, then destroys the map view, before
		// calling super.
		if (manager != null) {
			manager.stop();

		}
		if (mLocClient != null)
			mLocClient.stop();
		mMapView.destroy();
		super.onDestroy();

	}
	/**
	 * Taps on the shop marker are reported as handled but trigger nothing.
	 */
	@Override
	public boolean onTap(int index) {
		
		return true;
	}
	/**
	 * Returning false leaves taps on the empty map for other handlers.
	 */
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fix:
			// myPoint is set before located becomes true, so this guard keeps a null point out of
			// the reverse geocode below.
			if (!located) {
				Toast.makeText(FixMapActivity.this,
						R.string.error_not_located, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			MKSearch search = new MKSearch();
			// Of all these callbacks only onGetAddrResult does any work; the rest are empty.
			search.init(manager, new MKSearchListener(){

				@Override
				public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
						int arg1) {
					
				}

				@Override
				public void onGetTransitRouteResult(MKTransitRouteResult arg0,
						int arg1) {
					
				}

				@Override
				public void onGetSuggestionResult(MKSuggestionResult arg0,
						int arg1) {
					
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
					// Error code 0 means success. With any other code no request is sent from
					// here.
					if (arg1 == 0) {
						try {
							String finalAddress = "";
							String province = arg0.addressComponents.province;
							String city = arg0.addressComponents.city;
							String district = arg0.addressComponents.district;
							// The address is "province_city_district" only when both province and
							// city are non-empty. For example, Beijing, Beijing, Dongcheng gives
							// Beijing_Beijing_Dongcheng. Otherwise an empty string is sent.
							if (!TextUtils.isEmpty(province)) {
								if (!TextUtils.isEmpty(city)) {
									finalAddress = province+"_"+city+"_"+district;
								}
							}
							
							LogX.e("address==>", finalAddress+"");

							// Carries the user's uid, the shop sid, the new point and the address.
							// The reply arrives as message 1.
							request = new FixGPSInfoRequest(
									application.getMe().uid, poiInfo.sid,
									myPoint, finalAddress);
							RequestManager.sendRequest(
									getApplicationContext(),
									request,
									requestHandler
											.obtainMessage(1));

						} catch (Exception e) {
							e.printStackTrace();
							// On failure the progress dialog is closed and an error toast is
							// shown, but only when the dialog exists.
							if (dialog != null) {
								dialog.dismiss();
								Toast.makeText(FixMapActivity.this,
										R.string.error_mk_search,
										Toast.LENGTH_SHORT).show();

							}
						}
					}
				}

				@Override
				public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
						int arg2) {
					
				}
				
			});
			// A copy of myPoint, built from its E6 values, goes to reverse geocoding. The progress
			// dialog is created and shown right after the search starts.
			search.reverseGeocode(new GeoPoint(myPoint.getLatitudeE6(), myPoint.getLongitudeE6()));
			dialog = new ProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getString(R.string.fixing));
			dialog.show();
			break;

		default:
			break;
		}
	
	}
	/**
	 * Accepts only the first usable fix. Null locations and any fix with a zero latitude or
	 * longitude are ignored.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			if (location.getLatitude() == 0
					|| location.getLongitude() == 0)
				return;

			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.satellitesNum = location.getSatelliteNumber();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			mylocationLay.setData(locData);
			mMapView.refresh();
			// Converts degrees to E6 units. For example, 39.5 and 116.25 become 39500000 and
			// 116250000; the int cast truncates toward zero.
			myPoint = new GeoPoint((int)(location.getLatitude()*1e6), (int)(location.getLongitude()*1e6));
			if (!move) {
				move = true;
				MapController controler = mMapView.getController();
				controler.animateTo(new GeoPoint((int)(location.getLatitude()*1e6),(int)(location.getLongitude()*1e6)));
			}
			located = true;
			// After the first accepted fix the listener is unregistered and the client stopped, so
			// myPoint keeps that first position.
			if (mLocClient.isStarted()) {
				mLocClient.unRegisterLocationListener(myLocListener);
				mLocClient.stop();
				LogX.e("eeee", "关闭GPS");
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}
}
