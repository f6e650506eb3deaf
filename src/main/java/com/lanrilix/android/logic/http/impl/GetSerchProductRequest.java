/*
 * Queries sales totals grouped by product and returns them as TeamUserInfo rows. In each row, uId
 * holds the product id, userName the product name, sumMoney the sale amount and quantity the sale
 * count. setSerchMsg must run before createRequestBody. Its isSecondLevel flag picks one of two
 * request types, and the other values are sent as filters. parseResponse decompresses the reply,
 * fills the rows, and appends an extra "Others" row when the server sends an Other total.
 */
package com.lanrilix.android.logic.http.impl;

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

public class GetSerchProductRequest extends HttpRequest {
	private List<TeamUserInfo> orderInfos;
	private String memberId, storeID, productID,serchDate,selectType;
	private String others,userId,TeamID;
	private boolean isSecondLevel;

	/**
	 * The parameter order differs from the field order: TeamID comes before storeID. serchDate is
	 * sent under the key "date".
	 */
	public void setSerchMsg(String userId,String memberId, String TeamID, String storeID,
			String productID,String selectType, String serchDate, boolean isSecondLevel) {
		this.userId = userId;
		this.memberId = memberId;
		this.storeID = storeID;
		this.productID = productID;		
		this.serchDate = serchDate;
		this.selectType = selectType;
		this.TeamID = TeamID;
		this.isSecondLevel = isSecondLevel;
	}

	public List<TeamUserInfo> getOrderSumItem() {
		return orderInfos;
	}

	public String getOthers() {
		return others;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		// A true isSecondLevel sends getOrderByuserPro; otherwise getMyorderbyProduct is sent.
		if (isSecondLevel) {
			rootObject.put("type", "getOrderByuserPro");
		} else {
			rootObject.put("type", "getMyorderbyProduct");
		}
		rootObject.put("userId", userId);
		rootObject.put("memberId", memberId);
		rootObject.put("selectType", selectType);
		rootObject.put("date", serchDate);
		rootObject.put("TeamID",TeamID);
		rootObject.put("ProductID",productID);
		rootObject.put("ShopID",storeID);
		rootObject.put("ver", AppConfig.version);// 现在的版本号		
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	@Override
	public void parseResponse() throws JSONException {
		// The list is created before anything is parsed, so a nonzero result code leaves an empty
		// list rather than null.
		orderInfos = new ArrayList<TeamUserInfo>();
		//解压缩
		responseContent = MyCompression.deCompression(responseContent);
		JSONObject rootObject = new JSONObject(responseContent);	
		responseContent = null;//不需要负载了，释放内存
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (resultCode == 0) {
			JSONArray poiArray = rootObject.getJSONArray("productList");
			if (null != poiArray && poiArray.length() > 0) {
				for (int i = 0; i < poiArray.length(); i++) {
					JSONObject poioJsonObject = poiArray.getJSONObject(i);
					TeamUserInfo tmpInfo = new TeamUserInfo();
					tmpInfo.uId = poioJsonObject.getString("ProductID");
					tmpInfo.userName = poioJsonObject.getString("ProductName");
					tmpInfo.sumMoney = poioJsonObject.getString("sale");
					tmpInfo.quantity = poioJsonObject.getString("SaleCount");
					orderInfos.add(tmpInfo);
				}
			}
			// The Other total is always added last, with uId "0" and name "Others", and its
			// quantity is left unset. For example, two product rows plus Other give three rows,
			// with Others at index 2.
			if (rootObject.has("Other")) {
				TeamUserInfo tmpInfo = new TeamUserInfo();
				tmpInfo.uId = "0";
				tmpInfo.userName = "Others";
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
