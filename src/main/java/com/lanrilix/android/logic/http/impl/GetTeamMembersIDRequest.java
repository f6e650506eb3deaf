/*
 * Lists the account ids of a team's members. createRequestBody sends the user id and team id, and
 * parseResponse keeps only each member's AccountID.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTeamMembersIDRequest extends HttpRequest {
	private List<String> users;
	private String uid, teamId;

	public GetTeamMembersIDRequest(String uid, String teamId) {
		// The list is created up front, so it is empty (not null) on a nonzero result code, and
		// repeated parses append to it.
		users = new ArrayList<String>();
		this.uid = uid;
		this.teamId = teamId;
	}

	public List<String> getUsers() {
		return users;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getTeamMember");
		rootObject.put("userId", uid);
		rootObject.put("teamID", teamId);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (resultCode == 0) {
			JSONArray array = rootObject.getJSONArray("membersList");
			if (null != array && array.length() > 0) {
				// 存放用户信息的array不为空
				for (int i = 0; i < array.length(); i++) {
					JSONObject userinfObject = array.getJSONObject(i);
					// Every field other than AccountID is ignored.
					String userInfo = userinfObject.getString("AccountID");
					users.add(userInfo);
				}
			}
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
