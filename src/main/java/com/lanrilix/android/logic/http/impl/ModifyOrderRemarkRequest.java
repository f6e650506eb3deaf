/*
 * Changes the remark on an order. setMsg supplies user, order and text; createRequestBody encrypts
 * them with CONNECTION_STRING for BUSINESS_URL, and parseResponse reads only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyOrderRemarkRequest extends HttpRequest {
	private String userId;
	private String orderMemberId;
	private String content;

	public void setMsg(String userId, String orderMemberId, String content) {
		this.userId = userId;
		this.orderMemberId = orderMemberId;
		this.content = content;
	}

	@Override
	public void createRequestBody() throws JSONException {

		JSONObject rootJsonObject = new JSONObject();
		rootJsonObject.put("type", "changeOrderRemark");
		rootJsonObject.put("userId", userId);

		// orderMemberId is sent under the OrderNumber key.
		rootJsonObject.put("OrderNumber", orderMemberId);
		rootJsonObject.put("Remark", content);

		// The value comes from the inherited field that LoginRequest fills on a successful login.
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
