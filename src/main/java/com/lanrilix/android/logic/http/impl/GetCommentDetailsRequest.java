/*
 * Fetches one page of replies to a topic. The encrypted body carries type getReply, the user and
 * topic ids, and the page index and size. It sends no connection string and posts to its own fixed
 * endpoint instead of BUSINESS_URL. parseResponse reads the total count and, on resultCode 0,
 * builds a CommentInfo for each element of the topic array.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.CommentInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.Utils;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentDetailsRequest extends HttpRequest {
	private String uid;
	private String topicId;
	private int count;
	private int pageIndex;
	private int pageSize;
	/**
	 * Each parse appends to this list and nothing clears it, so each page needs a fresh request
	 * object or pages get mixed together.
	 */
	private List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();

	public GetCommentDetailsRequest(String uid, String topicId,
			int pageIndex, int pageSize) {
		this.uid = uid;
		this.topicId = topicId;
		this.pageIndex=pageIndex;
		this.pageSize=pageSize;
	}

	public List<CommentInfo> getCommentInfos() {
		return commentInfos;
	}

	public int getCount() {
		return count;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "getReply");
		jsonObject.put("userId", uid);
		jsonObject.put("topicId", topicId);
		// Both paging values are sent as strings; for example, pageIndex 2 and pageSize 10 become
		// "2" and "10".
		jsonObject.put("pageSize", String.valueOf(pageSize));
		jsonObject.put("pageIndex", String.valueOf(pageIndex));
		requestParas = AES.encrypt(jsonObject.toString(), "AES_KEY_16_BYTES");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject jsonObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(jsonObject.getString("resultCode"));
		// count is read before resultCode is checked, so a reply without count throws even when
		// the code is nonzero. getCount returns the server's total, not the size of commentInfos.
		count=Integer.valueOf(jsonObject.getString("count"));
		
		if (resultCode != 0) {
			return;
		}

		JSONArray array=jsonObject.getJSONArray("topic");
		if(array==null||array.length() <= 0)
			return;
		
		for(int i=0;i<array.length();i++){
			JSONObject objhot=(JSONObject)array.get(i);
			CommentInfo commentInfo=new CommentInfo();
			commentInfo.setCommentInfoId(objhot.getString("id"));
			commentInfo.setCommentUserId(objhot.getString("userId"));
			commentInfo.setCommentUserName(objhot.getString("nickName"));
			// The reply holds only the avatar's file name, which is appended to a fixed icon path
			// to form the full URL.
			commentInfo.setAccountIconUrl("http://203.0.113.10:77/userIcon/"+objhot.getString("accountIconUrl"));
			commentInfo.setCommentContent(objhot.getString("typeContent"));
			String prepare_time = objhot.getString("createDate");
			// The raw createDate goes through Utils.formatCurrentDate first, so commentTime holds
			// the formatted form rather than the server text.
			commentInfo.setCommentTime(Utils.formatCurrentDate(prepare_time));
			commentInfo.setTopicId(objhot.getString("topicId"));
			commentInfo.setTouserId(objhot.getString("touserId"));
			commentInfo.setTonickName(objhot.getString("tonickName"));
			commentInfo.setAnonymity(objhot.getString("anonymity"));
			commentInfo.setToAnonymity(objhot.getString("toanonymity"));
			commentInfos.add(commentInfo);
		}
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.20:89/CRM.ashx";
	}
}
