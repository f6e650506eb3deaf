/*
 * Fetches the remark, sales figure and discount of one order. There is no constructor that takes
 * arguments, so setMsg must be called before createRequestBody. parseResponse fills the three
 * strings only when resultCode is 0, and otherwise the getters return null.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderRemarkRequest extends HttpRequest {
	private String userId;
	private String orderMemberId;

	private String contenString;
    private String discount;
    private String sales;

	public void setMsg(String userId, String orderMemberId) {
		this.userId = userId;
		this.orderMemberId = orderMemberId;
	}

	public String getRemark() {
		return contenString;
	}
	public String getDiscount(){
		return discount;
	}
	public String getSales(){
		return sales;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getOrderRemark");
		rootObject.put("userId", this.userId);
        // The orderMemberId value is sent under the key "OrderNumber".
        rootObject.put("OrderNumber",this.orderMemberId);
		rootObject.put("ConnectionString", CONNECTION_STRING);

		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}
	
	@Override
	public void parseResponse() throws JSONException {

		JSONObject rootObject = new JSONObject(responseContent);

		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
        if(resultCode == 0){
		  // On success the "remark" object and all three keys inside it are required. A missing
		  // key throws JSONException, and fields assigned before it keep their values.
		  JSONObject tempObject=rootObject.getJSONObject("remark");
				contenString = tempObject.getString("Remark");
                sales=tempObject.getString("sales");
                discount=tempObject.getString("Discount");
        }
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
