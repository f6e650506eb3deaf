/*
 * Extends UserInfo with one double distance field, defaulting to 0.0.
 */
package com.lanrilix.android.businessexpert.entity;

public class NearbyUser extends UserInfo{
	
	private static final long serialVersionUID = 5014936911424254088L;
	/**
	 * 相对于本用户的距离
	 */
	public double distance;
}
