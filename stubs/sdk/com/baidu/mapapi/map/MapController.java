// Stand-in for the Baidu map SDK's MapController: moves and zooms the MapView it belongs to.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Zoom levels 3 to 19 as in the SDK; each level doubles the scale. */
	public void setZoom(float zoom) {
		mapView.zoom = Math.max(3f, Math.min(19f, zoom));
		mapView.refresh();
	}

	/** Centres the map on the point (without animation). */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.refresh();
	}
}
