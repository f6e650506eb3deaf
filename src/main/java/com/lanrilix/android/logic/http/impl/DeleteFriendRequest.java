/*
 * Removes a friend for a user. The constructor stores both ids, createRequestBody encrypts a
 * deletFriend body into requestParas without a connection string, and parseResponse keeps only
 * resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFriendRequest extends HttpRequest {
    private String uid;
    private String friendId;

    public DeleteFriendRequest(
            String uid,
            String friendId
    ) {
        this.uid = uid;
        this.friendId = friendId;
    }

    @Override
    public void createRequestBody() throws JSONException {
        JSONObject reqObject = new JSONObject();
        reqObject.put("type", "deletFriend");
        reqObject.put("userId", uid);
        reqObject.put("friendsID", friendId);
        requestParas = AES.encrypt(reqObject.toString(), "YOUR-AES-KEY-16B");
    }

    @Override
    public void parseResponse() throws JSONException {
        JSONObject resObject = new JSONObject(responseContent);
        resultCode = Integer.valueOf(resObject.getString("resultCode"));
    }

    @Override
    public String getUrl() {
        // Uses a fixed endpoint rather than BUSINESS_URL, like the other requests in this package
        // that omit ConnectionString.
        return "http://203.0.113.76:89/CRM.ashx";
    }
}
