/*
 * Posts a daily show entry, made of a description and an rid value, for a user's shop. It uses the
 * createDailyShow command on the business endpoint. All four strings come from the constructor;
 * createRequestBody wraps them with the connection string and encrypts them, and parseResponse
 * returns only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateDailyShowRequest extends HttpRequest {

	private String uid;
	private String sid;
	private String rid;
	private String desc;

	public CreateDailyShowRequest(String uid, String sid, String rid,
			String desc) {
		this.uid = uid;
		this.sid = sid;
		this.rid = rid;
		this.desc = desc;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "createDailyShow");
		rootObject.put("userId", uid);
		rootObject.put("ShopID", sid);
		// rid and desc are sent under their own names as keys, unlike the user and shop ids, which
		// are renamed to userId and ShopID.
		rootObject.put("rid", rid);
		rootObject.put("desc", desc);
		rootObject.put("ConnectionString",CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "PLACEHOLDER_KEY_");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
