/*
 * Asks the business endpoint for a user's version data with type getProduceVersion. On resultCode
 * 0, parseResponse stores the MaxTime and Count strings exactly as returned, and getMaxTime and
 * getCount expose them.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCompanyRuleVerRequest extends HttpRequest {
	/**
	 * MaxTime and Count stay null unless a reply with resultCode 0 has been parsed.
	 */
	private String MaxTime;
	private String Count;
	private String userId;
	
	public GetCompanyRuleVerRequest(String userId){
		this.userId=userId;
	}
	
	public String getMaxTime(){
		return MaxTime;
	}
	
	public String getCount(){
		return Count;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "getProduceVersion");
		jsonObject.put("userId", userId);
		jsonObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(jsonObject.toString(), "AES_KEY_16_BYTES");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject jsonObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(jsonObject.getString("resultCode"));
		if(resultCode==0){
			MaxTime=jsonObject.getString("MaxTime");
			Count=jsonObject.getString("Count");
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
