/*
 * A map marker overlay that offers each tap to an optional listener first. If no listener is set,
 * or the listener returns false, the base overlay handles the tap; a listener that returns true
 * consumes it.
 */
package com.lanrilix.android.businessexpert.ui;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lanrilix.android.businessexpert.entity.OnPoiTapListener;

public class MyTapOverLay extends ItemizedOverlay<OverlayItem> {
	private OnPoiTapListener listener;

	public MyTapOverLay(MapView mapView, Drawable marker) {
		super(marker, mapView);
	}
	
	public void setListener(OnPoiTapListener listener){
		this.listener =listener;
	}

	@Override
	protected boolean onTap(int i) {
		return listener == null ? super.onTap(i) : (listener.onTap(i) ? true: super.onTap(i));
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		return listener == null ? super.onTap(p, mapView) : (listener.onTap(p, mapView) ? true: super.onTap(p, mapView));
	}



}
