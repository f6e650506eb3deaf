/*
 * Looks up full member profiles for a list of account ids. createRequestBody sends the ids as an
 * idList of single-key objects. parseResponse maps each membersList entry to a UserInfo, including
 * a full icon URL.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTeamMembersByIdArrayRequest extends HttpRequest {
	private List<UserInfo> users;
	private String uid;
	private List<String> ids;

	public GetTeamMembersByIdArrayRequest(String uid, List<String> ids) {
		// The list is created in the constructor, so getUsers never returns null. Parsing twice on
		// one instance appends to the same list.
		users = new ArrayList<UserInfo>();
		this.uid = uid;
		this.ids = ids;
	}

	public List<UserInfo> getUsers() {
		return users;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getTeamMemberByIDS");
		rootObject.put("userId", uid);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		JSONArray array = new JSONArray();
		// ids must not be null. For example, ids "7" and "9" give idList [{"id":"7"},{"id":"9"}],
		// and an empty list sends an empty idList.
		for (String id : ids) {
			JSONObject object = new JSONObject();
			object.put("id", id);
			array.put(object);
		}
		rootObject.put("idList", array);
		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (resultCode == 0) {
			JSONArray array = rootObject.getJSONArray("membersList");
			if (null != array && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject userinfObject = array.getJSONObject(i);
					UserInfo userInfo = new UserInfo();
					userInfo.uid = userinfObject.getString("AccountID");
					userInfo.name = userinfObject.getString("AccountName");
					// AccountSex and ProfessionalID are parsed as integers, so a non-numeric value
					// throws NumberFormatException.
					userInfo.sex = Integer.valueOf(userinfObject.getString("AccountSex"));
					userInfo.pid = Integer.valueOf(userinfObject.getString("ProfessionalID"));
					userInfo.phone = userinfObject.getString("AccountPhone");
					userInfo.address = userinfObject.getString("AccountAddress");
					userInfo.remark = userinfObject.getString("AccountRemark");
					// The icon URL is built by prefixing a fixed icon base path to the returned
					// file name.
					userInfo.headIconUrl = "http://203.0.113.11:77/userIcon/" + userinfObject.getString("AccountIconUrl");
					users.add(userInfo);
				}
			}
		}
	}

	@Override
	public String getUrl() {
		// A fixed CRM endpoint is used instead of BUSINESS_URL.
		return "http://203.0.113.10:89/CRM.ashx";
	}
}
