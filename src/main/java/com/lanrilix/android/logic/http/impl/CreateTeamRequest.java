/*
 * Asks the server to create a team named teamName for user uid and keeps the new team's id.
 * createRequestBody encrypts a createTeam JSON body, including the shared connection string, into
 * requestParas. parseResponse reads responseContent and sets teamId only when resultCode is 0, so
 * getTeamId returns null after a failed or unparsed call.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTeamRequest extends HttpRequest {

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    private String teamName;  //团队名称
    private String teamId;
    private String uid;
    public CreateTeamRequest(String uid, String teamName) {
        this.uid = uid;
        this.teamName = teamName;
    }

    @Override
    public void createRequestBody() throws JSONException {
        JSONObject reqObject = new JSONObject();
        reqObject.put("type", "createTeam");
        reqObject.put("userId", uid);
        reqObject.put("TeamName", teamName);
        reqObject.put("ConnectionString", CONNECTION_STRING);
        requestParas = AES.encrypt(reqObject.toString(), "YOUR-AES-KEY-16B");
    }

    @Override
    public void parseResponse() throws JSONException {
        JSONObject resObject = new JSONObject(responseContent);
        resultCode = Integer.valueOf(resObject.getString("resultCode"));
        if (resultCode == 0) {
            // Reads the top-level teamID key; a success reply without it throws JSONException and
            // leaves teamId null.
            teamId = resObject.getString("teamID");
        }
    }

    @Override
    public String getUrl() {
        return BUSINESS_URL;
    }


}
