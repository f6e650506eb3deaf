/*
 * Asks the server for a member's team. setSerchMsg stores the requesting user and member ids, and
 * createRequestBody encrypts a getMyteam command. On resultCode 0, parseResponse captures the
 * returned user id and the InformationList value as the team id. returnUID and returnTID then give
 * those values back trimmed.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckHasTeamRequest extends HttpRequest {

	private String userId;
	private String returnTeamID;
	private String returnUserID;
	private String memberId;

	public void setSerchMsg(String userId, String memberId) {
		this.userId = userId;
		this.memberId = memberId;
	}

	/**
	 * Requires a prior parseResponse that saw resultCode 0; otherwise the field is null and trim
	 * throws NullPointerException.
	 */
	public String returnUID() {
		return this.returnUserID.trim();
	}

	public String returnTID() {
		return this.returnTeamID.trim();
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getMyteam");
		rootObject.put("userId", userId);
		rootObject.put("memberId", memberId);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "PLACEHOLDER_KEY_");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (resultCode == 0) {
			this.returnUserID = rootObject.getString("userId");
			// InformationList is read as a plain string and kept as the team id.
			this.returnTeamID = rootObject.getString("InformationList");
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
