/*
 * Callback for picture transfers. Success passes a result string; failure passes an exception
 * message.
 */
package com.lanrilix.android.businessexpert.pictureUploader;

public interface PictureCallBack {
	void onFileTransferSuccessed(String pictureId);
	void onFileTransferFailed(String message);
}
