/*
 * Fetches product stock for a user. setMsg must run first to set the user ID. createRequestBody
 * then encrypts a getProductStock query that also carries the connection string. parseResponse
 * turns the ProductStock array into StockItem entries. The request goes to BUSINESS_URL.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.StockItem;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllMyStockRequest extends HttpRequest {

	private List<StockItem> stockItems;
	private String userId;
	
	/**
	 *参数set
	 * @param userId ：当前用户的ID
	 */
	public void setMsg(String userId){
		this.userId=userId;
	}
	
	
	/**
	 * Returns null before parseResponse has run; afterwards a list, empty when resultCode is
	 * non-zero.
	 */
	public List<StockItem> getAllMyStock(){
		return stockItems;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getProductStock");
		rootObject.put("userId",userId);
		rootObject.put("ConnectionString", CONNECTION_STRING);

		requestParas = AES
				.encrypt(rootObject.toString(), "YOUR_ENCRYPT_KEY");

	}

	@Override
	public void parseResponse() throws JSONException {
		// A new list is created on each parse, so a later parse replaces earlier results instead
		// of adding to them.
		stockItems = new ArrayList<StockItem>();

		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		// responseContent is cleared once parsed, so the raw reply text is no longer held by this
		// request.
		responseContent = null;

		if (resultCode == 0) {
			JSONArray temp = rootObject.getJSONArray("ProductStock");
			if (temp != null && temp.length() > 0) {
				for(int i=0;i<temp.length();i++){
					JSONObject stockJson= temp.getJSONObject(i);
					StockItem tp=new StockItem();
					tp.productId=stockJson.getString("ProductID");
					tp.productName=stockJson.getString("ProductName");
					// The product count is stored as the server's string, not as a number.
					tp.productCount=stockJson.getString("ProductCount");
					
							stockItems.add(tp);
				}
			}
		}

	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
