/*
 * Serializable grouping of a shop name with its CustomerProperty array, which starts null.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class ProPertyItem implements Serializable{
	private static final long serialVersionUID = -7679212799576498771L;
	public String shopName;
	public CustomerProperty[] properties;
}
