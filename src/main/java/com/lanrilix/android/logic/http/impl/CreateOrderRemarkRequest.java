/*
 * Attaches a remark to an order through the setOrderRemark command on the business endpoint. The
 * constructor's memberId argument is stored as orderMemberId and sent as OrderNumber.
 * createRequestBody encrypts the payload together with the connection string, and parseResponse
 * keeps only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderRemarkRequest extends HttpRequest {
	private String remarkString;	
	private String userId;
	private String orderMemberId;
	
	public CreateOrderRemarkRequest(String userId,String memberId,String remark){
		this.userId = userId;
		this.orderMemberId = memberId;
		this.remarkString = remark;
	}
	
	
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "setOrderRemark");
		rootObject.put("userId",userId);
		rootObject.put("OrderNumber",orderMemberId);
		// A null remark removes the Remark key, so the server then receives no remark field at
		// all.
		rootObject.put("Remark",remarkString);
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
