/*
 * Sends a visit plan list for a user and shop as an encrypted createVisitPlan payload to the
 * business endpoint. setMessage must run before createRequestBody, and only resultCode is read
 * back.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVisitPlanListRequest extends HttpRequest {

	private String userId;

	private String shopid;

	private String visitPlanList;

	public void setMessage(String userId, String shopid,String visitPlanList) {
		this.userId = userId;
		this.visitPlanList = visitPlanList;
		this.shopid = shopid;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "createVisitPlan");
		rootObject.put("userId", userId);
		rootObject.put("ShopID", shopid);
		// visitPlanList is put as a plain string, so any JSON it holds arrives as an escaped
		// string value, not as a nested array.
		rootObject.put("VisitPlanList", visitPlanList);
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
