/*
 * Sends an encrypted accept-friend-invitation message whose body carries only its type field, with
 * no invitation identifier in it. parseResponse reads nothing, so resultCode keeps whatever value
 * the base class gives it.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendAcceptFriendInvitationRequest extends HttpRequest {

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "type_accept_friend_invite");
		requestParas = AES.encrypt(rootObject.toString(), "placeholder-key1");

	}

	@Override
	public void parseResponse() throws JSONException {

	}

	@Override
	public String getUrl() {
		return "http://203.0.113.76:89/CRM.ashx";
	}
}
