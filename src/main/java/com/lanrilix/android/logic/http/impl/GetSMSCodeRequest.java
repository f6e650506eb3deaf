/*
 * Sends a phone number to the CRM endpoint with request type sendCode and reads back only the
 * numeric result code. setPhone must be called before createRequestBody.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSMSCodeRequest extends HttpRequest {
	private String phone;

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "sendCode");
		rootObject.put("phone", phone);
		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	@Override
	public void parseResponse() throws JSONException {
		// The reply is parsed as plain JSON without decompression. A non-numeric resultCode throws
		// NumberFormatException.
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}

	@Override
	public String getUrl() {
		// A fixed CRM endpoint is used instead of BUSINESS_URL.
		return "http://203.0.113.10:89/CRM.ashx";
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
