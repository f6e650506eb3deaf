/*
 * Group subclass whose constructor sets the inherited type to 2 and which adds a birthDay string.
 */
package com.lanrilix.android.businessexpert.entity;

import com.lanrilix.android.logic.imservice.Group;

import java.io.Serializable;

public class Team extends Group implements Serializable{
	private static final long serialVersionUID = 8929866381922641265L;
	public Team(){
		// 表明这个是群组
		this.type = 2;
	}
	public String birthDay;
	
}
