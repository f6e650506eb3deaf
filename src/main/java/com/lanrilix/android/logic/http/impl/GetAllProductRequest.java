/*
 * Queries a product list for a user, filtered by member, team, shop, product, select type and
 * date. setSerchMsg stores these filters and a level flag. createRequestBody turns them into an
 * encrypted query, and parseResponse decompresses the reply and parses it into id and name pairs.
 * setSerchMsg must run before createRequestBody; otherwise the filter keys carry null values,
 * which org.json drops from the query.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.businessexpert.util.MyCompression;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllProductRequest extends HttpRequest{
	
	private List<SerchMsgInfo> serchMsgInfos;
	private String productID;
	private String selectType;
	private String serchDate;
	private String TeamID;
	private String memberId;
	private boolean isSecondLevel;
	private String storeID;
	private String userId;
	
	/**
	 *参数set
	 */
	public void setSerchMsg(String userId,String memberId,String teamID,String storeID,String productID,String selectType,String serchDate,boolean isSecondLevel){
		this.userId=userId;
		this.selectType=selectType;
		this.serchDate=serchDate;
		this.TeamID=teamID;
		this.memberId=memberId;
		this.productID=productID;
		this.storeID=storeID;
		this.isSecondLevel=isSecondLevel;
	}
	
	
	public List<SerchMsgInfo> getSerchMsgInfo(){
		return serchMsgInfos;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		// The level flag changes only the type string; every other key is sent either way.
		if (isSecondLevel) {
			rootObject.put("type", "getOrderByuserPro");
		} else {
			rootObject.put("type", "getMyorderbyProduct");
		}
		rootObject.put("userId",userId);
		rootObject.put("selectType",selectType);
		rootObject.put("date", serchDate);
		rootObject.put("TeamID", TeamID);
		rootObject.put("memberId",memberId);
		rootObject.put("ProductID",productID);
		rootObject.put("ShopID",storeID);
		// The client version from AppConfig is sent with the filters.
		rootObject.put("ver",AppConfig.version);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		
		requestParas = AES
				.encrypt(rootObject.toString(), "YOUR_ENCRYPT_KEY");
	}

	@Override
	public void parseResponse() throws JSONException {
		// Fresh list each call; null before the first parse and empty on a non-zero resultCode.
		serchMsgInfos = new ArrayList<SerchMsgInfo>();
		
		// This reply is decompressed with MyCompression before JSON parsing, unlike the friend and
		// target replies, which are parsed directly.
		responseContent = MyCompression.deCompression(responseContent);
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		// Cleared after parsing so the raw text is not kept.
		responseContent=null;

		if (resultCode == 0) {
			// Only ProductID and ProductName are read from each productList entry; other fields
			// are ignored.
			JSONArray poiArray = rootObject.getJSONArray("productList");
			if (poiArray != null && poiArray.length() > 0) {
				for(int i=0;i<poiArray.length();i++){
					JSONObject poioJsonObject= poiArray.getJSONObject(i);
					SerchMsgInfo tmpInfo=new SerchMsgInfo();
					tmpInfo.id=poioJsonObject.getString("ProductID");
					tmpInfo.name=poioJsonObject.getString("ProductName");
					serchMsgInfos.add(tmpInfo);
				}
			} 
		} 
	}
	
	
	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
