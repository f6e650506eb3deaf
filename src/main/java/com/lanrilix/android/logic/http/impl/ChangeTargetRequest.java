/*
 * Updates the amount of one target for a user. setMessage stores the user id, target id and
 * amount, and createRequestBody wraps them with the connection string into an encrypted
 * changeTarget command. parseResponse reads back only the numeric resultCode. The amount stays a
 * string throughout, so no number formatting happens here.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTargetRequest extends HttpRequest {

	private String uId;
	private String TargetID;
	private String TargetAmount;

	public void setMessage(String uId,String TargetID,String TargetAmount) {
		this.uId = uId;
		this.TargetID = TargetID;
		this.TargetAmount=TargetAmount;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "changeTarget");
		rootObject.put("userId", uId);
		rootObject.put("TargetID", TargetID);
		rootObject.put("TargetAmount", TargetAmount);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "PLACEHOLDER_KEY_");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		// Any other fields in the reply are ignored, so callers learn the outcome from resultCode
		// alone.
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));

	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
