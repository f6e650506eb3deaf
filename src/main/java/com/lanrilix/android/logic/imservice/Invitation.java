/*
 * A Message that carries an invitation, with an idle, accepted or rejected status and an optional
 * UserInfo.
 */
package com.lanrilix.android.logic.imservice;

import com.lanrilix.android.businessexpert.entity.UserInfo;

public class Invitation  extends Message {
	
	public static final int INVITE_STATUS_IDLE = 0;
	
	public static final int INVITE_STATUS_ACCEPT = 1;
	
	public static final int INVITE_STATUS_REJECT = 2;

	private static final long serialVersionUID = 4294828177682455736L;
	
	public int inviteStatus = 0;
	
	public UserInfo userInfo;
	
	public Invitation(){
		
	}
	
	/**
	 * Copies seven fields from the given message by reference assignment and sets the status to
	 * idle; userInfo stays null.
	 */
	public Invitation(Message message) {
		mid = message.mid;
		status = message.status;
		body = message.body;
		from = message.from;
		to = message.to;
		type = message.type;
		date = message.date;
		inviteStatus = INVITE_STATUS_IDLE;
	}

}
