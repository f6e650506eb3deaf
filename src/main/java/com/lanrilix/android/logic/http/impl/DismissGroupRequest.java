/*
 * Asks the server to dissolve a group. createRequestBody sends the user id and the group id, the
 * latter under CrowdID, in an encrypted killGroup body without a connection string. parseResponse
 * keeps only resultCode, and getGroupId lets the caller see which group the result refers to.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解散群请求类
 */
public class DismissGroupRequest extends HttpRequest {
    private String uid;
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public DismissGroupRequest(String uid, String groupId) {
        this.uid = uid;
        this.groupId = groupId;
    }

    @Override
    public void createRequestBody() throws JSONException {
        JSONObject reqObject = new JSONObject();
        reqObject.put("type", "killGroup");
        reqObject.put("userId", uid);
        reqObject.put("CrowdID", groupId);
        requestParas = AES.encrypt(reqObject.toString(), "YOUR-AES-KEY-16B");
    }

    @Override
    public void parseResponse() throws JSONException {
        JSONObject resObject = new JSONObject(responseContent);
        resultCode = Integer.valueOf(resObject.getString("resultCode"));
    }

    @Override
    public String getUrl() {
        // Uses a fixed endpoint instead of BUSINESS_URL, as the other requests here that leave out
        // ConnectionString do.
        return "http://203.0.113.76:89/CRM.ashx";
    }
}
