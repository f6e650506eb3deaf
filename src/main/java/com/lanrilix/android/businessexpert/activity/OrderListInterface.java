/*
 * Keeps order state as static lists on an interface, so implementing classes read and clear them
 * by their simple names.
 */
package com.lanrilix.android.businessexpert.activity;

import com.lanrilix.android.businessexpert.entity.MyOrderList;

import java.util.ArrayList;
import java.util.List;

public interface OrderListInterface {
	/**
	 * Interface fields are implicitly final, so these list references never change; only their
	 * contents do.
	 */
	public static  List<MyOrderList> myReturnList =  new ArrayList<MyOrderList>();
	public static List<String> myOrderNumber = new ArrayList<String>();
	//主备注
	public static List<String> myOrderRemark = new ArrayList<String>();
//	实付金额
	public static List<String> myRealToTal = new ArrayList<String>();
//	实收金额
	public static List<String> shishou = new ArrayList<String>();
//	折扣
	public static List<String> zhekou = new ArrayList<String>();
//	应收金额
	public static List<String> yingshou = new ArrayList<String>();
}
