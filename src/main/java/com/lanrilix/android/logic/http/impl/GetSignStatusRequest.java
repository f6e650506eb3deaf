/*
 * Fetches a user's sign records for one date and maps each record to a SignInfo. setSignRequest
 * must be called before createRequestBody. parseResponse reads each record's id, shop and numeric
 * type. It parses CreateTime with the first format and writes it back with the second, keeping
 * only the date and dropping the time of day.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.SignInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.logic.http.HttpRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSignStatusRequest extends HttpRequest {
	private String uId, memberId, date;
	/**
	 * One Calendar instance is reused for every entry: each parsed time is set into it and then
	 * formatted.
	 */
	private Calendar dateTime = Calendar.getInstance();
	private DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
	private List<SignInfo> signInfos;

	public void setSignRequest(String uId, String memberId, String date) {
		this.uId = uId;
		this.memberId = memberId;
		this.date = date;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getMySign");
		rootObject.put("userId", uId);
		rootObject.put("memberId", memberId);
		rootObject.put("date", date);
		rootObject.put("ver", AppConfig.version);// 现在的版本号		
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	public List<SignInfo> getSignInfo() {
		return signInfos;
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (resultCode == 0) {
			JSONArray signArray = rootObject.getJSONArray("signList");
			if (null != signArray && signArray.length() > 0) {
				// The list is only created when signList has entries, so getSignInfo returns null
				// for an empty list or a nonzero result code.
				signInfos = new ArrayList<SignInfo>();
				for (int i = 0; i < signArray.length(); i++) {
					JSONObject signJsonObject = signArray.getJSONObject(i);
					SignInfo item = new SignInfo();
					item.signId = signJsonObject.getString("SignID");
					item.shopId = signJsonObject.getString("ShopID");
					// A non-numeric SignType throws NumberFormatException out of parseResponse.
					item.signType = Integer.valueOf(signJsonObject.getString("SignType"));					
					String time = signJsonObject.getString("CreateTime");
					try {
						dateTime.setTime(format.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}					
					item.createTime = format2.format(dateTime.getTime());
					signInfos.add(item);				
				}
			}
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
