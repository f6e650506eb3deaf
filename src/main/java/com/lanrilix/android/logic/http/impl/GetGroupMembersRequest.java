/*
 * Builds the encrypted getGroupMembers request for one user and group, and turns the JSON reply
 * into UserInfo objects. The constructor fixes uid and groupId, and createRequestBody encodes them
 * into requestParas. parseResponse reads responseContent, so that inherited field must hold the
 * reply first. Parsed members collect in users, which getUsers returns.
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

public class GetGroupMembersRequest extends HttpRequest {

	private String uid;
	private String groupId;
	/**
	 * Created once and only appended to by parseResponse. It stays empty when resultCode is
	 * nonzero or membersList is empty.
	 */
	private List<UserInfo> users = new ArrayList<UserInfo>();
	
	
	public GetGroupMembersRequest(String uid, String groupId){
		this.uid = uid;
		this.groupId = groupId;
	}
	
	public List<UserInfo> getUsers(){
		return this.users;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getGroupMembers");
		rootObject.put("userId", this.uid);
		rootObject.put("CrowdID", this.groupId);
		this.requestParas = AES.encrypt(rootObject.toString(), "YOUR_AES_KEY");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(this.responseContent);
		// resultCode arrives as a string, so a non-numeric value throws NumberFormatException
		// rather than JSONException.
		this.resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if(this.resultCode == 0){
			JSONArray array = rootObject.getJSONArray("membersList");
			if(array == null || array.length() < 1){
				return;
			}
			for(int i=0;i<array.length();++i){
				JSONObject userinfObject = array.getJSONObject(i);
				UserInfo userInfo = new UserInfo();
				userInfo.uid = userinfObject.getString("AccountID");
				userInfo.name = userinfObject.getString("AccountName");	
				// Sex and ProfessionalID come as numeric strings. A member missing any key read
				// here makes getString throw, which stops the loop and keeps the members already
				// added.
				userInfo.sex = Integer.valueOf(userinfObject.getString("AccountSex"));
				userInfo.pid = Integer.valueOf(userinfObject.getString("ProfessionalID"));
				userInfo.phone = userinfObject.getString("AccountPhone");			
				userInfo.address = userinfObject.getString("AccountAddress");
				userInfo.remark = userinfObject.getString("AccountRemark");
				// AccountIconUrl holds only a file name, which is appended to a fixed icon base
				// URL.
				userInfo.headIconUrl = "http://203.0.113.1:77/userIcon/"+userinfObject.getString("AccountIconUrl");
				this.users.add(userInfo);
			}
		}
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.2:89/CRM.ashx";
	}

}
