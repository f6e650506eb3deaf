/*
 * Moves files over HTTP on background threads and reports through a FileCallBack. Each upload
 * sends one JPEG as the raw request body, with token and userId headers, and passes the trimmed
 * reply text to the success callback. The download streams a URL into a local file and passes back
 * that file's absolute path. Any exception reaches the failure callback with its message, on the
 * worker thread.
 */
package com.lanrilix.android.businessexpert.pictureUploader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrilix.android.logic.http.HttpRequest;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileTransfer {

	/**
	 * Sends bitmap at JPEG quality 100. The method returns at once, and the callback runs on the
	 * new thread.
	 */
	public static void upload(final FileCallBack callBack, final Bitmap bitmap, final String url, final String userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL testUrl = new URL(url);
					HttpURLConnection uRLConnection = (HttpURLConnection) testUrl.openConnection();
					// token is read from HttpRequest when the thread runs, not when upload is
					// called.
					uRLConnection.addRequestProperty("token", HttpRequest.token);
					uRLConnection.addRequestProperty("userId", userId);
					// Enabling output makes HttpURLConnection send a POST, with the compressed
					// bitmap as its body.
					uRLConnection.setDoOutput(true);
					uRLConnection.setDoInput(true);
					DataOutputStream outputStream = new DataOutputStream(uRLConnection.getOutputStream());
					StringBuffer sBuffer = new StringBuffer();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					outputStream.flush();
					outputStream.close();
					InputStream inputStream = uRLConnection.getInputStream();
					byte[] res = new byte[8];
					int length;
					// Reads the reply in 8-byte chunks and joins them as text. The trimmed reply
					// is passed on as the resource id.
					while ((length = inputStream.read(res)) != -1) {
						sBuffer.append(new String(res, 0, length));
					}
					String resourceId = sBuffer.toString().trim();
					if (callBack != null) {
						callBack.onFileTransferSuccessed(resourceId);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callBack != null) {
						callBack.onFileTransferFailed(e.getMessage());
					}
				}
			}
		}).start();

	}

	/**
	 * Decodes the image at fileMapPath with a sample size of 3 and sends it at JPEG quality 50.
	 */
	public static void upload(final FileCallBack callBack, final String fileMapPath, final String url, final String userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL testUrl = new URL(url);
					HttpURLConnection uRLConnection = (HttpURLConnection) testUrl.openConnection();
					uRLConnection.addRequestProperty("token", HttpRequest.token);
					uRLConnection.addRequestProperty("userId", userId);
					uRLConnection.setDoOutput(true);
					uRLConnection.setDoInput(true);
					DataOutputStream outputStream = new DataOutputStream(uRLConnection.getOutputStream());
					StringBuffer sBuffer = new StringBuffer();
					// A decode or compress failure is only logged here, including a null bitmap
					// from an unreadable file. The request still goes out with whatever body was
					// written, and the reply still goes to the success callback.
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 3;
						Bitmap bitmap = BitmapFactory.decodeFile(fileMapPath, options);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
					} catch (Exception e) {
						e.printStackTrace();
					}
					outputStream.flush();
					outputStream.close();
					InputStream inputStream = uRLConnection.getInputStream();
					byte[] res = new byte[8];
					int length;
					while ((length = inputStream.read(res)) != -1) {
						sBuffer.append(new String(res, 0, length));
					}
					String resourceId = sBuffer.toString().trim();
					if (callBack != null) {
						callBack.onFileTransferSuccessed(resourceId);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callBack != null) {
						callBack.onFileTransferFailed(e.getMessage());
					}
				}
			}
		}).start();
	}

	/**
	 * Saves the content at url as localfileName inside localPath, then reports the absolute path.
	 */
	public static void downLoad(final FileCallBack callBack, final String url, final String localPath, final String localfileName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL testUrl = new URL(url);
					HttpURLConnection uRLConnection = (HttpURLConnection) testUrl.openConnection();
					uRLConnection.setDoInput(true);
					File file = new File(localPath + File.separator + localfileName);
					// Creates the file if it is absent; an existing file is kept.
					file.createNewFile();
					// Append mode: if the file already has content, the downloaded bytes are added
					// after it.
					FileOutputStream fis = new FileOutputStream(file, true);
					byte[] out = new byte[1024];
					int i;
					uRLConnection.connect();
					InputStream inputStream = uRLConnection.getInputStream();
					// Copies in 1024-byte blocks until the end of the stream.
					while ((i = inputStream.read(out)) != -1) {
						fis.write(out, 0, i);
					}
					if (callBack != null) {
						callBack.onFileTransferSuccessed(file.getAbsolutePath());
					}
				} catch (Exception e) {
					new File(localPath + File.separator + localfileName);
					e.printStackTrace();
					if (callBack != null) {
						callBack.onFileTransferFailed(e.getMessage());
					}
				}
			}
		}).start();
	}
}
