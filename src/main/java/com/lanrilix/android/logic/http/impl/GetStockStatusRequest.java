/*
 * Reads a user's connect status from the server. It can also update the administrator field of the
 * stored user profile. The Context is kept only so parseResponse can load and save that profile
 * through SharedPrefUtil.
 */
package com.lanrilix.android.logic.http.impl;

import android.content.Context;

import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStockStatusRequest extends HttpRequest {
	/**
	 * stockStatus starts as "0" and keeps that value when the result code is nonzero.
	 */
	private String userId,stockStatus = "0";
	private Context mContext;

	public GetStockStatusRequest(Context mContext,String userId) {
		this.userId = userId;
		this.mContext = mContext;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getconnectStatus");
		rootObject.put("userId", userId);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
		// The logged text is the JSON body before encryption.
		LogX.e("GetStockStatusRequest-->", rootObject.toString());
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (resultCode == 0) {
			stockStatus = rootObject.getString("ConnectStatus");
			// Only when Jurisdiction is present, the stored user is loaded, its Administer value
			// replaced, and the whole profile written back.
			if (rootObject.has("Jurisdiction")) {
				UserInfo user = SharedPrefUtil.getUserInfo(mContext);
				user.Administer = rootObject.getString("Jurisdiction");
				SharedPrefUtil.setUserInfo(mContext, user);
			}
		}
	}

	public String getStockStatus() {
		return stockStatus;
	}	

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
