/*
 * Asks the business endpoint for the lines of one order, identified by user and order number, and
 * turns the JSON reply into a list of OrderSumItem. The constructor fixes both keys, and
 * createRequestBody encrypts them into requestParas. parseResponse reads responseContent, sets
 * resultCode and rebuilds the list that getOrderSumItem returns. That list is null before
 * parseResponse runs, and it is empty when resultCode is not 0 or no "orderList" comes back.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.http.HttpRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderByOrderMemberRequest extends HttpRequest{

	private String userId;
	private String orderNumber;
	
	private List<OrderSumItem> orderInfos;
	
	public GetOrderByOrderMemberRequest(String userId, String orderNumber) {
		super();
		this.userId = userId;
		this.orderNumber = orderNumber;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getOrderByOrderNumber");
		rootObject.put("userId", this.userId);
		rootObject.put("orderNumber", this.orderNumber);
		rootObject.put("ConnectionString", CONNECTION_STRING);

		// The JSON text is AES-encrypted with a fixed key string, and the result is stored in the
		// inherited requestParas field.
		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	public List<OrderSumItem> getOrderSumItem() {
		return orderInfos;
	}
	
	@Override
	public void parseResponse() throws JSONException {
		// A fresh list is made on each parse, so a second parse replaces the items rather than
		// adding to them.
		orderInfos = new ArrayList<OrderSumItem>();

		JSONObject rootObject = new JSONObject(responseContent);

		// resultCode arrives as text, and Integer.valueOf throws NumberFormatException, not
		// JSONException, if that text is not numeric.
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		
		if (resultCode == 0) {
			if (rootObject.has("orderList")) {
				JSONArray poiArray = rootObject.getJSONArray("orderList");
				if (poiArray != null && poiArray.length() > 0) {

					for (int i = 0; i < poiArray.length(); i++) {
						JSONObject poioJsonObject = poiArray
								.getJSONObject(i);
						// Every key read with getString below is required, and a missing key
						// throws JSONException and ends the parse. Items added before that point
						// stay in the list.
						OrderSumItem tmpInfo = new OrderSumItem("");
						tmpInfo.userId = poioJsonObject.getString("AccountID");
						tmpInfo.orderId = poioJsonObject.getString("OrderId");
						tmpInfo.OrderNumber = poioJsonObject.getString("OrderNumber");
						tmpInfo.shopId = poioJsonObject.getString("ShopID");
						tmpInfo.shopName = poioJsonObject.getString("ShopTitle");
						tmpInfo.productName = poioJsonObject.getString("ProductName");
						tmpInfo.saleDate = poioJsonObject.getString("SaleDate");
						tmpInfo.saleRoom = poioJsonObject.getString("SaleRoom");
						tmpInfo.price = poioJsonObject.getString("SalePrice");
						tmpInfo.count = poioJsonObject.getString("SaleCount");
						tmpInfo.delayPay = poioJsonObject.getString("IsCredit");
						tmpInfo.productID = poioJsonObject.getString("ProductID");
						tmpInfo.returnSaleRoom = poioJsonObject.getString("ReturnSaleRoom");
						tmpInfo.productBarcode = poioJsonObject.getString("ProductBarcode");
						tmpInfo.teamID = poioJsonObject.getString("TeamID");
						tmpInfo.returnCount= poioJsonObject.getString("ReturnCount");

						// A unit return price is worked out only when both return fields are
						// non-empty and the trimmed count is not the literal "0", which keeps a
						// zero divisor out. For example, ReturnSaleRoom "-30" with ReturnCount "4"
						// is divided by Util.divideBigDecimal into -7.5 and passed to Util.round
						// with 2.
						if(!tmpInfo.returnSaleRoom.equals("") && !tmpInfo.returnCount.equals("") && !tmpInfo.returnCount.trim().equals("0"))
						{
							String rprice=Util.round(Util.divideBigDecimal(tmpInfo.returnSaleRoom, tmpInfo.returnCount.trim()), 2);
							BigDecimal decimal=new BigDecimal(rprice);
							// Math.abs drops the sign, so -7.50 becomes "7.5". Going through
							// double can also drop trailing zeros from the rounded text.
							tmpInfo.returnPrice=String.valueOf(Math.abs(decimal.doubleValue()));
						}else
						{
							tmpInfo.returnPrice="0";
						}
						// Discount and DiscountType are optional, and they keep OrderSumItem's
						// defaults when the reply leaves them out.
						if(poioJsonObject.has("Discount"))
						{
							tmpInfo.discount=poioJsonObject.getString("Discount");
						}
						if(poioJsonObject.has("DiscountType"))
						{
							tmpInfo.discountType=poioJsonObject.getString("DiscountType");
						}
						orderInfos.add(tmpInfo);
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
