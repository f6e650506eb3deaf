/*
 * Sends a chargeBack request to the business endpoint. setUnsubscribeMSG stores the user, shop,
 * team, product, order list and remark, and createRequestBody encrypts them with the app version,
 * the connection string and several quantity and price fields. parseResponse reads resultCode and
 * keeps any OrderNumber the server returns.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendUnsubscribeRequest extends HttpRequest {

	private String uID;

	private String orderList;

	private String remarkString;

	/**
	 * Set only when the reply has OrderNumber; no getter in this class returns it.
	 */
	private String orderMember;

	private String ProductID;

	private String teamId;

	private String shopID;

	public void setUnsubscribeMSG(String uID, String shopID, String teamId,
			String ProductID, String orderList, String remarkString) {
		this.uID = uID;
		this.shopID = shopID;
		this.teamId = teamId;
		this.ProductID = ProductID;
		this.orderList = orderList;
		this.remarkString = remarkString;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "chargeBack");
		rootObject.put("version", AppConfig.version);
		rootObject.put("userId", uID);
		rootObject.put("shopId", shopID);
		// sales, ReturnSaleRoom, ReturnCount, SaleCount and SalePrice are always sent as the
		// string 0, whatever the order list holds.
		rootObject.put("sales", "0");
		rootObject.put("TeamID", teamId);
		rootObject.put("ProductID", ProductID);
		rootObject.put("ReturnSaleRoom", "0");
		rootObject.put("ReturnCount", "0");
		rootObject.put("SaleCount", "0");
		rootObject.put("SalePrice", "0");
		rootObject.put("orderList", orderList);
		rootObject.put("Remark", remarkString);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "placeholder-key1");

	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (rootObject.has("OrderNumber")) {
			orderMember = rootObject.getString("OrderNumber");
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
