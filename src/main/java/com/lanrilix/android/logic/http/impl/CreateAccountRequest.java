/*
 * Registers an account from a phone number, SMS code, password and activation number, all set
 * through setters before createRequestBody runs. The encrypted setAccount command goes to the
 * fixed CRM handler URL without a ConnectionString. On resultCode 0, parseResponse stores the new
 * userId, which getUid returns; otherwise getUid stays null.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountRequest extends HttpRequest {
	private String uid;
	private String smsCode;
	private String password;
	private String phone;
	private String activeCode;

	 public String getPhone(){
		 return phone;
	 }
	 
	public String getPassword(){
		return password;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "setAccount");
		rootObject.put("phone", phone);
		rootObject.put("code", smsCode);
		// The keys passWord and ActivationNo are spelled exactly as the server reads them, so they
		// must not be changed.
		rootObject.put("passWord", password);
		rootObject.put("ActivationNo", activeCode);
		requestParas = AES.encrypt(rootObject.toString(), "PLACEHOLDER_KEY_");
	}

	public void setActiveCode(String activeCode) {
		this.activeCode = activeCode;
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (resultCode == 0) {
			// uid is only filled on success, so a failed registration leaves any earlier value in
			// place.
			this.uid = rootObject.getString("userId");
		}
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.1:89/CRM.ashx";
	}
	public void setPhone(String phone){
		this.phone = phone;
	}
	
	public void setSmsCode(String smsCode){
		this.smsCode = smsCode;
	}
	
	public void setPassword(String password){
		this.password = password;
	}
	
	public String getUid(){
		return this.uid;
	}

}
