// Stand-in for the Baidu search SDK's MKPoiResult: the first page of a POI search.
package com.baidu.mapapi.search;

import java.util.List;

public class MKPoiResult {
	private final List<MKPoiInfo> pois;
	private final int numPages;

	MKPoiResult(List<MKPoiInfo> pois, int numPages) {
		this.pois = pois;
		this.numPages = numPages;
	}

	public List<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public int getNumPages() {
		return numPages;
	}

	public int getCurrentNumPois() {
		return pois.size();
	}
}
