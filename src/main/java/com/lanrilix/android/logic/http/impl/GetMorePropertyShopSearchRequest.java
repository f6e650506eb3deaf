/*
 * Sends an encrypted getCustomerCard search and turns the compressed reply into ProPertyItem rows,
 * one per returned card. The caller's CustomerProperty descriptors supply the JSON keys read from
 * every card. The descriptor whose name matches the ssname string resource gives the key for the
 * shop name. parseResponse decompresses responseContent first, so that field must hold the raw
 * compressed reply.
 */
package com.lanrilix.android.logic.http.impl;

import android.content.Context;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.CustomerProperty;
import com.lanrilix.android.businessexpert.entity.ProPertyItem;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.businessexpert.util.MyCompression;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMorePropertyShopSearchRequest extends HttpRequest {

	private String userId;

	private String searchName;

	private int searchType;

	private List<ProPertyItem> returnData;

	private Context mContext;

	/**
	 * Decides which keys are read from each card. When null, no rows are produced.
	 */
	private CustomerProperty[] properties;

	public GetMorePropertyShopSearchRequest(Context c, String userId,
			String storeName, CustomerProperty[] properties, int searchType) {
		this.userId = userId;
		this.searchName = storeName;
		this.properties = properties;
		this.mContext = c;
		this.searchType = searchType;
	}

	public List<ProPertyItem> getCustomerProperty() {
		return this.returnData;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getCustomerCard");
		rootObject.put("userId", this.userId);
		rootObject.put("name", this.searchName);
		rootObject.put("searchType", this.searchType);
		rootObject.put("ver", AppConfig.version);
		rootObject.put("ConnectionString", HttpRequest.CONNECTION_STRING);
		this.requestParas = AES.encrypt(rootObject.toString(),
				"YOUR_AES_KEY");
	}

	@Override
	public void parseResponse() throws JSONException {

		this.responseContent = MyCompression.deCompression(this.responseContent);

		JSONObject rootObject = new JSONObject(this.responseContent);
		this.resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		
		String shopid = null;
		// find the property id holding the shop name
		if (properties != null) {
			// Takes the first descriptor whose name equals the localized ssname string. If none
			// matches, shopid stays null.
			for (int j = 0; j < properties.length; j++) {

				if (mContext.getString(R.string.ssname).equals(
						properties[j].name)) {

					shopid = properties[j].id;
					break;
				}
			}
		} 
		
		// 填入数据
		this.returnData = new ArrayList<ProPertyItem>();
		this.responseContent = null;
		// returnData was reset just above, so a nonzero resultCode or an empty CustomerCardList
		// leaves an empty list rather than null or earlier rows.
		if (this.resultCode == 0) {
			JSONArray poiArray = rootObject.getJSONArray("CustomerCardList");
			if (poiArray == null || poiArray.length() <= 0) {
				return;
			}
			for (int i = 0; i < poiArray.length(); ++i) {
				// 设置shop详细资料
				if (properties != null) {
					JSONObject poioJsonObject = poiArray.getJSONObject(i);
					ProPertyItem pertyItem = new ProPertyItem();
					// Sized to every descriptor, but only keys present in the card are copied,
					// packed from index 0, and the slots from ct onward stay null. Example: with
					// three descriptors and a card lacking the second key, the first and third
					// land at indices 0 and 1, and index 2 stays null.
					pertyItem.properties = new CustomerProperty[this.properties.length];
					int ct = 0;
					for (int j = 0; j < properties.length; j++) {

						 if(poioJsonObject.has(properties[j].id))
						 {
							 pertyItem.properties[ct] = new CustomerProperty();
							 // Content, id and name are copied into new strings, so the row holds
							 // no references into the descriptor objects.
							 pertyItem.properties[ct].content = new StringBuilder(
							 String.valueOf(poioJsonObject.getString(
							 properties[j].id))).toString();
							 pertyItem.properties[ct].id = new
							 StringBuilder(String.valueOf(properties[j].id)).toString();
							 pertyItem.properties[ct].name = new
							 StringBuilder(String.valueOf(properties[j].name)).toString();
							 ct++;
						 }
						 			
								
					}
					pertyItem.shopName = poioJsonObject.getString(shopid);
					this.returnData.add(pertyItem);
				}
			}

		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
