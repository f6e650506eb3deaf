/*
 * Sends a "getRealPrice" request for a user, member, shop, date and selectType, all fixed by the
 * constructor. parseResponse stores the "sales" value in totalMoney only when resultCode is 0, so
 * getOrderTotalMoney returns null after a failed reply or before parsing.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderTotalMoneyRequest extends HttpRequest{

	private String userId;
	private String shopId;
	private String searchDate;
	private String memberId;
	private String selectType;
	private String totalMoney;
	
	public GetOrderTotalMoneyRequest(String userId, String memberId, String shopId, String searchDate, String selectType) {
		super();
		this.userId = userId;
		this.shopId = shopId;
		this.searchDate = searchDate;
		this.memberId = memberId;
		this.selectType = selectType;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getRealPrice");
		rootObject.put("userId", this.userId);
		rootObject.put("memberId", this.memberId);
		rootObject.put("shopId", this.shopId);
		// searchDate travels under the key "createTime", not under a date key.
		rootObject.put("createTime", this.searchDate);
		rootObject.put("selectType", this.selectType);
		rootObject.put("ConnectionString", CONNECTION_STRING);

		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
		// The unencrypted JSON, including CONNECTION_STRING, is written to the log at error level
		// through LogX.
		LogX.e("getRealPrice==",rootObject.toString());
	}
	
	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		
		if(resultCode == 0) {
			// The amount is kept as the server's text and is not parsed as a number.
			totalMoney = rootObject.getString("sales");
		}
	}
	
	public String getOrderTotalMoney() {
		return totalMoney;
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
