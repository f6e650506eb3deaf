/*
 * Searches groups by name for a user. createRequestBody encrypts the user id and name into
 * requestParas, and parseResponse turns the groupList of a successful reply into Group objects.
 * Callers read getGroups after parsing; the list is empty until then and stays empty when
 * resultCode is nonzero.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.imservice.Group;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupRequest extends HttpRequest {

	private String groupName;

	private String uid;

	/**
	 * Created once per request object; only parseResponse adds to it.
	 */
	private List<Group> groups = new ArrayList<Group>();

	public SearchGroupRequest(String uid, String groupName) {
		this.groupName = groupName;
		this.uid = uid;
	}

	public List<Group> getGroups() {
		return groups;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "searchGroup");
		rootObject.put("userId", uid);
		rootObject.put("groupName", groupName);
		requestParas = AES.encrypt(rootObject.toString(), "placeholder-key1");

	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		// Only code 0 is read for a groupList; any other code leaves groups as it was.
		if (resultCode == 0) {
			JSONArray array = rootObject.getJSONArray("groupList");
			if ((array != null) && (array.length() > 0)) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject userinfObject = array.getJSONObject(i);
					Group userInfo = new Group();
					userInfo.uid = userinfObject.getString("CrowdID");
					userInfo.createUid = userinfObject.getString("AccountID");
					userInfo.name = userinfObject.getString("CrowdName");
					// ProfessionID arrives as text and must be an integer string, or
					// Integer.valueOf throws NumberFormatException; groups added before that entry
					// stay in the list.
					userInfo.pid = Integer.valueOf(userinfObject
							.getString("ProfessionID"));
					userInfo.createUid = userinfObject.getString("AccountID");
					userInfo.remark = userinfObject
							.getString("CrowdDescription");
					// CrowdIcon holds only a file name, joined onto the fixed icon base path, so
					// a.png becomes the base path followed by a.png.
					userInfo.headIconUrl = "http://203.0.113.153:77/userIcon/"
							+ userinfObject.getString("CrowdIcon");
					userInfo.count = userinfObject.getString("count");
					groups.add(userInfo);
				}
			}

		}
	}

	@Override
	public String getUrl() {

		return "http://203.0.113.76:89/CRM.ashx";
	}

}
