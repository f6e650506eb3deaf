/*
 * Fetches one page of the user's stores from the business endpoint and turns the reply into a list
 * of PoiInfo items sorted by pinyin. Callers pick the page with setPageIndex, and
 * createRequestBody then encrypts the query into requestParas. Once the reply text is in
 * responseContent, parseResponse decompresses it and fills each item. The page total
 * (getMaxCount), the list (getPoiInfos) and the newest CreateTime seen (getVer) are then read back
 * through the getters. The version field is never reset, so on a reused instance it keeps the
 * latest time across pages.
 */
package com.lanrilix.android.logic.http.impl;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.sort.PinyinComparator;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.businessexpert.util.MyCompression;
import com.lanrilix.android.businessexpert.util.PinYinUtil;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyPoiListRequest extends HttpRequest {

	private String uid;
	private String memberId;
	private int maxCount;
	private int pageIndex = 0;
	/**
	 * Sent as pageSize in every request; nothing in this class changes it, so each page asks for
	 * 400 stores.
	 */
	private int countPerPage = 400;
	private List<PoiInfo> poiInfos;
	private Context mContext;
	/**
	 * Captured once, at construction; the today flags in parseResponse compare against this
	 * moment, not against the time of parsing.
	 */
	private Calendar curCalendar = Calendar.getInstance();
	/**
	 * Latest CreateTime seen over all parsed stores; it starts null and only ever moves forward,
	 * so it carries across pages parsed by this instance.
	 */
	private String version = null;

	public GetMyPoiListRequest(Context mContext, String uid, String memberId) {
		this.uid = uid;
		this.memberId = memberId;
		this.mContext = mContext;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public List<PoiInfo> getPoiInfos() {
		return poiInfos;
	}

	/**
	 * Returns null once parseResponse has run, because parsing clears responseContent.
	 */
	public String getOriginalData() {
		return this.responseContent;
	}

	public String getVer() {
		return this.version;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getStore");
		rootObject.put("userId", uid);
		rootObject.put("memberId", memberId);
		rootObject.put("pageIndex", this.pageIndex);

		rootObject.put("pageSize", this.countPerPage);
		rootObject.put("ver", AppConfig.version);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		// The encrypted JSON string replaces any earlier body, so pageIndex must be set before
		// this call.
		this.requestParas = AES.encrypt(rootObject.toString(), "<AES_KEY>");
	}

	@Override
	public void parseResponse() throws JSONException {
		// The reply arrives compressed and must be expanded before JSON parsing; the expanded text
		// is dropped right after it is parsed.
		responseContent = MyCompression.deCompression(responseContent);
		JSONObject rootObject = new JSONObject(responseContent);
		this.responseContent = null;
		// A non-numeric resultCode throws NumberFormatException; any value other than 0 leaves
		// maxCount and poiInfos as they were.
		this.resultCode = Integer
				.valueOf(rootObject.getString("resultCode"));

		if (0 == this.resultCode) {
			this.maxCount = Integer.valueOf(rootObject.getString("count")); // 获取服务器端的最大数量
			JSONArray poiArray = rootObject.getJSONArray("storesList");
			// An empty page leaves poiInfos unchanged, and it is null before any store page has
			// been parsed, so callers must check getPoiInfos for null.
			if (null != poiArray && poiArray.length() > 0) {
				poiInfos = new ArrayList<PoiInfo>();
				for (int i = 0; i < poiArray.length(); i++) {
					JSONObject poioJsonObject = poiArray.getJSONObject(i);
					PoiInfo tmpInfo = new PoiInfo();
					tmpInfo.name = poioJsonObject
							.getString("ShopTitle"); // 设置名称
					tmpInfo.address = poioJsonObject
							.getString("ShopAddress"); // 设置地址
					tmpInfo.city = poioJsonObject.getString("city"); // 设置城市
					tmpInfo.phoneNum = poioJsonObject
							.getString("ShopPhone"); // 设置联系人电话
					tmpInfo.uid = poioJsonObject
							.getString("UUID");// 获取商户ID
					double longi = poioJsonObject
							.getDouble("longitude");// 获取经度
					double lat = poioJsonObject.getDouble("latitude");// 获取纬度
					// The cast truncates toward zero: a longitude of 116.3974759 times 1e6 is
					// 116397475.9, stored as 116397475.
					tmpInfo.longitude = (int) (longi * 1e6); // 经度乘以1E6后保存
					tmpInfo.latitude = (int) (lat * 1e6); // 纬度乘以1E6后保存
					tmpInfo.source = Integer.valueOf(poioJsonObject
							.getString("Source")); // 获取来源
					// A missing or non-numeric KeyShopStatus falls back to 0 instead of failing
					// the whole page.
					try {
						tmpInfo.vip_shop = Integer.valueOf(poioJsonObject
								.getString("KeyShopStatus"));// 获取VIP店铺状态
					} catch (Exception e) {
						tmpInfo.vip_shop = 0;
					}
					tmpInfo.type = Integer.valueOf(poioJsonObject
							.getString("ShopType")); // 获取店铺类型
					// Only types 0 to 5 pick an icon; any other type leaves rid at its PoiInfo
					// default.
					switch (tmpInfo.type) {
					case 0: // 厂商
						tmpInfo.rid = R.drawable.com_icon_cs;
						break;
					case 1:
						tmpInfo.rid = R.drawable.com_icon_bld;
						break;
					case 2: // 商场
						tmpInfo.rid = R.drawable.com_icon_sc;
						break;
					case 3: // 百货
						tmpInfo.rid = R.drawable.com_icon_bh;
						break;
					case 4: // 文具
						tmpInfo.rid = R.drawable.com_icon_wj;
						break;
					case 5: // 餐饮
						tmpInfo.rid = R.drawable.com_icon_cy;
						break;
					default:
						break;
					}
					tmpInfo.sid = poioJsonObject
							.getString("ShopID"); // 获取店铺ID
					tmpInfo.fixedCount = Integer.valueOf(poioJsonObject
							.getString("RepairGpsCount"));
					// Every store on the page carries the same server total, as a string.
					tmpInfo.maxCount = maxCount + "";
					tmpInfo.dailyShowCount = poioJsonObject
							.getString("DailyShowCount");
					tmpInfo.propertyLastModifyTime = poioJsonObject
							.getString("UpdateTime");
					tmpInfo.dailyShowLastModifyTime = poioJsonObject
							.getString("DailyShowTime");

					// 读取备注信息
					try {
						// Phone, address and contact prefer the shop value and fall back to the
						// Remark field when it is empty; a missing key silently ends this block,
						// keeping the fields already set.
						tmpInfo.remarkName = poioJsonObject
								.getString("ShopTitle");
						if (!TextUtils.isEmpty(poioJsonObject
								.getString("ShopPhone"))) {
							tmpInfo.remarkPhone = poioJsonObject
									.getString("ShopPhone");
						} else {
							tmpInfo.remarkPhone = poioJsonObject
									.getString("RemarkTel");
						}
						if (!TextUtils.isEmpty(poioJsonObject
								.getString("ShopAddress"))) {
							tmpInfo.remarkAddress = poioJsonObject
									.getString("ShopAddress");
						} else {
							tmpInfo.remarkAddress = poioJsonObject
									.getString("RemarkAddress");
						}
						if (!TextUtils.isEmpty(poioJsonObject
								.getString("ShopName"))) {
							tmpInfo.contacts = poioJsonObject
									.getString("ShopName");
						} else {
							tmpInfo.contacts = poioJsonObject
									.getString("RemarkContact");
						}
					} catch (Exception e) {
					}

					try {
						// The sort key is the pinyin initial of the trimmed name after full-width
						// characters become half-width, or an empty letter if that conversion
						// throws.
						tmpInfo.setLetter(PinYinUtil.getAlphaSmall(Util
								.quanJiaoToBanjiao(tmpInfo.name.trim())));
					} catch (Exception e) {
						tmpInfo.setLetter("");
					}

					poiInfos.add(tmpInfo);

					// Keeps the largest CreateTime: an item whose time parses later than the
					// stored one replaces it, and equal or earlier times leave it.
					if (null == version) {
						version = poioJsonObject
								.getString("CreateTime");
					} else {
						Date versionDate = Util.stringToDate2(version);
						Date currversionDate = Util
								.stringToDate2(poioJsonObject
										.getString("CreateTime"));
						if (currversionDate.compareTo(versionDate) > 0) {
							version = poioJsonObject
									.getString("CreateTime");
						}

					}
					// dailyShowToday is true only when the capture time and the daily-show time
					// give the same string under Util.dateToString1; an empty time leaves both the
					// display text and the flag at their defaults.
					if (!TextUtils.isEmpty(tmpInfo.dailyShowLastModifyTime)) {
						tmpInfo.showDailyShowTime = Util.getDateTime(mContext,
								tmpInfo.dailyShowLastModifyTime);

						String dailyString = Util.dateToString1(curCalendar
								.getTime());
						String daString = Util.dateToString1(Util
								.stringToDate2(tmpInfo.dailyShowLastModifyTime));
						if (dailyString.equals(daString)) {
							tmpInfo.dailyShowToday = true;
						} else {
							tmpInfo.dailyShowToday = false;
						}

					}
					// Same rule as the daily-show block, applied to the property update time.
					if (!TextUtils.isEmpty(tmpInfo.propertyLastModifyTime)) {
						tmpInfo.showPropertyTime = Util
								.getDateTime(mContext,
										tmpInfo.propertyLastModifyTime);
						String proString = Util.dateToString1(curCalendar
								.getTime());
						String paString = Util.dateToString1(Util
								.stringToDate2(tmpInfo.propertyLastModifyTime));

						if (proString.equals(paString)) {
							tmpInfo.propertyToday = true;
						} else {
							tmpInfo.propertyToday = false;
						}

					}
				}
				try {
					// A comparator failure is swallowed and leaves the stores in the order they
					// were parsed.
					Collections.sort(poiInfos, new PinyinComparator());
				} catch (Exception e) {
				}

				return;
			}
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

	/**
	 * Returns the token held by the base class; this class never sets it.
	 */
	public String getToken() {
		return token;
	}
}
