package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.MapView;

/**
 * The map view of the map screens' layouts (R.id.quick_map); callers use only MapView members.
 */
public class MyMapView extends MapView {

	public MyMapView(Context context) {
		super(context);
	}

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
