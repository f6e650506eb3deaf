/*
 * Asks the server to remove a member from a group on behalf of uid; only resultCode is read from
 * the reply, so callers judge success by it alone.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class KickPersopnFromGroupRequest extends HttpRequest {
	private String uid;
	private String groupId;
	private String memberId;

	public KickPersopnFromGroupRequest(String uid, String groupId,
			String memberId) {
		this.uid = uid;
		this.groupId = groupId;
		this.memberId = memberId;
	}

	@Override
	public void createRequestBody() throws JSONException {

		JSONObject rootJsonObject = new JSONObject();
		rootJsonObject.put("type", "kickFromGroup");
		rootJsonObject.put("userId", uid);

		// The group id travels as CrowdID and the member to remove as kickuserId; unlike the
		// requests sent to BUSINESS_URL, no ConnectionString is included.
		rootJsonObject.put("CrowdID", groupId);
		rootJsonObject.put("kickuserId", memberId);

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
		return "http://203.0.113.10:89/CRM.ashx";
	}
}
