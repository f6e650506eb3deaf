/*
 * Fetches the members of one team. The constructor takes the user and team IDs, and
 * createRequestBody encrypts a getTeamMember query with the connection string. parseResponse maps
 * membersList entries into UserInfo objects holding ID, name and icon URL. The request goes to
 * BUSINESS_URL, and results are read through getUserInfos.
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

public class GetAllTeamMembersRequest extends HttpRequest{
	
	private List<UserInfo> serchMsgInfos;
	private String teamId;
	private String userId;
	
	public GetAllTeamMembersRequest(String userId,String teamId){
		this.userId=userId;
		this.teamId=teamId;
	}
	
	
	/**
	 * null before any parse; afterwards a list, empty when resultCode is non-zero.
	 */
	public List<UserInfo> getUserInfos(){
		return serchMsgInfos;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getTeamMember");
		rootObject.put("userId",userId);
		// The team key is spelled teamID here, while the target requests send TeamID or teamId.
		rootObject.put("teamID", teamId);
		rootObject.put("ConnectionString", CONNECTION_STRING);

		requestParas = AES
				.encrypt(rootObject.toString(), "YOUR_ENCRYPT_KEY");
	}

	@Override
	public void parseResponse() throws JSONException {
		// A new list on each parse, so results are replaced rather than accumulated.
		serchMsgInfos = new ArrayList<UserInfo>();
		
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));

		if (resultCode == 0) {
			// A missing membersList throws JSONException even on success, since getJSONArray does
			// not accept absent keys.
			JSONArray jArray = rootObject.getJSONArray("membersList");
			if (jArray != null && jArray.length() > 0) {
				for(int i=0;i<jArray.length();i++){
					JSONObject tempObject = jArray.getJSONObject(i);
					UserInfo temp=new UserInfo();
					temp.uid=tempObject.getString("AccountID");
					temp.name=tempObject.getString("AccountName");
					// Only the icon file name is returned; it is joined to the same fixed icon
					// base path the friend parser uses.
					temp.headIconUrl="http://203.0.113.1:77/userIcon/"+tempObject.getString("AccountIconUrl");
					serchMsgInfos.add(temp);
				}
			} 
		} 
	}
	
	
	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
