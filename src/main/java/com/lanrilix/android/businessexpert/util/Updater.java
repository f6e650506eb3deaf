/*
 * Downloads the update apk on a background thread to a fixed path under FileHelper's folder and
 * reports through the caller's Handler. Progress messages go out only when the integer percentage
 * rises, and then exactly one success or one error message ends each run.
 */
package com.lanrilix.android.businessexpert.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：101 进度（obj 为百分比），102 出错，103 完成。
 */
public class Updater {

	private static final int UPDATE_PROGRESS = 101;
	private static final int UPDATE_EXCEPTION = 102;
	private static final int FILE_DOWNLOAD_SUCCESS = 103;
	/**
	 * Fixed path; each download overwrites the file there.
	 */
	public static String absupdateFilePath = FileHelper.DOWNLOAD_DIR + File.separator
			+ "businessexpert.apk";

	private Handler handler;
	private String url;

	public Updater(Handler handler, String url) {
		this.handler = handler;
		this.url = url;
	}

	public void startdownLoadupdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File file = new File(absupdateFilePath);
					// Creates the download folder, with any missing parents, before writing.
					file.getParentFile().mkdirs();
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						// A non-200 status is turned into an exception so it takes the same error
						// path as network failures.
						throw new java.io.IOException("HTTP " + conn.getResponseCode());
					}
					// This is -1 when the server sends no length; getPercentage then returns 0, so
					// no progress messages are sent.
					long total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file, false);
					byte[] buf = new byte[64 * 1024];
					long done = 0;
					int progress = 0;
					int n;
					while ((n = is.read(buf)) != -1) {
						fos.write(buf, 0, n);
						done += n;
						int percent = FileHelper.getPercentage(done, total);
						// Only rising values are posted: a 10 MB file read in 64 KB chunks makes
						// about 160 reads but at most 100 messages.
						if (percent > progress) {
							handler.obtainMessage(UPDATE_PROGRESS, percent).sendToTarget();
							progress = percent;
						}
					}
					fos.close();
					is.close();
					// Sent after both streams are closed, so the file is complete when the handler
					// sees this message.
					handler.obtainMessage(FILE_DOWNLOAD_SUCCESS).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(UPDATE_EXCEPTION).sendToTarget();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
