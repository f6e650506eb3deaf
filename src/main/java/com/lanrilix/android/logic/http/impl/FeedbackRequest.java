/*
 * Sends a user's feedback text. createRequestBody encrypts a setFeedBack body with the text and
 * user id into requestParas, without a connection string, and parseResponse stores only
 * resultCode. setUid can replace the user id after construction, but the change reaches the body
 * only if it is called before createRequestBody.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈请求类
 */
public class FeedbackRequest extends HttpRequest {
    private String content; // 反馈内容
    private String uid;     // 用户ID

    public FeedbackRequest(String uid, String content) {
        this.content = content;
        this.uid = uid;
    }

    // 获取反馈内容
    public String getContent() {
        return content;
    }

    @Override
    public void createRequestBody() throws JSONException {
        JSONObject reqObject = new JSONObject();
        reqObject.put("type", "setFeedBack");
        reqObject.put("ContentFeedback", content);
        reqObject.put("userId", uid);
        requestParas = AES.encrypt(reqObject.toString(), "YOUR-AES-KEY-16B");
    }

    @Override
    public void parseResponse() throws JSONException {
        JSONObject resObject = new JSONObject(responseContent);
        resultCode = Integer.valueOf(resObject.getString("resultCode"));
    }

    /**
     * Returns the inherited token field, which nothing in this class assigns.
     */
    public String getToken() {
        return token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.76:89/CRM.ashx";
    }
}
