/*
 * Deletes an order on behalf of a user. setMag stores the user and order ids and must be called
 * before createRequestBody, otherwise JSONObject.put drops the null keys. The encrypted
 * deleteOrder body includes the shared connection string, and parseResponse keeps only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除订单请求类
 */
public class DeleteOrderRequest extends HttpRequest {
    private String userId; // 操作者id
    private String orderId; // 订单id


    public void setMag(String userID, String orderID) {
        this.userId = userID;
        this.orderId = orderID;
    }

    @Override
    public void createRequestBody() throws JSONException {

        JSONObject reqObject = new JSONObject();
        reqObject.put("type", "deleteOrder");
        reqObject.put("userId", userId);
        reqObject.put("orderId", orderId);
        reqObject.put("ConnectionString", CONNECTION_STRING);
        // The whole body, connection string included, is encrypted, and none of it is logged here.
        requestParas = AES.encrypt(reqObject.toString(), "YOUR-AES-KEY-16B");
    }

    @Override
    public void parseResponse() throws JSONException {
        JSONObject resObject = new JSONObject(responseContent);
        resultCode = Integer.valueOf(resObject.getString("resultCode"));
    }

    @Override
    public String getUrl() {
        return BUSINESS_URL;
    }
}
