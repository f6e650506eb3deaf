/*
 * Asks for the dates to mark on a calendar for one member and shop, and splits the compressed JSON
 * reply into two SchedulingInfo lists. One list comes from the "DateTime" array of sale dates and
 * the other from the "SignCount" array of creation times. The constructor sets the identities, and
 * setSearchDate must run before createRequestBody, because only then is a date sent under "data".
 * parseResponse decompresses responseContent, reads resultCode and appends to both lists, which
 * getDataList and getSignDataList return.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.MyCompression;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderMarkOnCalendarRequest extends HttpRequest {


	private String userId;
	private String memberId;
	private String shopId;
	private String searchDate;
	/**
	 * Both lists are created once and never cleared, so each call to parseResponse appends to
	 * whatever they already hold.
	 */
	private List<SchedulingInfo> schedulingList = new ArrayList<SchedulingInfo>();
	private List<SchedulingInfo> sign_schedulingList = new ArrayList<SchedulingInfo>();

	public GetOrderMarkOnCalendarRequest(String userId, String memberId, String shopId) {
		super();
		this.userId = userId;
		this.memberId = memberId;
		this.shopId = shopId;
	}

	public void setSearchDate(String searchDate) {
		this.searchDate = searchDate;
	}

	public List<SchedulingInfo> getDataList() {
		return schedulingList;
	}

	public List<SchedulingInfo> getSignDataList() {
		return sign_schedulingList;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getOrderDate");
		rootObject.put("userId", this.userId);
		rootObject.put("memberId", this.memberId);
		rootObject.put("shopId", this.shopId);
		rootObject.put("data", this.searchDate);
		rootObject.put("ConnectionString", CONNECTION_STRING);

		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	@Override
	public void parseResponse() throws JSONException {
		// The reply body is compressed, so it is decompressed with MyCompression and written back
		// into responseContent before JSON parsing.
		responseContent = MyCompression.deCompression(responseContent);

		JSONObject rootObject = new JSONObject(responseContent);

		resultCode = Integer.valueOf(rootObject.getString("resultCode"));

		// The decompressed text is dropped once rootObject has been built from it, so the request
		// no longer holds a second copy.
		responseContent = null;

		if (resultCode == 0) {
			if (rootObject.has("DateTime")) {
				JSONArray dataArray = rootObject.getJSONArray("DateTime");
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject tempJsonObject = dataArray.getJSONObject(i);
						SchedulingInfo tempSchedulingInfo = new SchedulingInfo();
						// The ID is just the array index as text, such as "0" or "1". The sign
						// list restarts at "0", so IDs repeat across the two lists.
						tempSchedulingInfo.schedulingID = String.valueOf(i);
						tempSchedulingInfo.schedulingTime = tempJsonObject.getString("SaleDate");
						// Only the time comes from the reply. The other fields get empty strings
						// or "0", and userId is set to the memberId passed in.
						tempSchedulingInfo.isWarn = "0";
						tempSchedulingInfo.schedulingContent = "";
						tempSchedulingInfo.schedulingPic = "";
						tempSchedulingInfo.summary = "";
						tempSchedulingInfo.summaryPic = "";
						tempSchedulingInfo.userId = memberId;
						tempSchedulingInfo.warnDate = "";
						schedulingList.add(tempSchedulingInfo);
					}
				}
			}

			if (rootObject.has("SignCount")) {
				JSONArray signArray = rootObject.getJSONArray("SignCount");
				if (signArray != null && signArray.length() > 0) {
					for (int i = 0; i < signArray.length(); i++) {
						JSONObject signJsonObject = signArray.getJSONObject(i);
						SchedulingInfo signSchedulingInfo = new SchedulingInfo();
						signSchedulingInfo.schedulingID = String.valueOf(i);
						// Sign entries take their time from "CreateTime" rather than "SaleDate".
						// Otherwise they are filled the same way as the date entries.
						signSchedulingInfo.schedulingTime = signJsonObject.getString("CreateTime");
						signSchedulingInfo.isWarn = "0";
						signSchedulingInfo.schedulingContent = "";
						signSchedulingInfo.schedulingPic = "";
						signSchedulingInfo.summary = "";
						signSchedulingInfo.summaryPic = "";
						signSchedulingInfo.userId = memberId;
						signSchedulingInfo.warnDate = "";
						sign_schedulingList.add(signSchedulingInfo);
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
