/*
 * Deletes an order number for a user. setMSG must run before createRequestBody, which builds a
 * deleteOrderNumber body with the shared connection string, encrypts it into requestParas, then
 * logs a copy with the connection string removed. parseResponse stores only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteOrderMember extends HttpRequest {

    private String userId;
    /**
     * Holds the order number, which is sent under the OrderNumber key.
     */
    private String orderMember;

    public void setMSG(String uid,
                       String code) {
        this.userId = uid;
        this.orderMember = code;
    }

    @Override
    public void createRequestBody() throws JSONException {

        JSONObject reqObject = new JSONObject();
        reqObject.put("type", "deleteOrderNumber");
        reqObject.put("userId", userId);
        reqObject.put("OrderNumber", orderMember);
        reqObject.put("ConnectionString", CONNECTION_STRING);
        requestParas = AES.encrypt(reqObject.toString(), "YOUR-AES-KEY-16B");
        // 日志中不输出连接串
        JSONObject logObject = new JSONObject(reqObject.toString());
        // The key is removed from a reparsed copy, so reqObject is unchanged and only the log
        // output loses the connection string.
        logObject.remove("ConnectionString");
        LogX.e("DeleteOrderMember=>",logObject.toString());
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
