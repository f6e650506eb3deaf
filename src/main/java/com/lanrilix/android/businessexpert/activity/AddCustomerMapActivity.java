/*
 * Lets the user pick a spot for a new customer on a Baidu map and passes the resolved address to
 * AddNewPOICustomerActivity. Location updates arrive through MyLocationListenner, which fills the
 * my-location overlay. Once a fix is accurate enough, it stops locating and reverse-geocodes the
 * fix to learn the district that keyword search needs. Tapping the map, or pressing the add button
 * after a fix, reverse-geocodes a point; onGetAddrResult then opens the add screen with that
 * address and the point's E6 coordinates. A one-shot 20-second timer posts to requestHandler to
 * warn when no fix has come.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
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
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.MyMapView;
import com.lanrilix.android.businessexpert.ui.MyTapOverLay;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.LogX;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加自己拓客地址
 * 
 * 
 */
public class AddCustomerMapActivity extends BaseActivity implements OnPoiTapListener,
		MKSearchListener, View.OnClickListener {

	private MyMapView mMapView;
	private BMapManager manager;
	private MyLocationOverlay mylocationLay; //我的位置
	/**
	 * Point whose reverse-geocode result goes to the add screen. It is set by a map tap, or by the
	 * add button to myPoint, and must be set before onGetAddrResult runs.
	 */
	private GeoPoint tappedGeoPoint; //用户点击的位置
	/**
	 * Progress dialog shown while a reverse geocode runs and dismissed in onGetAddrResult; the add
	 * button replaces it with a fresh instance.
	 */
	private ProgressDialog dialog;
	/**
	 * Moves the timeout warning from the Timer thread onto the thread that created this handler in
	 * onCreate, where dialogs can be shown.
	 */
	private Handler requestHandler;
	private MyApplication application;
	/**
	 * Holds the tapped or searched markers; it is cleared before each new set so only the latest
	 * ones show.
	 */
	private MyTapOverLay tapedOverLay;

	private EditText searchEditText;
	// A user search poi,when the poi result listener return, the button can be click again.
	private boolean hasGetCity = false;
	/**
	 * District from the reverse geocode of the first accurate fix. It is passed as the city
	 * argument of poiSearchInCity and is only meaningful once hasGetCity is true.
	 */
	private String district;
	/**
	 * Cleared when a POI search is sent and set again in onGetPoiResult whatever the error, so
	 * only one search is in flight at a time.
	 */
	private boolean canSearch = true;
	
	//百度地图定位
	private LocationClient mLocClient;
	public MyLocationListenner myLocListener = new MyLocationListenner();
	boolean isFirstLoc = true;
	private boolean loadOver = true;
	/**
	 * Shared with mylocationLay; the listener overwrites its fields on each fix and hands it back
	 * to the overlay.
	 */
	private LocationData locData = null;
	/**
	 * Last fix as an E6 GeoPoint, null until the first location arrives.
	 */
	private GeoPoint myPoint; //定位之后，当前的地理位置.
	/**
	 * Stays true until an accurate fix arrives; the timer task only warns while it is true.
	 */
	private boolean loactionTimeout = true; //当前定位是否超时.
	private Timer timer; //20秒检查是否定位.
	private TimerTask task; //定位的超时线程
	
	/**
	 * Ensures the map recenters on the user only for the first fix, so later fixes do not pull it
	 * away from where the user panned.
	 */
	private boolean move = false; //检验是否移动地图到定位处.
	
	/**
	 * Set by the first fix within 200 m or of type 61; gates the add and my-location buttons.
	 */
	boolean located= false; //是否定位过.
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_my_poi);
		
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.poi_get_city_info));
		dialog.setCanceledOnTouchOutside(false);
		
		mMapView = (MyMapView) findViewById(R.id.quick_map);
		mMapView.setEnabled(true);
		application = (MyApplication) this.getApplication();
		manager = application.getMapManager();
		mMapView.getController().setZoom(18f);
		
		//定位开始
		//初始化定位相关信息.
		locData = new LocationData();
		// Runs after locData exists, since location callbacks write into it.
		initGPS();
		
		//我的位置图层
		mylocationLay = new MyLocationOverlay(mMapView);
		mylocationLay.setData(locData);
		//点击图层
		Drawable drawale = getResources().getDrawable(R.drawable.customers_around_map_icon_add_customer);
		tapedOverLay = new MyTapOverLay(mMapView, drawale);
		tapedOverLay.setListener(this);
		// Clears existing overlays so only the tap layer and the my-location layer, in that order,
		// are drawn.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(tapedOverLay);
		mMapView.getOverlays().add(mylocationLay);
		
		
		//地址搜索框
		searchEditText = (EditText) findViewById(R.id.search_edit);
		
		
		requestHandler = new Handler () {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					// Sent by the 20-second timer task when no accurate fix has arrived.
					case 1: //定位超时
						final AlertDialog dialog = new AlertDialog(AddCustomerMapActivity.this);
						dialog.setCancelable(false);
						dialog.setMessage(R.string.loaction_timeout);
						dialog.setPositiveButton(AddCustomerMapActivity.this.getString(R.string.check_gps),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// 检查GPS设置.
										Intent intent = new Intent();
										intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										dialog.dismiss();
										try {
											startActivity(intent);
										}catch(ActivityNotFoundException e) {
											// Falls back to the general settings screen when no
											// location settings activity exists; a failure there
											// is ignored.
											intent.setAction(android.provider.Settings.ACTION_SETTINGS);
											try {
												startActivity(intent);
											}catch(Exception e1) {
												
											}
										}
									}
						});
						dialog.setNegativeButton(AddCustomerMapActivity.this.getString(R.string.cancel), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
						break;
					default:
						break;
				}
			}
		};
	}
	
	/*
	 * 定位方法封装.
	 */
	private void initGPS() {
		//使用百度提供的类来获取gps
		if(this.getParent()!=null) {
			mLocClient = new LocationClient(this.getParent().getApplicationContext());
		}else {
			mLocClient = new LocationClient(this.getApplicationContext());
		}
		
		mLocClient.registerLocationListener(myLocListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setPriority(1);      // 设置定位优先级     
        option.setCoorType("bd09ll"); // 设置坐标类型  
        // Requests an update every 1000 ms until an accurate fix stops the client.
        option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		//定义定位超时计时器 ,这个计时器默认20秒，不是定位失败再去定位.
		timer = new Timer(true);
		task = new TimerTask() {

			@Override
			public void run() {
				if(loactionTimeout) {
					requestHandler.sendEmptyMessage(1);
				}
			}
		};
		//定位20秒检查一次是否定位.
		timer.schedule(task, 20 * 1000);
	}
	
	
	/**返回*/
	@Override
	public void onBack(View view) {
		this.finish();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(manager!=null)
			manager.start();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the pending timeout so it cannot post a dialog to a finished activity.
		if(timer!=null) {
			try {
				timer.cancel();
			}catch(Exception e) {
				
			}
		}
		if(manager!=null) {
			manager.stop();
		}
		if(mLocClient!=null) {
			mLocClient.stop();
		}
		mMapView.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onTap(int index) {
		// Consumes taps on existing markers without further action.
		return true;
	}
	/**
	 * 点击标记
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		// Remembered so onGetAddrResult can attach these coordinates to the add screen.
		tappedGeoPoint = point;
		tapedOverLay.removeAll();
		tapedOverLay.addItem(new OverlayItem(point, "", ""));
		mMapView.getController().animateTo(point);
		mMapView.refresh();
		mMapView.getController().animateTo(point);
		//获取位置信息
		dialog.show();
		manager.start();
		MKSearch search = new MKSearch();
		search.init(manager, this);
		search.reverseGeocode(point);
		return false;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int error) {
		if(error==0) {
			//地址解析成功
			if(dialog!=null) {
				dialog.dismiss();
			}
			try {
				
				String province = result.addressComponents.province;
				String city = result.addressComponents.city;
				String district = result.addressComponents.district;
				
				Intent addIntent = new Intent(getApplicationContext(), AddNewPOICustomerActivity.class);
				// The displayed address joins city, district and street with no separator, while
				// the city extra uses underscores, as province_city_district.
				addIntent.putExtra("address", city + district + result.addressComponents.street);
				// Coordinates go as E6 integers, so 116.404 degrees becomes 116404000.
				addIntent.putExtra("logitude", tappedGeoPoint.getLongitudeE6());
				addIntent.putExtra("latitude", tappedGeoPoint.getLatitudeE6());
				addIntent.putExtra("city", province + "_" + city + "_" + district);
				startActivity(addIntent);
			}catch(Exception e) {
				e.printStackTrace();
				//没有解析到地址
				if(dialog!=null) {
					dialog.dismiss();
					Toast.makeText(this, R.string.error_mk_search, Toast.STYLE_WARNING).show();
				}
			}
		}else {
			//地址解析失败
			if(dialog!=null) {
				dialog.dismiss();
				Toast.makeText(this, R.string.error_mk_search, Toast.STYLE_WARNING).show();
			}
		}
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
	}

	@Override
	public void onGetPoiDetailSearchResult(int arg0, int arg1) {
	}

	/**
	 * 点击搜索的返回
	 */
	@Override
	public void onGetPoiResult(MKPoiResult result, int role, int error) {
		canSearch  = true;
		if(error==0) {
			List<MKPoiInfo> res = result.getAllPoi();
			// Empty results leave existing markers in place; otherwise the map centers on the
			// first POI and every POI gets a marker.
			if(res!=null&&res.size()>0) {
				tapedOverLay.removeAll();
				mMapView.getController().animateTo(res.get(0).pt);
				for(MKPoiInfo info : res) {
					tapedOverLay.addItem(new OverlayItem(info.pt, info.name, info.name));
				}
			}
		}
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.add_customer: //确认
				if(!located) {
					Toast.makeText(this, R.string.error_not_located, Toast.STYLE_LONG_WARNING).show();
				}else {
					tappedGeoPoint = myPoint;
					mMapView.getController().animateTo(myPoint);
					dialog = new ProgressDialog(this);
					dialog.setMessage(getString(R.string.poi_get_city_info));
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					manager.start();
					MKSearch ssearch = new MKSearch();
					ssearch.init(manager, this);
					ssearch.reverseGeocode(myPoint);
				}
				break;
			case R.id.my_location: //定位
				if(located) {
					mMapView.getController().animateTo(myPoint);
				}
				break;
			case R.id.search: //通过搜索补充
				if(canSearch) {
					//这是异步调用
					MKSearch search = new MKSearch();
					search.init(manager, this);
					String query = searchEditText.getEditableText().toString();
					// No search is sent until the district is known, and canSearch stays true so
					// the user can try again.
					if(!TextUtils.isEmpty(query)&&hasGetCity) {
						canSearch = false;
						search.poiSearchInCity(district, query);
					}
				}
				break;
		}
	}

	@Override
	public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
	}

	/**
	 * 百度定位监听.
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceivePoi(BDLocation arg0) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.satellitesNum = location.getSatelliteNumber();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			//更新定位
			mylocationLay.setData(locData);
			mMapView.refresh();
			// Converts degrees to E6 integers by truncation, e.g. latitude 39.9151 becomes
			// 39915100.
			myPoint = new GeoPoint((int)(location.getLatitude()*1e6), (int)
					(location.getLongitude() * 1e6));
			if(!move) {
				mMapView.getController().animateTo(myPoint);
				move = true;
			}
			// A radius of exactly 200 m still passes the test below because it checks
			// not-greater-than 200, and type 61 passes at any radius.
			int errorType = location.getLocType();
			//精度在200米以内或为GPS定位结果时：停止定位并获取所在区县.
			if (!(location.getRadius() > 200) || errorType==61) {
				located = true;
				loactionTimeout = false;
				if(timer!=null) {
					try {
						timer.cancel();
					}catch(Exception e) {
						
					}
				}
				MKSearch search = new MKSearch();
				search.init(manager, new MKSearchListener() {

					@Override
					public void onGetWalkingRouteResult(
							MKWalkingRouteResult arg0, int arg1) {
						
					}
					
					@Override
					public void onGetTransitRouteResult(MKTransitRouteResult arg0,
							int arg1) {
						
					}
					
					@Override
					public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
						
					}
					
					@Override
					public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
							int arg2) {
						
					}
					
					@Override
					public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
						
					}
					
					@Override
					public void onGetPoiDetailSearchResult(int arg0, int arg1) {
						
					}
					
					@Override
					public void onGetDrivingRouteResult(
							MKDrivingRouteResult arg0, int arg1) {
						
					}
					
					@Override
					public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
						
					}
					
					@Override
					public void onGetAddrResult(MKAddrInfo adr, int error) {
						if(error==0) {
							hasGetCity = true;
							district = adr.addressComponents.district;
						}
					}
				});
				search.reverseGeocode(myPoint);
				// Stopping the client here ends the periodic updates requested in initGPS.
				if (mLocClient.isStarted()){
					mLocClient.unRegisterLocationListener(myLocListener);
					mLocClient.stop();
					LogX.e("eeee", "关闭GPS");
				}
			}
		}
	}
}
