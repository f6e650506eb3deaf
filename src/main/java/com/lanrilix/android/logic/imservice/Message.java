/*
 * Carries one instant message between the socket layer, the chat store and the UI, and holds the
 * broadcast action strings and numeric type codes the service uses. MessageService.getMessage
 * fills to, type, from, body, mid and date from incoming JSON. MessageSender reads from, to, body
 * and mid to build outgoing JSON. The class is Serializable, so an instance can be written and
 * read back with Java serialization.
 */
package com.lanrilix.android.logic.imservice;

import java.io.Serializable;

public class Message implements Serializable {

	/**
	 * These strings are used as Intent actions. MessageService broadcasts
	 * ACTION_GET_OFFLINE_MESSAGE and ACTION_GROUP_MESSAGE, so receivers must match these values
	 * exactly.
	 */
	public static final String ACTION_DELETE_FRIEND_FAILED = "com.lanrilix.android.DELETE_FRIEND_FAILED";
	public static final String ACTION_DELETE_FRIEND_SUCCESS = "com.lanrilix.android.DELETE_FRIEND_SUCCESS";
	public static final String ACTION_GO_FOR_JOIN_GROUP_SUCCESS = "com.lanrilix.android.GO_FOR_JOIN_GROUP_SUCCESS";
	public static final String ACTION_CLOSE_FLOATING_WINDOW = "com.lanrilix.android.FLOATING_WINDOW_CLOSE";
	public static final String ACTION_OPEN_FLOATING_WINDOW = "com.lanrilix.android.FLOATING_WINDOW_OPEN";
	/**
	 * Fixed so that serialized Message objects stay readable while this value is unchanged;
	 * altering it breaks deserialization of previously written instances.
	 */
	private static final long serialVersionUID = -6622931452314075233L;

	public static final String ACTION_GET_TEAM_MEMBER = "com.lanrilix.android.GET_TEAM_MEMBER";

	public static final String ACTION_INVITE_FROM_FRIENDE = "com.lanrilix.android.INVITE_TO_FRIEND";

	public static final String ACTION_INVITE_ACCEPT_TO_FRIEND = "com.lanrilix.android.INVITE_ACCEPT_TOFRIEND";

	public static final String ACTION_INVITE_ACCEPTED_BY_FRIEND = "com.lanrilix.android.INVITE_ACCEPT_BY_FRIEND";

	public static final String ACTION_REFRESH_TEAM_MEMBER = "com.lanrilix.android.REFRESH_TEAM_MEMBER";

	public static final String ACTION_GET_OFFLINE_MESSAGE = "com.lanrilix.android.GET_OFFLINE_MESSAGE";

	public static final String ACTION_SEND_FRIEND_INIVTATION_SUCCESS = "com.lanrilix.android.SEND_FRIEND_INIVTATION_SUCCESS";

	public static final String ACTION_TEAM_INVITE = "com.lanrilix.android.TEAM_INVITE";

	public static final String ACTION_TEAM_ACCEPT_TO = "com.lanrilix.android.TEAM_ACCEPT_TO";

	public static final String ACTION_GROUP_INVITE = "com.lanrilix.android.GROUP_INVITE";

	public static final String ACTION_CREATE_GROUP_SUCCESS = "com.lanrilix.android.CREATE_GROUP_SUCCESS";

	public static final String ACTION_GROUP_ACCEPT_INVITE = "com.lanrilix.android.GROUP_ACEPT_INVITE";

	public static final String ACTION_GROUP_ACCEPT_REQUEST = "com.lanrilix.android.GROUP_ACEPT_REQUEST";

	public static final String ACTION_GET_TEAM = "com.lanrilix.android.GET_TEAM";

	public static final String ACTION_GET_GROUP = "com.lanrilix.android.GET_GROUP";

	public static final String ACTION_GROUP_MESSAGE = "com.lanrilix.android.GROUP_MESSAGE";

	public static final String ACTION_TEAM_MESSAGE = "com.lanrilix.android.TEAM_MESSAGE";

