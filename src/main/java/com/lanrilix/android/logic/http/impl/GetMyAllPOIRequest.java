/*
 * Fetches the UUIDs of stores around a coordinate for either the user alone or a team, and gathers
 * them in uuidList. The constructor's type value picks the query sent by createRequestBody.
 * parseResponse treats responseContent as uncompressed JSON.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyAllPOIRequest extends HttpRequest {

	private String uid;
	private String teamId;
	private int type; // 0: 自己的门店 1团队的门店
	private double longitude;
	private double latitude;
	private int dis;
	private List<String> uuidList;

	public GetMyAllPOIRequest(int type, String uid, double longitude, double latitude,
			int dis,String teamId) {
		this.uid = uid;
		this.longitude = longitude;
		this.latitude = latitude;
		this.dis = dis;
		this.type = type;
		this.teamId = teamId;
	}

	public List<String> getUuidList() {
		return this.uuidList;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("userId", this.uid);
		rootObject.put("longitude", this.longitude);
		rootObject.put("latitude", this.latitude);
		rootObject.put("ConnectionString", HttpRequest.CONNECTION_STRING);
		rootObject.put("dis", this.dis);
		// Any type other than 0 is treated as the team query and also sends TeamID.
		if (this.type == 0) {
			rootObject.put("type", "getMyNullStores");			
		} else {
			rootObject.put("type", "getMyTeamNullStores");
			rootObject.put("TeamID", teamId);
		}

		this.requestParas = AES.encrypt(rootObject.toString(),
				"YOUR_AES_KEY");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(this.responseContent);
		this.resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (this.resultCode == 0) {
			// Without a uuid key the method returns early, so getUuidList yields null rather than
			// an empty list.
			if (!rootObject.has("uuid")) {
				return;
			}

			JSONArray array = rootObject.getJSONArray("uuid");
			this.uuidList = new ArrayList<String>();
			// Only the UUID string of each entry is kept, and a missing key throws JSONException.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				this.uuidList.add( object.getString("UUID"));
			}

		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
