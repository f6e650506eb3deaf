/*
 * Orders images by productionCompany with case-sensitive String.compareTo, and a null company
 * throws NullPointerException.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import com.lanrilix.android.businessexpert.entity.ImageInfo;

import java.util.Comparator;

/**
 * 生产公司排序处理类
 *
 */
public class YMComparator implements Comparator<ImageInfo> {

	@Override
	public int compare(ImageInfo o1, ImageInfo o2) {
		return o1.productionCompany.compareTo(o2.productionCompany);
	}

}
