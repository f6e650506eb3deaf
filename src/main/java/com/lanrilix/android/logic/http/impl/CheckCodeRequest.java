/*
 * Looks up a scanned product barcode for a shop and turns the reply into a RuleTableInfo. setRule
 * stores the user, shop and barcode, and createRequestBody encrypts a scanningBarcode command.
 * parseResponse builds a result only for resultCode 0 or 77, and getRule returns it afterwards.
 * For any other code getRule returns whatever was set before, which is null on a new instance.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCodeRequest extends HttpRequest {
	private String uId;
	private String sId;
	private String barCode;
	/**
	 * Holds a single RuleTableInfo and is assigned only inside parseResponse.
	 */
	private RuleTableInfo ruleList;

	public RuleTableInfo getRule(){
		return ruleList;
	}
	
	/**
	 * Stores only the lookup inputs and leaves ruleList unchanged.
	 */
	public void setRule(String uID, String sId, String barCode) {
		this.uId = uID;
		this.sId = sId;
		this.barCode = barCode;
	}

	@Override
	public void createRequestBody() throws JSONException {

		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "scanningBarcode");
		rootObject.put("userId", uId);
		rootObject.put("ShopID", sId);
		rootObject.put("ProductBarcode", barCode);
		rootObject.put("ConnectionString",CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "PLACEHOLDER_KEY_");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		// Code 0 carries the full record, including shop and product ids. Stock is set to "0" here
		// instead of being read from the reply.
		if(resultCode == 0){
			// Both branches read the product from a nested object under the ProductBarcode key,
			// and the barcode string itself is a field inside that object.
			JSONObject poioJsonObject = rootObject.getJSONObject("ProductBarcode");
			RuleTableInfo tmpInfo = new RuleTableInfo();
			tmpInfo.ProductID=poioJsonObject.getString("DescriptionID");
			tmpInfo.shopId =poioJsonObject.getString("ShopID");
			tmpInfo.ProductID =poioJsonObject.getString("ProductID");
			tmpInfo.rule = poioJsonObject.getString("ProductSpec");
			tmpInfo.name = poioJsonObject.getString("ProductName");
			tmpInfo.price = poioJsonObject.getString("ProductPrices");
			tmpInfo.barCode =poioJsonObject.getString("ProductBarcode");
			tmpInfo.currentStock ="0";
			ruleList =tmpInfo;
		}else if(resultCode == 77){
			JSONObject poioJsonObject = rootObject.getJSONObject("ProductBarcode");
			RuleTableInfo tmpInfo = new RuleTableInfo();
			tmpInfo.barCode =poioJsonObject.getString("ProductBarcode");
			tmpInfo.name = poioJsonObject.getString("ProductName");
			tmpInfo.rule = poioJsonObject.getString("ProductSpec");
			tmpInfo.price = poioJsonObject.getString("ProductPrices");
			ruleList =tmpInfo;
		}
	
	}
	
	
	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
