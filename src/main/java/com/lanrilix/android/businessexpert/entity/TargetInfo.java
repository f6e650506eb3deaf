/*
 * Serializable sales target for a user or team; its amounts are strings defaulting to "0" and
 * "0.00", while reachPercent is a double.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class TargetInfo implements Serializable{
	
	private static final long serialVersionUID = -3906356497801348111L;
	public String userId;
	//目标金额
	public String TargetAmount = "0";
	public String TeamID;
	public String TargetID;
	//完成的营业金额
	public String sales = "0.00";
	//完成百分比
	public double reachPercent = 0;
	public boolean showProgressBar = false;	//是否显示进度条
	//目标枚举：0为月，1为年
	public String Data;

}
