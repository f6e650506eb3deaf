/*
 * A request with an empty body and no response parsing. Only getUrl returns a value, the same
 * endpoint string the group-member request uses.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;

public class GetGroupRequest  extends HttpRequest {

	@Override
	public void createRequestBody() throws JSONException {

	}

	@Override
	public void parseResponse() throws JSONException {

	}

	@Override
	public String getUrl() {
		return "http://203.0.113.2:89/CRM.ashx";
	}

}
