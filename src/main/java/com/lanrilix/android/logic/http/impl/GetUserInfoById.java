/*
 * Looks up a single user's profile by id and builds one UserInfo from the userInfo object in the
 * reply. createRequestBody encrypts the two ids into requestParas. parseResponse sets resultCode
 * and fills userInfo only when it is 0.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采用客户编号 查询 客户信息
 *
 */
public class GetUserInfoById extends HttpRequest {
	private String uid; // 客户编号;
	private String id;
	/**
	 * Null until a successful parse, so getUserInfo returns null after a failed lookup.
	 */
	private UserInfo userInfo ;
	
	/**
	 * This request uses its own endpoint rather than the inherited BUSINESS_URL, and its body
	 * carries no ConnectionString.
	 */
	private final String url = "http://203.0.113.2:89/CRM.ashx";
	
	public UserInfo getUserInfo() {
		return userInfo;
	}
	
	public GetUserInfoById( String uidi , String id ) {
		this.uid = uidi;
		this.id = id;
	}

	@Override
	public void createRequestBody() throws JSONException {
		String requestBody;

		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getUserInfoByUserId" );
		rootObject.put("userId", uid );
		// The target id goes under fromuserId, while the caller's own id goes under userId.
		rootObject.put("fromuserId", id );
		requestBody = rootObject.toString();
		
		// 数据加密
		requestParas = AES.encrypt( requestBody , "ENCRYPT_KEY_PLACEHOLDER" ) ;
		
	}


	@Override
	public void parseResponse() throws JSONException {
		
		JSONObject rootObject = new JSONObject(responseContent);
		
		resultCode = Integer.valueOf( rootObject.getString("resultCode")); // 错误代码
		
		if(resultCode == 0)
		{				
			JSONObject userinfObject;
			
			userinfObject = rootObject.getJSONObject("userInfo");
			userInfo = new UserInfo();	
			userInfo.uid = userinfObject.getString("AccountID");
			userInfo.name = userinfObject.getString("AccountName");
			// Sex and profession arrive as strings and are parsed to ints; a non-numeric value
			// throws NumberFormatException and leaves userInfo partly filled.
			userInfo.sex = Integer.valueOf( userinfObject.getString("AccountSex") );
			userInfo.pid = Integer.valueOf( userinfObject.getString("ProfessionalID") );
			userInfo.phone = userinfObject.getString("AccountPhone");
			userInfo.address = userinfObject.getString("AccountAddress");
			userInfo.remark = userinfObject.getString("AccountRemark");
			userInfo.headIconUrl= "http://203.0.113.1:77/userIcon/" + userinfObject.getString("AccountIconUrl");
		}
		

	}

	@Override
	public String getUrl() {
		return url;
	}

}
