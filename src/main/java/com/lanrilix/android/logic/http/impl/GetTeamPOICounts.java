/*
 * Fetches a single store count for a team or one of its members and exposes it as a string.
 * createRequestBody encrypts the ids into requestParas; parseResponse sets resultCode and, on 0,
 * copies count into poiCounts.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTeamPOICounts extends HttpRequest{
	
	private String uid;
	private String teamId;
	private String memberId;
	
	
	
	/**
	 * Defaults to "0" so getPoiCounts still has a value when the call fails or count is absent.
	 */
	private String poiCounts ="0";


	public GetTeamPOICounts( String uid , String teamId , String memberId ) {
		this.uid = uid;
		this.teamId = teamId;
		this.memberId = memberId;
	}
	
	
	public String getPoiCounts() {
		return poiCounts;
	}
	

	@Override
	public void createRequestBody() throws JSONException {
		String requestBody;

		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getTeamStoresCount" );
		rootObject.put("userId", uid );
		rootObject.put("teamId", teamId );
		rootObject.put("menberId",memberId );
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestBody = rootObject.toString();

		// 数据加密
		requestParas = AES.encrypt( requestBody , "ENCRYPT_KEY_PLACEHOLDER" ) ;

	}
	
	
	@Override
	public void parseResponse() throws JSONException {
		
		JSONObject rootObject = new JSONObject(responseContent);
		// The code is trimmed before parsing, so a value such as " 0 " still reads as 0.
		resultCode = Integer.valueOf( rootObject.getString("resultCode").trim() ); // 错误代码
		
		if(resultCode == 0)
		{
			// A missing count is caught and logged here, leaving poiCounts at its previous value
			// instead of failing the parse.
			try {
				poiCounts =rootObject.getString("count");
			} catch (Exception e) {
				e.printStackTrace();
			}			
			
		}
	}

	
	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
