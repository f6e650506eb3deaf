/*
 * Callback for code that wants each received Message delivered to it.
 */
package com.lanrilix.android.logic.imservice;

public interface OnMessageReveivedListener {

	void onMessageReceive(Message message);
}
