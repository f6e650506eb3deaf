/*
 * Accepts a team invitation. The constructor takes the caller, the team, the member and the
 * inviter IDs. createRequestBody sends them under type joinTeam together with the inherited
 * CONNECTION_STRING, encrypted into requestParas. parseResponse reads only resultCode, and the
 * target is the inherited BUSINESS_URL.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptTeamInvitationRequest extends HttpRequest
{

  private String myId;

  private String teamId;

  private String memberId;

  private String invitorId;

  public AcceptTeamInvitationRequest(String myid, String teamid, String memberid, String invitorid)
  {
    myId = myid;
    teamId = teamid;
    memberId = memberid;
    invitorId = invitorid;
  }

  @Override
  public void createRequestBody() throws JSONException
  {

    // 构建JSON对象
    JSONObject root = new JSONObject();
    root.put("type", "joinTeam");
    root.put("teamID", teamId);
    root.put("userId", myId);
    root.put("memberId", memberId);
    // The inviter's ID is sent under the key TeamuserId.
    root.put("TeamuserId", invitorId);
    root.put("ConnectionString", CONNECTION_STRING);

    requestParas = AES.encrypt(root.toString(), "PLACEHOLDER_KEY_");
  }


  @Override
  public void parseResponse() throws JSONException
  {
    // 构建JSON对象
    JSONObject root = new JSONObject(responseContent);
    // The string result code is parsed, and zero means the join succeeded.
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
    return BUSINESS_URL;
  }
}
