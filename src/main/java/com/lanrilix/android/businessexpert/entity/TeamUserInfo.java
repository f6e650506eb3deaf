/*
 * Serializable per-member team figures: name, uid and icon URL, plus money, target, percent and
 * quantity strings, each defaulting to "0.00".
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class TeamUserInfo implements Serializable {
	private static final long serialVersionUID = -5925292545625939279L;
	public String userName;
	public String uId;
	public String headIconUrl;
	public String sumMoney = "0.00";
	public String target = "0.00";
	public String percent = "0.00";
	public String quantity = "0.00";
	
	
}
