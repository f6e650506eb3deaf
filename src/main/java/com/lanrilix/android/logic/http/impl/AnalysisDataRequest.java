/*
 * Fetches sales figures for a member. setMsg must supply the user, member, selection type and date
 * before createRequestBody encrypts a getSale body. parseResponse then rebuilds analysisList from
 * saleList, and getData returns that list: it is null before any parse and empty when resultCode
 * is not 0.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.AnalysisInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisDataRequest extends HttpRequest
{

  private List<AnalysisInfo> analysisList;

  private String              userId;

  private String              memberId;

  private String              selectType;

  private String              serchDate;

  public void setMsg(String uid, String mid, String type, String date)
  {
    userId = uid;
    memberId = mid;
    selectType = type;
    serchDate = date;
  }

  public List<AnalysisInfo> getData()
  {
    return analysisList;
  }

  @Override
  public void createRequestBody() throws JSONException
  {

    // 构建JSON对象
    JSONObject root = new JSONObject();
    root.put("type", "getSale");
    root.put("userId", userId);
    root.put("memberId", memberId);
    root.put("selectType", selectType);
    root.put("date", serchDate);
    root.put("ConnectionString", CONNECTION_STRING);

    requestParas = AES.encrypt(root.toString(), "PLACEHOLDER_KEY_");
    // 日志中不输出连接字符串
    JSONObject logObject = new JSONObject(root.toString());
    logObject.remove("ConnectionString");
    LogX.e("@@getSale===", logObject.toString());

  }


  @Override
  public void parseResponse() throws JSONException
  {
    // The list is replaced on every parse, so results from an earlier exchange never mix with new
    // ones.
    analysisList = new ArrayList<AnalysisInfo>();
    // 构建JSON对象
    JSONObject root = new JSONObject(responseContent);

    resultCode = Integer.valueOf(root.getString("resultCode"));
    if (resultCode == 0)
    {
      // getJSONArray throws JSONException when saleList is missing, even if resultCode is 0.
      JSONArray poiArray = root.getJSONArray("saleList");
      if (poiArray != null)
      {
        if (poiArray.length() > 0)
        {
          for (int i = 0; i < poiArray.length(); i++)
          {
            JSONObject poioJsonObject = poiArray.getJSONObject(i);

            AnalysisInfo tmpInfo = new AnalysisInfo();

            // Surrounding spaces are trimmed, so a Sale of " 120.5 " is stored as "120.5";
            // CountDate is kept exactly as received.
            tmpInfo.total = poioJsonObject.getString("Sale").trim();
            tmpInfo.date = poioJsonObject.getString("CountDate");

            analysisList.add(tmpInfo);

          }
        }
      }
    }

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
