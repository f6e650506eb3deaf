/*
 * Sends a setOrder1 request to the business endpoint with the user, team, shop and sale-room
 * values stored by setOrderMSG. The product, return, price and count fields are fixed at the
 * string 0, and only resultCode is parsed from the reply.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOtherOrderRequest extends HttpRequest {

	private String uID;

	private String TeamID;

	private String ShopID;

	private String SaleRoom;

	public void setOrderMSG(String uID, String TeamID, String ShopID,
			String SaleRoom) {
		this.uID = uID;
		this.SaleRoom = SaleRoom;
		this.TeamID = TeamID;
		this.ShopID = ShopID;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "setOrder1");
		// The user id is sent under the key UseerId, not userId as in the sibling requests; the
		// key text must match what the endpoint expects.
		rootObject.put("UseerId", uID);
		rootObject.put("TeamID", TeamID);
		rootObject.put("ShopID", ShopID);
		rootObject.put("SaleRoom", SaleRoom);
		rootObject.put("ProductID", "0");
		rootObject.put("ReturnSaleRoom", "0");
		rootObject.put("SalePrice", "0");
		rootObject.put("SaleCount", "0");
		rootObject.put("version", AppConfig.version);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "placeholder-key1");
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
