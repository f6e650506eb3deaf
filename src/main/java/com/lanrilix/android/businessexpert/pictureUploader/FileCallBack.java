/*
 * Callback for file transfers. Success passes a result string; failure passes an exception
 * message.
 */
package com.lanrilix.android.businessexpert.pictureUploader;

public interface FileCallBack {
	void onFileTransferSuccessed(String pictureId);
	void onFileTransferFailed(String message);
}
