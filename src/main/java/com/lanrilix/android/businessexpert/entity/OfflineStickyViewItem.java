/*
 * Holds one offline image entry for a sectioned list: a path, a poi label, an image number, a poi
 * ID and a section. It is not Serializable. The four constructors fill different subsets, so any
 * field a constructor leaves out stays null, or 0 for section.
 */
package com.lanrilix.android.businessexpert.entity;

public class OfflineStickyViewItem {

	/**
	 * 图片路径
	 */
	private String imgPath;
	/**
	 * 对应的poi
	 */
	private String imgPoi;
	/**
	 * 区
	 */
	private int section;
	private String imageNum;
	private String poiId;

	/**
	 * poiId is filled only through setPoiId; no constructor takes it.
	 */
	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getImageNum() {
		return imageNum;
	}

	public void setImageNum(String imageNum) {
		this.imageNum = imageNum;
	}

	public OfflineStickyViewItem() {
	}

	public OfflineStickyViewItem(String imgPath, String imgPoi, int section) {
		this.imgPath = imgPath;
		this.imgPoi = imgPoi;
		this.section = section;
	}
	
	/**
	 * Leaves section at 0, so items built this way all fall into section 0 unless setSection is
	 * called afterwards.
	 */
	public OfflineStickyViewItem(String imgPath, String imgPoi, String imageNum) {
		this.imgPath = imgPath;
		this.imgPoi = imgPoi;
		this.imageNum = imageNum;
	}
	
	public OfflineStickyViewItem(String imgPath, String imgPoi, String imageNum, int section) {
		this.imgPath = imgPath;
		this.imgPoi = imgPoi;
		this.imageNum = imageNum;
		this.section = section;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getImgPoi() {
		return imgPoi;
	}

	public void setImgPoi(String imgPoi) {
		this.imgPoi = imgPoi;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	

}
