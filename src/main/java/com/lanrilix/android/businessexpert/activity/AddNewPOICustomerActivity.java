/*
 * Collects a new shop customer's name, contact, phone, address and type, sends them to the server,
 * and on success stores the record locally and broadcasts a refresh. onCreate fills in the address
 * and coordinates from the launching intent, builds the type popup and creates the reply handler.
 * submit validates the fields, fills the shared poiInfo and sends the request, whose reply reaches
 * that handler as message 1. The popup's radio group drives onCheckedChanged, which sets the
 * selectedtype that submit reads.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.AddMyPoiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddNewPOICustomerActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener{
	private EditText addressEditText;

	private EditText namEditText;

	private EditText phoneEditText;

	private EditText contactText;
	
	/**
	 * One record is reused across the screen: coordinates and city come from the intent, form
	 * fields from submit, and the server id and counters from the reply before it is written to
	 * the local database.
	 */
	private PoiInfo poiInfo;
	
	private AddMyPoiRequest request;
	
	private Handler handler;
    
	private ProgressDialog dialog;
	
	private MyApplication application;
	
	private CustomerRecordDataBase shopDataBase;
	
	private Button selectType;
	
	/**
	 * Type code sent with the record, 0 to 5 as set in onCheckedChanged; it starts at 0 in
	 * initSeparatePopupWindow.
	 */
	private int selectedtype;
	
	private RadioGroup radioGroup;
	
	private PopupWindow poiTypePopupWindow;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application=(MyApplication)getApplication();
        setContentView(R.layout.activity_add_new_poi_);
        addressEditText=(EditText) findViewById(R.id.address);
        namEditText=(EditText) findViewById(R.id.name);
        phoneEditText=(EditText) findViewById(R.id.phone);
        contactText=(EditText) findViewById(R.id.contact);
        poiInfo=new PoiInfo();
        selectType=(Button) findViewById(R.id.type);
        selectType.setOnClickListener(this);
        ArrayAdapter<String> types=new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_spinner_item);
        String[] keywords=getResources().getStringArray(R.array.search_keywords);
        for(int i=0;i<keywords.length;i++){
        	types.add(keywords[i]);
        }
        String address =getIntent().getStringExtra("address");
        addressEditText.setText(address);
        // Coordinates arrive as int extras under the keys "latitude" and "logitude"; an absent key
        // falls back to 0.
        poiInfo.latitude= getIntent().getIntExtra("latitude", 0);
        poiInfo.longitude=getIntent().getIntExtra("logitude", 0);
        poiInfo.city=getIntent().getStringExtra("city");
        types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        initSeparatePopupWindow();
        // The local customer store is chosen by the current user's uid and the request base URL,
        // both turned into strings.
        shopDataBase=CustomerRecordDataBase.getInstance(getApplicationContext(), application.getMe().uid+"", HttpRequest.resUrl+"");
        handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// submit creates the progress dialog, so it is dismissed here before any result is
				// handled.
				if(dialog!=null){
					dialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					// Result code 0 means the server accepted the customer; any other code only
					// shows the failure toast and leaves the form open for another try.
					if(request.getResultCode()==0){	
						String shopId=request.getShopId();
						Toast.makeText(AddNewPOICustomerActivity.this, R.string.customer_add_ok, Toast.LENGTH_SHORT).show();
						if(shopId!=null){
							// Increments the shared store count and copies it into the record,
							// e.g. a count of 4 becomes 5, so both maxCount and the stored max
							// count become "5"; daily counters and modify times start empty.
							application.maxStoreCount++;
							poiInfo.sid=shopId;
							poiInfo.maxCount=application.maxStoreCount+"";
							poiInfo.dailyShowCount="0";
							poiInfo.dailyShowLastModifyTime="";
							poiInfo.propertyLastModifyTime="";
							if(poiInfo!=null){
								final List<PoiInfo> datalList = new ArrayList<PoiInfo>();
								datalList.add(poiInfo);
								// Database writes run off the main thread, and the broadcast with
								// noVer set true goes out only after both writes, so listeners
								// reload from the updated store.
								new Thread(new Runnable() {

									@Override
									public void run() {
										shopDataBase.insertData(datalList);
										shopDataBase.updateMaxCount(application.maxStoreCount+"");
										Intent intent = new Intent(MyPOICustomerActivity.ACTION_UPDATE_POI);
										intent.putExtra("noVer", true);
										sendBroadcast(intent);
									}
								}).start();
								
							}
						}
						// The screen closes on every success, even when no shop id came back and
						// nothing was stored locally.
						finish();				
					}
					else{
						showToastMessages(getString(R.string.customer_add_failed));
					}

					break;

				default:
					break;
				}
			}

		};
    }


	private void initSeparatePopupWindow() {

		View mView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.poi_type_selectpop, null);

		poiTypePopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		// With a background set and outside touch enabled, a touch outside the popup dismisses it;
		// focusable lets it take key events such as back.
		poiTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		poiTypePopupWindow.setOutsideTouchable(true);
		poiTypePopupWindow.setAnimationStyle(R.anim.popwind_anim);
		poiTypePopupWindow.setFocusable(true);
		poiTypePopupWindow.update();
		
		radioGroup = (RadioGroup) mView.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		mView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						poiTypePopupWindow.dismiss();
					}
				});
		
		// The default type matches the chaoshi case of onCheckedChanged, so the button and
		// selectedtype agree before any choice.
		selectedtype = 0;
		selectType.setText(R.string.chaoshi);
		selectType.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable( R.drawable.com_icon_cs), null, null, null);
	}
    /**
     * Checks run in the order name, contact, phone, address, and the first failure shows its
     * message and stops. Name and contact must be under 50 characters and address under 100, while
     * phone may be exactly 50: a 50-character name is rejected but a 50-character phone passes.
     */
    public void submit(View view){
    	String sname=namEditText.getEditableText().toString();
    	if(TextUtils.isEmpty(sname)){
    		showToastMessages(getString(R.string.error_sname_null));
			return;
    	}else if(sname.length()>=50){
    		showToastMessages(getString(R.string.error_content_long50));
    		return;
    	}
    	String contact=contactText.getEditableText().toString();
    	if(TextUtils.isEmpty(contact)){
    		showToastMessages(getString(R.string.error_contact_null));
			return;
    	}else if(contact.length()>=50){
    		showToastMessages(getString(R.string.error_contact_long50));
    		return;
    	}
    	String phone=phoneEditText.getEditableText().toString();
    	if(TextUtils.isEmpty(phone)){
			showToastMessages(getString(R.string.error_sphone_null));
			return;
		}
		if(phone.length()>50){
			showToastMessages(getString(R.string.phone_err50));
			return;
		}
		
		String address=addressEditText.getEditableText().toString();
		if(TextUtils.isEmpty(address)){
			showToastMessages(getString(R.string.error_address_null));
			return;
		}
		if(address.length()>=100){
			showToastMessages(getString(R.string.error_content_long));
			return;
		}
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.poi_ing));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		poiInfo.name=sname;
		poiInfo.address=address;
		poiInfo.phoneNum=phone;
		poiInfo.type = selectedtype;
		poiInfo.contacts = contact;
		poiInfo.uid=UUID.randomUUID().toString();
		poiInfo.source=1;
		request=new AddMyPoiRequest(application.getMe().uid, poiInfo);
		// The reply is delivered to handler as message 1, the only case it handles.
		RequestManager.sendRequest(getApplicationContext(), request, handler.obtainMessage(1));
    }


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.chaoshi:
			selectedtype = 0;
			selectType.setText(R.string.chaoshi);
			selectType.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable( R.drawable.com_icon_cs), null, null, null);
			if(poiTypePopupWindow!=null&&poiTypePopupWindow.isShowing()){
				poiTypePopupWindow.dismiss();
			}
			break;
		case R.id.bianli:
			selectType.setText(R.string.bianli);
			selectedtype = 1;
			selectType.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable( R.drawable.com_icon_bld), null, null, null);
			if(poiTypePopupWindow!=null&&poiTypePopupWindow.isShowing()){
				poiTypePopupWindow.dismiss();
			}
			break;
		case R.id.shangchang:
			selectType.setText(R.string.shangchang);
			selectedtype = 2;
			selectType.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable( R.drawable.com_icon_sc), null, null, null);
			if(poiTypePopupWindow!=null&&poiTypePopupWindow.isShowing()){
				poiTypePopupWindow.dismiss();
			}
			break;
		case R.id.baihuo:
			selectType.setText(R.string.baihuo);
			selectedtype = 3;
			selectType.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable( R.drawable.com_icon_bh), null, null, null);
			if(poiTypePopupWindow!=null&&poiTypePopupWindow.isShowing()){
				poiTypePopupWindow.dismiss();
			}
			break;
		case R.id.wujin:
			selectType.setText(R.string.wujin);
			selectedtype = 4;
			selectType.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable( R.drawable.com_icon_wj), null, null, null);
			if(poiTypePopupWindow!=null&&poiTypePopupWindow.isShowing()){
				poiTypePopupWindow.dismiss();
			}
			break;
		case R.id.canyin:
			selectType.setText(R.string.canyin);
			selectedtype = 5;
			selectType.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable( R.drawable.com_icon_cy), null, null, null);
			if(poiTypePopupWindow!=null&&poiTypePopupWindow.isShowing()){
				poiTypePopupWindow.dismiss();
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.linearLayout2:
			poiTypePopupWindow.showAsDropDown(findViewById(R.id.back));
			break;
		}
		
	}
}
