/*
 * Serializable product line of a sales order, mixing shop, product, pricing and stock data held
 * mostly as strings. currentStock starts at "0" and the factory, brand and category IDs start as
 * empty strings, while the other strings start null.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class RuleTableInfo implements Serializable {

	private static final long serialVersionUID = 8708655028877029272L;
	public String shopId;
	public String useerId;
	public String orderNumber;
	public String teamID;
	public String ProductID;
	public String saleDate;
	public String name;
	public String rule;
	public String price;
	public String currentStock = "0";
	public String saleCount;
	public String saleRoom;
	public String returnSaleRoom;
	public String status;
	public String address;
	public String remark;
	public String discount;
	public String ProductionCompany;
	public String remarkPhone;
	public String ProductBrand;
	public String yingshou;
	public String shishou;
	public String discountType;
	public String isCredit;
	private String letter;
	public String factoryID = "";
	public String brandID = "";
	public String categoryID = "";
	/**
	 * letter is private and reachable only through this accessor pair; it starts null.
	 */
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	public String barCode;
	
	/**
	 * mine starts true, unlike the other boolean flags here, which start false.
	 */
	public boolean mine = true;
	public boolean inMyOrder = false;	//表明该售货单品种是否已经存在于我的订单中;
	public boolean orderAlreadyExist = false;	//表明该订单会拉库存
	public boolean checkbox = false;
	public long useCount = 0;
	
}
