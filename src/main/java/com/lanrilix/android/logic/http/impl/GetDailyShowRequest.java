/*
 * Loads marketing show items for a user, member, shop and date with type getDailyShow.
 * parseResponse fills dailyShow from DailyShowList and previousDailyShow from the optional
 * DailyShowList1. Each item's image URL is built from inherited prefixes, and each list is sorted
 * with DateComparator. Callers read the lists through getNearDailyShow and
 * getNearPreviousDailyShow after parsing.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.DailyShowItem;
import com.lanrilix.android.businessexpert.sort.DateComparator;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取营销秀
 */
public class GetDailyShowRequest extends HttpRequest {
	private String uid;
	private String memberId;
	private String sid;
	private String date;
	private String teamId;
	/**
	 * Both lists are created once and only appended to, so reusing the request for another parse
	 * adds to the items already there.
	 */
	private List<DailyShowItem> dailyShow = new ArrayList<DailyShowItem>();
	private List<DailyShowItem> previousDailyShow = new ArrayList<DailyShowItem>();
	private int viewType;

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public GetDailyShowRequest(String uid, String memberId, String sid,
			String date, String teamId, boolean hasteam) {
		this.uid = uid;
		this.memberId = memberId;
		this.sid = sid;
		this.date = date;
		this.teamId = teamId;
	}

	public List<DailyShowItem> getNearDailyShow() {
		return dailyShow;
	}

	public List<DailyShowItem> getNearPreviousDailyShow() {
		return previousDailyShow;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", "getDailyShow");
		jsonObject.put("userId", uid);
		jsonObject.put("memberId", memberId);
		jsonObject.put("ShopID", sid);
		jsonObject.put("date", date);
		jsonObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(jsonObject.toString(), "AES_KEY_16_BYTES");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject jsonObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(jsonObject.getString("resultCode"));
		// The raw text is released once parsed, since only jsonObject is used below.
		responseContent = null;
		if (resultCode != 0) {
			return;
		}
		// DailyShowList is required on success: if the key is missing, getJSONArray throws and
		// DailyShowList1 is never read. An empty array still lets parsing go on to the second
		// list.
		JSONArray dailyShowArray = jsonObject.getJSONArray("DailyShowList");
		if (dailyShowArray != null && dailyShowArray.length() > 0) {
			for (int i = 0; i < dailyShowArray.length(); i++) {
				JSONObject userinfObject = dailyShowArray.getJSONObject(i);
				final DailyShowItem iten = new DailyShowItem();
				iten.creatorUid = userinfObject.getString("AccountID");
				iten.id = userinfObject.getString("DailyShowID");
				iten.storeId = userinfObject.getString("ShopID");
				// The URL joins the inherited dailshow_PIC and resUrl, a slash and the Pic name;
				// for example, Pic "a.jpg" makes the URL end in "/a.jpg".
				iten.imageUrl = dailshow_PIC + resUrl + "/"
						+ userinfObject.getString("Pic");
				// desc and date both hold CreateTime.
				iten.desc = userinfObject.getString("CreateTime");
				iten.date = userinfObject.getString("CreateTime");
				dailyShow.add(iten);
			}

			// Sorting runs after all items are added, so the returned order is DateComparator's
			// rather than the server's.
			Collections.sort(dailyShow, new DateComparator());
		}

		// An absent DailyShowList1, or one whose value reads as "0", ends parsing here and leaves
		// previousDailyShow empty. getString turns a numeric 0 into "0", so both the string and
		// the number stop here.
		if (!jsonObject.has("DailyShowList1")
				|| "0".equals(jsonObject.getString("DailyShowList1"))) {
			return;
		}

		JSONArray dailyPreShowArray = jsonObject
				.getJSONArray("DailyShowList1");
		if (dailyPreShowArray != null && dailyPreShowArray.length() > 0) {
			for (int i = 0; i < dailyPreShowArray.length(); i++) {
				JSONObject userinfObject = dailyPreShowArray.getJSONObject(i);
				final DailyShowItem iten = new DailyShowItem();
				iten.creatorUid = userinfObject.getString("AccountID");
				iten.id = userinfObject.getString("DailyShowID");
				iten.storeId = userinfObject.getString("ShopID");
				iten.imageUrl = dailshow_PIC + resUrl + "/"
						+ userinfObject.getString("Pic");
				iten.desc = userinfObject.getString("CreateTime");
				iten.date = userinfObject.getString("CreateTime");
				previousDailyShow.add(iten);
			}
			Collections.sort(previousDailyShow, new DateComparator());
		}

	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
