/*
 * Serializable record of one daily-show image entry with its creator and store; downloading starts
 * false and is set directly by callers.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class DailyShowItem implements Serializable{
	private static final long serialVersionUID = 1985710725406870554L;
	public String imageUrl;
	public String date;
	public String creatorUid;
	public String id;
	public String storeId;
	public String creatorName;
	public String desc;
	public boolean downloading = false;
}
