/*
 * Sends a "setSign" check-in with user, shop, sign type and coordinates, encrypted into
 * requestParas, and parses only the result code. One setter fills every field, so it must run
 * before createRequestBody.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninRequest extends HttpRequest {
	private String uId;
	private String shopId;
	private String pic = "";
	private String SignType;
	private String longitude;
	private String latitude;
	private String address;

	/**
	 * Coordinates are taken and sent as strings, so their format and precision are whatever the
	 * caller supplies.
	 */
	public void setSignRequest(String userId,String ShopID,String signType,String longitudes,String latitudes,String Pic,String address){
		this.uId = userId;
		this.shopId = ShopID;
		this.SignType = signType;
		this.longitude = longitudes;
		this.latitude = latitudes;
		this.pic  = address;
		this.address = address;
	}


	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}


	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "setSign");
		rootObject.put("userId",uId);
		rootObject.put("ShopID",shopId);
		rootObject.put("Pic",pic);
		rootObject.put("SignType",SignType);
		rootObject.put("longitude",longitude);
		rootObject.put("latitude",latitude);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "REPLACE_ME_KEY16");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		// A response without resultCode throws JSONException; a non-numeric value throws
		// NumberFormatException, which is not declared here.
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}
	
}
