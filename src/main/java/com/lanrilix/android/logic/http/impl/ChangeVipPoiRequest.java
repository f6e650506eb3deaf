/*
 * Sets a status for a shop on a user's behalf through the createKeyShopStatus command. The
 * constructor fixes the user and shop. setMesg supplies the status and must run before
 * createRequestBody; otherwise vipType is null and the status key is dropped from the JSON. The
 * reply yields only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeVipPoiRequest extends HttpRequest {
	private String userId;
	private String shopId;
	private String vipType;
	
	public ChangeVipPoiRequest(String userId ,String shopId) {
		this.userId = userId;
		this.shopId = shopId;
	}
	
	public void setMesg(String vipType){
		this.vipType=vipType;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "createKeyShopStatus");
		rootObject.put("userId", userId);
		rootObject.put("shopId", shopId);
		// vipType is the value sent as status.
		rootObject.put("status", vipType);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "PLACEHOLDER_KEY_");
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
