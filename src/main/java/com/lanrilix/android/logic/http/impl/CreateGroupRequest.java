/*
 * Creates a group with a name, a description and a numeric profession id through the createGroup
 * command. It posts to the fixed CRM handler URL with no ConnectionString. The constructor
 * supplies everything, createRequestBody encrypts the JSON, and parseResponse keeps only
 * resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupRequest extends HttpRequest {

	private String uid;
	private String groupName;
	private String remark;
	private int pid;

	public CreateGroupRequest(String uid, String groupName,
			String groupRemark, int pid) {
		this.uid = uid;
		this.groupName = groupName;
		// The groupRemark argument is stored as remark and sent as CrowdDescription.
		this.remark = groupRemark;
		this.pid = pid;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "createGroup");
		rootObject.put("userId", uid);
		rootObject.put("CrowdName", groupName);
		rootObject.put("CrowdDescription",remark);
		// pid goes in as a JSON number rather than a string, so 3 is sent as 3, not "3".
		rootObject.put("ProfessionID",pid);
		requestParas = AES.encrypt(rootObject.toString(), "PLACEHOLDER_KEY_");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.1:89/CRM.ashx";
	}

}
