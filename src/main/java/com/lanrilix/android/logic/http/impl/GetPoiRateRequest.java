/*
 * Requests store counts for a city and member, and it sends the app version from AppConfig. The
 * reply carries six numeric text fields keyed "0" to "5". parseResponse copies them into result
 * and adds them into count on success.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPoiRateRequest extends HttpRequest {

	/**
	 * The array length fixes how many keys are read. With six slots, keys "0" to "5" are all
	 * required.
	 */
	private int[] result = new int[6];

	private String uid;
	private String location;
	private String memberId;

	private int count;

	public GetPoiRateRequest(String uid, String location, String memberId) {
		super();
		this.uid = uid;
		this.location = location;
		this.memberId = memberId;
	}

	public int[] getResult() {
		return result;
	}

	public int getCount() {
		return count;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getMyStores");
		rootObject.put("userId", this.uid);
		rootObject.put("city", this.location);
		rootObject.put("memberId", this.memberId);
		rootObject.put("version", AppConfig.version);
		rootObject.put("ConnectionString", CONNECTION_STRING);

		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);

		resultCode = Integer.valueOf(rootObject.getString("resultCode"));

		if (resultCode == 0) {

			for (int i = 0; i < result.length; i++) {
				// Each value is parsed and added to count, so 3, 0, 5, 1, 0, 2 gives 11. count is
				// not reset here, so a second parse adds to the earlier total.
				result[i] = Integer.valueOf(rootObject.getString("" + i));
				count += result[i];
			}

		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
