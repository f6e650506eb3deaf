/*
 * Posts a reply to a topic and rebuilds the created reply as a CommentInfo. The constructor stores
 * the author, topic, text, both anonymity flags and the id of the user being answered.
 * createRequestBody sends them as a createReply JSON body, with no connection string, encrypted
 * into requestParas. parseResponse reads responseContent and, on resultCode 0, maps the first
 * element of the reply array onto commentInfo. getUrl returns a fixed endpoint instead of
 * BUSINESS_URL.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.CommentInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.Utils;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTopicReplyRequest extends HttpRequest {
    private CommentInfo commentInfo;
    private String uid;    //ID
    private String topicId;  //topicId
    private String replyContent;  //回帖内容
    private String anonymity;   //匿名
    private String toanonymity;
    private String touserId;   //原回帖人ID

    public CommentInfo getCommentInfo() {
        return commentInfo;
    }

    public CreateTopicReplyRequest(String uid, String topicId,
                                   String replyContent,String anonymity,
                                   String toanonymity,String touserId) {
        this.uid = uid;
        this.topicId = topicId;
        this.replyContent = replyContent;
        this.anonymity = anonymity;
        this.toanonymity = toanonymity;
        this.touserId = touserId;
    }

    @Override
    public void createRequestBody() throws JSONException {
        JSONObject reqObject = new JSONObject();
        reqObject.put("type", "createReply");
        reqObject.put("userId", uid);
        reqObject.put("topicId", topicId);
        reqObject.put("content", replyContent);
        reqObject.put("anonymity", anonymity);
        reqObject.put("toanonymity", toanonymity);
        reqObject.put("touserId", touserId);

        requestParas = AES.encrypt(reqObject.toString(), "YOUR-AES-KEY-16B");
    }

    @Override
    public void parseResponse() throws JSONException {
        JSONObject resObject = new JSONObject(responseContent);

        resultCode = Integer.valueOf(resObject.getString("resultCode"));
        if (resultCode == 0) {
            // Only index 0 is read: an empty array makes get(0) throw JSONException, and any
            // further entries are ignored.
            JSONArray dataArray = resObject.getJSONArray("reply");
            // The cast throws ClassCastException if that element is not a JSON object.
            JSONObject infoObject = (JSONObject) dataArray.get(0);
            commentInfo = new CommentInfo();
            commentInfo.setCommentInfoId(infoObject.getString("id"));
            commentInfo.setCommentUserId(infoObject.getString("userId"));
            commentInfo.setCommentUserName(infoObject.getString("nickName"));
            // accountIconUrl is appended to a fixed base path to form the full icon URL stored on
            // the comment.
            commentInfo.setAccountIconUrl("http://203.0.113.153:77/userIcon/" +
                    infoObject.getString("accountIconUrl"));
            // The reply text is read from typeContent, not from the content key used in the
            // request.
            commentInfo.setCommentContent(infoObject.getString("typeContent"));
            String prepare_time = infoObject.getString("createDate");
            // createDate is passed through Utils.formatCurrentDate before being stored, so the
            // stored text follows that helper's format.
            commentInfo.setCommentTime(Utils.formatCurrentDate(prepare_time));
            commentInfo.setTopicId(infoObject.getString("topicId"));
            commentInfo.setTouserId(infoObject.getString("touserId"));
            commentInfo.setTonickName(infoObject.getString("tonickName"));
            commentInfo.setAnonymity(infoObject.getString("anonymity"));
            commentInfo.setToAnonymity(infoObject.getString("toanonymity"));

        }
    }


    @Override
    public String getUrl() {
        return "http://203.0.113.76:89/CRM.ashx";
    }
}
