/*
 * Posts a notice to a team and turns the server's reply into a TeamInfo. The constructor fixes the
 * sender, team, notice type and text. createRequestBody packs these with the shared connection
 * string into JSON, logs a copy without that string, and stores the AES-encrypted text in
 * requestParas. parseResponse then reads responseContent and fills info from the Date object only
 * when resultCode is 0, so getInfo stays null for any other code.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.TeamInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队动态发送类
 */
public class CreateTeamInfoRequest extends HttpRequest {
    private static final String TAG = "CreateTeamInfoRequest";
    private TeamInfo info;

    public String getTeamId() {
        return teamId;
    }

    private String teamId;

    public TeamInfo getInfo() {
        return info;
    }

    private int type;

    public CreateTeamInfoRequest(
            String uid,
            String content,
            String teamId,
            int infoType
    ) {
        this.uid = uid;
        this.teamId = teamId;
        this.content = content;
        this.type = infoType;
    }

    private String uid;    //ID
    private String content;   //内容
    @Override
    public void createRequestBody() throws JSONException {
        JSONObject reqObject = new JSONObject();
        reqObject.put("type", "setNotice");
        reqObject.put("userId", uid);
        reqObject.put("TeamID", teamId);
        reqObject.put("NoticeType", type);
        reqObject.put("NoticeContent", content);
        reqObject.put("ConnectionString", CONNECTION_STRING);

        // 日志中不输出连接串
        JSONObject logObject = new JSONObject(reqObject.toString());
        // The copy is made by reparsing the serialized request, so removing the key here leaves
        // reqObject, and therefore the encrypted body, unchanged.
        logObject.remove("ConnectionString");
        LogX.e(TAG, "发送的JSON字符串：" + logObject.toString());
        // Encryption uses reqObject, not logObject, so the server still receives ConnectionString.
        requestParas = AES.encrypt(reqObject.toString(), "YOUR-AES-KEY-16B");
    }

    @Override
    public void parseResponse() throws JSONException {
        JSONObject resObject = new JSONObject(responseContent);

        LogX.e(TAG, "接收的JSON字符串：" + responseContent);

        // getString throws JSONException if resultCode is absent, while a non-numeric value throws
        // NumberFormatException instead.
        resultCode = Integer.valueOf(resObject.getString("resultCode"));
        if (resultCode == 0) {
            JSONObject datObject = resObject.getJSONObject("Date");
            info = new TeamInfo();
            info.setNoticeId(datObject.getString("NoticeID"));
            info.setContent(datObject.getString("NoticeContent"));
            info.setDate(datObject.getString("CreateTime"));
            info.setType(datObject.getString("NoticeType"));
            info.setPublisherUid(datObject.getString("AccountID"));
            // The team id is copied from the request field, not read from the reply.
            info.setTeamUid(teamId);
        }
    }

    @Override
    public String getUrl() {
        return BUSINESS_URL;
    }
}
