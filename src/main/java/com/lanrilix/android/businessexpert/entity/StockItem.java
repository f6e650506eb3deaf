/*
 * Serializable stock entry pairing a product name and id with a count kept as a string.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class StockItem implements Serializable{

	private static final long serialVersionUID = 1726546637474161947L;
	public String productName;
	public String productCount;
	public String productId;
}
