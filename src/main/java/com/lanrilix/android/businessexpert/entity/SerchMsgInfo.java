/*
 * Serializable search result with a name, an id and a picture URL, plus two UI flags,
 * imageDownloaded and showSelected, both starting false.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class SerchMsgInfo implements Serializable{
	private static final long serialVersionUID = 6069213563753568135L;
	public String name;
	public String id;
	
	/**
	 * 图象url
	 */
	public String urlPic;
	/**
	 * 图象是否已经下载
	 */
	public boolean imageDownloaded = false;
	
	/**
	 * 是否选中
	 */
	public boolean showSelected = false;
}
