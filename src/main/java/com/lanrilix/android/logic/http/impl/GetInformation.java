/*
 * Requests one page of information items for a user and parses the reply into Information objects.
 * The paging setters must be called before createRequestBody encrypts the request into
 * requestParas. parseResponse then reads responseContent and fills informations.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.Information;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInformation extends HttpRequest {

	private String uid;

	/**
	 * Defaults to page 1 of 50 items unless setPageIndex or setPageSize runs before
	 * createRequestBody.
	 */
	private int pageIndex = 1;

	private int pageSize = 50;

	private int totalCount;

	/**
	 * Stays null until a reply with resultCode 0 is parsed. Each such parse replaces it with a new
	 * list.
	 */
	private List<Information> informations;

	public GetInformation(String uid) {
		this.uid = uid;
	}

	/**
	 * @param pageIndex
	 *            要获取的信息的起始位置
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * 
	 * @param pageSize
	 *            从pageIndex开始，要获取的信息数量
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return this.totalCount;
	}

	public List<Information> getInformations() {
		return this.informations;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getInformation");
		rootObject.put("userId", this.uid);
		rootObject.put("pageIndex", this.pageIndex);
		rootObject.put("pageSize", this.pageSize);
		this.requestParas = AES.encrypt(rootObject.toString(),
				"YOUR_AES_KEY");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(this.responseContent);
		this.resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (this.resultCode == 0) {
			// In org.json, getJSONArray throws JSONException when the key is absent, so a success
			// reply without InformationList fails here instead of returning.
			JSONArray infoArray = rootObject.getJSONArray("InformationList");
			if (infoArray != null) {
				this.informations = new ArrayList<Information>();
				for (int i = 0; i < infoArray.length(); ++i) {
					JSONObject infomationObject = infoArray.getJSONObject(i);
					Information information = new Information();
					information.id = infomationObject
							.getString("InformationID");
					information.title = infomationObject
							.getString("InformationTitle");
					information.content = infomationObject
							.getString("InformationContent");
					information.date = infomationObject
							.getString("PubDate");
					// InformationPic is a bare file name appended to a fixed picture base URL, so
					// an empty value yields just the base.
					information.imgUrl = "http://203.0.113.1:77/pic/"
							+ infomationObject.getString("InformationPic");
					this.informations.add(information);
				}
			}
		}
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.2:89/CRM.ashx";
	}

}
