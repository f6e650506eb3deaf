/*
 * Posts crash text to a fixed error-log endpoint and reads back its resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报异常信息
 */
public class ReportCrashInfoRequest extends HttpRequest {

	private String error;

	@Override
	public void createRequestBody() throws JSONException {
		// The error text is sent as is, not wrapped in JSON or encrypted; if setError was never
		// called, requestParas becomes null.
		requestParas = error;
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootJsonObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootJsonObject.getString("resultCode"));
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:88/ErrorLog.ashx";
	}

	public void setError(String error) {
		this.error = error;
	}
}
