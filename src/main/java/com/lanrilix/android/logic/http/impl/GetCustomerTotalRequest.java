/*
 * Requests sales totals for a user and member on a given date and select type, using type
 * getOrderAmount. On resultCode 0, parseResponse stores the cashList and creditList values as
 * totalSale and totalDelay. If amountList is present, it adds one PoiInfo per shop holding the
 * shop's id, title, sales and return amount.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomerTotalRequest extends HttpRequest {
	private String userId;
	private String memberId;
	private String totalSale;
	private String totalDelay;
	/**
	 * Null before parsing; each parse assigns a new list, so afterwards it is empty rather than
	 * null, even on failure.
	 */
	private List<PoiInfo> dataList;
	private String serchDate,selectType;
	
	public GetCustomerTotalRequest(String userId,String memberId,String serchDate,String selectType){
		this.userId=userId;
		this.memberId=memberId;
		this.serchDate=serchDate;
		this.selectType=selectType;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "getOrderAmount");
		jsonObject.put("userId", userId);
		jsonObject.put("memberId", memberId);
		jsonObject.put("date", serchDate);
		jsonObject.put("selectType", selectType);
		// ver is always sent as an empty string here.
		jsonObject.put("ver", "");
		jsonObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(jsonObject.toString(), "AES_KEY_16_BYTES");
		
	}

	@Override
	public void parseResponse() throws JSONException {
		dataList=new ArrayList<PoiInfo>();
		JSONObject jsonObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(jsonObject.getString("resultCode"));
		if(resultCode==0){
			// Both totals are required keys on success; if either is missing, getString throws and
			// amountList is never read.
			totalSale=jsonObject.getString("cashList");
			totalDelay=jsonObject.getString("creditList");
			if(jsonObject.has("amountList")){
				JSONArray customeArray=jsonObject.getJSONArray("amountList");
				// An empty amountList returns with the totals already set and dataList empty.
				if(customeArray==null||customeArray.length()<=0)
					return;
				
				for(int i=0;i<customeArray.length();i++){
					JSONObject customObject=customeArray.getJSONObject(i);
					final PoiInfo poiInfo=new PoiInfo();
					poiInfo.sid=customObject.getString("ShopID");
					poiInfo.name=customObject.getString("ShopTitle");
					poiInfo.currtotal=customObject.getString("sales");
					poiInfo.currtuihuo=customObject.getString("ReturnSaleRoom");
					dataList.add(poiInfo);
				}
				
			}
		}
	}
	
	public List<PoiInfo> getdataList(){
		return dataList;
	}

	public String getTotalSale(){
		return totalSale;
	}
	
	public String getTotalDelay(){
		return totalDelay;
	}
	
	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
