/*
 * Fetches visit and sales figures for today and yesterday, plus a total, for a user or member.
 * setMsg supplies the ids before createRequestBody. parseResponse sets resultCode and on 0 reads
 * all five values, which the getters return as raw strings.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVisitCountByDayRequest extends HttpRequest {

	private String uId;
	private String serchDate;
	private String memberId;
	
	/**
	 * The five result fields stay null unless a reply with resultCode 0 has been parsed.
	 */
	private String todayCount;
	private String yesterdayCount;
	
	private String todaySale;
	private String yesterdaySale;
	
	private String totalPoi;
	
	public GetVisitCountByDayRequest(){
		
	}

	public void setMsg(String uId , String memberId){
		this.uId = uId;
		this.memberId = memberId;		
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		
		String requestBody;
		
		JSONObject rootObject = new JSONObject();
		
		rootObject.put("type", "getRegistration" );
		rootObject.put("userId", uId );
		rootObject.put("memberId", memberId );	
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
			// Keys are read in order, so if one is missing the JSONException stops here: the
			// fields before it hold new values and the ones after it keep their old ones.
			todayCount = rootObject.getString("Today");
			yesterdayCount = rootObject.getString("Yesterday");
			
			todaySale = rootObject.getString("TodaySale");
			yesterdaySale = rootObject.getString("YesterdaySale");
			totalPoi = rootObject.getString("Total");
			
		}	
	}
	
	public String getTodayCount(){
		
		return todayCount;
		
	}
	
	public String getYesterdayCount(){
		
		return yesterdayCount;
		
	}
	
	public String getTodaySale(){
		
		return todaySale;
		
	}
	
	public String getYesterdaySale(){
		
		return yesterdaySale;
		
	}
	
	public String getTotalPoi(){
		
		return totalPoi;
		
	}

	@Override
	public String getUrl() {
		
		return BUSINESS_URL;
		
	}
}
