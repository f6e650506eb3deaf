/*
 * Uploads an order created offline. setOrderMSG stores the order data, a caller-supplied order
 * number and a status, and createRequestBody sends them with the app version and connection string
 * as an encrypted createOfflineOrder payload. Only resultCode is read back; nothing in this class
 * assigns the fields behind getError and getOrderNumber.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOfflineOrderRequest extends HttpRequest {

	private String uID;

	private String[] repeat;

	private String[] result;

	private String order;

	private String status;

	/**
	 * Supplied by the caller and sent out; it is separate from orderMember, which is the field
	 * getOrderNumber returns.
	 */
	private String orderNumber;

	private String stock;

	private String remarkString;

	private String discount;

	private String discountTotal;

	private String orderMember;

	public void setOrderMSG(String uID, String order, String stock,
			String remarkString, String discount, String discountTotal,
			String orderNumber, String status) {
		this.uID = uID;
		this.order = order;
		this.stock = stock;
		this.remarkString = remarkString;
		this.discount = discount;
		this.discountTotal = discountTotal;
		this.orderNumber = orderNumber;
		this.status = status;
	}

	public String[] getError() {
		return result;
	}

	public String getOrderNumber() {
		return orderMember;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "createOfflineOrder");
		rootObject.put("userId", uID);
		rootObject.put("orderList", order);
		rootObject.put("stock", stock);
		rootObject.put("Remark", remarkString);
		rootObject.put("Discount", discount);
		rootObject.put("Sales", discountTotal);
		rootObject.put("version", AppConfig.version);
		// A null orderNumber or status makes put drop that key from the payload.
		rootObject.put("orderNumber", orderNumber);
		rootObject.put("status", status);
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
