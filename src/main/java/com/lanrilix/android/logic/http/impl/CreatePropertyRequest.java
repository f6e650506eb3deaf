/*
 * Saves a set of remark values for a shop. Each CustomerProperty becomes one object with
 * RemarkInfoID and RemarkValue in the Values array of a createRemark command. That command is
 * encrypted with the user, shop and connection string and sent to the business endpoint.
 * parseResponse reads back only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.CustomerProperty;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePropertyRequest extends HttpRequest {

	private String uid;

	/**
	 * memberId is never assigned or sent.
	 */
	private String memberId;
	private CustomerProperty[] properties;
	private String shopId;

	public CreatePropertyRequest(String uid,
			CustomerProperty[] properties,String shopId) {
		this.uid = uid;
		this.properties = properties;
		this.shopId = shopId;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "createRemark");
		rootObject.put("userId", uid);
		rootObject.put("ShopID", shopId);
		JSONArray propertyObject = new JSONArray();
		// properties must not be null. An empty array still sends Values, as [].
		for (int i = 0; i < properties.length; i++) {
			CustomerProperty property = properties[i];
			JSONObject propertyValue = new JSONObject();
			// Adding "" turns id and content into text, and a null content becomes the text
			// "null". For example, id 5 with content "VIP" gives
			// {"RemarkInfoID":"5","RemarkValue":"VIP"}.
			propertyValue.put("RemarkInfoID", ""+property.id);
			propertyValue.put("RemarkValue", ""+property.content);
			propertyObject.put(propertyValue);
		}
		rootObject.put("Values", propertyObject);
		rootObject.put("ConnectionString", CONNECTION_STRING);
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
