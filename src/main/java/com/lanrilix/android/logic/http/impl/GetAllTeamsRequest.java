/*
 * Fetches a team list for a user id and member id from the business endpoint. createRequestBody
 * puts type getTeam, both ids and the inherited connection string into JSON and AES-encrypts it
 * into requestParas. parseResponse reads the inherited responseContent after the reply arrives and
 * sets resultCode. When the code is 0, it turns each teamList entry into a Team, which callers
 * read through getTeams.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllTeamsRequest extends HttpRequest {
	private String uid;
	private String memberId;
	/**
	 * Only parseResponse fills this list and it is never cleared, so parsing a second time appends
	 * the same teams again after the first batch.
	 */
	private List<Team> teams = new ArrayList<Team>();

	public GetAllTeamsRequest(String uid, String memberId) {
		this.uid = uid;
		this.memberId = memberId;
	}

	public List<Team> getTeams() {
		return teams;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "getTeam");
		jsonObject.put("userId", uid);
		jsonObject.put("memberId", memberId);
		jsonObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(jsonObject.toString(), "AES_KEY_16_BYTES");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject jsonObject = new JSONObject(responseContent);
		// resultCode arrives as a string, and a non-numeric value makes Integer.valueOf throw
		// NumberFormatException rather than JSONException. Any nonzero code leaves teams empty.
		resultCode = Integer.valueOf(jsonObject.getString("resultCode"));
		if (resultCode != 0) {
			return;
		}
		// getJSONArray throws JSONException when teamList is absent, so a success reply must carry
		// the key even if its array is empty.
		JSONArray jsonTeams = jsonObject.getJSONArray("teamList");
		if (jsonTeams == null || jsonTeams.length() <= 0) {
			return;
		}
		for (int i = 0; i < jsonTeams.length(); i++) {
			JSONObject jsonTeam = jsonTeams.getJSONObject(i);
			final Team team = new Team();
			// Every team built here gets type 2, and CreateTime is stored in birthDay.
			team.type = 2;
			team.count = jsonTeam.getString("count");
			team.uid = jsonTeam.getString("TeamID");
			team.name = jsonTeam.getString("TeamName");
			team.birthDay = jsonTeam.getString("CreateTime");
			team.createUid = jsonTeam.getString("AccountID");
			teams.add(team);

		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
