/*
 * Edits one remark field of a shop, chosen by a TYPE_ constant for name, phone, address or
 * contact. The new content is posted with the user and shop ids as an encrypted JSON command to
 * the business endpoint. The constructor supplies all inputs, createRequestBody builds and
 * encrypts the payload, and parseResponse keeps only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeShopRemarkInfoRequest extends HttpRequest {
	private String content;	
	private String uid;
	private String shopId;
	/**
	 * The -1 start value never reaches the server, because the only constructor overwrites it.
	 */
	private int type = -1;
	
	/**
	 * These values are sent as editType; for example, TYPE_ADDRESS goes out as the string "2".
	 */
	public final static int TYPE_NAME = 0;
	public final static int TYPE_PHONE = 1;
	public final static int TYPE_ADDRESS = 2;
	public final static int TYPE_CONTACT = 3;
	
	public ChangeShopRemarkInfoRequest(int type,String uid,String content,String shopId) {
		this.type = type;
		this.content = content;
		this.uid = uid;
		this.shopId = shopId;
	}
	
	public String getContent(){
		return this.content;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "changeShopRemark");
		// Adding "" turns the int into text, so the server receives "1" rather than the number 1.
		rootObject.put("editType", type+"");
		rootObject.put("parameter", content);
		rootObject.put("userId", uid);
		rootObject.put("ShopID", shopId);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "PLACEHOLDER_KEY_");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
	}
	
	/**
	 * Returns the inherited token, which nothing in this class assigns.
	 */
	public String getToken(){
		return token;
	}
	
	public void setUid(String uid){
		this.uid = uid;
	}
	
	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
