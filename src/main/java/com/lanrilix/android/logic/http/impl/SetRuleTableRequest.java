/*
 * Creates a product with a barcode at the business endpoint. setRule stores the user, shop, team,
 * name, unit, price and barcode, and createRequestBody sends them with a fixed quantity of 1, the
 * app version and the connection string. parseResponse reads the result code and the new product
 * and description ids for the getters.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SetRuleTableRequest extends HttpRequest {

	private String uId;

	private String teamId;

	private String name;

	private String rule;

	private String price;

	private String count;

	private String barCode;

	private String sid;

	private String productId;

	private String descriptionId;

	public void setRule(String uId, String sId, String teamId, String name,
			String rule, String price, String barCode) {
		this.uId = uId;
		this.name = name;
		this.rule = rule;
		this.price = price;
		this.barCode = barCode;
		this.sid = sId;
		this.teamId = teamId;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "createProductBarcode");
		rootObject.put("userId", uId);
		rootObject.put("ShopID", sid);
		rootObject.put("TeamID", teamId);
		rootObject.put("ProductName", name);
		// The value passed to setRule as rule is sent as the product's Unit.
		rootObject.put("Unit", rule);
		rootObject.put("ProductPrices", price);
		rootObject.put("ProductQuantity", "1");
		rootObject.put("ProductBarcode", barCode);
		rootObject.put("ver", AppConfig.version);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "placeholder-key1");
	}

	public String getProductId() {
		return productId;
	}

	public String getDescriptionId() {
		return descriptionId;
	}

	public String getBarcode(){
		return barCode;
	}
	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		// product and DescriptionID are read for every resultCode, so a reply missing either
		// throws JSONException after resultCode has already been set.
		productId = rootObject.getString("product");
		descriptionId = rootObject.getString("DescriptionID");
		
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
