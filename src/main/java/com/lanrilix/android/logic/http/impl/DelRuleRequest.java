/*
 * Deletes a product description or rule belonging to a shop. The values come from setMsg rather
 * than a constructor, so setMsg must be called before createRequestBody. Otherwise those keys are
 * left out, because JSONObject.put with a null value removes the entry. parseResponse records only
 * resultCode from responseContent.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除描述/规则请求类
 */
public class DelRuleRequest extends HttpRequest {
    private String userId; // 操作者id
    private String ruleId; // 描述/规则id
    private String sid; // shopid

    /**
     * adminId is stored as userId and sent as the operator of the deletion.
     */
    public void setMsg(String adminId,
                       String ruleId,
                       String shopId) {

        this.userId = adminId;
        this.ruleId = ruleId;
        this.sid = shopId;
    }

    @Override
    public void createRequestBody() throws JSONException {

        JSONObject reqObject = new JSONObject();
        reqObject.put("type", "deleteProductDescription");
        reqObject.put("userId", userId);
        reqObject.put("DescriptionID", ruleId);
        reqObject.put("ShopID", sid);
        reqObject.put("ConnectionString", CONNECTION_STRING);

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
