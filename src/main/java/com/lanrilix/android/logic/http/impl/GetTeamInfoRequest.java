/*
 * Fetches team notices for a user and member, sending lastNoticeTime under the key "time". Each
 * entry in noticeList becomes a TeamInfo, tagged with the member id from the request. The request
 * body and raw response are both written to the log.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.TeamInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTeamInfoRequest extends HttpRequest {
	private static final String TAG = "GetTeamInfoRequest";
	
	private String uid;
	private String memberId;
	private String lastNoticeTime ;

	private List<TeamInfo> informations;
	
	public GetTeamInfoRequest(String uid, String memberId, String lastNoticeTime) {
		this.uid = uid;
		this.memberId = memberId;
		this.lastNoticeTime = lastNoticeTime;
	}
	
	/**
	 * This getter is private and only feeds the "time" field of the request body.
	 */
	private String getLastNoticeTime() {
		return lastNoticeTime;
	}
	
	public List<TeamInfo> getInformations() {
		return informations;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getNotice");
		rootObject.put("userId", uid);
		rootObject.put("memberId", memberId);
		rootObject.put("time", getLastNoticeTime());
		rootObject.put("ConnectionString", CONNECTION_STRING);
		// The logged string is the body before AES encryption.
		LogX.e(TAG, "发送的JSON字符串：" + rootObject.toString());
		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		// The whole raw response is logged before the result code is checked.
		LogX.e(TAG, "接收的JSON字符串：" + responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		LogX.e(TAG, "取出的结果码是：" + resultCode);
		if (resultCode == 0) {
			JSONArray infoArray = rootObject.getJSONArray("noticeList");
			// Unlike the other list requests here, the list is created even for an empty
			// noticeList, giving an empty list. A nonzero result code leaves it null.
			if (infoArray != null) {
				informations = new ArrayList<TeamInfo>();
				for (int i = 0; i < infoArray.length(); i++) {
					JSONObject infomationObject = infoArray.getJSONObject(i);
					TeamInfo information = new TeamInfo();
					information.noticeId = infomationObject.getString("NoticeID");
					information.content = infomationObject.getString("NoticeContent");
					information.date = infomationObject.getString("CreateTime");
					information.type = infomationObject.getString("NoticeType");
					information.publisherUid = infomationObject.getString("AccountID");
					// teamUid comes from the request's memberId, not from the response.
					information.teamUid = memberId;
					informations.add(information);
				}
			}
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
	
}
