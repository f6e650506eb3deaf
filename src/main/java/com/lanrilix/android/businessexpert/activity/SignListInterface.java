/*
 * Exposes one static PoiInfo list whose reference is fixed but whose contents are shared and
 * mutable.
 */
package com.lanrilix.android.businessexpert.activity;

import com.lanrilix.android.businessexpert.entity.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public interface SignListInterface {

	public static List<PoiInfo> sharePoiInfos = new ArrayList<PoiInfo>();
	
}
