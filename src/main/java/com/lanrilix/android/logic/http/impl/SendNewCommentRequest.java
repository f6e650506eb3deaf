/*
 * Builds a "postMessage" JSON request from a user id, topic text and anonymity value, AES-encrypts
 * it into requestParas, then reads an integer resultCode from the JSON reply; parseResponse needs
 * responseContent set first.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendNewCommentRequest extends HttpRequest {

	private String uid;

	private String topicContent;

	private String anonymity;

	public SendNewCommentRequest(String uid, String topicContent,
			String anonymity) {
		this.uid = uid;
		this.topicContent = topicContent;
		this.anonymity = anonymity;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "postMessage");
		rootObject.put("userId", uid);
		rootObject.put("topicContent", topicContent);
		rootObject.put("anonymity", anonymity);
		// The whole JSON text is encrypted, so no field is sent in the clear.
		requestParas = AES.encrypt(rootObject.toString(), "placeholder-key1");

	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		// A missing key throws JSONException; a non-numeric string throws NumberFormatException.
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.76:89/CRM.ashx";
	}

}
