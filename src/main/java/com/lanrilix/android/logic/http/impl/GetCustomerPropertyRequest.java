/*
 * Fetches a shop's remark properties for a user and member, sending the app version along with
 * type getShopRemark1. The reply is decompressed with MyCompression before JSON parsing. On
 * resultCode 0, each shopRemarkList entry becomes a CustomerProperty, the list is sorted with
 * ProperComparator, and the result is copied into the array returned by getProperties.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.CustomerProperty;
import com.lanrilix.android.businessexpert.sort.ProperComparator;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.businessexpert.util.MyCompression;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomerPropertyRequest extends HttpRequest {
	private String userId;
	private String memberId;
	private String shopId;
	private List<CustomerProperty> myLists=new ArrayList<CustomerProperty>();
	/**
	 * This array stays null unless a successful reply with a non-empty shopRemarkList was parsed,
	 * so callers must handle null.
	 */
	private CustomerProperty[] properties;

	public GetCustomerPropertyRequest(String userId,String memberId, String shopId) {
		this.userId = userId;
		this.memberId=memberId;
		this.shopId = shopId;
	}

	public CustomerProperty[] getProperties() {
		return properties;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "getShopRemark1");
		jsonObject.put("userId", userId);
		jsonObject.put("memberId", memberId);
		jsonObject.put("ShopID", shopId);
		jsonObject.put("ver",AppConfig.version);
		jsonObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(jsonObject.toString(), "AES_KEY_16_BYTES");
	}

	@Override
	public void parseResponse() throws JSONException {
		// The body arrives compressed and must be restored before new JSONObject can read it; the
		// decompressed text is dropped right after parsing.
		responseContent = MyCompression.deCompression(responseContent);
		JSONObject jsonObject = new JSONObject(responseContent);
		responseContent=null;
		resultCode = Integer.valueOf(jsonObject.getString("resultCode"));
		if (resultCode != 0) {
			return;
		}
		if(!jsonObject.has("shopRemarkList"))
			return;
		
		JSONArray pArray = jsonObject.getJSONArray("shopRemarkList");
		if (pArray == null || pArray.length() <= 0) {
			return;
		}
		for (int i = 0; i < pArray.length(); i++) {
			JSONObject p = pArray.getJSONObject(i);
			CustomerProperty property = new CustomerProperty();
			property.id =  p.getString("RemarkInfoID")+"";
			property.name = p.getString("RemarkName")+"";
			property.content = p.getString("RemarkValue")+"";
			// RemarkType must be a numeric string; otherwise Integer.valueOf throws
			// NumberFormatException and parsing stops partway through the list.
			property.dataType = Integer.valueOf(p.getString("RemarkType"));
			property.setLetter(p.getString("ParentID"));
			myLists.add(property);
		}

		// The array is sized from the list before sorting, and sorting keeps the size, so every
		// slot gets filled. For example, three entries give a three-slot array in comparator
		// order.
		properties = new CustomerProperty[myLists.size()];
		//对对象按规定的比较器进行排序
		Collections.sort(myLists, new ProperComparator());
		for (int i = 0; i < myLists.size(); i++) {
			properties[i] = myLists.get(i);
		}
	
		// myLists only stages entries, and clearing it keeps a later parse from mixing in old
		// ones.
		myLists.clear();
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
