/*
 * Asks the CRM endpoint whether a build newer than AppConfig.version exists. The body is encrypted
 * JSON holding the type and version, and a reply with resultCode 0 fills the three update fields.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本
 */
public class CheckUpdateRequest extends HttpRequest {
	// 1 表示有新版本
	private int needUpdateCode;
	// 更新说明
	private String desc;
	// 新版本安装包地址
	private String updateUrl;

	public int getNeedUpdateCode() {
		return needUpdateCode;
	}

	public String getDesc() {
		return desc;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootJsonObject = new JSONObject();
		rootJsonObject.put("type", "checkUpdate");
		rootJsonObject.put("version", AppConfig.version);
		requestParas = AES.encrypt(rootJsonObject.toString(),
				"ENCRYPT_KEY_PLACEHOLDER");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootJsonObject = new JSONObject(responseContent);
		// resultCode arrives as a string; text that is not an integer throws
		// NumberFormatException, which HttpUtil reports as 500.
		resultCode = Integer.valueOf(rootJsonObject.getString("resultCode"));
		// For any non-zero result the three fields keep their defaults, so needUpdateCode stays 0
		// and desc and updateUrl stay null.
		if (resultCode == 0) {
			needUpdateCode = Integer.valueOf(rootJsonObject.getString("NeedUpdate"));
			desc = rootJsonObject.getString("Desc");
			updateUrl = rootJsonObject.getString("UpdateUrl");
		}
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:89/CRM.ashx";
	}
}
