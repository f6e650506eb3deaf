/*
 * Serializable name and content property of a customer shop; dataType is meant to hold one of the
 * TYPE_ constants, though any int is accepted.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class CustomerProperty implements Serializable{

	private static final long serialVersionUID = -2862286477145721063L;
	public String shopName;
	public String name;
	public static final int TYPE_STRING = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_BOOL = 2;
	/**
	 * Defaults to 0, which equals TYPE_STRING, when never assigned.
	 */
	public int dataType;
	public String content;
	//客户ID
	public String id;
	//用来临时显示上一次的值，“请输入”就编辑文本框，如果是“没有”就删除。
	public String tempName;
	private String letter;
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
}
