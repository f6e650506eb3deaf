/*
 * Serializable order line with product, price, quantity and total, all as strings; delayPay and
 * isPresent default to "0", disCount to "0.0".
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class MyOrderList implements Serializable {

	private static final long serialVersionUID = 5934517950039741964L;
	public String ProductID;

	public String name;

	public String barCode;

	public String price;

	public String quantity;

	public String productCompany;

	public String total;

	public String delayPay = "0";
	public String isPresent = "0";

	public String disCount = "0.0";
}
