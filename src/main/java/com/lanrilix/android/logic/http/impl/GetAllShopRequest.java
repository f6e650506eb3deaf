/*
 * Lists shops for a user and member. setSerchMsg stores both IDs. createRequestBody encrypts a
 * getStore query with paging values, the client version and the connection string. parseResponse
 * decompresses the reply and maps storesList entries into SerchMsgInfo id and name pairs, the same
 * shape the product request returns. It sends to BUSINESS_URL.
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

public class GetAllShopRequest extends HttpRequest{
	
	private List<SerchMsgInfo> serchMsgInfos;
	private String memberId;
	private String userId;
	
	/**
	 *参数set
	 */
	public void setSerchMsg(String userId,String memberId){
		this.userId=userId;
		this.memberId=memberId;
	}
	
	
	/**
	 * null before the first parse; afterwards the list from the latest parse, empty on a non-zero
	 * resultCode.
	 */
	public List<SerchMsgInfo> getSerchMsgInfo(){
		return serchMsgInfos;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getStore");
		rootObject.put("userId",userId);
		rootObject.put("memberId",memberId);
		// pageIndex -1 and pageSize 0 are sent as strings, and the parser reads storesList from
		// this single reply without further page requests.
		rootObject.put("pageIndex", "-1");
		rootObject.put("pageSize", "0");
		rootObject.put("ver",AppConfig.version);
		rootObject.put("ConnectionString", CONNECTION_STRING);

		requestParas = AES
				.encrypt(rootObject.toString(), "YOUR_ENCRYPT_KEY");
	}

	@Override
	public void parseResponse() throws JSONException {
		// Decompression runs before the list is replaced, so if deCompression throws,
		// serchMsgInfos keeps its previous value.
		responseContent=MyCompression.deCompression(responseContent);
		serchMsgInfos = new ArrayList<SerchMsgInfo>();
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		responseContent=null;

		if (resultCode == 0) {
			JSONArray poiArray = rootObject.getJSONArray("storesList");
			if (poiArray != null && poiArray.length() > 0) {
				for(int i=0;i<poiArray.length();i++){
					JSONObject poioJsonObject= poiArray.getJSONObject(i);
					SerchMsgInfo tmpInfo=new SerchMsgInfo();
					// ShopID and ShopTitle fill the generic id and name fields.
					tmpInfo.id=poioJsonObject.getString("ShopID");
					tmpInfo.name=poioJsonObject.getString("ShopTitle");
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
