/*
 * Requests the user's schedule entries and parses the reply into a list of SchedulingInfo sorted
 * with SchedulingComparator. setUID must be called before createRequestBody, which encrypts the
 * query into requestParas. parseResponse then reads responseContent, clears it, and fills the list
 * that getSchedulingInfo returns.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.sort.SchedulingComparator;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMySchedulingRequest extends HttpRequest {

	private String userId;
	private String memberId;
	private List<SchedulingInfo> schedulingList;

	/**
	 * Null until a reply with resultCode 0 has been parsed.
	 */
	public List<SchedulingInfo> getSchedulingInfo() {
		return schedulingList;
	}

	/**
	 * Both ids go straight into the next request body, so set them before createRequestBody.
	 */
	public void setUID(String uId, String memberId) {
		this.userId = uId;
		this.memberId = memberId;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getMyScheduling");
		rootObject.put("userId", userId);
		rootObject.put("memberId", memberId);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		this.requestParas = AES.encrypt(rootObject.toString(), "<AES_KEY>");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);

		this.resultCode = Integer
				.valueOf(rootObject.getString("resultCode"));
		// The raw reply is released once it has been parsed into rootObject.
		responseContent = null;
		if (0 == this.resultCode) {
			JSONArray listArray = rootObject
					.getJSONArray("schedulingList");

			if (null != listArray) {
				// A fresh list on each successful parse; an empty array yields an empty list
				// rather than null.
				schedulingList = new ArrayList<SchedulingInfo>();
				for (int i = 0; i < listArray.length(); i++) {
					JSONObject scheduling = listArray.getJSONObject(i);
					SchedulingInfo item = new SchedulingInfo();
					if (null != scheduling) {
						// Every field is read as a string, and a missing key throws JSONException,
						// ending the whole parse.
						item.isWarn = scheduling
								.getString("IsWarn");
						item.schedulingContent = scheduling
								.getString("SchedulingContent");
						item.schedulingID = scheduling
								.getString("SchedulingID");
						item.schedulingPic = scheduling
								.getString("SchedulingPic");
						item.summaryPic = scheduling
								.getString("SummaryPic");
						item.schedulingTime = scheduling
								.getString("SchedulingTime");
						item.summary = scheduling.getString("Summary");
						item.userId = scheduling.getString("AccountID");
						item.warnDate = scheduling
								.getString("WarnDate");
						schedulingList.add(item);
					}
				}
				// Sorting runs after all entries are added, so the returned order comes from
				// SchedulingComparator, not from the server.
				Collections.sort(schedulingList, new SchedulingComparator());
			}
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
