/*
 * Shows one point of interest passed in the launching intent under "data", lets the user fill in a
 * contact and a phone, and adds the point to the user's own list. A background thread compares the
 * point's uid with every record in the local customer database to choose between the add button
 * and the added marker. Pressing add checks the input, then reverse-geocodes the point's
 * coordinates. onGetAddrResult turns the address into a city string and sends AddMyPoiRequest,
 * whose reply reaches requestHandler as message 1. On success the record is written to the
 * database off the main thread, a refresh broadcast goes out and the activity finishes with
 * RESULT_OK.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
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
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.AddMyPoiRequest;

import java.util.ArrayList;
import java.util.List;

public class ViewSystemPoiActivity extends BaseActivity implements View.OnClickListener,MKSearchListener {

	/**
	 * Point being shown; onClick and onGetAddrResult write the phone, contacts and city into it
	 * before it is sent and stored.
	 */
	private PoiInfo poiInfo;	
	/**
	 * Kept so the handler can read the result code and shop id from the same request object that
	 * was sent.
	 */
	private AddMyPoiRequest request;
		
	private ImageView typeImageView;
	private TextView typeTextView;
	private ImageView headIconImageView;
	private TextView nameTextView;
	private EditText phoneEditText;
	private TextView addressTextView;
	private TextView remarkTextView;
	
	private EditText contactEditText;
	
	/**
	 * Receives the HTTP reply on the main thread; message 1 is the add request.
	 */
	private Handler requestHandler;
	private MyApplication application;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=(MyApplication) getApplication();
		setContentView(R.layout.activity_view_system_poi);
		
		poiInfo = (PoiInfo) getIntent().getSerializableExtra("data");
		
		typeImageView = (ImageView)findViewById(R.id.type_image);
		typeTextView = (TextView)findViewById(R.id.type_text);
		// poiInfo.type indexes the search_keywords array directly, so it must be within that
		// array's bounds.
		typeTextView.setText(getResources().getStringArray(R.array.search_keywords)[poiInfo.type]);
		
		// Only types 0 to 5 set an icon; any other type leaves the layout's default image.
		switch(poiInfo.type){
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
		}
		
		headIconImageView= (ImageView)findViewById(R.id.head_icon);
		nameTextView = (TextView)findViewById(R.id.name);
		phoneEditText = (EditText)findViewById(R.id.phone);
		addressTextView = (TextView)findViewById(R.id.addr);
		remarkTextView = (TextView)findViewById(R.id.remark);
		contactEditText = (EditText)findViewById(R.id.contact);
		
		nameTextView.setText(poiInfo.name);
		// With no stored phone a hint is shown instead; otherwise the cursor is placed at the end
		// of the number.
		if(TextUtils.isEmpty(poiInfo.phoneNum))
			phoneEditText.setHint(this.getString(R.string.remark_null));
		else{
			phoneEditText.setText(poiInfo.phoneNum);
			phoneEditText.setSelection(poiInfo.phoneNum.length());
		}
		
		addressTextView.setText(poiInfo.address);
		
		requestHandler = new Handler(){
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				int httpCode = bundle.getInt("httpCode");
				// Dismissed before any branch, so the progress dialog opened in onClick closes
				// whatever the outcome.
				dialog.dismiss();
				switch(msg.what){
				case 1:
					// Only a 200 reply is parsed; 500 and 80002 each show their own message, and
					// any other code shows nothing.
					if(httpCode == 200){
						switch(request.getResultCode()){
						case 0:{
							String shopId = request.getShopId();
							Toast.makeText(ViewSystemPoiActivity.this, R.string.customer_add_ok,
									Toast.LENGTH_SHORT).show();
							// Without a shop id the toast is still shown and the activity still
							// finishes, but nothing is stored locally.
							if(shopId != null){
								// The incremented count becomes the record's maxCount and is also
								// saved as the database's max count, so both hold the same value.
								application.maxStoreCount++;
								poiInfo.sid = shopId;
								poiInfo.maxCount = ""+application.maxStoreCount;
								// Fresh counters for a newly added shop: no shows today and empty
								// modification times.
								poiInfo.dailyShowCount = "0";
								poiInfo.dailyShowLastModifyTime = "";
								poiInfo.propertyLastModifyTime = "";
								
								if(poiInfo != null){
									final List<PoiInfo> datalList = new ArrayList<PoiInfo>();
									datalList.add(poiInfo);
									// The database writes and the broadcast run off the main
									// thread and may run after finish() below has been called.
									new Thread(
											new Runnable() {
												@Override
												public void run() {
													shopDataBase.insertData(datalList);
													
													shopDataBase.updateMaxCount(""+application.maxStoreCount);
													
													Intent mIntent = new Intent(
															MyPOICustomerActivity.ACTION_UPDATE_POI);
													// The broadcast tells listeners for
													// ACTION_UPDATE_POI that the local store changed,
													// with the noVer flag set.
													mIntent.putExtra("noVer", true);
													sendBroadcast(mIntent);
												}}
									).start();
								}
							}
							
							setResult(RESULT_OK);
							finish();
							break;
						}
						// Result code 55 has its own message, and the screen stays open so the
						// user can try again.
						case 55:
							showToastMessages(getString(R.string.customer_add_failed55));
							break;
							
						default:
							Toast.makeText(ViewSystemPoiActivity.this,
									getString(R.string.customer_add_failed),
									Toast.LENGTH_SHORT).show();
							break;
						}
					}else if(httpCode == 500){
						showToastMessages(getString(R.string.network_error500));
					}else if(httpCode == 80002){
						showToastMessages(getString(R.string.network_error));
					}
					break;
				}
			};
		};
		
		// Filled by the loading thread below and cleared in onDestroy; both threads lock on the
		// list.
		myStoreItems = new ArrayList<PoiInfo>();
		// The database is opened per user uid and server address, so records saved under another
		// account or server are not read here.
		shopDataBase = CustomerRecordDataBase.getInstance(
				getApplicationContext(), ""+application.getMe().uid,
				""+HttpRequest.resUrl);
		
		new Thread(new Runnable() {
			public void run() {
				// The full table is read on a worker thread; UI changes are posted back with
				// runOnUiThread.
				List<PoiInfo> data = shopDataBase.selectAllData();
				if(data != null && data.size() > 0){
					synchronized (myStoreItems) {
						myStoreItems.addAll(data);
					}
				}
				
				boolean isAdd = false;
				
				if(myStoreItems != null && myStoreItems.size()>0){
					synchronized (myStoreItems) {
						for(PoiInfo item:myStoreItems){
							
							// A uid match means the point is already in the user's list: the add
							// button is hidden, the added marker shown and both fields locked. The
							// loop stops at the first match.
							if(item.uid.equals(poiInfo.uid)){
								isAdd = true;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Button bto = (Button)findViewById(R.id.add_to_mine);
										bto.setVisibility(View.GONE);
										bto = (Button)findViewById(R.id.added);
										bto.setVisibility(View.VISIBLE);
										
										phoneEditText.setEnabled(false);
										contactEditText.setEnabled(false);
									}});
								break;
							}
						}
					}
				}
				
				// No match, including an empty database: the add button is shown and both fields
				// stay editable.
				if(!isAdd){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Button bto = (Button)findViewById(R.id.add_to_mine);
							bto.setVisibility(View.VISIBLE);
							bto = (Button)findViewById(R.id.added);
							bto.setVisibility(View.GONE);
							
							phoneEditText.setEnabled(true);
							contactEditText.setEnabled(true);
						}});
				}
			}
		}).start();
	}
	
	private List<PoiInfo> myStoreItems;
	private CustomerRecordDataBase shopDataBase;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clearing runs on a separate thread under the same lock as the loading thread, so it
		// waits while loading is still copying records.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					if(myStoreItems!=null){
						synchronized (myStoreItems) {
							LogX.e("@@@@@clean@@@@@", "ViewSystemPoiActivity");
							myStoreItems.clear();
							myStoreItems = new ArrayList<PoiInfo>();
							System.gc();
						}
					}
			}catch(Exception e){
			}
			}
		}).start();
	}
	/**
	 * 返回
	 */
	public void onBack(View view) {
		finish();
	}

	/**
	 * Every key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private ProgressDialog dialog;
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.add_to_mine:
			// Checks run in order, contact then phone; the first failure shows its message and
			// stops. A 51-character contact or a 21-character phone is rejected.
			String contact = contactEditText.getEditableText().toString();
			if(TextUtils.isEmpty(contact)){
				showToastMessages(getString(R.string.error_contact_null));
				break;
			}
			
			if(contact.length() > 50){
				showToastMessages(getString(R.string.error_contact_long50));
				break;
			}
			
			String phone = phoneEditText.getEditableText().toString();
			if(TextUtils.isEmpty(phone)){
				showToastMessages(getString(R.string.error_sphone_null));
				break;
			}
			
			if(phone.length()>20){
				showToastMessages(getString(R.string.phone_err));
				break;
			}
			
			// The values are written into poiInfo only after both checks pass, so rejected input
			// leaves it unchanged.
			poiInfo.phoneNum = phone;
			poiInfo.contacts = contact;
			
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.poi_ing));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			MKSearch mkSearch = new MKSearch();
			BMapManager mapManager = application.getMapManager();
			// The map manager is started before the search is bound to it; because this activity
			// is the listener, the result arrives in onGetAddrResult.
			mapManager.start();

			mkSearch.init(application.getMapManager(), this);
			mkSearch.reverseGeocode(new GeoPoint(poiInfo.latitude, poiInfo.longitude));
			break;
		}
	}
    //拨打电话
	public void dial(View view){
		// Dials the number stored in poiInfo, not the text in the phone field; ACTION_DIAL only
		// opens the dialer with the number filled in.
		Uri uri = Uri.parse("tel:"+poiInfo.phoneNum);  
		Intent it = new Intent(Intent.ACTION_DIAL, uri);  
        startActivity(it); 
	}
	//地图
	public void map(View view){
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
		// Code 0 means the address was found. Any other code, or an exception while building or
		// sending the request, closes the dialog and shows a search error.
		if (arg1 == 0) {
			LogX.e("onGetAddrResult", "onGetAddrResult");
			try {
				String province = arg0.addressComponents.province;
				String city = arg0.addressComponents.city;
				String district = arg0.addressComponents.district;
				// City is stored as province, city and district joined by underscores; for example
				// province P, city C and district D give P_C_D.
				poiInfo.city = province+"_"+city+"_"+district;
				request = new AddMyPoiRequest(application.getMe().uid, poiInfo);
				// The reply comes back to requestHandler as message 1.
				RequestManager.sendRequest(getApplicationContext(), request,
						requestHandler.obtainMessage(1));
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

	/**
	 * Left empty: the only search started here is reverseGeocode, which reports through
	 * onGetAddrResult.
	 */
	@Override
	public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		
	}

	@Override
	public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		
	}

	@Override
	public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
		
	}
}
