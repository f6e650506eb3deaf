/*
 * Queries a product's current stock by barcode with type selectProductStock. setMsg must supply
 * the user id and barcode before createRequestBody runs. On resultCode 0, the reply's Count string
 * becomes currentStock.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentProductQuantity extends HttpRequest {
	private String userId;
	private String productBarCode;
	private String currentStock;
	
	/**
	 * With no constructor arguments, this is the only way to set the ids. If they stay null,
	 * org.json's put drops those keys from the body.
	 */
	public void setMsg(String userId,String productBarCode){
		this.userId=userId;
		this.productBarCode=productBarCode;
	}
	
	public String getCurrentStock(){
		return currentStock;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "selectProductStock");
		jsonObject.put("userId", userId);
		jsonObject.put("ProductBarcode", productBarCode);
		jsonObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(jsonObject.toString(), "AES_KEY_16_BYTES");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject jsonObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(jsonObject.getString("resultCode"));
		if(resultCode==0){
			// On a nonzero code currentStock stays null.
			currentStock=jsonObject.getString("Count");
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
