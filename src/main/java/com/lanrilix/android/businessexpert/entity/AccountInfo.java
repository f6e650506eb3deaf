/*
 * Serializable holder for one account's name, uid and password; the two-argument constructor
 * leaves uid null until it is assigned directly.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class AccountInfo implements Serializable{
	private static final long serialVersionUID = 7336006254571197944L;
	public String userName;					//用户名
	public String uid;						//uid
	public String password;					//密码
	
	public AccountInfo(){
		
	}
	
	public AccountInfo(String userName, String password){
		this.userName = userName;
		this.password = password;
	}
}
