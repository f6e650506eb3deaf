/*
 * Gets the visit plan dates for a user and shop and splits them into an array. setMessage must
 * come before createRequestBody. parseResponse sets resultCode and on 0 fills data.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVisitMessageRequest extends HttpRequest {

	private String userId;
	private String shopid;
	
	/**
	 * Null until a successful parse, so getdaStrings can return null.
	 */
	private String[] data;
	
	public GetVisitMessageRequest(){

	}

	public void setMessage(String userId,String shopid){
		this.userId = userId;
		this.shopid = shopid;		
	}
	
	public String[] getdaStrings(){
		return data;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		
		String requestBody;
		
		JSONObject rootObject = new JSONObject();
		
		rootObject.put("type", "getMyVisitPlan" );
		rootObject.put("userId", userId );
		rootObject.put("ShopID", shopid );	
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
			String date = rootObject.getString("DateList");
			
		    // DateList arrives as one underscore-joined string, so "a_b_c" becomes three elements.
		    // An empty string gives a one-element array holding the empty string, and split drops
		    // trailing empty parts, so "a_b_" gives two elements.
		    data = date.split("_");
		    
		}	
	}

	@Override
	public String getUrl() {
		
		return BUSINESS_URL;
		
	}
}
