/*
 * Requests visit registration counts for a date range and returns a total and a registration count
 * as strings. setMsg supplies the user, member and both dates before createRequestBody, where the
 * dates go out as startTime and endTime. parseResponse sets resultCode and on 0 reads Total and
 * RegistrationCount.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVisitTotalDistinctCountRequest extends HttpRequest {
	
	private String userId;
	private String startDate;
	private String memberId;
	private String endDate;
	
	private String totalPoi;
	private String registrationCount;
	
	public GetVisitTotalDistinctCountRequest(){

	}

	/**
	 * Arguments are uId, memberId, startDate, endDate; a swapped pair of dates is not detected
	 * here.
	 */
	public void setMsg(String uId , String memberId , String startDate , String endDate ){
		
		userId = uId;
		this.memberId = memberId;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		
		String requestBody;
		
		JSONObject rootObject = new JSONObject();
		
		rootObject.put("type", "getCycleRegistrationCount" );
		rootObject.put("userId", userId );
		rootObject.put("memberId", memberId );	
		rootObject.put("startTime", startDate );
		rootObject.put("endTime", endDate );
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestBody = rootObject.toString();
		
		// 数据加密
		requestParas = AES.encrypt( requestBody , "ENCRYPT_KEY_PLACEHOLDER" ) ;
		
	}

	@Override
	public void parseResponse() throws JSONException {
		
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf( rootObject.getString("resultCode")); // 错误代码
		

		if(resultCode == 0)
		{
			// Both values stay null on a nonzero code, so their getters can return null.
			totalPoi = rootObject.getString("Total");
			registrationCount = rootObject.getString("RegistrationCount");
		}	
	}
	
	public String getTotalPoi(){
		
		
		return totalPoi;
		
		
	}
	
	public String getRegistrationCount(){
		
		return registrationCount;
		
	}

	@Override
	public String getUrl() {
		
		return BUSINESS_URL;
		
	}

}
