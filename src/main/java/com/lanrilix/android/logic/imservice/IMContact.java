/*
 * Serializable contact record for both people and groups, told apart by type, which Group sets to
 * 1. fromContact copies only part of another contact's fields into this one.
 */
package com.lanrilix.android.logic.imservice;

import java.io.Serializable;

public class IMContact implements Serializable {

	private static final long serialVersionUID = 1L;

	public String GpsDistance;
	
	public String companyName;
	
	public int pid;
	
	public String address;
	
	public int sex;
	
	public String headIconUrl;
	
	public String name;
	
	public String uid;
	
	public String phone;
	
	public String remark;
	
	public String companyTel;
	
	/**
	 * Defaults to the string "1" unless it is assigned elsewhere.
	 */
	public String Administer = "1";
	
	public String resUrl;
	
	public String printHeadLine;
	
	public int type;
	
	/**
	 * Copies type, uid, name, address, phone, remark, sex, pid, headIconUrl and companyName by
	 * assignment; GpsDistance, companyTel, Administer, resUrl and printHeadLine keep this object's
	 * own values.
	 */
	public void fromContact(IMContact contact) {
		type = contact.type;
		uid = contact.uid;
		name = contact.name;
		address = contact.address;
		phone = contact.phone;
		remark = contact.remark;
		sex = contact.sex;
		pid = contact.pid;
		headIconUrl = contact.headIconUrl;
		companyName = contact.companyName;
	}

}
