/*
 * Queries how many unread messages a user has. It sends only the type and user id, without the
 * ConnectionString the business requests add, and goes to its own fixed endpoint instead of
 * BUSINESS_URL.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUnReadMessageCountRequest extends HttpRequest {

	private String uid ;
	/**
	 * Starts empty rather than "0", so callers see an empty string until a reply with resultCode 0
	 * supplies count.
	 */
	private String count = "" ;


	public GetUnReadMessageCountRequest( String uid )
	{
		this.uid = uid ;
	}


	public String getCount() {
		return count;
	}

	@Override
	public void createRequestBody() throws JSONException {

		String requestBody;

		JSONObject rootObject = new JSONObject();

		rootObject.put("type", "getMessageCount" );
		rootObject.put("userId", uid );

		requestBody = rootObject.toString();

		// 数据加密
		requestParas = AES.encrypt( requestBody , "ENCRYPT_KEY_PLACEHOLDER" ) ;

	}


	@Override
	public void parseResponse() throws JSONException {

		JSONObject rootObject = new JSONObject(responseContent);

		resultCode = Integer.valueOf(rootObject.getString("resultCode"));

		if(resultCode == 0)
			count = rootObject.getString("count");
	}



	@Override
	public String getUrl() {
		return "http://203.0.113.2:89/CRM.ashx";
	}

}
