/*
 * Orders PoiInfo by distance, ascending; the difference is cast to int, and a negative result puts
 * object1 first.
 */
package com.lanrilix.android.businessexpert.sort;

import com.lanrilix.android.businessexpert.entity.PoiInfo;

import java.util.Comparator;

/**
 * 根据距离排序
 * 
 *
 */
public class DistanceComparator implements Comparator<PoiInfo>{

	@Override
	public int compare(PoiInfo object1, PoiInfo object2) {
		return (int) (object1.distance - object2.distance);
	}

}
