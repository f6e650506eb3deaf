/*
 * Serializable sign-in or leave record for a shop; its coordinates are strings, unlike the int
 * microdegree values in PoiInfo.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class SignInfo implements Serializable{
	
	private static final long serialVersionUID = 2663448970929636289L;
	/**	
	 * 表明签到或离开
	 * 0-signin
	 * 1-signleave
	 */
	public int signType = 0;
	public String shopName;
	public String signId; 
	public String createTime;
	public String longitude;
	public String latitude;
	public long visitDay;
	public String uId;
	public String shopId;
}
