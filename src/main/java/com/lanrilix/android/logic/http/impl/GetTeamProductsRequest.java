/*
 * Retrieves a team's sales broken down by product, plus an optional catch-all "other" amount, as a
 * list of TeamUserInfo rows. setSerchMsg must be called before either request method: it supplies
 * the search fields for createRequestBody and the Context that parseResponse uses to load the
 * localized label for the other row. The reply is compressed, so parseResponse first runs it
 * through MyCompression before reading it as JSON. Product id and name go into the uId and
 * userName fields that the order-sum request uses for account data.
 */
package com.lanrilix.android.logic.http.impl;

import android.content.Context;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.TeamUserInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.businessexpert.util.MyCompression;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTeamProductsRequest extends HttpRequest {

	private String serchDate;
	private String memberId;
	private String userId;
	private String TeamID;
	private String selectType;
	/**
	 * Held only to read the R.string.other label during parsing.
	 */
	private Context mContext;
	
	
	private List<TeamUserInfo> orderInfos ;
	private String others; 
	
	
	public GetTeamProductsRequest(){

	}

	public void setSerchMsg(Context context , String  userId,String memberId ,String TeamID,String selectType,String serchDate){
		this.mContext = context;
		this.userId=userId;
		this.memberId = memberId ;
		this.serchDate = serchDate ;
		this.selectType = selectType;
		this.TeamID=TeamID;
	}

	
	public List<TeamUserInfo> getOrderSumItem() {
		return orderInfos;
	}
	
	public String getOthers()
	{
		return others;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		
		String requestBody;
		
		JSONObject rootObject = new JSONObject();
		
		rootObject.put("type", "getMyTeamProductOrder" );
		rootObject.put("userId", userId );
		rootObject.put("memberId", memberId );	
		rootObject.put("selectType", selectType );	
		rootObject.put("date", serchDate );
		rootObject.put("TeamID", TeamID );
		
		// Unlike the order-sum request, this one also sends the app version.
		rootObject.put("ver", AppConfig.version );
		
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestBody = rootObject.toString();
		// 数据加密
		requestParas = AES.encrypt( requestBody , "ENCRYPT_KEY_PLACEHOLDER" ) ;
	}
	
	@Override
	public void parseResponse() throws JSONException {
		
		// The list is replaced at the start of every parse, so after any parse getOrderSumItem
		// returns a list rather than null, empty on a nonzero resultCode.
		orderInfos = new ArrayList<TeamUserInfo>();
		
		// The decompressed text replaces responseContent, and is cleared right after it is parsed
		// into rootObject.
		responseContent =   MyCompression.deCompression(responseContent);
		
		JSONObject rootObject = new JSONObject(responseContent);
		responseContent = null;
		
		resultCode = Integer.valueOf( rootObject.getString("resultCode")); // 错误代码
		

		if(resultCode == 0)
		{
			// OrderList and Other are both optional; the has() checks avoid a JSONException when
			// the server leaves either out.
			if( rootObject.has("OrderList") )
			{
				JSONArray poiArray = rootObject.getJSONArray("OrderList");
				if(poiArray != null && poiArray.length() > 0)
				{
					JSONObject poioJsonObject;
					for(int i = 0 ; i < poiArray.length(); i++)
					{
						poioJsonObject = poiArray.getJSONObject(i);
						
						TeamUserInfo tmpInfo = new TeamUserInfo();
						tmpInfo.uId = poioJsonObject.getString("ProductID");
						tmpInfo.userName = poioJsonObject.getString("ProductName");
						tmpInfo.sumMoney = poioJsonObject.getString("countd");	
						tmpInfo.quantity = poioJsonObject.getString("SaleCount");	
						
						orderInfos.add(tmpInfo);
					}
				}
			}
			
			// The Other total becomes an extra last row with uId "0" and the localized label; for
			// example, two products plus Other give three rows. This needs mContext from
			// setSerchMsg.
			if( rootObject.has("Other") )
			{
				TeamUserInfo tmpInfo = new TeamUserInfo();
				tmpInfo.uId = "0";
				tmpInfo.userName = mContext.getString(R.string.other);
				tmpInfo.sumMoney = rootObject.getString("Other");	
				
				orderInfos.add(tmpInfo);
			}
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
	
	
}
