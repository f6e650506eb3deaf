/*
 * Serializable schedule entry with content, time, warning date, pictures and summary; isWarn is a
 * string, not a boolean.
 */
package com.lanrilix.android.businessexpert.entity;

import java.io.Serializable;

public class SchedulingInfo implements Serializable{

	private static final long serialVersionUID = 6551910457400475103L;
	public String schedulingContent;
	public String userId;
	public String schedulingID;
	public String schedulingTime;
	public String warnDate;
	public String schedulingPic;
	public String summaryPic;
	public String summary;
	public String isWarn;
}
