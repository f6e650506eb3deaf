/*
 * Sends a like or unlike for a topic and reads back the updated like count. The constructor fixes
 * user, topic and status, createRequestBody encrypts them, and parseResponse stores likeCount only
 * when resultCode is 0.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class IMPraiseTopicRequest extends HttpRequest {
	private String uid;
	private String topicId;
	private boolean status;

	/**
	 * Stays empty unless a successful response supplied a count.
	 */
	private String likeCount = "";

	/**
	 * 创建点赞话题请求实体
	 * 
	 * @param uid
	 *            用户Id
	 * @param topicId
	 *            话题id
	 * @param status
	 *            话题状态
	 */
	public IMPraiseTopicRequest(String uid, String topicId, boolean status) {
		this.uid = uid;
		this.topicId = topicId;
		this.status = status;
	}

	public String getLikeCount() {
		return likeCount;
	}

	@Override
	public void createRequestBody() throws JSONException {

		JSONObject rootJsonObject = new JSONObject();
		rootJsonObject.put("type", "createTopicLike");
		rootJsonObject.put("userId", uid);

		// The boolean goes out as the string true or false, not as a JSON boolean.
		rootJsonObject.put("isLike", String.valueOf(status));
		rootJsonObject.put("topicId", topicId);

		requestParas = AES.encrypt(rootJsonObject.toString(),
				"YOUR_AES_KEY_16B");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootJsonObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootJsonObject.getString("resultCode"));
		if (resultCode == 0) {
			likeCount = rootJsonObject.getString("likeCount");
		}
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:89/CRM.ashx";
	}
}
