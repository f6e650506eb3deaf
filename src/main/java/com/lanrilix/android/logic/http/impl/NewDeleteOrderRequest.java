/*
 * Deletes an order by id. setMsg stores user and order id, createRequestBody encrypts them with
 * CONNECTION_STRING for BUSINESS_URL, and parseResponse reads only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDeleteOrderRequest extends HttpRequest {
	private String userId;
	private String orderId;

	/**
	 * 删除
	 * 
	 * @param userId
	 * @param orderString
	 */
	public void setMsg(String userId, String orderString) {
		this.userId = userId;
		// The orderString argument is kept as orderId and sent under that key.
		this.orderId = orderString;
	}

	@Override
	public void createRequestBody() throws JSONException {

		JSONObject rootJsonObject = new JSONObject();
		rootJsonObject.put("type", "deleteNewOrder");
		rootJsonObject.put("userId", userId);

		rootJsonObject.put("orderId", orderId);

		rootJsonObject.put("ConnectionString", CONNECTION_STRING);

		// Each call to createRequestBody also logs userId and orderId at error level through
		// LogX.e, after the body is encrypted.
		requestParas = AES.encrypt(rootJsonObject.toString(),
				"YOUR_AES_KEY_16B");
		// 日志中不输出连接字符串
		LogX.e("NewDeleteOrderRequest=>", "userId=" + userId + ", orderId="
				+ orderId);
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
