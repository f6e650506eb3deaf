/*
 * Receives one merged list of POI search hits, along with the count for each keyword and the sum
 * of those counts.
 */
package com.lanrilix.android.businessexpert.map;

import com.lanrilix.android.businessexpert.entity.PoiInfo;

import java.util.List;

public interface POISearchListener {
	public void onPoiSearchResult(List<PoiInfo> examineInfo, int[] SeparateCount, int totalCount);
}
