/*
 * Loads the category and trademark lists for a user. The encrypted body carries type getTrademark,
 * the user id and the connection string. parseResponse rebuilds both lists and, on resultCode 0,
 * turns entries into SerchMsgInfo items. categoryList entries map categoryId and categoryName, and
 * trademark entries map trademarkId and trademarkName.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCompanyCategoryRequest extends HttpRequest {
	/**
	 * Both lists stay null until parseResponse runs; after that they are non-null, though possibly
	 * empty.
	 */
	private List<SerchMsgInfo> categoryList;
	private List<SerchMsgInfo> brandList;
	private String userId;
	
	public GetCompanyCategoryRequest(String userId){
		this.userId=userId;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "getTrademark");
		jsonObject.put("userId", userId);
		jsonObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(jsonObject.toString(), "AES_KEY_16_BYTES");
	}
	
	public List<SerchMsgInfo> getCategoryList(){
		return categoryList;
	}
	public List<SerchMsgInfo> getBrandList(){
		return brandList;
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject jsonObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(jsonObject.getString("resultCode"));
		// The lists are created before the result check, so a failed reply still yields empty
		// lists rather than null. Each parse replaces the lists from any earlier parse.
		categoryList=new ArrayList<SerchMsgInfo>();
		brandList=new ArrayList<SerchMsgInfo>();
		if(resultCode==0){
			// Each array is optional: has skips a missing key and leaves that list empty, while
			// the other list may still fill.
			if(jsonObject.has("categoryList")){
				JSONArray data=jsonObject.getJSONArray("categoryList");
				if(data!=null&&data.length()>0){
					for(int i=0;i<data.length();i++){
						SerchMsgInfo tempData=new SerchMsgInfo();
						JSONObject jsonD=data.getJSONObject(i);
						tempData.id=jsonD.getString("categoryId");
						tempData.name=jsonD.getString("categoryName");
						categoryList.add(tempData);
					}
				}
			}
			
			if(jsonObject.has("trademark")){
				JSONArray data=jsonObject.getJSONArray("trademark");
				if(data!=null&&data.length()>0){
					for(int i=0;i<data.length();i++){
						SerchMsgInfo tempData=new SerchMsgInfo();
						JSONObject jsonD=data.getJSONObject(i);
						tempData.id=jsonD.getString("trademarkId");
						tempData.name=jsonD.getString("trademarkName");
						brandList.add(tempData);
					}
				}
			}
			
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
