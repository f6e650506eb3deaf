/*
 * Serializable promotion of one product at one shop, with start and end times, a float price and a
 * status flag.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class PromotionItem implements Serializable{
	private static final long serialVersionUID = 3004082382893453309L;
	
	public int status = 0; 	//0表示未结束；1表示已结束
	public String id;
	public String startTime;
	public String endTime;
	public float price;
	public String productName;
	public String shopName;
	
}
