// Stand-in for the Baidu map SDK's MKMapViewListener: map events; the stand-in renderer has no base map, gestures or
// screenshots, so it never calls these.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onClickMapPoi(MapPoi mapPoi);

	void onGetCurrentMap(Bitmap bitmap);

	void onMapAnimationFinish();

	void onMapLoadFinish();
}
