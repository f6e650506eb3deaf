/*
 * Fetches a user's custom shop remark fields and builds an array of CustomerProperty, each with an
 * ID, a name, a numeric type and empty content. parseResponse fills properties only when
 * resultCode is 0 and "RemarkList" is present and non-empty, and otherwise getProperties returns
 * null.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.CustomerProperty;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPropertyInfoRequest extends HttpRequest {

	private String uid;

	private CustomerProperty[] properties;

	public GetPropertyInfoRequest(String uid) {
		this.uid = uid;
	}

	public CustomerProperty[] getProperties() {
		return properties;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getShopRemark");
		rootObject.put("userId", this.uid);
		rootObject.put("ConnectionString", CONNECTION_STRING);

		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));

		if (resultCode == 0) {
			if (rootObject.has("RemarkList")) {
				JSONArray pArray = rootObject.getJSONArray("RemarkList");
				if (pArray != null && pArray.length() > 0) {
					// The array is sized to the reply, so index i matches the order of the entries
					// in the reply.
					properties = new CustomerProperty[pArray.length()];

					for (int i = 0; i < pArray.length(); i++) {
						JSONObject p = pArray.getJSONObject(i);
						CustomerProperty property = new CustomerProperty();
						property.id = p.getString("RemarkInfoID") + "";
						property.name = p.getString("RemarkName") + "";
						// RemarkType arrives as text, and a non-numeric value throws
						// NumberFormatException.
						property.dataType = Integer.valueOf(p.getString("RemarkType"));
						// The reply carries no content for these entries, so each one starts with
						// an empty string.
						property.content = "";
						properties[i] = property;
					}
				}
			}
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
