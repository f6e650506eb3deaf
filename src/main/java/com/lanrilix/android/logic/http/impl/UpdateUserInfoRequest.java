/*
 * Edits one of eight user-profile fields per request, chosen by a TYPE_ code from TYPE_NAME (0) to
 * TYPE_LOCATION (7). The encrypted body holds editType, parameter and userId, with no
 * ConnectionString. getUrl returns a fixed endpoint.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoRequest extends HttpRequest {
	/**
	 * Each code is sent as its decimal string; TYPE_HEADICON_URL, for example, is sent as "6".
	 */
	public static final int TYPE_NAME = 0;
	public static final int TYPE_SEX = 1;
	public static final int TYPE_PID = 2;
	public static final int TYPE_PHONE = 3;
	public static final int TYPE_ADDRESS = 4;
	public static final int TYPE_REMARK = 5;
	public static final int TYPE_HEADICON_URL = 6;
	public static final int TYPE_LOCATION = 7;
	
	private String content;
	private int type = -1;
	private String uid;
	
	public UpdateUserInfoRequest(int type, String uid, String content) {
		super();
		this.type  = type;
		this.content = content;
		this.uid = uid;
	}
	
	public String getContent() {
		return content;
	}




	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "updateUserInfo");
		rootObject.put("editType",type+"");
		// parameter is always a string, so values such as TYPE_SEX or TYPE_LOCATION must already
		// be encoded as text by the caller.
		rootObject.put("parameter",content);
		rootObject.put("userId",uid);
		requestParas = AES.encrypt(rootObject.toString(), "REPLACE_ME_KEY16");
	}


	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}
	
	public String getToken() {
		return token;
	}

	/**
	 * Overrides the constructor's user id, but only if called before createRequestBody.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.1:89/CRM.ashx";
	}
	
}
