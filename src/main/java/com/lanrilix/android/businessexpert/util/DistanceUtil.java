/*
 * Haversine great-circle distance on a sphere with the equatorial Earth radius, taking integer
 * degrees scaled by 1E6 and rounding to whole metres.
 */
package com.lanrilix.android.businessexpert.util;

/**
 * 两点（经纬度均为 1E6 整数）之间的球面距离，单位米。
 */
public class DistanceUtil {

	private static final double EARTH_RADIUS = 6378137.0;

	public static long getFormatedDistance(int lonE6a, int latE6a, int lonE6b, int latE6b) {
		double lat1 = Math.toRadians(latE6a / 1E6);
		double lat2 = Math.toRadians(latE6b / 1E6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(lonE6b / 1E6 - lonE6a / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// The clamp to 1 keeps asin from returning NaN when rounding pushes sqrt(h) just above 1;
		// one degree of latitude on the same meridian gives about 111319.
		return Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
	}
}
