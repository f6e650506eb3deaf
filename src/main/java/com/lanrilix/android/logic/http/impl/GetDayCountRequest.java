/*
 * Fetches the day's counters for a user and member with type getDayCount. On resultCode 0,
 * parseResponse copies the orderCount, coustomerCount, signCount and dailyShowCount strings into
 * fields exposed by the four getters; otherwise all four stay null.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDayCountRequest extends HttpRequest {
	private String uid;
	private String memberId;
	private String orderCount;
	private String propertyCount;
	private String signCount;
	private String dailyshowCount;
	
	public GetDayCountRequest(String userId,String memberId){
		this.uid=userId;
		this.memberId=memberId;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "getDayCount");
		jsonObject.put("userId", uid);
		jsonObject.put("menberId", memberId);
		jsonObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(jsonObject.toString(), "AES_KEY_16_BYTES");	
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject jsonObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(jsonObject.getString("resultCode"));
		// All four keys must be present on success; a missing one makes getString throw and leaves
		// the fields after it unset.
		if(resultCode==0){
			orderCount=jsonObject.getString("orderCount");
			// The property count comes from the reply's coustomerCount key.
			propertyCount=jsonObject.getString("coustomerCount");
			signCount=jsonObject.getString("signCount");
			dailyshowCount=jsonObject.getString("dailyShowCount");
		}
	}
	
	public String getOrderCount(){
		return orderCount;
	}
	public String getPropertyCount(){
		return propertyCount;
	}
	public String getSignCount(){
		return signCount;
	}
	public String getDailyshowCount(){
		return dailyshowCount;
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
