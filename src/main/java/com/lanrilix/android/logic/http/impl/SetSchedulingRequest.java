/*
 * Saves a schedule entry through a setScheduling request to the business endpoint. Separate
 * setters supply the user, the warning date and flag, the content and time, the summary and the
 * picture, and all of them should run before createRequestBody encrypts them with the connection
 * string. Only resultCode is parsed.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSchedulingRequest extends HttpRequest {
	private String userId;
	private String WarnDate;
	private String IsWarn;
	private String SchedulingContent;
	private String SchedulingTime;
	private String Summary;
	private String SchedulingPic;

	public void setUID(String userId) {
		this.userId = userId;
	}

	public void setWarnDate(String WarnDate, String IsWarn) {
		this.WarnDate = WarnDate;
		this.IsWarn = IsWarn;
	}

	public void setScheduling(String SchedulingContent,String SchedulingTime) {
		this.SchedulingContent = SchedulingContent;
		this.SchedulingTime = SchedulingTime;
	}

	public void setSummary(String Summary) {
		this.Summary=Summary;
	}

	/**
	 * Stores the value that is sent under the SchedulingPic key.
	 */
	public void setRID(String SchedulingPic) {
		this.SchedulingPic = SchedulingPic;
	}

	@Override
	public void createRequestBody() throws JSONException {
		// A setter left uncalled leaves its field null, which put drops from the payload instead
		// of sending an empty value.
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "setScheduling");
		rootObject.put("userId", userId);
		rootObject.put("WarnDate", WarnDate);
		rootObject.put("IsWarn", IsWarn);
		rootObject.put("SchedulingContent", SchedulingContent);
		rootObject.put("SchedulingTime", SchedulingTime);
		rootObject.put("Summary", Summary);
		rootObject.put("SchedulingPic", SchedulingPic);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "placeholder-key1");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
