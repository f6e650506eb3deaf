/*
 * Serializable reminder plan whose state holds one of the three STATE_ constants; a new plan
 * starts as STATE_DOING with notify on.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class Plan implements Serializable{
	private static final long serialVersionUID = 3663650159211557189L;
	/**
	 * 进行中
	 */
	public static final int STATE_DOING = 0;
	/**
	 * 未完成
	 */
	public static final int STATE_UNFINISH = 1;
	/**
	 * 已完成
	 */
	public static final int STATE_FINISH = 2;
	/**
	 * 有关提醒的计划内容
	 */
	public String content;
	/**
	 * 计划的日期
	 */
	public String date;
	/**
	 * 是否进行提醒
	 */
	public boolean notify = true;
	/**
	 * 是否完成
	 */
	public int state = STATE_DOING;
}
