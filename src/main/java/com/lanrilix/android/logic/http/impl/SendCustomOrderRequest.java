/*
 * Submits an order to the business endpoint. setOrderMSG must run first to fill the fields that
 * createRequestBody packs, with the app version and connection string, into an encrypted setOrder
 * payload. parseResponse records the result code, splits the error description on underscores when
 * the code is 3, and keeps any returned order number for getOrderNumber.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCustomOrderRequest extends HttpRequest {

	private String uID;

	private String[] repeat;

	private String[] result;

	private String order;

	private String orderType;

	private String stock;

	private String remarkString;

	private String discount;

	private String discountTotal;

	private String orderMember;

	private String dealerCode;

	public void setOrderMSG(String uID, String order, String stock,
			String remarkString, String discount, String discountTotal,
			String orderType, String dealerCode) {
		this.orderType = orderType;
		this.uID = uID;
		this.order = order;
		this.stock = stock;
		this.remarkString = remarkString;
		this.discount = discount;
		this.discountTotal = discountTotal;
		this.dealerCode = dealerCode;
	}

	/**
	 * Null unless the last parsed reply had resultCode 3.
	 */
	public String[] getError() {
		return result;
	}

	public String getOrderNumber() {
		return orderMember;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "setOrder");
		rootObject.put("userId", uID);
		// Appending an empty string turns a null dealer code into the text null, so the key is
		// still sent; put with a null value would remove the key.
		rootObject.put("DealerCode", dealerCode + "");
		rootObject.put("orderList", order);
		rootObject.put("stock", stock);
		rootObject.put("Remark", remarkString);
		rootObject.put("Discount", discount);
		rootObject.put("Sales", discountTotal);
		rootObject.put("version", AppConfig.version);
		rootObject.put("orderType", orderType);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "placeholder-key1");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if ((resultCode == 3))
			result = rootObject.getString("errorDesc").split("_");
		// OrderNumber is optional; without it orderMember keeps its previous value, which is null
		// on a fresh request.
		if (rootObject.has("OrderNumber")) {
			orderMember = rootObject.getString("OrderNumber");
		}

	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
