/*
 * Accepts a request to join a group. The constructor fixes the caller's ID, the group ID and the
 * member ID. createRequestBody then sends them as userId, CrowdID and memberId under type
 * joinGroup, encrypted into requestParas, and parseResponse reads only resultCode.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptGroupJoinRequest extends HttpRequest
{

  private String myId;

  private String groupId;

  private String memberId;

  public AcceptGroupJoinRequest(String myid, String groupid, String memberid)
  {
    myId = myid;
    groupId = groupid;
    memberId = memberid;
  }

  @Override
  public void createRequestBody() throws JSONException
  {

    // 构建JSON对象
    JSONObject root = new JSONObject();
    root.put("type", "joinGroup");
    // The group ID travels under the key CrowdID, not a groupId key.
    root.put("CrowdID", groupId);
    root.put("userId", myId);
    root.put("memberId", memberId);

    requestParas = AES.encrypt(root.toString(), "PLACEHOLDER_KEY_");
  }


  @Override
  public void parseResponse() throws JSONException
  {
    // 构建JSON对象
    JSONObject root = new JSONObject(responseContent);
    // A missing resultCode throws JSONException, and non-numeric text throws
    // NumberFormatException.
    resultCode = Integer.valueOf(root.getString("resultCode"));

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
    return "http://203.0.113.10:89/CRM.ashx";
  }
}
