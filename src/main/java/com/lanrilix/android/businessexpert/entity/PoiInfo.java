/*
 * Serializable customer point of interest that wraps the map SDK's MKPoiInfo with visit, sales,
 * sign-in and property data. setMKPoiData copies name, address, city, type, phone, postcode, uid
 * and coordinates in, and createMKInfo builds a fresh MKPoiInfo from those same fields, so the
 * other fields do not survive a round trip. Coordinates are stored as integer microdegrees.
 */
package com.lanrilix.android.businessexpert.entity;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.Serializable;

public class PoiInfo implements Serializable{

	
	private static final long serialVersionUID = -4896601344441888605L;
	public long visitday = -1L;
	public long distance = 0L;
	public int fixedCount = 0;
	public int rid = 0;
	public int source;
	public int type = 1;
	public int longitude;
	public int latitude;
	public String uid;
	public String name;
	public String address;
	public String city;
	public int ePoiType;
	public String phoneNum;
	public String postCode;
	//表明是不是门店的类型
	public String mypoiFlag = "0";
	public String currtotal = "0.00";
	public String currtuihuo = "0.00";
	public String signDate;
	public String sid;
	/**
	 * 地址转换类型
	 */
	public String GPS_sign_type;
	public int signflag = 2;
	public int owner = 0;
	public int level = 0;		//客户级别
	/**
	 * Each instance gets its own array of seven flags, all false at start.
	 */
	public boolean[] days = new boolean[7];
	private String letter = "";
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	
	/**
	 * 备注信息
	 */
	public String remarkName;
	public String remarkAddress;
	public String remarkPhone;
	public String contacts;	//联系人
	
	public String tempName;	//临时存储名称
	
	public String maxCount;	//临时存储添值
	
	/**
	 * 合作日报
	 */
	public String dailyShowCount;	//日报总数
	public String dailyShowLastModifyTime;
	public boolean dailyShowToday = false;
	public String showDailyShowTime;	//显示下拉箭头时间
	
	/**
	 * 门店属性
	 */
	public CustomerProperty[] properties;
	public String propertyLastModifyTime;
	public boolean propertyToday = false;
	public String showPropertyTime;	//显示下拉箭头时间
	
	public int vip_shop = 0;
	
	/**
	 * Copies the SDK fields at construction; poiInfo and its pt must be non-null or a
	 * NullPointerException follows.
	 */
	public PoiInfo(MKPoiInfo poiInfo){
		setMKPoiData(poiInfo);
	}
	
	public PoiInfo(){
		
	}
	
	public void setMKPoiData(MKPoiInfo poiInfo){
		
		this.address = poiInfo.address;
		this.city = poiInfo.city;
	    this.ePoiType = poiInfo.ePoiType;
		this.name = poiInfo.name;
		this.phoneNum = poiInfo.phoneNum;
		this.postCode = poiInfo.postCode;
		// getLongitudeE6 gives degrees times 1,000,000, so 116.404 becomes 116404000, which fits
		// in an int.
		this.longitude = poiInfo.pt.getLongitudeE6();
		this.latitude = poiInfo.pt.getLatitudeE6();
		this.uid = poiInfo.uid;
	}
	
	public MKPoiInfo createMKInfo(){
		MKPoiInfo poiInfo = new MKPoiInfo();
		
		poiInfo.address = this.address;
		poiInfo.city = this.city;
		poiInfo.ePoiType = this.ePoiType;
		poiInfo.name = this.name;
		poiInfo.phoneNum = this.phoneNum;
		poiInfo.postCode = this.postCode;
		// GeoPoint takes latitude first and then longitude, the reverse of the field order above.
		poiInfo.pt = new GeoPoint(this.latitude, this.longitude);
		poiInfo.uid = this.uid;
		
		
		return poiInfo;
	}

}
