/*
 * Fetches pending push messages for a user, each a reply on a topic, and parses them into
 * CommentInfo objects. createRequestBody encrypts the user id into requestParas. parseResponse
 * reads responseContent and returns early on a non-zero resultCode or an empty message array.
 * Otherwise it appends one CommentInfo per entry to the list that getCommentInfos returns.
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

public class GetNewCommentRequest extends HttpRequest {

	private String uid;

	/**
	 * Never null; it is appended to on each parse and never cleared.
	 */
	private List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();

	public GetNewCommentRequest(String uid) {
		super();
		this.uid = uid;
	}

	public List<CommentInfo> getCommentInfos() {
		return commentInfos;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getPushMessage");
		rootObject.put("userId", uid);

		this.requestParas = AES.encrypt(rootObject.toString(), "<AES_KEY>");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);

		this.resultCode = Integer.valueOf(rootObject
				.getString("resultCode"));
		if (0 != this.resultCode) {
			return;
		}

		JSONArray array = rootObject.getJSONArray("message");
		if (null == array || 0 >= array.length()) {
			return;
		}

		for (int i = 0; i < array.length(); i++) {
			// An element that is not a JSON object throws ClassCastException rather than
			// JSONException.
			JSONObject commentInfoObject = (JSONObject) array.get(i);
			CommentInfo commentInfo = new CommentInfo();
			// Every key read below is required: a missing one throws JSONException and ends the
			// parse, leaving earlier comments in the list.
			commentInfo.setCommentInfoId(commentInfoObject
					.getString("id"));
			commentInfo.setCommentContent(commentInfoObject
					.getString("replyContent"));
			commentInfo.setTouserId(commentInfoObject
					.getString("touserId"));
			commentInfo.setCommentUserId(commentInfoObject
					.getString("fromuserId"));
			commentInfo.setTopicId(commentInfoObject.getString("topicId"));
			commentInfo.setStatus(commentInfoObject.getString("status"));
			String prepare_time = commentInfoObject
					.getString("replyTime");
			// The reply time is reformatted by Utils.formatCurrentDate before it is stored, so the
			// comment time is not the raw server text.
			prepare_time = Utils.formatCurrentDate(prepare_time);
			commentInfo.setCommentTime(prepare_time);
			commentInfo.setCommentUserName(commentInfoObject
					.getString("accountName"));
			commentInfo.setAnonymity(commentInfoObject
					.getString("anonymity"));
			// Both icon addresses are built by prefixing a fixed server path to the returned file
			// name; an empty name still yields the bare path.
			commentInfo.setAccountIconUrl("http://203.0.113.10:77/userIcon/"
					+ commentInfoObject
							.getString("accountIconUrl"));
			commentInfo.setToAccountIconUrl("http://203.0.113.10:77/userIcon/"
					+ commentInfoObject
							.getString("toaccountIconUrl"));
			commentInfo.setTonickName(commentInfoObject
					.getString("toaccountName"));
			commentInfo.setToAnonymity(commentInfoObject
					.getString("toanonymity"));
			commentInfo.setOriginContent(commentInfoObject
					.getString("topicContent"));
			// Like and reply counts are kept as strings, as received.
			commentInfo.setSupportNum(commentInfoObject
					.getString("likeCount"));
			commentInfo.setCommentNum(commentInfoObject
					.getString("replyCount"));
			
			commentInfos.add(commentInfo);
		}
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.20:89/CRM.ashx";
	}
}
