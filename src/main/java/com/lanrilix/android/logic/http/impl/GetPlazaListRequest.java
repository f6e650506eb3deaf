/*
 * Fetches one page of hot topics for a user and turns the reply into a total count and a list of
 * TopicInfo. pageIndex and pageSize are fixed by the constructor and sent as text. No connection
 * string is sent, and getUrl points at its own endpoint rather than BUSINESS_URL. parseResponse
 * formats each post time and builds each head icon URL by prefixing a fixed base path to the icon
 * file name.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.TopicInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.Utils;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlazaListRequest extends HttpRequest {

	private String uid;
	private int pageIndex;
	private int pageSize;

	private int count;
	/**
	 * The list is created once and only appended to, so a second parse adds the topics again.
	 */
	private List<TopicInfo> topicInfos = new ArrayList<TopicInfo>();

	public GetPlazaListRequest(String uid, int pageIndex, int pageSize) {
		super();
		this.uid = uid;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	public List<TopicInfo> getTopicInfos() {
		return topicInfos;
	}

	public int getCount() {
		return count;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getHotTopic");
		rootObject.put("userId", this.uid);
		// Both numbers are sent as strings, so pageIndex 2 goes out as "2".
		rootObject.put("pageSize", String.valueOf(pageSize));
		rootObject.put("pageIndex", String.valueOf(pageIndex));

		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);

		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		// "count" is parsed before resultCode is checked, so a reply without it throws even when
		// the call failed.
		count = Integer.valueOf(rootObject.getString("count"));

		if (resultCode == 0) {
			// Unlike the has() checks in similar requests, "topicList" is required on success, and
			// its absence throws JSONException.
			JSONArray array = rootObject.getJSONArray("topicList");
			if (array != null && array.length() > 0) {

				for (int i = 0; i < array.length(); i++) {
					// Each element is cast to JSONObject, so an element that is not an object
					// throws ClassCastException.
					JSONObject topicInfoObject = (JSONObject) array.get(i);

					TopicInfo topicInfo = new TopicInfo();
					topicInfo.setTopicId(topicInfoObject.getString("id"));
					topicInfo.setUserId(topicInfoObject.getString("userId"));
					topicInfo.setPostName(topicInfoObject.getString("accountName"));
					String prepare_time = topicInfoObject.getString("createDate");
					// The raw "createDate" text is passed through Utils.formatCurrentDate before
					// it is stored.
					topicInfo.setPostTime(Utils.formatCurrentDate(prepare_time));
					topicInfo.setSupportNum(topicInfoObject.getString("likeCount"));
					topicInfo.setCommentNum(topicInfoObject.getString("replyCount"));
					topicInfo.setCommentContent(topicInfoObject.getString("topicContent"));
					topicInfo.setAnonymity(topicInfoObject.getString("anonymity"));
					// The icon file name is appended to a fixed base path, so an empty name leaves
					// only the base path.
					topicInfo.setHeadIconUrl(
							"http://203.0.113.1:77/userIcon/" + topicInfoObject.getString("accountIconUrl"));
					
					topicInfos.add(topicInfo);
				}
			}

		}
	}

	@Override
	public String getUrl() {
		// This request uses a fixed endpoint of its own instead of the shared BUSINESS_URL.
		return "http://203.0.113.2:89/CRM.ashx";
	}
}
