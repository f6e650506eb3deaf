/*
 * Requests the stores on a member's visit plan for a given day, sending the int day as text under
 * "Date". parseResponse turns "storesList" into PoiInfo objects that hold coordinates as integers.
 * getPoiInfos returns null until a successful reply with at least one store arrives. getMaxCount
 * and getToken expose fields that this parse does not set.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPoiListByDateRequest extends HttpRequest {

	private String memberId;
	private String uid;
	private int day;

	/**
	 * This field stays null when resultCode is not 0 or the store list is empty, so callers must
	 * check for null.
	 */
	private List<PoiInfo> poiInfos;

	private int maxCount;

	public int getMaxCount() {
		return maxCount;
	}

	public List<PoiInfo> getPoiInfos() {
		return poiInfos;
	}

	public GetPoiListByDateRequest(String uid, String memberId, int day) {
		this.uid = uid;
		this.memberId = memberId;
		this.day = day;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getVisitPlan");
		rootObject.put("userId", this.uid);
		rootObject.put("memberId", this.memberId);
		rootObject.put("Date", String.valueOf(this.day));
		rootObject.put("ConnectionString", CONNECTION_STRING);

		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);

		resultCode = Integer.valueOf(rootObject.getString("resultCode"));

		// responseContent is cleared once rootObject holds the parsed data.
		responseContent = null;

		if (resultCode == 0) {
			// On success "storesList" is required, and its absence throws JSONException.
			JSONArray poiArray = rootObject.getJSONArray("storesList");
			if (poiArray != null && poiArray.length() > 0) {
				poiInfos = new ArrayList<PoiInfo>();

				for (int i = 0; i < poiArray.length(); i++) {
					JSONObject poioJsonObject = poiArray.getJSONObject(i);
					PoiInfo tmpInfo = new PoiInfo();
					tmpInfo.name = poioJsonObject.getString("ShopTitle");

					tmpInfo.address = poioJsonObject.getString("ShopAddress");

					tmpInfo.city = poioJsonObject.getString("city");

					tmpInfo.phoneNum = poioJsonObject.getString("ShopPhone");

					tmpInfo.uid = poioJsonObject.getString("UUID");

					tmpInfo.name = poioJsonObject.getString("ShopTitle");

					double longi = poioJsonObject.getDouble("longitude");
					double lat = poioJsonObject.getDouble("latitude");

					// Degrees are scaled by one million and truncated toward zero, so a longitude
					// of 121.5 is stored as 121500000.
					tmpInfo.longitude = (int) (longi * 1E6);
					tmpInfo.latitude = (int) (lat * 1E6);

					// Source and ShopType arrive as text, and non-numeric values throw
					// NumberFormatException.
					tmpInfo.source = Integer.valueOf(poioJsonObject.getString("Source"));
					tmpInfo.type = Integer.valueOf(poioJsonObject.getString("ShopType"));
					tmpInfo.sid = poioJsonObject.getString("ShopID");

					// The remark fields are optional, and any failure is caught and logged. Fields
					// read before the failing key keep their values, later ones stay at their
					// defaults, and the store is still added.
					try {
						tmpInfo.remarkName = poioJsonObject.getString("RemarkShopName");
						tmpInfo.remarkPhone = poioJsonObject.getString("RemarkTel");
						tmpInfo.remarkAddress = poioJsonObject.getString("RemarkAddress");
						tmpInfo.contacts = poioJsonObject.getString("RemarkContact");
					} catch (Exception e) {
						e.printStackTrace();
					}

					poiInfos.add(tmpInfo);
				}
			}
		}
	}

	/**
	 * Returns the token field inherited from HttpRequest.
	 */
	public String getToken() {
		return this.token;
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
