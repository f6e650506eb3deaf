/*
 * Accepts a friend invitation. Callers set both IDs, and then createRequestBody puts the request
 * type and the two IDs into a JSON object and encrypts its text into requestParas. After the
 * exchange, parseResponse reads only resultCode from responseContent.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptFriendInvitationRequest extends HttpRequest
{
  private String friendId;

  private String myId;

  public void setMyId(String myId)
  {
    this.myId = myId;
  }

  public void setFriendId(String friendId)
  {
    this.friendId = friendId;
  }

  @Override
  public void createRequestBody() throws JSONException
  {

    // 构建JSON对象
    JSONObject root = new JSONObject();
    root.put("type", "addFriend");
    // On Android, putting a null value removes the key, so an ID that was never set is left out of
    // the body.
    root.put("friendsID", friendId);
    root.put("userId", myId);

    requestParas = AES.encrypt(root.toString(), "PLACEHOLDER_KEY_");
  }


  @Override
  public void parseResponse() throws JSONException
  {

    // 构建JSON对象
    JSONObject root = new JSONObject(responseContent);
    // resultCode arrives as a string: a missing key throws JSONException and non-numeric text
    // throws NumberFormatException.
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
