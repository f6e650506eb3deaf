/*
 * Marks an order's print status by order number, encrypting userId, OrderNumber and
 * CONNECTION_STRING for BUSINESS_URL and reading back only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintOrderRequest extends HttpRequest {
	private String userId;
	private String orderNumber;
	

	public PrintOrderRequest(String userId, String orderNumber) {
		super();
		this.userId = userId;
		this.orderNumber = orderNumber;
	}

	
	@Override
	public void createRequestBody() throws JSONException {

		JSONObject rootJsonObject = new JSONObject();
		// The type UpdatePrintStatus selects the server action; the body carries no status value
		// of its own.
		rootJsonObject.put("type", "UpdatePrintStatus");
		rootJsonObject.put("userId", userId);

		rootJsonObject.put("OrderNumber", orderNumber);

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
