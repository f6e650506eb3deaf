/*
 * Leaves a group for uid. The constructor fixes user and group, createRequestBody sends the group
 * id as CrowdID, and parseResponse reads only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitGroupRequest extends HttpRequest {
	private String uid;
	private String groupId;

	/**
	 * 获取群Id
	 */
	public String getGroupId() {
		// Returns the id given to the constructor; the request never changes it.
		return groupId;
	}

	public QuitGroupRequest(String uid, String groupId) {
		this.uid = uid;
		this.groupId = groupId;
	}

	@Override
	public void createRequestBody() throws JSONException {

		JSONObject rootJsonObject = new JSONObject();
		rootJsonObject.put("type", "quitGroup");
		rootJsonObject.put("userId", uid);

		rootJsonObject.put("CrowdID", groupId);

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
		// Posts to a fixed endpoint and sends no ConnectionString, unlike QuitTamRequest.
		return "http://203.0.113.10:89/CRM.ashx";
	}
}
