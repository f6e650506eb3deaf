/*
 * Leaves a team for uid. The constructor fixes user and team; the body sends the team id as
 * CrowdID with CONNECTION_STRING to BUSINESS_URL, and parseResponse reads only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitTamRequest extends HttpRequest {
	private String uid;
	private String teamId;

	public String getTeamId() {
		return teamId;
	}

	public QuitTamRequest(String uid, String teamId) {
		this.uid = uid;
		this.teamId = teamId;
	}

	@Override
	public void createRequestBody() throws JSONException {

		JSONObject rootJsonObject = new JSONObject();
		rootJsonObject.put("type", "quitTeam");
		rootJsonObject.put("userId", uid);

		// Uses the same CrowdID key as QuitGroupRequest; the type value quitTeam is what tells the
		// two apart.
		rootJsonObject.put("CrowdID", teamId);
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
