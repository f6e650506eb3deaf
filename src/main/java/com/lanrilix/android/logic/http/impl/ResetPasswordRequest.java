/*
 * Builds the encrypted password-reset request from the phone, verification code and new password
 * given to the constructor, and reads back only the numeric result code. The new password stays
 * readable through getPassword after the request is sent.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordRequest extends HttpRequest {

	private String code;

	private String newPassword;

	private String phone;

	public ResetPasswordRequest(String phone, String code, String newPassword) {
		this.code = code;
		this.newPassword = newPassword;
		this.phone = phone;
	}

	public String getPassword() {
		return newPassword;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "resetPassWord");
		rootObject.put("passWord", newPassword);
		rootObject.put("code", code);
		rootObject.put("phone", phone);
		// The JSON object is serialized to text first, and that encrypted text becomes
		// requestParas, the body the base class sends.
		requestParas = AES.encrypt(rootObject.toString(), "placeholder-key1");

	}

	@Override
	public void parseResponse() throws JSONException {
		// getString accepts a numeric or string resultCode; a non-numeric value makes
		// Integer.valueOf throw NumberFormatException rather than JSONException.
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}


	/**
	 * Returns the inherited token field; nothing in this class assigns it.
	 */
	public String getToken() {
		return token;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.76:89/CRM.ashx";
	}

}
