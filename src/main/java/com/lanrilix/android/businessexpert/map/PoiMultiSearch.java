/*
 * Runs one POI search per keyword, one after another, and merges the hits into a single list for a
 * POISearchListener. A start method creates an MKSearch for every keyword, with this object as its
 * listener, and fires only the search at currentIndex. Each successful onGetPoiResult merges that
 * keyword's hits, drops any uid already seen, and then either fires the next keyword's search or,
 * after the last keyword, hands the list to the listener. The merged list, the per-keyword counts
 * and their total live in fields shared across these callbacks. A failed search reports what has
 * been gathered so far and ends the chain.
 */
package com.lanrilix.android.businessexpert.map;

import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.sort.DistanceComparator;
import com.lanrilix.android.businessexpert.util.DistanceUtil;
import com.lanrilix.android.businessexpert.util.LogX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiMultiSearch implements MKSearchListener {

	/**
	 * Values of searchType. A nearby search looks around a point within a distance; an in-city
	 * search looks within a named city.
	 */
	public static final int MULTI_SEARCH_NEARBY = 0;
	public static final int MULTI_SEARCH_IN_CITY = 1;

	private BMapManager manager;
	private String[] keyWords;
	private MKSearch[] searchs;
	private GeoPoint myPoint;
	/**
	 * Hits merged across all keywords so far, with each uid kept once.
	 */
	private List<PoiInfo> resultsInfos = new ArrayList<PoiInfo>();
	private int searchDistance;
	private String mCity;
	/**
	 * One slot per keyword, filled as that keyword's result arrives.
	 */
	private int[] seperateCount;
	private int totalCount = 0;
	private boolean computeDistance = false;
	/**
	 * Index of the keyword whose search is in flight. It starts at 0 and is only ever incremented.
	 */
	private int currentIndex = 0;
	private POISearchListener listener;
	private int searchType = MULTI_SEARCH_NEARBY;

	/**
	 * keyWords must be non-null here, since its length sizes seperateCount. The keyword order
	 * fixes both the search order and the indexes stored in seperateCount and PoiInfo.type.
	 */
	public PoiMultiSearch(BMapManager manager, String[] keyWords, POISearchListener listener) {
		this.keyWords = keyWords;
		this.seperateCount = new int[this.keyWords.length];
		this.manager = manager;
		this.listener = listener;
	}

	/**
	 * Takes effect only in nearby searches. There, each hit gets its keyword index as type and its
	 * distance from the start point.
	 */
	public void enableComputeDistance() {
		this.computeDistance = true;
	}

	public void startSearchNearby(GeoPoint startPoint, int distance) {

		if (this.keyWords == null || this.manager == null) {
			return;
		}

		this.searchType = MULTI_SEARCH_NEARBY;
		this.myPoint = startPoint;
		this.searchDistance = distance;

		// The manager is started before any MKSearch is initialized against it.
		manager.start();
		searchs = new MKSearch[this.keyWords.length];

		for (int i = 0; i < searchs.length; ++i) {
			searchs[i] = new MKSearch();
			searchs[i].init(manager, this);
		}
		// Only the first search is fired here. Each later keyword is fired from onGetPoiResult
		// once the previous search succeeds.
		searchs[this.currentIndex].poiSearchNearBy(this.keyWords[this.currentIndex], myPoint, searchDistance);
	}

	/**
	 * Works the same way as startSearchNearby, but every keyword is searched within city and no
	 * distance is computed.
	 */
	public void startSearchInCity(String city) {

		if (this.keyWords == null || this.manager == null) {
			return;
		}

		this.searchType = MULTI_SEARCH_IN_CITY;
		this.mCity = city;
		manager.start();
		searchs = new MKSearch[keyWords.length];
		for (int i = 0; i < searchs.length; ++i) {
			searchs[i] = new MKSearch();
			searchs[i].init(manager, this);
		}
		searchs[this.currentIndex].poiSearchInCity(city, this.keyWords[this.currentIndex]);
	}

	/**
	 * Only POI results drive this class, so the other MKSearchListener callbacks are empty.
	 */
	@Override
	public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

	}

	@Override
	public void onGetPoiDetailSearchResult(int arg0, int arg1) {

	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int arg1, int error) {
		Log.e("currentindex", "currentindex:" + this.currentIndex);
		// Any non-zero error ends the chain. The listener gets a copy of the hits gathered so far,
		// the list is then replaced with an empty one, and no further keyword is searched. With no
		// listener, nothing is reported and the list is kept.
		if (error != 0) {
			List<PoiInfo> temp = null;
			if (this.listener != null) {
				temp = new ArrayList<PoiInfo>();
				temp.addAll(this.resultsInfos);
				this.listener.onPoiSearchResult(temp, this.seperateCount, this.totalCount);
				this.resultsInfos = new ArrayList<PoiInfo>();
			}
		} else {
			List<MKPoiInfo> datas = result.getAllPoi();
			// The count for this keyword is the number of pages times the hits on the current
			// page. For example, 3 pages with 10 hits gives 30, which is then added to totalCount.
			this.seperateCount[this.currentIndex] = result.getNumPages() * result.getCurrentNumPois();
			this.totalCount += this.seperateCount[this.currentIndex];
			if (datas != null) {
				for (final MKPoiInfo info : datas) {
					PoiInfo data = new PoiInfo(info);
					// 计算距离
					if (this.searchType == MULTI_SEARCH_NEARBY) {
						if (this.computeDistance) {
							data.type = this.currentIndex;
							// Distance between the hit and the start point. Both points are passed
							// as longitude then latitude, in E6 units.
							data.distance = DistanceUtil.getFormatedDistance(info.pt.getLongitudeE6(), info.pt.getLatitudeE6(),
									myPoint.getLongitudeE6(), myPoint.getLatitudeE6());
						}
					}

					// 去除重复的数据
					if (this.resultsInfos != null) {
						// Duplicates are found by a linear scan on uid. A place found by several
						// keywords keeps the entry, and its type, from the first keyword that
						// found it.
						boolean isReplicated = false;
						for (PoiInfo temp : this.resultsInfos) {
							if (temp.uid.equals(data.uid)) {
								isReplicated = true;
								break;
							}
						}
						if (!isReplicated) {
							resultsInfos.add(data);
						}
					}
				}
			}

			// 判断是否为最后的搜索
			if (this.currentIndex == this.keyWords.length - 1) {
				// 排序
				if (this.searchType == MULTI_SEARCH_NEARBY) {
					// After the last keyword, nearby results are sorted by DistanceComparator on a
					// new thread. The listener therefore runs on that thread and receives the live
					// list, not a copy.
					new Thread(new Runnable() {

						@Override
						public void run() {
							Collections.sort(PoiMultiSearch.this.resultsInfos, new DistanceComparator());
							if (PoiMultiSearch.this.listener != null) {
								PoiMultiSearch.this.listener.onPoiSearchResult(PoiMultiSearch.this.resultsInfos,
										PoiMultiSearch.this.seperateCount, PoiMultiSearch.this.totalCount);
								LogX.e("totalCount", "totalCount:" + PoiMultiSearch.this.totalCount);
							}
							LogX.e("datas", ":" + PoiMultiSearch.this.resultsInfos.size());

						}
					}).start();

				} else {
					// In-city results keep their arrival order, and the listener gets the live
					// list on the thread that delivered the result.
					if (this.listener != null) {
						this.listener.onPoiSearchResult(this.resultsInfos, this.seperateCount, this.totalCount);
						LogX.e("totalCount", "totalCount:" + totalCount);
					}
				}
			} else {
				// Not the last keyword yet: move to the next keyword and fire its search with the
				// same mode and parameters.
				this.currentIndex++;
				if (this.searchType == MULTI_SEARCH_NEARBY)
					this.searchs[this.currentIndex].poiSearchNearBy(this.keyWords[this.currentIndex], myPoint, this.searchDistance);
				else {
					this.searchs[this.currentIndex].poiSearchInCity(this.mCity, this.keyWords[this.currentIndex]);
				}
			}
		}

	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

	}

	@Override
	public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {

	}

}
