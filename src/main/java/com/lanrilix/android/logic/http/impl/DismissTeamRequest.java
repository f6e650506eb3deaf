/*
 * Asks the server to dissolve a team. The value held in groupId is sent under teamID in an
 * encrypted dismissTeam body without a connection string. parseResponse keeps only resultCode, and
 * getGroupId returns the id the request was built with.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解散团队请求类
 */
public class DismissTeamRequest extends HttpRequest {
    private String uid;
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public DismissTeamRequest(String uid, String groupId) {
        this.uid = uid;
        this.groupId = groupId;
    }

    @Override
    public void createRequestBody() throws JSONException {
        JSONObject reqObject = new JSONObject();
        reqObject.put("type", "dismissTeam");
        reqObject.put("userId", uid);
        // teamID uses the same key casing that CreateTeamRequest reads back from its reply.
        reqObject.put("teamID", groupId);
        requestParas = AES.encrypt(reqObject.toString(), "YOUR-AES-KEY-16B");
    }

    @Override
    public void parseResponse() throws JSONException {
        JSONObject resObject = new JSONObject(responseContent);
        resultCode = Integer.valueOf(resObject.getString("resultCode"));
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.76:89/CRM.ashx";
    }
}
