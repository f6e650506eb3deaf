/*
 * Builds the "setWorkLog" request body from values collected through four setters, encrypts it
 * into requestParas, and reads back only the numeric result code. createRequestBody reads the
 * fields as they are when it runs, so every setter the caller needs must be called before it.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWorklogRequest extends HttpRequest{

	private String userId;
	private String SchedulingID;
	private String SchedulingPic;
	private String SummaryPic;
	private String Summary;
	private String WarnDate;
	private String IsWarn;
	private String planString;
	
	/**
	 * Sets the user, the scheduling entry and its picture in one call, because none of these three
	 * has its own setter.
	 */
	public void setID(String userID, String id, String scheduPic){
		userId = userID;
		SchedulingID = id;
		SchedulingPic = scheduPic;
	}
	
	
	public void setPlan(String plan){
		planString = plan;
	}
	
	public void setSummary(String summary){
		Summary = summary;
	}
	
	public void setSummaryPic(String pic){
		SummaryPic = pic;
	}
	
	
	/**
	 * Both values are stored exactly as given, as strings; nothing here parses or checks the date.
	 */
	public void setClock(String isWarn, String warnDate){
		IsWarn = isWarn;
		WarnDate = warnDate;
	}
	
	
	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}


	@Override
	public void createRequestBody() throws JSONException {
		// A field that is still null is left out of the JSON, because put with a null value
		// removes the key; for example, if setClock is never called, neither WarnDate nor IsWarn
		// is sent.
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "setWorkLog");
		rootObject.put("userId",userId);
		rootObject.put("SchedulingID",SchedulingID);
		rootObject.put("Summary",Summary);
		rootObject.put("SchedulingPic",SchedulingPic);
		rootObject.put("SummaryPic",SummaryPic);
		// The plan text goes out under the key SchedulingContent, not under a key named after the
		// field.
		rootObject.put("SchedulingContent",planString);
		rootObject.put("WarnDate",WarnDate);
		rootObject.put("IsWarn",IsWarn);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "REPLACE_ME_KEY16");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		// resultCode arrives as a string; a missing key throws JSONException, and a non-numeric
		// value throws NumberFormatException from Integer.valueOf.
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}
	
}
