/*
 * Asks for the user's target amount for a given date and team and parses it into one TargetInfo.
 * setMessage fills the query fields, createRequestBody encrypts them into requestParas, and
 * parseResponse reads responseContent into the TargetInfo that getTargetInfo returns.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.TargetInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMyTargetRequest extends HttpRequest {

	private String uId;
	private String memberId;
	private TargetInfo myTargetInfos;
	private String serchDate;
	private String teamId;
	
	public GetMyTargetRequest() {
	}
	
	/**
	 * Must be called before createRequestBody; serchDate is sent under the key Data.
	 */
	public void setMessage(String uId,String memberId,String serchDate,String teamId) {
		this.memberId = memberId;
		this.serchDate = serchDate;
		this.uId = uId;
		this.teamId = teamId;
	}
	
	public TargetInfo getTargetInfo() {
		return myTargetInfos;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getMyTarget");
		rootObject.put("userId", uId);
		rootObject.put("memberId", memberId);
		rootObject.put("Data", serchDate);
		rootObject.put("teamId", teamId);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		this.requestParas = AES.encrypt(rootObject.toString(), "<AES_KEY>");
	}

	@Override
	public void parseResponse() throws JSONException {
		// Created before the result check, so once parseResponse runs getTargetInfo is non-null,
		// but its fields stay unset unless resultCode is 0.
		myTargetInfos = new TargetInfo();
		JSONObject rootObject = new JSONObject(responseContent);
		this.resultCode = Integer.valueOf(rootObject.getString("resultCode"));

		if (0 == this.resultCode) {
			JSONObject childJsonObject = rootObject.getJSONObject("TargetAmount");
			
			myTargetInfos.userId = childJsonObject.getString("AccountID");
			// TeamID, TargetAmount and TargetID are trimmed of surrounding whitespace; AccountID
			// and Data are kept as received.
			myTargetInfos.TeamID = childJsonObject.getString("TeamID").trim();
			myTargetInfos.Data = childJsonObject.getString("Data");
			myTargetInfos.TargetAmount = childJsonObject.getString("TargetAmount").trim();
			// TargetID is optional in the reply; without it the field keeps its TargetInfo
			// default.
			if (childJsonObject.has("TargetID"))
			{
				myTargetInfos.TargetID = childJsonObject.getString("TargetID").trim();
			}
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
	
	
}
