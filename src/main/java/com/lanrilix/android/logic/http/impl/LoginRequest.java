/*
 * Logs a user in with phone and password and, on resultCode 0, loads the session values the other
 * requests read. setName and setPassword must be called before createRequestBody. parseResponse
 * fills the inherited token, serviceToken, BUSINESS_URL, CONNECTION_STRING and resUrl fields and
 * builds the UserInfo that getMe returns. The request goes to a fixed endpoint, since BUSINESS_URL
 * is only known once this reply arrives.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends HttpRequest {
	// 名字
	private String username;
	// 密码
	private String password;
	// 个人信息
	private UserInfo me;

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootJsonObject = new JSONObject();
		rootJsonObject.put("type", "login");
		rootJsonObject.put("phone", username);
		rootJsonObject.put("passWord", password);

		requestParas = AES.encrypt(rootJsonObject.toString(),
				"YOUR_AES_KEY_16B");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootJsonObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootJsonObject.getString("resultCode"));
		if (resultCode == 0) {
			token = rootJsonObject.getString("token");
			serviceToken = rootJsonObject.getString("serviceToken");
			// The other requests here post to BUSINESS_URL and put CONNECTION_STRING in their
			// bodies, so both take the values assigned here.
			BUSINESS_URL = rootJsonObject.getString("ServerAddress");
			CONNECTION_STRING = rootJsonObject.getString("ConnectionString");
			JSONObject user = rootJsonObject.getJSONObject("userInfo");
			me = new UserInfo();
			me.uid = user.getString("AccountID");
			me.name = user.getString("AccountName");
			// AccountSex and ProfessionalID arrive as strings; a non-numeric value throws
			// NumberFormatException midway, leaving me only partly filled.
			me.sex = Integer.valueOf(user.getString("AccountSex"));
			me.pid = Integer.valueOf(user.getString("ProfessionalID"));
			me.phone = user.getString("AccountPhone");
			me.address = user.getString("AccountAddress");
			me.remark = user.getString("AccountRemark");
			me.headIconUrl = "http://203.0.113.11:77/userIcon/"
					+ user.getString("AccountIconUrl");
			me.companyName = rootJsonObject.getString("CompanyName");
			me.printHeadLine = rootJsonObject.getString("PrintRise");
			me.companyTel = rootJsonObject.getString("CompanyTel");
			me.GpsDistance = rootJsonObject.getString("GpsDistance");
			me.resUrl = rootJsonObject.getString("PicturesFolder");
			// Administer is optional; when it is absent, me.Administer keeps its default.
			if(rootJsonObject.has("Administer")){
				me.Administer = rootJsonObject.getString("Administer");
			}
			resUrl = rootJsonObject.getString("PicturesFolder");
		}
	}

	// 获取token
	public String getToken() {
		return token;
	}

	// 获取我的完整信息（如果登陆成功的话）
	public UserInfo getMe() {
		return me;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:89/CRM.ashx";
	}

	public void setName(String name) {
		this.username = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
