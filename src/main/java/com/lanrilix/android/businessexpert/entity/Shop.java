/*
 * Serializable shop summary; distance is held as a string, so callers format or parse it
 * themselves.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class Shop implements Serializable{
	private static final long serialVersionUID = -7586950065177614391L;
	public String name;
	public String address;
	public String distance;
	public String phone;
	public String uid;
}
