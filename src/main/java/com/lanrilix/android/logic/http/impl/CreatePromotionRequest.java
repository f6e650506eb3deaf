/*
 * Creates a product promotion for a shop, with a price and a start and end time, through the
 * createPromotions command on the business endpoint. The constructor supplies every value that is
 * sent. createRequestBody encrypts them with the connection string, and parseResponse reads only
 * resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePromotionRequest extends HttpRequest {

	private String uid;
	private String productName;
	private String price;
	private String shopName;
	/**
	 * teamId is never assigned in this class, so getTeamId returns null.
	 */
	private String teamId;
	private String startTime;
	private String endTime;

	public String getTeamId() {
		return this.teamId;
	}
	/**
	 * Returns productName, the value sent as ProductName.
	 */
	public String getTeamName() {
		return this.productName;
	}

	/**
	 * The argument order is uid, shopName, product name, price, start, end; shopName comes second
	 * here but is sent last.
	 */
	public CreatePromotionRequest(String uid, String shopName, String pName,
			String price,String pST,String pET) {
		this.price = price;
		this.uid = uid;
		this.productName = pName;
		this.startTime = pST;
		this.endTime = pET;
		this.shopName = shopName;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "createPromotions");
		rootObject.put("userId", uid);
		rootObject.put("ProductName", productName);
		// The start time goes under the StarsTime key, spelled as the server expects. Both times
		// are passed through exactly as the caller formats them.
		rootObject.put("StarsTime", startTime);
		rootObject.put("EndTime", endTime);
		rootObject.put("Price", price);
		rootObject.put("ShopName",shopName);
		rootObject.put("ConnectionString",CONNECTION_STRING);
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
