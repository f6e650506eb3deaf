/*
 * Lets the user edit one field of a shop passed in by the caller, chosen by the integer extra
 * "data": 0 is the remark name, 1 the phone, 2 the address and 3 the contacts. onCreate fills the
 * edit box for that field, and submit checks the text and sends a ChangeShopRemarkInfoRequest. The
 * handler built in onCreate gets the reply as message 1. On HTTP 200 it returns the typed text and
 * the field type with RESULT_OK and closes; any other status leaves the screen open with a failure
 * toast.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.ChangeShopRemarkInfoRequest;

public class ChangePoiRemarkActivity extends BaseActivity {

	private EditText contentEditText;
	private int type = 0;
	private PoiInfo poiInfo;
	private TextView title;
	private MyApplication myApplication;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		myApplication = (MyApplication) getApplication();
		contentEditText = (EditText) findViewById(R.id.edit);
		title = (TextView) findViewById(R.id.title);
		// A missing extra gives -1, which calls finish(); the switch below matches no case for -1,
		// so the edit box stays empty.
		type = getIntent().getIntExtra("data", -1);
		poiInfo = (PoiInfo) getIntent().getSerializableExtra("shop");
		if (-1 == type) {
			finish();
		}
		switch (type) {
		case 0:
			// For the remark field the shop's name is shown first and the remark name only when
			// the name is empty; the other cases show the remark value first.
			if (!TextUtils.isEmpty(poiInfo.name)){	
				contentEditText.setText(poiInfo.name);
			}else{
				contentEditText.setText(poiInfo.remarkName);
			}
			title.setText(getString(R.string.shop_edit_remark));
			break;
		case 1:
			// Input type 3 is InputType.TYPE_CLASS_PHONE, so a phone keypad is shown.
			contentEditText.setInputType(3);
			title.setText(getString(R.string.user_edit_phone));
			if(!TextUtils.isEmpty(poiInfo.remarkPhone)){
				contentEditText.setText(poiInfo.remarkPhone);
			}else{
				contentEditText.setText(poiInfo.phoneNum + "");
			}
			break;
		case 2:
			title.setText(getString(R.string.user_edit_address));
			if(!TextUtils.isEmpty(poiInfo.remarkAddress)){
				contentEditText.setText(poiInfo.remarkAddress);
			}else{
				contentEditText.setText(poiInfo.address + "");
			}
			break;
		case 3:
			title.setText(getString(R.string.user_edit_contacts));
			if(!TextUtils.isEmpty(poiInfo.contacts)){
				contentEditText.setText(poiInfo.contacts);
			}else{
				contentEditText.setText("");
			}
			break;
		}
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				int code = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					if (code == 200) {
						// The text is read from the box again, so the caller gets what the user
						// typed, not the punctuation-replaced copy that was sent.
						String content = contentEditText.getEditableText().toString();
						Intent data=new Intent(); 
		                data.putExtra("content", content); 
		                data.putExtra("type", type);
		                setResult(RESULT_OK,data);
						finish();
					} else {
						showToastMessages(getString(R.string.mod_fail));
					}
					break;
				}
			}
		};
	}

	@Override
	public void onBack(View view) {
		finish();
	}

	public void submit(View view) {
		String content=contentEditText.getEditableText().toString();
		if (TextUtils.isEmpty(content)) {
			contentEditText.setError(getString(R.string.error_content_null));
		} else {
			if (content.length() > 50) {
				contentEditText.setError(getString(R.string.error_content_long50));
			}else{
				if(type == 1 && content.length() > 50){
					contentEditText.setError(getString(R.string.phone_err));
				}else{
					// Before sending, ASCII colon, comma and double quote become a full-width
					// colon, a full-width comma and a curly opening quote; for example a:b,c is
					// sent as a：b，c.
					content =content.replaceAll("\\:", "：").replaceAll("\\,", "，").replaceAll("\\\"","“");
					dialog = new ProgressDialog(this);
					dialog.setMessage(getString(R.string.update_user_info));
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					request = new ChangeShopRemarkInfoRequest(type, myApplication.getMe().uid, content +"", poiInfo.sid);
					RequestManager.sendRequest(getApplicationContext(), request, requestHandler.obtainMessage(1));
				}
			}
		}
	}

	private ChangeShopRemarkInfoRequest request;
	private Handler requestHandler;

}
