/*
 * Checks with the isMyStores command whether a shop belongs to a user. The answer is carried only
 * in resultCode, since parseResponse reads nothing else. The constructor fixes both ids, and
 * setUid can replace the user id but only affects the payload if called before createRequestBody.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckShopRequest extends HttpRequest {
	private String shopId;
	private String uid;

	public CheckShopRequest(String uid, String shopId) {
		this.shopId = shopId;
		this.uid = uid;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "isMyStores");
		rootObject.put("ShopID", shopId);
		rootObject.put("userId", uid);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "PLACEHOLDER_KEY_");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}

	/**
	 * Returns the inherited token, which this class never sets.
	 */
	public String getToken() {
		return token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
