/*
 * Requests the member list of one team and turns each returned entry into a UserInfo.
 * createRequestBody puts the caller's user id and the team id into a JSON object, AES-encrypts it
 * and stores it in the inherited requestParas. parseResponse reads the inherited responseContent,
 * sets resultCode, and on code 0 appends one UserInfo per membersList entry to users, which
 * getUsers returns. The list is created once with the object and is only ever appended to, so
 * parsing twice on one instance accumulates entries.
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

public class GetTeamMembersRequest extends HttpRequest {


	private String uid;
	private String teamId;

	/**
	 * Created with the object, so getUsers never returns null; it stays empty unless a reply with
	 * resultCode 0 and members is parsed.
	 */
	private List<UserInfo> users = new ArrayList<UserInfo>();


	public GetTeamMembersRequest( String uidi , String teamId ) {
		this.uid = uidi;
		this.teamId = teamId;
	}


	public List<UserInfo> getUsers() {
		return users;
	}


	@Override
	public void createRequestBody() throws JSONException {
		String requestBody;

		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getTeamMember" );
		rootObject.put("userId", uid );
		rootObject.put("teamID",teamId );
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestBody = rootObject.toString();

		// 数据加密
		requestParas = AES.encrypt( requestBody , "ENCRYPT_KEY_PLACEHOLDER" ) ;
	}


	@Override
	public void parseResponse() throws JSONException {

		JSONObject rootObject = new JSONObject(responseContent);

		// resultCode arrives as a string and is parsed to an int; a non-numeric value throws
		// NumberFormatException rather than JSONException.
		resultCode = Integer.valueOf(rootObject.getString("resultCode")); // 错误代码

		// The raw reply is dropped once it is parsed into rootObject, so it is not kept on the
		// request after this point.
		responseContent = null;

		if(resultCode == 0)
		{				

			JSONArray array = rootObject.getJSONArray("membersList");

			if(array != null && array.length() > 0)
			{
				JSONObject userinfObject;
				for(int i = 0 ; i < array.length(); i++)
				{
					userinfObject = array.getJSONObject(i);
					UserInfo userInfo= new UserInfo();

					userInfo.uid = userinfObject.getString("AccountID");
					userInfo.name = userinfObject.getString("AccountName");
					// AccountSex and ProfessionalID are parsed to ints; a missing key throws
					// JSONException and a non-numeric value throws NumberFormatException, ending
					// the loop with only the earlier members in users.
					userInfo.sex = Integer.valueOf(userinfObject.getString("AccountSex"));
					userInfo.pid = Integer.valueOf(userinfObject.getString("ProfessionalID"));
					userInfo.phone = userinfObject.getString("AccountPhone");
					userInfo.address = userinfObject.getString("AccountAddress");
					userInfo.remark = userinfObject.getString("AccountRemark");
					// headIconUrl is a fixed server prefix followed by the icon path the server
					// returns, forming an absolute URL.
					userInfo.headIconUrl= "http://203.0.113.1:77/userIcon/"+userinfObject.getString("AccountIconUrl");
					users.add(userInfo);
				}
			}
		}

	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}


}
