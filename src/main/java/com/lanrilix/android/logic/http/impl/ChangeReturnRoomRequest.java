/*
 * Changes the return room of an ordered product. setMsg supplies the user, order, order number,
 * product, counts and target room. createRequestBody sends them with the inherited
 * CONNECTION_STRING as an encrypted changeReturnRoom body, and parseResponse reads only resultCode
 * against BUSINESS_URL.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeReturnRoomRequest extends HttpRequest
{
  private String uid;

  private String orderId;

  private String productId;

  private String returnSaleRoom;

  private String returnCount;

  private String oldCount;

  private String orderNumber;

  /**
   * The parameter order differs from the field and JSON order: orderNu comes third, count fourth,
   * returnSale fifth, oldCount sixth and productId last, so callers must match positions
   * carefully.
   */
  public void setMsg(String uid, String orderId, String orderNu, String count, String returnSale, String oldCount,
                     String productId)
  {
    this.uid = uid;
    this.orderId = orderId;
    returnCount = count;
    returnSaleRoom = returnSale;
    this.oldCount = oldCount;
    orderNumber = orderNu;
    this.productId = productId;
  }

  @Override
  public void createRequestBody() throws JSONException
  {

    // 构建JSON对象
    JSONObject root = new JSONObject();
    root.put("type", "changeReturnRoom");
    root.put("userId", uid);
    root.put("orderId", orderId);
    root.put("OrderNumber", orderNumber);
    root.put("ProductId", productId);
    root.put("ReturnSaleRoom", returnSaleRoom);
    // Both the new count and the previous count are sent as strings, so the server receives
    // oldCount alongside ReturnCount.
    root.put("ReturnCount", returnCount);
    root.put("oldCount", oldCount);
    root.put("ConnectionString", CONNECTION_STRING);

    requestParas = AES.encrypt(root.toString(), "PLACEHOLDER_KEY_");
  }


  @Override
  public void parseResponse() throws JSONException
  {
    // 构建JSON对象
    JSONObject root = new JSONObject(responseContent);
    // The string result code is parsed, and zero means the change was accepted.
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
