/*
 * Sets a sales target for a team member. setMessage stores the caller, member, team, date and
 * amount, which createRequestBody sends as an encrypted setTarget payload to the business
 * endpoint. On result 0 or 5, parseResponse reads the target record, nested as a JSON string in
 * errorDesc, into a TargetInfo that getReturnData returns.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.TargetInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTargetRequest extends HttpRequest {

	private String myId;

	private String teamId;

	private String serchDate;

	private String memberId;

	private String TargetAmount;

	private TargetInfo targetInfo;

	public void setMessage(String myId, String memberId, String teamId,
			String serchDate, String TargetAmount) {
		this.myId = myId;
		this.memberId = memberId;
		this.teamId = teamId;
		this.serchDate = serchDate;
		this.TargetAmount = TargetAmount;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "setTarget");
		rootObject.put("userId", myId);
		rootObject.put("memberId", memberId);
		rootObject.put("TeamID", teamId);
		rootObject.put("Data", serchDate);
		rootObject.put("TargetAmount", TargetAmount);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "placeholder-key1");
	}

	public TargetInfo getReturnData() {
		return targetInfo;
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		// Codes other than 0 and 5 leave targetInfo null, so callers must check it before use.
		if ((resultCode == 0) || (resultCode == 5)) {
			targetInfo = new TargetInfo();
			try {
				// errorDesc holds a JSON object encoded as text, so it is parsed a second time
				// here.
				JSONObject kitJsonObject = new JSONObject(
						rootObject.getString("errorDesc"));
				targetInfo.userId = kitJsonObject.getString("accountId");
				targetInfo.TargetID = kitJsonObject.getString("targetId");
				// The condition compares two literals and is false, so the key read is teamId.
				targetInfo.TeamID = kitJsonObject.getString("targetAmount".equals("") ? "" : "teamId");
				targetInfo.TargetAmount = kitJsonObject
						.getString("targetAmount");
				targetInfo.Data = kitJsonObject.getString("data");
			} catch (Exception e) {
				// malformed target data leaves targetInfo partly filled
			}
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
