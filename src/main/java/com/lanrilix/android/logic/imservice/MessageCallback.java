/*
 * Callback reporting that a Message was sent, along with its send type.
 */
package com.lanrilix.android.logic.imservice;

public interface MessageCallback {

	void onMessageSend(Message msg, int sendType);

}
