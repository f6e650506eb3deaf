/*
 * Downloads the messages a user missed while offline and rebuilds them as Message objects.
 * createRequestBody encrypts the user id into requestParas. parseResponse reads responseContent
 * and returns early on a non-zero resultCode or an empty OfflineList. Otherwise it appends each
 * message to the list that getMessages returns.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.imservice.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOfflineRequest extends HttpRequest {

	private String uid;

	/**
	 * Appended to on each parse and never cleared.
	 */
	private List<Message> messages = new ArrayList<Message>();

	public GetOfflineRequest(String uid) {
		super();
		this.uid = uid;
	}

	public List<Message> getMessages() {
		return messages;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getMyOffline");
		rootObject.put("userId", uid);

		this.requestParas = AES.encrypt(rootObject.toString(), "<AES_KEY>");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);

		this.resultCode = Integer.valueOf(rootObject
				.getString("resultCode"));
		if (0 != this.resultCode) {
			return;
		}

		JSONArray array = rootObject.getJSONArray("OfflineList");
		if (null == array || 0 >= array.length()) {
			return;
		}

		for (int i = 0; i < array.length(); i++) {
			JSONObject userinfObject = array.getJSONObject(i);
			Message message = new Message();
			String content = userinfObject
					.getString("OfflineMessagesContent");
			// Each entry's content is itself a JSON string, so it is parsed a second time to reach
			// the message fields; invalid inner JSON throws JSONException and ends the loop.
			JSONObject msg = new JSONObject(content);
			// type must be numeric text, or Integer.valueOf throws NumberFormatException.
			message.type = Integer.valueOf(msg.getString("type"));
			message.to = msg.getString("to");
			message.from = msg.getString("from");
			message.date = msg.getString("datetime");
			message.body = msg.getString("body");
			message.mid = msg.getString("messageid");
			messages.add(message);
		}
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.20:89/CRM.ashx";
	}
}