	public static final String ACTION_REFRESH_TEAM = "com.lanrilix.android.REFRESH_TEAM";

	public static final String ACTION_REFRESH_GROUP = "com.lanrilix.android.REFRESH_GROUP";

	public static final String ACTION_REFRESH_FRIEND = "com.lanrilix.android.REFRESH_FRIEND";

	public static final String ACTION_TEAM_QUIT = "com.lanrilix.android.TEAM_QUIT";

	public static final String ACTION_GROUP_QUIT = "com.lanrilix.android.GROUP_QUIT";
	public static final String ACTION_NEW_MESSAGE = "com.lanrilix.android.NEW_MESSAGE";
	public static final String ACTION_NORMAL_FRIEND_MESSAGE = "com.lanrilix.android.NORMAL_MESSAGE";
	public static final String ACTION_GROUP_REQUEST = "com.lanrilix.android.GROUP_REQUEST";
	public static final String ACTION_KICKED_FROM_GROUP = "com.lanrilix.android.KICKED_FROM_GROUP";
	public static final String ACTION_DISSOLVE_GROUP_SUCCESS = "com.lanrilix.android.ACTION_DISSOLVE_GROUP_SUCCESS";
	public static final String ACTION_LOGOUT_GROUP_SUCCESS = "com.lanrilix.android.ACTION_LOGOUT_GROUP_SUCCESS";
	/**
	 * Type codes travel as the numeric "type" field on the wire, and each must stay unique. The
	 * values run from 0 to 18, with 8 used for heartbeats; 666 and 888 sit outside that range.
	 */
	public static final int TYPE_NORMAL_FREIND_MESSAGE = 0;
	public static final int TYPE_GROUP_MESSAGE = 1;
	public static final int TYPE_TEAM_MESSAGE = 2;
	public static final int TYPE_GROUP_INVITE = 3;
	public static final int TYPE_GROUP_QUIT = 4;
	public static final int TYPE_TEAM_INVITE = 5;
	public static final int TYPE_TEAM_QUIT = 6;
	public static final int TYPE_INVITE_FRIEND = 7;
	public static final int TYPE_ACCEPT_FRIEND_INVITE = 9;
	public static final int TYPE_ACCEPT_GROUP_INVITE = 10;
	public static final int TYPE_ACCEPT_TEAM_INVITE = 11;
	public static final int TYPE_GROUP_REQUEST = 12;
	public static final int TYPE_GROUP_REQUEST_ACCEPT = 13;
	public static final int TYPE_TEAM_REQUEST_ACCEPT = 15;
	public static final int TYPE_GROUP_KICK = 16;
	public static final int TYPE_TEAM_KICK = 17;
	/**
	 * For this code MessageService.processData only updates its heartbeat timestamp and never
	 * stores the message in the chat database.
	 */
	public static final int TYPE_HEART_BEAT = 8;
	public static final int TYPE_TEAM_REQUEST = 14;
	public static final int TYPE_ADMIN = 888;//系统消息
	/**
	 * MessageService.processData answers this code by broadcasting an update intent instead of
	 * storing the message.
	 */
	public static final int TYPE_UPDATE = 666;
	public static final int TYPE_STRANGER_MESSAGE = 18;
	
	/**
	 * These are the values for the status field; a new Message starts as UNREAD.
	 */
	public static final int UNREAD = 0;
	public static final int READ = 1;
	public static final String KEY = "lanrilix-encryptkey";

	/**
	 * The wire field "messageid" maps to this field in both MessageSender and
	 * MessageService.getMessage.
	 */
	public String mid;
	public String from;
	public String extra1;
	public String extra2;
	public String extra3;
	public String extra4;
	public String extra5;
	public String extra6;
	public String to;
	public int status = UNREAD;
	public String body;
	/**
	 * Filled from the incoming "datetime" string exactly as received; no parsing is done here.
	 */
	public String date;
	public int type;

	public static void format(String content) {
		String temp = content.replaceAll("\\:", "：");
		temp = temp.replaceAll("\\,", "，");
		temp = temp.replaceAll("\\\"", "“");
	}
}
