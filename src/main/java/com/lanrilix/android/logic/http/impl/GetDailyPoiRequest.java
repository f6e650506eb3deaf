/*
 * Sends an encrypted body with empty type and user fields plus the app version and connection
 * string to a fixed endpoint. On reply it records only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDailyPoiRequest extends HttpRequest {

	public GetDailyPoiRequest(String userId) {

	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "");
		jsonObject.put("userId", "");
		jsonObject.put("", "");
		jsonObject.put("ver",AppConfig.version);
		jsonObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(jsonObject.toString(), "AES_KEY_16_BYTES");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject jsonObject = new JSONObject(responseContent);
		// Nothing but resultCode is read from the reply, and a non-numeric code throws
		// NumberFormatException.
		resultCode = Integer.valueOf(jsonObject.getString("resultCode"));
		
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.20:89/CRM.ashx";
	}
}
