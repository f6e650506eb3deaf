/*
 * Deletes one daily show entry for a user. createRequestBody encrypts a deleteDailyShow JSON body
 * with the user id, entry id and shared connection string into requestParas. parseResponse reads
 * only resultCode from responseContent and keeps no other result.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDailyShowRequest extends HttpRequest {
    private String uid;
    private String dailyShowId;

    public DeleteDailyShowRequest(String uid, String dailyShowId) {
        this.uid = uid;
        this.dailyShowId = dailyShowId;
    }

    @Override
    public void createRequestBody() throws JSONException {
        JSONObject reqObject = new JSONObject();
        reqObject.put("type", "deleteDailyShow");
        reqObject.put("userId", uid);
        reqObject.put("DailyShowID", dailyShowId);
        reqObject.put("ConnectionString", CONNECTION_STRING);

        requestParas = AES.encrypt(reqObject.toString(), "YOUR-AES-KEY-16B");
    }

    @Override
    public void parseResponse() throws JSONException {
        JSONObject resObject = new JSONObject(responseContent);
        // A missing resultCode throws JSONException; a non-numeric one throws
        // NumberFormatException.
        resultCode = Integer.valueOf(resObject.getString("resultCode"));
    }

    @Override
    public String getUrl() {
        return BUSINESS_URL;
    }
}
