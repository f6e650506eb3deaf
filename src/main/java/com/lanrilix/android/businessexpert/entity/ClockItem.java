/*
 * Serializable pair of a clock time string and an integer clock ID.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class ClockItem implements Serializable{
	private static final long serialVersionUID = 7072302536433947726L;
	public String clockTime;
	public int clockID;
}
