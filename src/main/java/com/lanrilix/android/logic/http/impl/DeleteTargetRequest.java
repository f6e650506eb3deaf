/*
 * Deletes one amount target for a user. The constructor takes the operator and target ids, and
 * createRequestBody sends them with the shared connection string as an encrypted
 * deleteTargetAmount body in requestParas. parseResponse reads only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除指定的金额目标
 */

public class DeleteTargetRequest extends HttpRequest {

    private String userId;  // 操作者id
    private String targetId; // 金额目标id

    public DeleteTargetRequest(String uid,
                               String targetid) {
        this.userId = uid;
        this.targetId = targetid;
    }

    @Override
    public void createRequestBody() throws JSONException {
        JSONObject reqObject = new JSONObject();
        reqObject.put("type", "deleteTargetAmount");
        reqObject.put("userId", userId);
        reqObject.put("targetId", targetId);
        reqObject.put("ConnectionString", CONNECTION_STRING);

        requestParas = AES.encrypt(reqObject.toString(), "YOUR-AES-KEY-16B");
    }

    @Override
    public void parseResponse() throws JSONException {
        JSONObject resObject = new JSONObject(responseContent);
        // A missing resultCode throws JSONException, but a non-numeric value throws
        // NumberFormatException, which a caller catching only JSONException will not catch.
        resultCode = Integer.valueOf(resObject.getString("resultCode"));
    }

    @Override
    public String getUrl() {
        return BUSINESS_URL;
    }
}
