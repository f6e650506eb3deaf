/*
 * Sends the same getMyTeamOrder query as the order-sum request but reads the reply as one total
 * plus an echoed user id. setSerchMsg fills the search fields before createRequestBody.
 * parseResponse sets resultCode, then sets totalMoney only on success, while returnId is read for
 * every code.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTeamTotalMoneyRequest extends HttpRequest {
	private String serchDate;
	private String memberId;
	private String userId;
	private String TeamID;
	private String selectType;
	
	private String returnId;

	private String totalMoney;
	
	
	public GetTeamTotalMoneyRequest(){

	}

	public void setSerchMsg(String  userId,String memberId ,String TeamID,String selectType,String serchDate){
		
		this.userId = userId;
		this.serchDate = serchDate ;
		this.selectType = selectType;
		this.TeamID=TeamID;
		this.memberId=memberId;
	}

	
	/**
	 * Returns the memberId that was sent, not anything from the reply; getReturnID gives the id
	 * the server echoed back.
	 */
	public String getUID() {
		return memberId;
	}
	
	
	public String getToTalMoney()
	{
		return totalMoney;
	}
	
	public String getReturnID()
	{
		return returnId;
	}
	
	
	@Override
	public void createRequestBody() throws JSONException {
		
		String requestBody;
		
		JSONObject rootObject = new JSONObject();
		
		rootObject.put("type", "getMyTeamOrder" );
		rootObject.put("userId", userId );
		rootObject.put("memberId", memberId );	
		rootObject.put("selectType", selectType );	
		rootObject.put("date", serchDate );
		rootObject.put("TeamID", TeamID );
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestBody = rootObject.toString();
		
		// 数据加密
		requestParas = AES.encrypt( requestBody , "ENCRYPT_KEY_PLACEHOLDER" ) ;
	}

	@Override
	public void parseResponse() throws JSONException {
		
		
		JSONObject rootObject = new JSONObject(responseContent);
		
		resultCode = Integer.valueOf( rootObject.getString("resultCode")); // 错误代码
		

		if(resultCode == 0)
		{
			// Here OrderList is read as one plain string total, whereas the order-sum request
			// reads the same key as an array.
			this.totalMoney=rootObject.getString("OrderList");
			this.returnId=rootObject.getString("userId");
		}
		else
		{
			// userId is read even on failure, so a failed reply without it throws JSONException.
			this.returnId=rootObject.getString("userId");
		}

		
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
	
	
}
