/*
 * Serializable record of one image tied to a customer and a producer, with a section used to group
 * it.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class ImageInfo implements Serializable{
	private static final long serialVersionUID = 8708655028877029272L;
	public String imageid;
	public String uid;
	public String status;
	public String date;
	public String url;
	public String productionCompany;	//厂家名称
	public String sid;	//客户id
	public int section;  //根据发货单日期给分区,输 0 到N,其他破损过期输小于0数值;


	/**
	 * The section field is also public, so this accessor and direct access reach the same value.
	 */
	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}


}
