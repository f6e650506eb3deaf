/*
 * Edits one field of a promotion per request: editType selects the field, parameter holds the new
 * value, and PromotionsID names the promotion. The encrypted body also carries CONNECTION_STRING,
 * and the response yields only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePromotionItemRequest extends HttpRequest {
	/**
	 * These codes, 0 through 4, are sent as the editType string and are not checked against the
	 * value passed to the constructor.
	 */
	public static final int TYPE_NAME = 0;
	public static final int TYPE_START_TIME = 1;
	public static final int TYPE_ENDTIME = 2;
	public static final int TYPE_PRICE = 3;
	public static final int TYPE_SHOP_NAME = 4;
	
	private String content;
	private int type = -1;
	private String uid;
	private String proId;
	
	public UpdatePromotionItemRequest(int type, String uid, String content,String proId) {
		super();
		this.type  = type;
		this.content = content;
		this.uid = uid;
		this.proId = proId;
	}
	
	public String getContent() {
		return content;
	}




	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "updatePromotions");
		// For example, TYPE_PRICE is sent as "3"; content is passed through unchanged, so price
		// and time formats are the caller's choice.
		rootObject.put("editType",type+"");
		rootObject.put("parameter",content);
		rootObject.put("PromotionsID",proId);
		rootObject.put("userId",uid);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "REPLACE_ME_KEY16");
	}


	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}
	
	/**
	 * Returns the inherited token; nothing in this class assigns it.
	 */
	public String getToken() {
		return token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
