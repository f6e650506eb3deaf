/*
 * Serializable sales row whose amounts and counts are strings defaulting to "0", so a caller
 * summing rows sees "0" rather than null for unset values.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

/**
 * 业务查询的条目项
 * 
 */
public class OrderSumItem implements Serializable{

	private static final long serialVersionUID = 6286250502101967303L;
	public String date;
	public String userId;
	public String shopId;
	public String shopName;
	public String productID;
	public String productName;
	public String productBarcode;
	public String saleRoom = "0";
	public String returnSaleRoom = "0";
	public String returnCount = "0";
	public String price = "0";
	public String returnPrice = "0";
	public String OrderNumber;
	public String count = "0";
	public String signDate;	//用于查看签到信息时给返回排序;
	public String saleDate;	//销售时间 yyyy/MM/dd HH:mm:ss
	public String orderId;
	/**
	 * 是否正常导入
	 */
	public boolean checkbox = false;
	
	public String delayPay = "0";
	/**	订单延期状态
	 * 1: 还有未完成的申请
	 * 2：所有申请已结束或尚未申请
	 */
	public int signflag = 2;
	
	
	public String discountType;//0,特殊,款到发货；1，特殊，延期1个月内；2，特殊，延期2个月内；3，特殊，延期3个月内；4，特殊，延期4个月内；5，特殊，延期5个月内；6，特殊，延期6个月内；7，特殊，延期1-3个月内；8，特殊，延期1-2个月内；
	
	public String discount; //订单打折信息,0表示不打折,其他打几折 例如"打六折"则表示为0.6
	public String teamID;
	


	/**
	 * The only constructor: the given sum goes into saleRoom and every other field keeps its
	 * default; passing null replaces the "0" default with null.
	 */
	public OrderSumItem(String sum) {
		super();
		this.saleRoom = sum;
	}
	
	
	/**
	 * Starts false; nothing in this class changes it.
	 */
	public boolean lakeStock = false;
	

}
