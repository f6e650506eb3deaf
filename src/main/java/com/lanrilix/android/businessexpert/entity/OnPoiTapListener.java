/*
 * Map tap callback, invoked either with a poi index or with a GeoPoint and its MapView.
 */
package com.lanrilix.android.businessexpert.entity;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface OnPoiTapListener {
	public boolean onTap(int poiIndex);
	public boolean onTap(GeoPoint pt, MapView mapView);
}
