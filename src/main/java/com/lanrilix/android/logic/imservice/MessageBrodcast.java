/*
 * Holds one broadcast action string for use as an Intent action.
 */
package com.lanrilix.android.logic.imservice;

public interface MessageBrodcast {
	/**
	 * 好友通知
	 */
	public static final String FRIEND_INVITATION = "com.lanrilix.action.invitation";

}
