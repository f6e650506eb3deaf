/*
 * Edits an order by id, sending the new count with the old one, the sales value and the order
 * number. setMsg must precede createRequestBody, which encrypts the fields with CONNECTION_STRING
 * for BUSINESS_URL; parseResponse reads only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NewModifyOrderRequest extends HttpRequest {
	private String userId;
	private String orderString;
	private String mdCount;
	private String sale;
	private String oldCount;
	private String orderNumber;

	/**
	 * 编辑
	 * 
	 * @param userId
	 * @param orderString
	 * @param orderNumber
	 * @param sale
	 * @param mdCount
	 * @param oldCount
	 */
	public void setMsg(String userId, String orderString, String orderNumber,
			String sale, String mdCount, String oldCount) {
		// Argument order (orderString, orderNumber, sale, mdCount, oldCount) differs from field
		// order, so callers must follow the signature.
		this.userId = userId;
		this.orderString = orderString;
		this.mdCount = mdCount;
		this.sale = sale;
		this.oldCount = oldCount;
		this.orderNumber = orderNumber;
	}

	@Override
	public void createRequestBody() throws JSONException {

		JSONObject rootJsonObject = new JSONObject();
		rootJsonObject.put("type", "changeNewOrder");
		rootJsonObject.put("userId", userId);

		// orderString goes out as orderId and mdCount as SaleCount; unlike ModifyOrderRequest, no
		// ProductId is sent.
		rootJsonObject.put("orderId", orderString);
		rootJsonObject.put("OrderNumber", orderNumber);
		rootJsonObject.put("sales", sale);
		rootJsonObject.put("SaleCount", mdCount);
		rootJsonObject.put("oldCount", oldCount);

		rootJsonObject.put("ConnectionString", CONNECTION_STRING);

		requestParas = AES.encrypt(rootJsonObject.toString(),
				"YOUR_AES_KEY_16B");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootJsonObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootJsonObject.getString("resultCode"));
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
