/*
 * Clears all messages for a user with a clearAllMessage command. The command goes to a fixed CRM
 * handler URL instead of BUSINESS_URL and carries only the user id, with no ConnectionString. The
 * reply is reduced to resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearAllMessageRequest extends HttpRequest {
	private String uid;

	public ClearAllMessageRequest(String uid) {
		this.uid = uid;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "clearAllMessage");
		rootObject.put("userId", uid);
		// If uid is null the userId key is dropped, leaving only the type in the encrypted
		// payload.
		requestParas = AES.encrypt(rootObject.toString(), "PLACEHOLDER_KEY_");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.1:89/CRM.ashx";
	}

}
