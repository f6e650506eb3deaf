/*
 * Queries orders for a user or member and a date, decompresses the reply, and maps each order into
 * an OrderSumItem with a positive unit return price. setSerchMsg must run before
 * createRequestBody, because the no-argument constructor leaves every search field null.
 * parseResponse expects responseContent to hold the compressed reply and discards it after
 * parsing.
 */
package com.lanrilix.android.logic.http.impl;

import android.content.Context;

import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.businessexpert.util.MyCompression;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.http.HttpRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyOrderListByMonthRequest extends HttpRequest {

	private String userId,memberId,selectType,serchDate;;
	private Context mContext;
	
	private List<OrderSumItem> orderInfos;
	
	public GetMyOrderListByMonthRequest(){};

	public void setSerchMsg(Context c,String userId,String memberId,String selectType,String serchDate)
	{
		this.mContext = c;
		this.userId = userId;
		this.serchDate = serchDate;
		this.selectType = selectType;
		this.memberId = memberId;
	}

	public List<OrderSumItem>  getOrderSumItem(){
		return this.orderInfos;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "selectOrder");
		rootObject.put("userId", this.userId);
		rootObject.put("memberId", this.memberId);
		rootObject.put("selectType", this.selectType);
		rootObject.put("date", this.serchDate);
		rootObject.put("ver",
				AppConfig.version);
		
		rootObject.put("ConnectionString",
				HttpRequest.CONNECTION_STRING);
		this.requestParas = AES.encrypt(rootObject.toString(),
				"YOUR_AES_KEY");
	}

	@Override
	public void parseResponse() throws JSONException {
		// Created before anything else, so a failed or empty reply still leaves getOrderSumItem
		// returning an empty list rather than null.
		this.orderInfos = new ArrayList<OrderSumItem>();

		this.responseContent = MyCompression.deCompression(this.responseContent);
		JSONObject rootObject = new JSONObject(this.responseContent);

		// Cleared once parsed to release the decompressed text, since rootObject now holds
		// everything used below.
		this.responseContent = null;
		this.resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (this.resultCode == 0) {
			if (!rootObject.has("OrderList")) {
				return;
			}
			
			JSONArray poiArray = rootObject.getJSONArray("OrderList");

			if (poiArray == null || poiArray.length() <= 0) {
				return;
			}

			// Every key read with getString here is required. One missing key throws and stops the
			// loop, leaving the earlier orders in the list.
			for (int i = 0; i < poiArray.length(); ++i) {
				JSONObject poioJsonObject = poiArray.getJSONObject(i);
				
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

				tmpInfo.returnCount = poioJsonObject.getString("ReturnCount");
				
				// unit return price = return amount / return count, kept positive
				if(tmpInfo.returnSaleRoom.equals("") || tmpInfo.returnCount.equals("") || tmpInfo.returnCount.trim().equals("0"))
				{
					tmpInfo.returnPrice = "0";
				}else{
					// Util.round is given a scale of 2, and its string result is parsed back into
					// a BigDecimal. A result such as "-10.00" becomes -10.0, then "10.0" through
					// Math.abs and String.valueOf, so the stored text takes a double's format
					// rather than two fixed decimals.
					String rprice = Util.round(Util.divideBigDecimal(tmpInfo.returnSaleRoom, tmpInfo.returnCount.trim()), 2);
					BigDecimal decimal = new BigDecimal(rprice);
					tmpInfo.returnPrice  = String.valueOf(Math.abs(decimal.doubleValue()));
				}

				// Discount and DiscountType are optional. When they are absent, the fields keep
				// whatever value the OrderSumItem constructor gives them.
				if(poioJsonObject.has("Discount"))
				{
					tmpInfo.discount = poioJsonObject.getString("Discount");
				}
				if(poioJsonObject.has("DiscountType"))
				{
					tmpInfo.discountType = poioJsonObject.getString("DiscountType");
				}
								
				this.orderInfos.add(tmpInfo);
			}
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
