/*
 * Asks the server how many days of data to show for a user and keeps that number. It starts at and
 * falls back to 15.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShowDateRequest extends HttpRequest {

	private String userId;
	/**
	 * The value stays 15 when the result code is nonzero or parsing fails.
	 */
	private int Days = 15;
	
	public GetShowDateRequest(String userId) {
		this.userId = userId;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getShowDate");
		rootObject.put("userId", userId);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}	
	
	public int getShowDay() {
		return Days;
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));	
		if (resultCode == 0) {	
			// The broad catch covers both a missing Days key (JSONException) and a non-numeric
			// value (NumberFormatException). Either one resets Days to 15.
			try {
				Days = Integer.valueOf(rootObject.getString("Days"));
			} catch (Exception e) {
				Days = 15;
			}
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
