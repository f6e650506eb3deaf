/*
 * Asks the server for version information. It accepts a reply that is either JSON with a
 * resultCode or plain text that is itself the version string.
 */
package com.lanrilix.android.logic.http.impl;

import android.text.TextUtils;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVerInformationRequest extends HttpRequest{
	
	private String version;
	private String Number;
	
	private String userId;
	private String sid;
	
	public GetVerInformationRequest(String userId,String shopId,String Number){
		this.userId =userId;
		this.Number = Number;
		this.sid = shopId;
	}

	@Override
	public void createRequestBody() throws JSONException {
		String requestBody;

		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getVerInformation" );
		rootObject.put("userId", userId );
		rootObject.put("Number", Number );
		rootObject.put("ShopID", sid );
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestBody = rootObject.toString();
		
		// 数据加密
		requestParas = AES.encrypt( requestBody , "ENCRYPT_KEY_PLACEHOLDER" ) ;
		
	}
	
    /**
     * version is null until parseResponse takes the plain-text branch, so calling this after a
     * JSON reply or before any parse throws NullPointerException.
     */
    public String getVer(){
    	return version.trim();
    }

	@Override
	public void parseResponse() throws JSONException {
		
		// a plain (non-JSON) response carries the version string
		try {
			// A reply that is not JSON, or has a missing or non-numeric resultCode, lands in the
			// catch. There an empty or null reply gives version "0", and any other text is kept
			// whole as the version.
			JSONObject rootObject = new JSONObject( responseContent );
			resultCode = Integer.valueOf( rootObject.getString("resultCode") );
			
		}
		catch (Exception e) {
			if( TextUtils.isEmpty( responseContent ) )
			{
				version = "0";
				return ;
			}
			else
			{
				version = responseContent;
			}
		}
		
	}

	@Override
	public String getUrl() {
		
		return BUSINESS_URL;
		
	}
}
