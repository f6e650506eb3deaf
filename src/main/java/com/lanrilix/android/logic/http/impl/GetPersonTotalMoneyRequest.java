/*
 * Requests one team member's order total for a selectType and date, which setSerchMsg must supply
 * before createRequestBody. parseResponse stores the "OrderList" value as totalMoney only on
 * success. It reads the echoed "userId" into returnId whatever the result code, and the two
 * getters return those fields.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPersonTotalMoneyRequest extends HttpRequest{

	private String userId;
	private String memberId;
	private String selectType;
	private String serchDate;
	
	/**
	 * Holds the "userId" the server sends back, and it is filled on both success and failure.
	 */
	private String returnId;
	private String totalMoney;
	
	public void setSerchMsg(String userId, String memberId, String selectType, String serchDate){
		this.userId=userId;
		this.serchDate=serchDate;
		this.selectType=selectType;
		this.memberId = memberId;
	}
	
	public String getToTalMoney(){
		return totalMoney;
	}
	
	public String getReturnID(){
		
		return returnId;
	}
		
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();

		rootObject.put("type", "getTeamUserOrder");
		rootObject.put("userId", this.userId);
		rootObject.put("memberId", this.memberId);
		rootObject.put("selectType", this.selectType);
		rootObject.put("date", this.serchDate);
		rootObject.put("ConnectionString", CONNECTION_STRING);

		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);

		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		
		if(resultCode == 0) {
			// "OrderList" is read with getString, so whatever the server sends is kept as its
			// string form.
			totalMoney = rootObject.getString("OrderList");
			returnId = rootObject.getString("userId");
		}else{
			// "userId" is required even on a failed reply, and if it is absent JSONException is
			// thrown.
			returnId = rootObject.getString("userId");
		}
		
	}
	
	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}	

}
