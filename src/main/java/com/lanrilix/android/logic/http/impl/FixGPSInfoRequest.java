/*
 * Reports a corrected GPS position for a shop and reads back a repair count. The constructor
 * stores the user, shop, a Baidu GeoPoint and a city. createRequestBody converts the point's
 * microdegree integers to decimal degree strings and encrypts a fixGPS body, with the shared
 * connection string, into requestParas. parseResponse sets resultCode and fixCount from
 * responseContent, and fixCount falls back to 0 when the count is missing or unreadable.
 */
package com.lanrilix.android.logic.http.impl;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采集修复数据的请求数据结构
 */
public class FixGPSInfoRequest  extends HttpRequest {

    private String uid;    //用户id
    private String poiId;   //店铺id
    private com.baidu.platform.comapi.basestruct.GeoPoint location ;//存储位置
    private String city;   //地址
    /**
     * Stays 0 until parseResponse reads RepairGpsCount.
     */
    private int fixCount = 0;

    public FixGPSInfoRequest(String uid,String poiId,GeoPoint location,String city) {
        this.uid = uid;
        this.poiId = poiId;
        this.location = location;
        this.city = city;

    }

    @Override
    public void createRequestBody() throws JSONException {
        JSONObject reqObject = new JSONObject();
        reqObject.put("ConnectionString", CONNECTION_STRING);
        reqObject.put("type", "fixGPS");
        reqObject.put("userId", uid);
        reqObject.put("shopId", poiId );
        // The E6 getters give degrees times one million, so 116397128 becomes 116.397128. The cast
        // to double before dividing is needed because integer division would drop the decimals.
        reqObject.put("longitude", String.valueOf( (double)location.getLongitudeE6()/1000000) );
        reqObject.put("latitude", String.valueOf((double)location.getLatitudeE6()/1000000));
        reqObject.put("city", city);

        requestParas = AES.encrypt(reqObject.toString(), "YOUR-AES-KEY-16B");
    }

    @Override
    public void parseResponse() throws JSONException {
        JSONObject resObject = new JSONObject(responseContent);
        resultCode = Integer.valueOf(resObject.getString("resultCode"));
        try {
            // Any exception here, such as a missing key or non-numeric text, is swallowed, so the
            // resultCode already set is kept and the count becomes 0.
            fixCount = Integer.valueOf(resObject.getString("RepairGpsCount"));
        }catch (Exception ex)
        {
            fixCount = 0;
        }
    }

    public int getFixCount() {
        return fixCount;
    }

    /**
     * Returns the city passed to the constructor; no street address is stored.
     */
    public String getAddress(){
        return city;
    }

    public String getToken() {
        return token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUrl() {
        return BUSINESS_URL;
    }
}
