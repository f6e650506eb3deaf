/*
 * Adds a shop location for a user. The constructor takes the user ID and a PoiInfo.
 * createRequestBody copies the shop fields, coordinates and contact into an encrypted addStore
 * body. After the exchange, parseResponse records resultCode and, on success, the server-assigned
 * shopId, which getShopId returns.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMyPoiRequest extends HttpRequest
{
  private PoiInfo poiInfo;

  private String  uid;

  private String  shopId;

  public AddMyPoiRequest(String uid, PoiInfo info)
  {
    this.uid = uid;
    poiInfo = info;

  }

  @Override
  public void createRequestBody() throws JSONException
  {

    // 构建JSON对象
    JSONObject root = new JSONObject();
    root.put("type", "addStore");
    root.put("userId", uid);
    root.put("ShopTitle", poiInfo.name);
    root.put("ShopAddress", poiInfo.address);
    root.put("ShopPhone", poiInfo.phoneNum);
    root.put("ShopType", poiInfo.type);
    root.put("postCode", poiInfo.postCode);
    // Concatenating with the empty string sends UUID and city as text, whatever their field types.
    root.put("UUID", "" + poiInfo.uid);
    root.put("Source", poiInfo.source);
    root.put("city", "" + poiInfo.city);
    // The stored coordinates are scaled by one million, so a longitude of 116397128 is sent as
    // 116.397128.
    root.put("longitude", poiInfo.longitude / 1000000.0);
    root.put("latitude", poiInfo.latitude / 1000000.0);
    root.put("contact", poiInfo.contacts);
    root.put("ConnectionString", CONNECTION_STRING);

    requestParas = AES.encrypt(root.toString(), "PLACEHOLDER_KEY_");
  }


  @Override
  public void parseResponse() throws JSONException
  {
    // 构建JSON对象  
    JSONObject root = new JSONObject(responseContent);

    resultCode = Integer.valueOf(root.getString("resultCode"));
    if (resultCode == 0)
    {
      // shopId is set only when resultCode is 0 and the key is present; otherwise it keeps its
      // earlier value, which is null on a new request.
      if (root.has("shopId"))
      {
        shopId = root.getString("shopId");
      }
    }

  }

  public String getShopId()
  {
    return shopId;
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
