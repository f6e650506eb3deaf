/*
 * Sets a user's name and pId through a setUserInfo request. The three setters fill the fields
 * before createRequestBody encrypts them, and only resultCode is parsed.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMustInfoRequest extends HttpRequest {

	private String name;

	private String pid;

	private String uid;

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "setUserInfo");
		rootObject.put("name", name);
		rootObject.put("userId", uid);
		// A field whose setter was not called is null, and put with a null value leaves that key
		// out of the payload.
		rootObject.put("pId", pid);
		requestParas = AES.encrypt(rootObject.toString(), "placeholder-key1");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.76:89/CRM.ashx";
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
