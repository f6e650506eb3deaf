/*
 * Deletes a marketing plan. The constructor takes the user and plan ids, and createRequestBody
 * sends them as userId and PromotionsID with the shared connection string in an encrypted
 * deletePromotions body. parseResponse keeps only resultCode read from responseContent.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除营销策划
 */
public class DeletePromotionRequest extends HttpRequest {
    private String uid;    //ID
    private String infoID;   //营销策划ID
    public DeletePromotionRequest(String uid, String infoID) {
        this.uid = uid;
        this.infoID = infoID;
    }
    @Override
    public void createRequestBody() throws JSONException {
        JSONObject reqObject = new JSONObject();
        reqObject.put("type", "deletePromotions");
        reqObject.put("userId", uid);
        reqObject.put("PromotionsID", infoID);
        reqObject.put("ConnectionString", CONNECTION_STRING);

        requestParas = AES.encrypt(reqObject.toString(), "YOUR-AES-KEY-16B");
    }

    @Override
    public void parseResponse() throws JSONException {
        JSONObject resObject = new JSONObject(responseContent);
        // Only resultCode is read, and any other fields in the reply are ignored.
        resultCode = Integer.valueOf(resObject.getString("resultCode"));
    }

    @Override
    public String getUrl() {
        return BUSINESS_URL;
    }
}
