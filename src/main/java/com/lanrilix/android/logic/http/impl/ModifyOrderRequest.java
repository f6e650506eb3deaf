/*
 * Edits a line of an order: the sales value, the new quantity beside the old one, and the product.
 * setMod must run before createRequestBody, which packs the fields with CONNECTION_STRING into an
 * encrypted body for BUSINESS_URL; parseResponse reads only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyOrderRequest extends HttpRequest {
	private String uid;
	private String orderId;
	private String count, oldCount;
	private String sale;
	private String orderNumber;
	private String productId;

	/**
	 * 编辑
	 * 
	 * @param uid
	 * @param sale
	 * @param orderId
	 * @param orderNumber
	 * @param count
	 * @param oldCount
	 * @param productId
	 */
	public void setMod(String uid, String sale, String orderId,
			String orderNumber, String count, String oldCount, String productId) {
		// Parameter order differs from the field and JSON order: sale comes before orderId, and
		// count before oldCount, so callers must follow the setMod signature.
		this.uid = uid;
		this.orderId = orderId;
		this.sale = sale;
		this.count = count;
		this.oldCount = oldCount;
		this.orderNumber = orderNumber;
		this.productId = productId;
	}

	@Override
	public void createRequestBody() throws JSONException {

		JSONObject rootJsonObject = new JSONObject();
		rootJsonObject.put("type", "changeOrder");
		rootJsonObject.put("userId", uid);

		rootJsonObject.put("sales", sale);
		rootJsonObject.put("OrderId", orderId);
		rootJsonObject.put("OrderNumber", orderNumber);
		rootJsonObject.put("ProductId", productId);
		// The new count goes out as SaleCount beside oldCount, both passed through as given with
		// no check here that they are numeric.
		rootJsonObject.put("SaleCount", count);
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
