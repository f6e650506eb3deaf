/*
 * IMContact subclass that adds one flag for the user's picture, starting false.
 */
package com.lanrilix.android.businessexpert.entity;

import com.lanrilix.android.logic.imservice.IMContact;

public class UserInfo extends IMContact{

	private static final long serialVersionUID = -796789989195417330L;
	/**
	 * 图象是否已经下载
	 */
	public boolean imageDownloaded = false;
	
}
