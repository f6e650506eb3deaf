/*
 * Fetches the groups of the current user. createRequestBody sends an AES-encrypted getGroup query
 * carrying the user ID. parseResponse maps each CrowdList entry into a Group and appends it to the
 * list exposed by getGroups. The build, encrypt and parse steps match the friend request, and both
 * go to the same fixed endpoint.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.imservice.Group;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *获取所有群信息
 */
public class GetAllGroupsRequest extends HttpRequest{
	
	/***
	 * 总的群信息
	 */
	private List<Group> groups = new ArrayList<Group>();
	
	/**
	 * 当前用户的ID
	 */
	private String uid;
	
	/**
	 * 构造函数
	 * @param uid
	 */
	public GetAllGroupsRequest(String uid){
		this.uid = uid;
	}
	
	/**
	 * Live list, empty until a successful parse; repeated parses on one instance append
	 * duplicates.
	 */
	public List<Group> getGroups() {
		return groups;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getGroup");
		rootObject.put("userId", uid);
		requestParas = AES.encrypt(rootObject
				.toString(), "YOUR_ENCRYPT_KEY");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (resultCode == 0) {
			// Groups arrive under CrowdList; a missing key throws JSONException even when
			// resultCode is 0.
			JSONArray array = rootObject.getJSONArray("CrowdList");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject userinfObject = array.getJSONObject(i);
					// 创建群
					Group group=new Group();
					// Every group gets type 1, the same value the all-info parser gives groups,
					// while teams there get 2.
					group.type=1;
					group.uid = userinfObject.getString("CrowdID");
					group.createUid = userinfObject.getString("AccountID");
					group.name = userinfObject.getString("CrowdName");
					// The profession key here is ProfessionID, not the ProfessionalID read for
					// friends; a non-numeric value throws NumberFormatException.
					group.pid=Integer.valueOf(userinfObject.getString("ProfessionID"));
					group.createUid = userinfObject.getString("AccountID");
					group.remark = userinfObject.getString("CrowdDescription");
					group.headIconUrl = "http://203.0.113.1:77/userIcon/"+userinfObject.getString("CrowdIcon");
					// The member count is kept as the server's raw string, not parsed.
					group.count=userinfObject.getString("count");
					groups.add(group);
				}
			}
		}
		
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.2:89/CRM.ashx";
	}


}
