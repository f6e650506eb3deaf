/*
 * Asks the server for per-member order totals of a team and keeps each as a TeamUserInfo holding
 * account id, name and sum. The no-argument constructor leaves every search field null, so
 * setSerchMsg must run before createRequestBody; JSONObject.put with a null value leaves that key
 * out of the body. parseResponse reads the inherited responseContent, sets resultCode and fills
 * orderInfos from OrderList.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.TeamUserInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTeamOrderSumRequest extends HttpRequest {
	
	private String serchDate;
	private String memberId;
	private String userId;
	private String TeamID;
	private String selectType;
	
	
	/**
	 * Stays null until a reply with resultCode 0 and a non-empty OrderList is parsed, so callers
	 * of getOrderSumItem must handle null.
	 */
	private List<TeamUserInfo> orderInfos ;
	

	
	public GetTeamOrderSumRequest(){

	}

	/**
	 * Arguments are userId, memberId, TeamID, selectType, serchDate; all are Strings, so a mix-up
	 * in order still compiles.
	 */
	public void setSerchMsg(String  userId,String memberId ,String TeamID,String selectType,String serchDate){
		
		this.userId=userId;
		this.serchDate = serchDate ;
		this.selectType = selectType;
		this.TeamID=TeamID;
		this.memberId=memberId;
	}

	
	public List<TeamUserInfo> getOrderSumItem() {
		return orderInfos;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		
		String requestBody;
		
		JSONObject rootObject = new JSONObject();
		
		// The same type value and keys are sent by GetTeamTotalMoneyRequest; the two differ only
		// in how they read the reply.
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
		
		responseContent = null;

		if(resultCode == 0)
		{
			JSONArray poiArray = rootObject.getJSONArray("OrderList");
			
			if(poiArray != null && poiArray.length() > 0)
			{
				// A fresh list is made for each non-empty OrderList, replacing any earlier result;
				// an empty OrderList leaves orderInfos as it was.
				orderInfos = new ArrayList<TeamUserInfo>();
				
				JSONObject poioJsonObject;
				for(int i = 0 ; i < poiArray.length(); i++)
				{
					poioJsonObject = poiArray.getJSONObject(i);
					
					TeamUserInfo tmpInfo = new TeamUserInfo();
					tmpInfo.uId = poioJsonObject.getString("AccountID");
					tmpInfo.userName = poioJsonObject.getString("AccountName");
					// countd is kept as the raw string in sumMoney; no numeric parsing happens
					// here.
					tmpInfo.sumMoney = poioJsonObject.getString("countd");		
					
					orderInfos.add(tmpInfo);	
				}
			}
		}
			

		
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
	
	

}
