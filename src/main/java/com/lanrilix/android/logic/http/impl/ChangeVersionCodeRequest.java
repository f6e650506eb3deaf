/*
 * Resets an activation code for a phone number, authorised by an SMS code. It posts to a fixed CRM
 * handler URL instead of BUSINESS_URL, and unlike the business requests it sends no
 * ConnectionString. The constructor takes all input, and parseResponse keeps only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeVersionCodeRequest extends HttpRequest {
	private String code;
	private String versionCode;
	private String phone;
	
	/**
	 * The arguments come in the order phone, smsCode, versionCode, which is not the order of the
	 * fields.
	 */
	public ChangeVersionCodeRequest(String phone,String smsCode,String versionCode) {
		this.code = smsCode;
		this.versionCode = versionCode;
		this.phone = phone;
	}
	
	/**
	 * Returns versionCode, the same value that createRequestBody sends under Activation.
	 */
	public String getPassword(){
		return versionCode;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "resetActiveCode");
		// versionCode is sent under the Activation key, and smsCode is sent under code.
		rootObject.put("Activation", versionCode);
		rootObject.put("code", code);
		rootObject.put("phone", phone);
		requestParas = AES.encrypt(rootObject.toString(), "PLACEHOLDER_KEY_");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}
	
	public String getToken(){
		return token;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.1:89/CRM.ashx";
	}

}
