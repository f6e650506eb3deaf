/*
 * Serializable news-style item with title, content, date and image URL; pid is an int while id is
 * a string.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class Information implements Serializable{
	private static final long serialVersionUID = -3153946702715639945L;
	public String id;
	public String content;
	public String date;
	public String title;
	public String imgUrl;
	public int pid;
}
