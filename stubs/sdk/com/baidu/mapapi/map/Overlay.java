// Stand-in for the Baidu map SDK's Overlay: a layer that MapView draws in list order.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
	/** Draws this layer; color is the view's colour for the layer's place in the overlay list. */
	abstract void draw(Canvas canvas, MapView mapView, int color);
}
