/*
 * Constants for the map layer: two map key strings, plus the names lat and longt for a coordinate
 * pair.
 */
package com.lanrilix.android.businessexpert.map;

public class MapConfig {

	public static final String KEY = "YOUR_BAIDU_MAP_KEY";
	public static final String KEY_normal = "YOUR_BAIDU_MAP_KEY_NORMAL";
	public static final String DATA_LAT = "lat";
	public static final String DATA_LONGT = "longt";

}
