/*
 * Sends a change of product price and spec for one shop to the business endpoint. setMessage must
 * run before createRequestBody, which puts the stored strings into a JSON command and AES-encrypts
 * it into the inherited requestParas. parseResponse later reduces the server's reply to an integer
 * resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeRuleListRequest extends HttpRequest {

	private String userId;
	private String descriptionID;
	private String price;
	private String rule;
	private String sid;
	
	/**
	 * The last argument is stored as sid and goes out under the ShopID key.
	 */
	public void setMessage(String userId,String descriptionID,String price,String rule,String shopId){
		this.userId = userId;
		this.descriptionID = descriptionID;
		this.price = price;
		this.rule = rule;
		this.sid = shopId;
	}
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		// The type value picks the server-side command, so it must match the server's name
		// exactly.
		rootObject.put("type", "changeCRM_ProductPice");
		// Android's JSONObject.put removes a key whose value is null, so any field that was never
		// set is left out rather than sent as null.
		rootObject.put("userId", userId);
		rootObject.put("DescriptionID", descriptionID);
		rootObject.put("price", price);
		rootObject.put("ProductSpec", rule);
		rootObject.put("ShopID", sid);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "PLACEHOLDER_KEY_");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		// resultCode arrives as a string. getString throws JSONException if the key is missing,
		// and Integer.valueOf throws NumberFormatException if the value is not a whole number.
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}
	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
