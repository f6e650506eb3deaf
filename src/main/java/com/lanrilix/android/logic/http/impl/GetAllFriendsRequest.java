/*
 * Fetches the current user's friend list. createRequestBody builds a JSON query of type
 * getMyFriend for the stored user ID and AES-encrypts it into requestParas. parseResponse reads
 * responseContent, which must be filled before it runs, and turns each friendsList entry into a
 * Friend. Those Friends are appended to the list that getFriends returns. getUrl names a fixed
 * endpoint rather than BUSINESS_URL.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.imservice.Friend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有的联系人信息(好友)
 * 
 */
public class GetAllFriendsRequest extends HttpRequest{
	
	/***
	 * 总的联系人信息
	 */
	private List<Friend> friends = new ArrayList<Friend>();

	/**
	 * 当前用户的ID
	 */
	private String uid;
	
	/**
	 * 构造函数
	 * @param uid
	 */
	public GetAllFriendsRequest(String uid){
		this.uid = uid;
	}

	/**
	 * Returns the live list, not a copy; it stays empty until parseResponse succeeds with
	 * resultCode 0.
	 */
	public List<Friend> getFriends() {
		return friends;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getMyFriend");
		rootObject.put("userId", uid);
		// The JSON text is encrypted with AES before being stored in requestParas.
		requestParas = AES.encrypt(rootObject
				.toString(), "YOUR_ENCRYPT_KEY");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		// resultCode arrives as a string and is parsed with Integer.valueOf, so a non-numeric
		// value throws NumberFormatException rather than JSONException; any non-zero code leaves
		// friends untouched.
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (resultCode == 0) {
			// getJSONArray throws JSONException when friendsList is absent, so a success reply
			// must carry the key even if the array is empty.
			JSONArray array = rootObject.getJSONArray("friendsList");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject userinfObject = array.getJSONObject(i);
					// 创建用户信息
					Friend userInfo = new Friend();
					userInfo.uid = userinfObject.getString("AccountID");
					userInfo.name = userinfObject.getString("AccountName");
					// Sex and profession ID come as strings converted to int; any missing key or
					// non-numeric value aborts the loop and leaves friends partly filled.
					userInfo.sex=Integer.valueOf(userinfObject.getString("AccountSex"));
					userInfo.pid = Integer.valueOf(userinfObject.getString("ProfessionalID"));
					userInfo.phone = userinfObject.getString("AccountPhone");
					userInfo.address = userinfObject.getString("AccountAddress");
					userInfo.remark = userinfObject.getString("AccountRemark");
					// Only the icon file name is returned, so it is appended to a fixed icon base
					// path.
					userInfo.headIconUrl = "http://203.0.113.1:77/userIcon/"+userinfObject.getString("AccountIconUrl");
					// Appends rather than replaces, so parsing twice on one instance duplicates
					// entries.
					friends.add(userInfo);
				}
			}
		}
			
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.2:89/CRM.ashx";
	}

}
