/*
 * Updates the sales value of an order by order number. Values arrive through the constructor, are
 * encrypted with CONNECTION_STRING for BUSINESS_URL, and only resultCode is read back.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyRemarkSalesRequest extends HttpRequest {
	private String userId;
	private String orderNumber;
	private String sales;
	


	/**
	 * All three values are fixed at construction and there are no setters, so each update needs a
	 * new instance.
	 */
	public ModifyRemarkSalesRequest(String userId, String orderNumber,
			String sales) {
		super();
		this.userId = userId;
		this.orderNumber = orderNumber;
		this.sales = sales;
	}


	@Override
	public void createRequestBody() throws JSONException {

		JSONObject rootJsonObject = new JSONObject();
		rootJsonObject.put("type", "updateorderSales");
		rootJsonObject.put("userId", userId);

		rootJsonObject.put("OrderNumber", orderNumber);
		rootJsonObject.put("sales", sales);

		// CONNECTION_STRING is the inherited value that LoginRequest assigns on a successful
		// login.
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
