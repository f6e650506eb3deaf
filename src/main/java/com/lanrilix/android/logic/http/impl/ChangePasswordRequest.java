/*
 * Changes a user's password. The constructor takes the user ID and the old and new passwords, and
 * createRequestBody sends them under type updatePassWord as an encrypted body. parseResponse reads
 * only resultCode. getPassword returns the new password so the caller can keep it after success.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends HttpRequest
{

  private String uid;

  private String oldPassword;

  private String newPassword;

  public ChangePasswordRequest(String uid, String oldPassword, String newPassword)
  {
    this.uid = uid;
    this.oldPassword = oldPassword;
    this.newPassword = newPassword;

  }

  public String getPassword()
  {
    return newPassword;
  }

  @Override
  public void createRequestBody() throws JSONException
  {

    // 构建JSON对象
    JSONObject json = new JSONObject();
    json.put("type", "updatePassWord");
    json.put("newPassWord", newPassword);
    json.put("oldPassWord", oldPassword);
    json.put("userId", uid);

    requestParas = AES.encrypt(json.toString(), "PLACEHOLDER_KEY_");
  }


  @Override
  public void parseResponse() throws JSONException
  {
    // 构建JSON对象
    JSONObject root = new JSONObject(responseContent);
    resultCode = Integer.valueOf(root.getString("resultCode"));

  }

  public String getToken()
  {
    // Returns the token field inherited from HttpRequest; this class never assigns that field.
    return token;
  }

  /**
    (非 Javadoc)
   * 获取交互的url
    @return
   * @see com.lanrilix.android.logic.http.HttpRequest#getUrl()
   */

  @Override
  public String getUrl()
  {
    // This request uses its own fixed endpoint rather than the inherited BUSINESS_URL.
    return "http://203.0.113.10:89/CRM.ashx";
  }

}
