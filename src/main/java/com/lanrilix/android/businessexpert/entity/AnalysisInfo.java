/*
 * Serializable pair of a date and a total, both kept as plain strings.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class AnalysisInfo implements Serializable{

	private static final long serialVersionUID = 1013162232191909414L;
	public String date;
	public String total;
}
