// Stand-in for the Baidu search SDK's MKPoiInfo: one place found by a POI search.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String uid;
	public String address;
	public String city;
	public String phoneNum;
	public String postCode;
	/** 0 = ordinary place. */
	public int ePoiType;
	public GeoPoint pt;
}
