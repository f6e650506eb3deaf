/*
 * Shows a map centred on the device's location, finds nearby points of interest for a fixed set of
 * category keywords, and lets the user register a chosen point as their own shop. Location fixes
 * feed myLocListener, whose first fix centres the map and calls findPoi; later map taps call
 * findPoi again through the tap overlay. Each result batch replaces datas, redraws poiOverlay in
 * the same order and fills the list popup with the category-filtered showData. Tapping a marker
 * opens the add-shop popup for that entry. Confirming reverse-geocodes the point, sends
 * AddMyPoiRequest and lets requestHandler store the new shop and finish. canLoad, canSearch,
 * hasGetCity and located gate which of these steps may run.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.map.POISearchListener;
import com.lanrilix.android.businessexpert.map.PoiMultiSearch;
import com.lanrilix.android.businessexpert.ui.MyMapView;
import com.lanrilix.android.businessexpert.ui.MyPoiListAdapter;
import com.lanrilix.android.businessexpert.ui.MyTapOverLay;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.AddMyPoiRequest;

import java.util.ArrayList;
import java.util.List;

public class NearbyPoiMapActivity extends BaseActivity implements
		OnPoiTapListener, View.OnClickListener, AdapterView.OnItemClickListener,
		MKSearchListener {

	private MyMapView mMapView;

	private BMapManager manager;

	/**
	 * Result markers are added in the same order as datas, so a marker index from onTap(int) is
	 * also an index into datas.
	 */
	private MyTapOverLay poiOverlay;

	/**
	 * Holds the latest nearby-search result in marker order; each search callback replaces the
	 * reference instead of appending.
	 */
	private List<PoiInfo> datas = new ArrayList<PoiInfo>();
	private MyPoiListAdapter adapter;
	private PopupWindow popUpWindow;
	private View popView;

	/**
	 * Cleared when a nearby search starts and set again in its result callback, so map taps during
	 * a search start nothing.
	 */
	private boolean canLoad = true;
	/**
	 * Becomes true together with district only after a reverse geocode returns error 0; keyword
	 * search refuses to run until then.
	 */
	private boolean hasGetCity = false;
	private String district;

	private MyApplication application;

	private ListView customerListView;
	/**
	 * Category keywords; a PoiInfo.type value indexes both this array and the application's
	 * boolean filter array.
	 */
	private String[] keywords;

	/**
	 * Subset of datas shown in the list popup; list positions refer to this list, not to datas.
	 */
	private List<PoiInfo> showData = new ArrayList<PoiInfo>();

	/**
	 * Holds at most one marker, the last tapped or chosen place; every use clears it before
	 * adding.
	 */
	private MyTapOverLay tapedLocationPOverlay;

	private EditText searchEditText;

	private String[] place;

	private PopupWindow addPoiPopupWindow;

	private EditText shopContact;

	private EditText shopPhone;

	private ImageView typeImageView;

	private TextView shopAddress;

	private TextView shopType;

	private TextView shopTitle;

	private Button addOkBtn;

	/**
	 * Entry picked for adding; it is the same object held in datas, so the phone, contact, city
	 * and id written to it also change that entry.
	 */
	private PoiInfo addPoiInfo;

	private Handler requestHandler;

	private CustomerRecordDataBase shopDataBase;

	private ProgressDialog dialog;

	/**
	 * Kept as a field because requestHandler reads its result code and shop id once the reply
	 * arrives.
	 */
	private AddMyPoiRequest addMyPoiRequest;
	private TextView title;
	private PoiMultiSearch multiSearch;

	private LocationClient mLocClient;
	public MyLocationListenner myLocListener = new MyLocationListenner();
	boolean isFirstLoc = true;
	private MyLocationOverlay mylocationLay;

	private boolean loadOver = true;

	/**
	 * Created in initGPS and then updated in place by the location listener.
	 */
	private LocationData locData = null;

	/**
	 * Latest fix in microdegrees; null until the first location arrives.
	 */
	private GeoPoint myPoint;

	/**
	 * Set on the first fix; gates the one-time centring and nearby search and the my-location
	 * button.
	 */
	boolean located = false;

	/**
	 * Cleared while a keyword search is running and set again by onGetPoiResult, so repeated taps
	 * do not start parallel searches.
	 */
	boolean canSearch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		manager = ((MyApplication) this.getApplication()).getMapManager();
		setContentView(R.layout.activity_nearby_poi_map);
		keywords = getResources().getStringArray(R.array.search_keywords);
		mMapView = (MyMapView) findViewById(R.id.quick_map);
		mMapView.setEnabled(true);
		Drawable drawale = this.getResources().getDrawable(
				R.drawable.customers_around_map_icon_blank_customer);
		Drawable tapeDrawable = this.getResources().getDrawable(
				R.drawable.customers_around_map_icon_add_customer);
		// Two overlays with different icons: one for search results, one for the single tapped
		// location.
		poiOverlay = new MyTapOverLay(mMapView, drawale);
		tapedLocationPOverlay = new MyTapOverLay(mMapView, tapeDrawable);
		// A map tap moves the single marker to the tapped point, centres the map there and asks
		// findPoi for places around it.
		tapedLocationPOverlay.setListener(new OnPoiTapListener() {
			@Override
			public boolean onTap(GeoPoint point, MapView mapView) {
				tapedLocationPOverlay.removeAll();
				tapedLocationPOverlay.addItem(new OverlayItem(point, "", ""));
				mMapView.getController().animateTo(point);
				mMapView.refresh();
				findPoi(point);
				return true;
			}

			@Override
			public boolean onTap(int index) {
				return false;
			}
		});
		poiOverlay.setListener(this);
		// Overlays are rebuilt in order: tapped marker, then results, then the my-location layer
		// added below once initGPS has created locData.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(tapedLocationPOverlay);
		mMapView.getOverlays().add(poiOverlay);
		mMapView.getController().setZoom(14);
		initGPS();
		mylocationLay = new MyLocationOverlay(mMapView);
		mylocationLay.setData(locData);
		mMapView.getOverlays().add(mylocationLay);
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// PopupWindow
		popView = mLayoutInflater
				.inflate(R.layout.poi_list_popwindow, null);
		Button back = (Button) popView.findViewById(R.id.back);
		customerListView = (ListView) popView
				.findViewById(R.id.customer_list_view);
		customerListView.setOnItemClickListener(this);
		adapter = new MyPoiListAdapter(getApplicationContext());
		customerListView.setAdapter(adapter);
		back.setOnClickListener(this);
		title = (TextView) popView.findViewById(R.id.title);
		title.setOnClickListener(this);
		popUpWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popUpWindow.setBackgroundDrawable(new BitmapDrawable());
		popUpWindow.setAnimationStyle(R.anim.popwind_anim);
		popUpWindow.setFocusable(true);
		popUpWindow.setOutsideTouchable(true);
		popUpWindow.update();
		// Local shop database, keyed by the user id and the resource URL as strings.
		shopDataBase = CustomerRecordDataBase.getInstance(
				getApplicationContext(), application.getMe().uid + "",
				HttpRequest.resUrl + "");
		// Runs on the main thread and dismisses the progress dialog for every message, so the
		// dialog must exist before any request is sent. Only what 1 with HTTP 200 is acted on; any
		// other reply just closes the dialog.
		requestHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int code = msg.getData().getInt("httpCode");
				dialog.dismiss();
				switch (msg.what) {
				case 1:
					if (code == 200) {
						// Result code 55 and code 1 show different failure toasts, 0 means
						// success, and other values only close the dialog.
						switch (addMyPoiRequest.getResultCode()) {
						case 55:
							showToastMessages(getString(R.string.customer_add_failed55));
							break;
						case 1:// 对应的端点已存在
							showToastMessages(getString(R.string.shop_exist));
							break;
						case 0:// 添加成功
							// 获取sid
							String shopId = addMyPoiRequest.getShopId();
							if (shopId != null && addPoiInfo != null) {
								// 将最大可添加数量数加一
								application.maxStoreCount++;
								addPoiInfo.sid = shopId;
								addPoiInfo.maxCount = application.maxStoreCount
										+ "";
								addPoiInfo.dailyShowCount = "0";
								addPoiInfo.dailyShowLastModifyTime = "";
								addPoiInfo.propertyLastModifyTime = "";
								final List<PoiInfo> datalList = new ArrayList<PoiInfo>();
								datalList.add(addPoiInfo);
								// Database writes run off the main thread; the update broadcast
								// with noVer true is sent only after both writes finish.
								new Thread(new Runnable() {

									@Override
									public void run() {
										// 添加店铺信息
										shopDataBase.insertData(datalList);
										// 同时更新最大可录入店铺数量
										shopDataBase
												.updateMaxCount(application.maxStoreCount
														+ "");
										Intent intent = new Intent(
												MyPOICustomerActivity.ACTION_UPDATE_POI);
										intent.putExtra("noVer", true);
										sendBroadcast(intent);
									}
								}).start();
							}
							// On code 0 the activity closes even when no shop id came back; in
							// that case nothing is written locally.
							Toast.makeText(getApplicationContext(),
									R.string.customer_add_ok, Toast.LENGTH_SHORT).show();
							shopContact.setText("");
							shopPhone.setText("");
							finish();
							break;
						default:
							break;
						}
					}
					break;
				}
			}
		};
		searchEditText = (EditText) findViewById(R.id.search_edit);
		initAddPoiPopupWindow();
	}

	/**
	 * The client uses the parent's application context when this activity is hosted inside a
	 * parent. It asks for GPS with bd09ll coordinates and a scan span of 300000 ms, which is five
	 * minutes. Fixes are delivered to myLocListener.
	 */
	private void initGPS() {
		if (getParent() != null) {
			mLocClient = new LocationClient(getParent().getApplicationContext());
		} else {
			mLocClient = new LocationClient(getApplicationContext());
		}
		locData = new LocationData();
		mLocClient.registerLocationListener(myLocListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(300000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onBack(View view) {
		finish();
	}

	/**
	 * Starts a nearby multi-keyword search around point with a radius argument of 5000, but only
	 * when no other nearby search is running. The callback updates datas, the overlay and the
	 * adapter data on the thread PoiMultiSearch calls it from. Only the list refresh and the map
	 * refresh are posted to the UI thread.
	 */
	private void findPoi(GeoPoint point) {
		if (canLoad) {
			showToastMessages(getString(R.string.poi_search_nearby));
			canLoad = false;
			multiSearch = new PoiMultiSearch(manager, keywords,
					new POISearchListener() {

						@Override
						public void onPoiSearchResult(List<PoiInfo> results,
								int[] ints, int totalCount) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Reverse-geocodes the device's own position, not the searched
									// point, to learn the district used by keyword search.
									getCityName(myPoint);
								}
							});
							canLoad = true;
							datas = results;// 盛放数据
							poiOverlay.removeAll();
							for (PoiInfo info : datas) {
								poiOverlay.addItem(new OverlayItem(
										new GeoPoint(info.latitude,
												info.longitude), "mark", "mark"));
							}
							// Six category flags are read; when all are on, the list shows datas
							// itself, otherwise filterPois builds a new subset.
							boolean[] filter = application.getFilter();
							if (filter[0] & filter[1] & filter[2]
									& filter[3] & filter[4] & filter[5]) {
								showData = datas;
							} else {
								showData = filterPois(datas, filter);
							}
							// 更新列表数据
							adapter.setDataList(showData);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									adapter.notifyDataSetChanged();
									mMapView.refresh();
								}
							});
						}
					});
			multiSearch.enableComputeDistance();
			multiSearch.startSearchNearby(point, 5000);
		}
	}

	/**
	 * Keeps entries whose type flag is set, so every type must be a valid index into args. For
	 * example, flags {true,false,…} with types [0,1,0] keep the two type-0 entries. Null or empty
	 * input returns null; otherwise a new list is returned.
	 */
	private List<PoiInfo> filterPois(List<PoiInfo> poiInfos, boolean[] args) {
		if (poiInfos != null && poiInfos.size() > 0) {
			List<PoiInfo> list = new ArrayList<PoiInfo>();
			for (PoiInfo poiInfo : poiInfos) {
				if (args[poiInfo.type]) {
					list.add(poiInfo);
				}
			}
			return list;
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map manager is started again on every resume.
		if (manager != null) {
			manager.start();
		}
	}

	@Override
	protected void onDestroy() {
		// The map manager and the location client are stopped and the map view destroyed before
		// the base class tears down.
		if (manager != null) {
			manager.stop();
		}
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * Only the address callback does any work: on error 0 it stores the district and sets
	 * hasGetCity. On failure any earlier district is kept.
	 */
	private void getCityName(GeoPoint point) {
		MKSearch search = new MKSearch();
		manager.start();
		search.init(manager, new MKSearchListener() {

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
			public void onGetAddrResult(MKAddrInfo result, int error) {
				if (error == 0) {
					hasGetCity = true;
					district = result.addressComponents.district;
				}
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
			}
		});
		search.reverseGeocode(point);
	}

	/**
	 * index comes from poiOverlay, which mirrors datas, so that entry fills the add-shop popup
	 * shown below the back view. The phone cursor is placed at the end of the existing number.
	 */
	@Override
	public boolean onTap(int index) {
		shopTitle.setText(datas.get(index).name);
		shopType.setText(getResources().getStringArray(R.array.search_keywords)[datas.get(index).type]);
		shopAddress.setText(datas.get(index).address);
		shopPhone.setText(datas.get(index).phoneNum);
		shopPhone.setSelection(datas.get(index).phoneNum.length());
		// Types 0 to 5 each pick an icon; any other type leaves the image from the previous tap.
		switch (datas.get(index).type) {
		case 0:
			typeImageView.setImageResource(R.drawable.com_icon_cs);
			break;
		case 1:
			typeImageView.setImageResource(R.drawable.com_icon_bld);
			break;
		case 2:
			typeImageView.setImageResource(R.drawable.com_icon_sc);
			break;
		case 3:
			typeImageView.setImageResource(R.drawable.com_icon_bh);
			break;
		case 4:
			typeImageView.setImageResource(R.drawable.com_icon_wj);
			break;
		case 5:
			typeImageView.setImageResource(R.drawable.com_icon_cy);
			break;
		default:
			break;
		}
		addPoiInfo = datas.get(index);
		addPoiPopupWindow.showAsDropDown(findViewById(R.id.back));
		return true;
	}

	/**
	 * Plain map taps on the results overlay are not consumed here.
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the list popup when it is showing, and the key is still passed to the
			// base class afterwards.
			if (popUpWindow.isShowing()) {
				popUpWindow.dismiss();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Builds the full-screen add-shop popup once. Cancel hides it and clears the contact and phone
	 * fields; OK is routed to onClick.
	 */
	private void initAddPoiPopupWindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// PopupWindow
		View mView = mLayoutInflater.inflate(R.layout.addnew_poi_pop, null);
		addPoiPopupWindow = new PopupWindow(mView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addPoiPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		addPoiPopupWindow.setOutsideTouchable(true);
		addPoiPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		addPoiPopupWindow.setFocusable(true);
		addPoiPopupWindow.update();
		shopTitle = (TextView) mView.findViewById(R.id.title);
		shopType = (TextView) mView.findViewById(R.id.shop_type);
		shopAddress = (TextView) mView.findViewById(R.id.address_text);
		shopPhone = (EditText) mView.findViewById(R.id.phone_text);
		shopContact = (EditText) mView.findViewById(R.id.contact_text);
		mView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addPoiPopupWindow.dismiss();
						shopContact.setText("");
						shopPhone.setText("");
					}
				});
		addOkBtn = (Button) mView.findViewById(R.id.okbtn);
		mView.findViewById(R.id.okbtn).setOnClickListener(this);
		typeImageView = (ImageView) mView.findViewById(R.id.type_image);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			popUpWindow.dismiss();
			break;
		case R.id.title:
			showChoose();
			break;
		case R.id.my_location:
			// Until the first fix arrives myPoint is null, so the button does nothing.
			if (located) {
				mMapView.getController().animateTo(myPoint);
			}
			break;
		case R.id.add:
			startActivity(new Intent(getApplicationContext(),
					AddCustomerMapActivity.class));
			break;
		case R.id.search:
			// Needs a known district and non-empty text. Results arrive in this activity's
			// onGetPoiResult because the search is initialised with this, and that callback sets
			// canSearch again.
			if (canSearch) {
				if (!hasGetCity) {
					showToastMessages(getString(R.string.not_get_city));
					break;
				}
				String keyWordString = searchEditText.getEditableText()
						.toString();
				if (TextUtils.isEmpty(keyWordString)) {
					searchEditText.setError(getString(R.string.error_content_null));
					break;
				} else {
					canSearch = false;
					MKSearch search = new MKSearch();
					manager.start();
					search.init(manager, this);
					search.poiSearchInCity(district, keyWordString);
				}
			}
			break;
		case R.id.show_list:
			// Filtering runs on a background thread while the popup opens at once; the list
			// refreshes once filtering finishes.
			new Thread(new Runnable() {

				@Override
				public void run() {
					showData = filterPois(datas, application.getFilter());
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter.setDataList(showData);
							adapter.notifyDataSetChanged();
						}
					});
				}
			}).start();
			popUpWindow.showAtLocation(v, Gravity.TOP, 0, 0);
			break;
		case R.id.okbtn:
			String phone = shopPhone.getEditableText().toString();
			if (TextUtils.isEmpty(phone)) {
				showToastMessages(getString(R.string.error_content_null));
			} else {
				// A phone over 50 characters is ignored without any message; the contact field
				// must also be non-empty.
				if (phone.length() <= 50) {
					String contact = shopContact.getEditableText().toString();
					if (TextUtils.isEmpty(contact)) {
						showToastMessages(getString(R.string.error_content_null));
					} else {
						addPoiInfo.phoneNum = phone;
						addPoiInfo.contacts = contact;
						// The progress dialog is shown before the reverse geocode and is closed by
						// requestHandler, or here on failure.
						dialog = new ProgressDialog(this);
						dialog.setMessage(getString(R.string.poi_ing));
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						// 获取addr
						MKSearch searchs = new MKSearch();
						BMapManager manager = application.getMapManager();
						manager.start();
						searchs.init(manager, new MKSearchListener() {

							@Override
							public void onGetWalkingRouteResult(
									MKWalkingRouteResult arg0, int arg1) {
							}

							@Override
							public void onGetTransitRouteResult(
									MKTransitRouteResult arg0, int arg1) {
							}

							@Override
							public void onGetSuggestionResult(
									MKSuggestionResult arg0, int arg1) {
							}

							@Override
							public void onGetPoiResult(MKPoiResult arg0,
									int arg1, int arg2) {
							}

							@Override
							public void onGetPoiDetailSearchResult(int arg0,
									int arg1) {
							}

							@Override
							public void onGetDrivingRouteResult(
									MKDrivingRouteResult arg0, int arg1) {
							}

							@Override
							public void onGetBusDetailResult(
									MKBusLineResult arg0, int arg1) {
							}

							@Override
							public void onGetAddrResult(MKAddrInfo arg0,
									int arg1) {
								// Error 0 builds the city as province_city_district, for example
								// "P_C_D", and then sends the add request with a message whose
								// what is 1. Any exception while building or sending closes the
								// dialog with an error toast.
								if (arg1 == 0) {
									LogX.e("onGetAddrResult", "onGetAddrResult");
									try {
										String province = arg0.addressComponents.province;
										String city = arg0.addressComponents.city;
										String district = arg0.addressComponents.district;
										addPoiInfo.city = province + "_" + city
												+ "_" + district;
										addMyPoiRequest = new AddMyPoiRequest(
												application.getMe().uid,
												addPoiInfo);
										RequestManager.sendRequest(
												getApplicationContext(),
												addMyPoiRequest,
												requestHandler
														.obtainMessage(1));
									} catch (Exception e) {
										e.printStackTrace();
										if (dialog != null) {
											dialog.dismiss();
											showToastMessages(getString(R.string.error_mk_search));
										}
									}
								} else {
									if (dialog != null) {
										dialog.dismiss();
										showToastMessages(getString(R.string.error_mk_search));
									}
								}
							}

							@Override
							public void onGetShareUrlResult(
									MKShareUrlResult arg0, int arg1, int arg2) {
							}
						});
						// The entry's own coordinates are geocoded, not the device position.
						searchs.reverseGeocode(new GeoPoint(
								addPoiInfo.latitude, addPoiInfo.longitude));
					}
				}
			}

			break;
		}
	}

	private void showChoose() {
		// Checkbox clicks write straight into the application's filter array as they are toggled,
		// so changes stay even when the dialog is dismissed; confirm only re-runs the filtering
		// off the main thread.
		final boolean[] filter = application.getFilter();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.choose_type));
		builder.setMultiChoiceItems(
				getResources().getStringArray(R.array.search_keywords), filter,
				new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						filter[which] = isChecked;
					}
				});
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						showData = filterPois(datas, filter);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								adapter.setDataList(showData);
								adapter.notifyDataSetChanged();
							}
						});
					}
				}).start();
			}
		});
		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getApplicationContext(), ViewSystemPoiActivity.class);
		// 将数据放在intent
		intent.putExtra("data", showData.get(position - 1));
		startActivity(intent);
	}

	@Override
	public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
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

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int error) {
		// canSearch is reset before the error check, so a failed search still lets the user search
		// again.
		canSearch = true;
		if (error != 0) {
			return;
		}
		final List<MKPoiInfo> dataList = result.getAllPoi();
		if (dataList != null && dataList.size() > 0) {
			// Each choice is labelled "name\r\naddress". Picking one moves the single marker and
			// centres the map without starting a nearby search. An empty result shows no dialog.
			place = new String[dataList.size()];
			for (int i = 0; i < dataList.size(); i++) {
				place[i] = dataList.get(i).name + "\r\n"
						+ dataList.get(i).address;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(place,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichPlace) {
							tapedLocationPOverlay.removeAll();
							tapedLocationPOverlay.addItem(new OverlayItem(
									dataList.get(whichPlace).pt, "", ""));
							mMapView.getController().animateTo(
									dataList.get(whichPlace).pt);
						}
					});
			builder.show();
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

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Each fix updates locData in place and refreshes the map. Coordinates are converted to
		 * microdegrees, so latitude 39.9 becomes 39900000. Only the first fix centres the map and
		 * runs findPoi.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.satellitesNum = location.getSatelliteNumber();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();

			mylocationLay.setData(locData);
			mMapView.refresh();
			myPoint = new GeoPoint((int) (location.getLatitude() * 1e6),
					(int) (location.getLongitude() * 1e6));
			if (location != null && !located) {
				located = true;
				mMapView.getController().animateTo(myPoint);
				// 设置中心点，第一次获取定位结果时使用
				findPoi(myPoint);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	@Override
	public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
	}

}
