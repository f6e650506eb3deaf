/*
 * Codes that LoginRunner and LogoutRunner return; the packets test server results against OK.
 */
package com.lanrilix.android.logic.imservice.socket;

public interface ConnectionStatus {
	public static final int OK = 0;
	public static final int FAILED = 1;
	public static final int EXCEPTION = 2;
}
