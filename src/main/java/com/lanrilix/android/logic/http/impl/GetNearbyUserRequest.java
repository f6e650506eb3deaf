/*
 * Looks up users near a location, filtered by the given sex and pid values, and parses the reply
 * into NearbyUser items. The constructor fixes all query values, createRequestBody encrypts them
 * into requestParas, and parseResponse appends each returned user to the list that getUsers
 * returns. Unlike the other requests here, it posts to a fixed endpoint and sends no
 * ConnectionString.
 */
package com.lanrilix.android.logic.http.impl;

import android.location.Location;

import com.lanrilix.android.businessexpert.entity.NearbyUser;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearbyUserRequest extends HttpRequest {
	private String uid;
	/**
	 * Created once and only appended to, so parsing twice on one instance would list the users
	 * twice; it is empty, not null, when the reply has no users.
	 */
	private List<NearbyUser> users = new ArrayList<NearbyUser>();
	private int sex;
	private int pid;
	private Location location;
	
	public GetNearbyUserRequest(String uid, int sex, int pid, Location location) {
		super();
		this.uid = uid;
		this.sex = sex;
		this.pid = pid;
		this.location = location;
	}

	public List<NearbyUser> getUsers() {
		return users;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getMyNearUser");
		rootObject.put("userId", uid);
		rootObject.put("sex", this.sex);
		rootObject.put("pid", this.pid);
		// location must be non-null here, or the call throws NullPointerException.
		rootObject.put("longitude", this.location.getLongitude());
		rootObject.put("latitude", this.location.getLatitude());

		this.requestParas = AES.encrypt(rootObject.toString(), "<AES_KEY>");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);

		this.resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (0 != this.resultCode) {
			return;
		}

		JSONArray array = rootObject.getJSONArray("userInfo");
		// A non-zero resultCode or an empty userInfo array leaves the list empty.
		if (null == array || 0 >= array.length()) {
			return;
		}
		
		for(int i = 0; i < array.length(); i++) {
			JSONObject userinfObject = array.getJSONObject(i);
			NearbyUser userInfo = new NearbyUser();
			userInfo.uid = userinfObject.getString("AccountID");
			userInfo.name = userinfObject.getString("AccountName");
			// Sex and profession ids arrive as text and must be numeric, or Integer.valueOf throws
			// NumberFormatException.
			userInfo.sex = Integer.valueOf(userinfObject.getString("AccountSex"));
			userInfo.pid = Integer.valueOf(userinfObject.getString("ProfessionalID"));
			userInfo.phone = userinfObject.getString("AccountPhone");
			userInfo.address = userinfObject.getString("AccountAddress");
			userInfo.remark = userinfObject.getString("AccountRemark");
			// The returned icon name is appended to a fixed server path to make a full icon
			// address.
			userInfo.headIconUrl = "http://203.0.113.10:77/userIcon/" + userinfObject.getString("AccountIconUrl");
			// dis arrives as a string; a non-numeric value throws NumberFormatException and stops
			// the parse, keeping the users already added.
			userInfo.distance = Double.valueOf(userinfObject.getString("dis"));
			this.users.add(userInfo);
		}		
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.20:89/CRM.ashx";
	}
	
}
