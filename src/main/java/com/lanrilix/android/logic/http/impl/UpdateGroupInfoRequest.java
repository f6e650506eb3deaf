/*
 * Changes one attribute of a group per request: the TYPE_ constant chosen in the constructor says
 * which one, and content carries the new value. createRequestBody encrypts these with the user and
 * group ids, and parseResponse extracts resultCode. getUrl returns a fixed endpoint rather than
 * BUSINESS_URL.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroupInfoRequest extends HttpRequest {
//	0 - 头像修改；1 - 圈名称修改；2 - 圈备注修改
	public static final int TYPE_ICON = 0;
	public static final int TYPE_GROUP_NAME = 1;
	public static final int TYPE_GROUP_REMARK = 2;
	
	private String content;
	private int type = -1;
	private String uid;
	private String groupId;
	
	public UpdateGroupInfoRequest(int type, String uid, String content, String groupId) {
		super();
		this.type  = type;
		this.content = content;
		this.uid = uid;
		this.groupId = groupId;
	}
	
	public String getContent() {
		return content;
	}




	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "updateGroupInfo");
		// The int is sent as a decimal string; for example, TYPE_GROUP_NAME goes out as "1".
		rootObject.put("editType",type+"");
		rootObject.put("parameter",content);
		rootObject.put("userId",uid);
		// The group id is sent under the key CrowdID.
		rootObject.put("CrowdID",groupId);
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
	 * Replaces the user id given to the constructor; this only has an effect if it is called
	 * before createRequestBody.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.1:89/CRM.ashx";
	}
}
