/*
 * Serializable order-member entry with an id and a date; delayType starts as "-1" until assigned.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class OrderMemberItem implements Serializable{
	private static final long serialVersionUID = -8742356745895160603L;
	public String serId;
	public String date;
	public String orderMember;
	public String delayType = "-1";
}
