/*
 * Callbacks that Client calls on its listener thread: the text of each received frame, or the
 * error code 8888 or 9999.
 */
package com.lanrilix.android.logic.imservice;

public interface IChannalListener {

	void onChannalError(int errorCode);

	void onDataReceive(String data);
}
