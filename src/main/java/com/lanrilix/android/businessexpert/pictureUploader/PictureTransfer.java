/*
 * Uploads pictures to HTTP URLs and downloads them from HTTP URLs, on background threads,
 * reporting through a PictureCallBack. Every upload sends one JPEG as the request body, with
 * PicturesFolder, token and userId headers, and hands the trimmed reply text to the success
 * callback. The File and path uploads first read only the image bounds. They then pick a
 * power-of-two sample size that keeps both sides at 480 pixels or more, and decode at that size
 * before compressing. The download streams a URL into a local file and reports its absolute path.
 * Any exception goes to the failure callback.
 */
package com.lanrilix.android.businessexpert.pictureUploader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrilix.android.logic.http.HttpRequest;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PictureTransfer {

	/**
	 * Sends the bitmap unscaled at JPEG quality 25. The connection is disconnected in finally
	 * whether or not the upload succeeded.
	 */
	public static void upload(final PictureCallBack callBack, final Bitmap bitmap, final String url, final String userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection uRLConnection = null;
				try {
					URL testUrl = new URL(url);
					uRLConnection = (HttpURLConnection) testUrl.openConnection();
					uRLConnection.addRequestProperty("PicturesFolder", HttpRequest.resUrl);
					uRLConnection.addRequestProperty("token", HttpRequest.token);
					uRLConnection.addRequestProperty("userId", userId);
					uRLConnection.setDoOutput(true);
					// Opening the output stream with output enabled turns the request into a POST,
					// with the JPEG as its body.
					DataOutputStream outputStream = new DataOutputStream(uRLConnection.getOutputStream());
					StringBuffer sBuffer = new StringBuffer();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 25, outputStream);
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
				} finally {
					if (uRLConnection != null) {
						uRLConnection.disconnect();
					}
				}
			}
		}).start();

	}

	/**
	 * Downscales the image in file by the sampling rule below and sends it at JPEG quality 50.
	 */
	public static void upload(final PictureCallBack callBack, final File file, final String url, final String userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL testUrl = new URL(url);
					HttpURLConnection uRLConnection = (HttpURLConnection) testUrl.openConnection();
					uRLConnection.addRequestProperty("PicturesFolder", HttpRequest.resUrl);
					uRLConnection.addRequestProperty("token", HttpRequest.token);
					uRLConnection.addRequestProperty("userId", userId);
					uRLConnection.setDoOutput(true);
					DataOutputStream outputStream = new DataOutputStream(uRLConnection.getOutputStream());
					StringBuffer sBuffer = new StringBuffer();
					FileInputStream filein = new FileInputStream(file);
					// 首先解析图片流
					BitmapFactory.Options o = new BitmapFactory.Options();
					// 只解析图片的边沿
					o.inJustDecodeBounds = true;
					// With inJustDecodeBounds set, the decode returns no bitmap and only fills
					// outWidth and outHeight. Each decode opens the file again because a stream
					// can only be read once.
					BitmapFactory.decodeStream(new FileInputStream(file), null, o);

					int width_tmp = o.outWidth, height_tmp = o.outHeight;
					int scale = 1;

					// 边沿大于480,就将图片进行压缩
					while (true) {
						// Halves while both halves stay at least 480. For example, 3000x2000
						// becomes 1500x1000 (scale 2), then 750x500 (scale 4), and stops because
						// 375 is below 480, so scale is 4. An image with a side under 960 keeps
						// scale 1.
						if ((width_tmp / 2) >= 480 && (height_tmp / 2) >= 480) {
							width_tmp /= 2;
							height_tmp /= 2;
							scale *= 2;
						} else {
							break;
						}
					}
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = scale;
					// An unreadable file yields a null bitmap here, so compress throws and the
					// failure callback runs.
					Bitmap pick_bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, o2);
					pick_bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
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
	 * Uses the same downscaling as the File variant, decodes straight from filePath, and sends the
	 * result at JPEG quality 70.
	 */
	public static void upload(final PictureCallBack callBack, final String filePath, final String url, final String userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataOutputStream outputStream = null;
				InputStream inputStream = null;
				try {
					URL testUrl = new URL(url);
					HttpURLConnection uRLConnection = (HttpURLConnection) testUrl.openConnection();
					uRLConnection.addRequestProperty("PicturesFolder", HttpRequest.resUrl);
					uRLConnection.addRequestProperty("token", HttpRequest.token);
					uRLConnection.addRequestProperty("userId", userId);
					uRLConnection.setDoOutput(true);
					outputStream = new DataOutputStream(uRLConnection.getOutputStream());
					StringBuffer sBuffer = new StringBuffer();
					// 首先解析图片流
					BitmapFactory.Options o = new BitmapFactory.Options();
					// 只解析图片的边沿
					o.inJustDecodeBounds = true;

					BitmapFactory.decodeFile(filePath, o);

					int width_tmp = o.outWidth, height_tmp = o.outHeight;
					int scale = 1;

					// 边沿大于480,就将图片进行压缩
					while (true) {
						if ((width_tmp / 2) >= 480 && (height_tmp / 2) >= 480) {
							width_tmp /= 2;
							height_tmp /= 2;
							scale *= 2;
						} else {
							break;
						}
					}
					// Reusing o means inJustDecodeBounds must be cleared first. Otherwise this
					// decode would again return no bitmap, and the compress call would throw.
					o.inJustDecodeBounds = false;
					o.inSampleSize = scale;
					BitmapFactory.decodeFile(filePath, o).compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
					// The body is only flushed here. The stream is closed in finally, after the
					// reply has been read.
					outputStream.flush();
					inputStream = uRLConnection.getInputStream();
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
				} finally {
					// Closes both streams whether the upload succeeded or failed. A close error is
					// only logged.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Saves the content at url as localfileName in localPath, then reports its absolute path.
	 */
	public static void downLoad(final PictureCallBack callBack, final String url, final String localPath, final String localfileName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL testUrl = new URL(url);
					HttpURLConnection uRLConnection = (HttpURLConnection) testUrl.openConnection();
					uRLConnection.setDoInput(true);
					File file = new File(localPath + File.separator + localfileName);
					// Keeps any existing file, and the append-mode stream below adds the download
					// after its current content.
					file.createNewFile();
					FileOutputStream fis = new FileOutputStream(file, true);
					byte[] out = new byte[1024];
					int i;
					uRLConnection.connect();
					InputStream inputStream = uRLConnection.getInputStream();
					// Copies in 1024-byte blocks until the reply ends.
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
