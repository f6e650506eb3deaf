/*
 * Fetches one page of the product catalogue for a user and turns it into a sorted list of
 * RuleTableInfo records. The caller sets the page index first; createRequestBody then encrypts a
 * JSON body holding the user id, that page index and a fixed page size of 400. parseResponse
 * decompresses the reply and stores the total record count and the version stamp. It maps each
 * ProduceList entry to a RuleTableInfo and sorts the list. The getters expose these results once
 * parsing is done.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.sort.RuleComparator;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.businessexpert.util.MyCompression;
import com.lanrilix.android.businessexpert.util.PinYinUtil;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRuleTableRequest extends HttpRequest {
	private List<RuleTableInfo> ruleInfos;
	private String version = null;
	/**
	 * maxCount holds the server's Count field. countPerPage stays at 400, so for example 1000
	 * records need three page requests.
	 */
	private int maxCount, pageIndex = 0,countPerPage = 400;
	private String userId;
	public GetRuleTableRequest(String userid) {
		this.userId = userid;
	}
	

	public List<RuleTableInfo> getRuleTableInfo() {
		return ruleInfos;
	}

	/**
	 * parseResponse clears responseContent once the JSON is parsed, so after a full parse this
	 * returns null.
	 */
	public String getOriginalData() {
		return responseContent;
	}

	public String getVer() {
		return version;
	}

	public String getMaxRuleCount() {
		return String.valueOf(maxCount);
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getProduceInfo");
		rootObject.put("userId",userId);
		rootObject.put("pageindex",pageIndex);
		rootObject.put("pagesize", countPerPage);// 每页最多记录数量
		rootObject.put("ver", AppConfig.version);// 现在的版本号
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject.toString(), "ENCRYPT_KEY_PLACEHOLDER");
	}

	@Override
	public void parseResponse() throws JSONException {
		try {
			responseContent = MyCompression.deCompression(responseContent);
			JSONObject rootObject = new JSONObject(responseContent);
			responseContent = null;
			resultCode = Integer.valueOf(rootObject.getString("resultCode"));
			if (resultCode == 0) {
				//取出最大商品记录数和最新商品信息版本
				maxCount = Integer.valueOf(rootObject.getString("Count"));
				version = rootObject.getString("MaxTime");
				JSONArray ruleArray = rootObject.getJSONArray("ProduceList");
				if (null != ruleArray && ruleArray.length() > 0) {
					// The list is only created when ProduceList has entries, so getRuleTableInfo
					// returns null for an empty page or a nonzero result code.
					ruleInfos = new ArrayList<RuleTableInfo>();
					for (int i = 0; i < ruleArray.length(); i++) {
						JSONObject ruleJsonObject = ruleArray.getJSONObject(i);
						RuleTableInfo tmpInfo = new RuleTableInfo();
						tmpInfo.name = ruleJsonObject.getString("productName");
						tmpInfo.ProductID = ruleJsonObject.getString("productId");
						tmpInfo.rule =ruleJsonObject.getString("productSpec");
						tmpInfo.price = ruleJsonObject.getString("productPrices");
						tmpInfo.barCode = ruleJsonObject.getString("productBarcode");
						// The payload has no factory or stock values, so both are fixed to "0".
						tmpInfo.factoryID ="0";
						tmpInfo.categoryID = ruleJsonObject.getString("categoryId");
						tmpInfo.brandID = ruleJsonObject.getString("trademarkId");
						tmpInfo.currentStock = "0";
						// The sort letter comes from the name after it is trimmed and its
						// full-width characters are turned into half-width ones.
						tmpInfo.setLetter(PinYinUtil
								.getAlphaSmall(Util.quanJiaoToBanjiao(tmpInfo.name.trim())));
						ruleInfos.add(tmpInfo);
					}
					// Sorting runs once, after every row has been added.
					Collections.sort(ruleInfos, new RuleComparator());
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}
}
