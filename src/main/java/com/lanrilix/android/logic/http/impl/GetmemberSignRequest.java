/*
 * Fetches one member's sign records for a date and splits them into two lists for display. Callers
 * set uid, memberId and serchDate through setMsg before createRequestBody builds the encrypted
 * query. parseResponse turns each signList entry into a PoiInfo, sending types 0 and 1 to the sign
 * list and type 3 to the visit list, and getSign and getVisitSign return those lists. Both lists
 * are rebuilt only when a successful response holds a non-empty signList.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.PinYinUtil;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.http.HttpRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetmemberSignRequest extends HttpRequest {

	private String uid;
	private String memberId, serchDate;

	private List<PoiInfo> poiInfos;
	private List<PoiInfo> visitInfos;

	/**
	 * 设置查询参数
	 * 
	 * @param uid
	 * @param memberId
	 * @param serchDate
	 */
	public void setMsg(String uid, String memberId, String serchDate) {
		this.uid = uid;
		this.memberId = memberId;
		this.serchDate = serchDate;
	}

	/**
	 * Returns null until a parse has found at least one record; a later response with an empty
	 * list leaves the previous lists in place.
	 */
	public List<PoiInfo> getSign() {
		return poiInfos;
	}

	public List<PoiInfo> getVisitSign() {
		return visitInfos;
	}

	/**
	 * The body carries the query type, the three setMsg values and CONNECTION_STRING, and the JSON
	 * text is AES-encrypted into requestParas.
	 */
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootJsonObject = new JSONObject();
		rootJsonObject.put("type", "selectSign");
		rootJsonObject.put("userId", uid);
		rootJsonObject.put("memberId", memberId);
		rootJsonObject.put("date", serchDate);
		rootJsonObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootJsonObject.toString(),
				"YOUR_AES_KEY_16B");
	}

	@Override
	public void parseResponse() throws JSONException {
		DateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");
		DateFormat morFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		JSONObject rootJsonObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootJsonObject.getString("resultCode"));
		// The raw text is cleared once parsed, so responseContent reads null afterwards.
		responseContent = null;
		if (resultCode == 0) {
			JSONArray jArray = rootJsonObject.getJSONArray("signList");
			if (null != jArray && jArray.length() > 0) {
				poiInfos = new ArrayList<PoiInfo>();
				visitInfos = new ArrayList<PoiInfo>();

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject signObject = jArray.getJSONObject(i);
					PoiInfo temp = new PoiInfo();
					temp.uid = signObject.getString("AccountID");
					temp.sid = signObject.getString("ShopID");// 所属客户
					// The three leading spaces stay in name for types 0 and 1; type 3 overwrites
					// name entirely.
					temp.name = "   " + signObject.getString("ShopTitle");

					temp.GPS_sign_type = signObject.getString("SignType");
					double longitude = signObject.getDouble("longitude");
					double latitude = signObject.getDouble("latitude");
					// Degrees are scaled to integer micro-degrees and truncated, e.g. 116.3971289
					// becomes 116397128.
					temp.longitude = (int) (longitude * 1E6);
					temp.latitude = (int) (latitude * 1E6);
					// CreateTime is reformatted from yyyy/MM/dd HH:mm:ss to MM/dd HH:mm, dropping
					// year and seconds; on a ParseException signDate keeps whatever value PoiInfo
					// gave it.
					try {
						temp.signDate = dateFormat.format(morFormat
								.parse(signObject.getString("CreateTime")));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// 0、1 为签到，3 为拜访，其它类型忽略
					if (temp.GPS_sign_type.trim().equals("0")
							|| temp.GPS_sign_type.trim().equals("1")) {
						temp.name = temp.name + "\n" + temp.signDate;
						temp.tempName = signObject.getString("ShopTitle");

						// The letter is the first character of getAlphaBig's output for the
						// trimmed, half-width shop title; any exception, including an empty result
						// reaching substring, sets an empty letter.
						try {
							temp.setLetter(PinYinUtil
									.getAlphaBig(
											Util.quanJiaoToBanjiao(temp.tempName
													.trim())).substring(0, 1));
						} catch (Exception e2) {
							temp.setLetter("");
						}

						poiInfos.add(temp);
					} else if (temp.GPS_sign_type.trim().equals("3")) {
						temp.name = signObject.getString("Pic") + "\n"
								+ temp.signDate;

						temp.tempName = signObject.getString("Pic");
						// A blank Pic is replaced by the text null before the letter is derived,
						// so the letter comes from that word rather than from an empty string.
						if (temp.tempName.trim().equals("")) {
							temp.tempName = "null";
						}
						try {
							temp.setLetter(PinYinUtil
									.getAlphaBig(
											Util.quanJiaoToBanjiao(temp.tempName
													.trim())).substring(0, 1));
						} catch (Exception e2) {
							temp.setLetter("");
						}

						visitInfos.add(temp);
					}
				}
			}
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
