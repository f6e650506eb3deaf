/*
 * Downloads a file from a URL to a fixed path on a background thread and reports to the caller's
 * Handler through the what codes declared here. The constructor only stores the handler and the
 * URL, and startdownLoadupdate starts the transfer. Progress messages carry the Integer percentage
 * in obj; the last message is either FILE_DOWNLOAD_SUCCESS or UPDATE_EXCEPTION.
 */
package com.lanrilix.android.businessexpert.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 语音助手文件下载功能类
 *
 */
public class DownLoadVoiceSearch {

	private Handler handler;
	private String url;
	public static final int UPDATE_PROGRESS = 101; // 进度条更新请求标示
	public static final int UPDATE_EXCEPTION = 102; // 下载出现异常标示
	public static final int FILE_DOWNLOAD_SUCCESS = 103; // 下载成功标示
	/**
	 * Public and mutable; it is read inside run, so a change made before startdownLoadupdate
	 * affects where the file goes.
	 */
	public static String absupdateFilePath = "/sdcard/businessexpert" + File.separator+ "voiceSearch.apk"; // 语音助手保存路径

	public DownLoadVoiceSearch(Handler loadHandler, String url) {
		this.handler = loadHandler;
		this.url = url;
	}

	public void startdownLoadupdate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File file = new File(absupdateFilePath);
					if (!file.exists()) {
						file.createNewFile();
					}
					URL downloadUrl = new URL(url);
					URLConnection conn = downloadUrl.openConnection();
					// An existing file with content is deleted and recreated, so the append-mode
					// stream below starts from an empty file.
					if (file.length() > 0) {
						if(file.delete()){
							file.createNewFile();
						}
					}
					conn.connect();
					InputStream is = conn.getInputStream();
					long totalFileSize = conn.getContentLength();
					FileOutputStream fos = new FileOutputStream(absupdateFilePath, true);
					int numread;
					byte[] buf = new byte[1024*256];
					long downLoadFilePosition = 0;
					int progress = 0;
					while ((numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						downLoadFilePosition += numread;
						int percent = FileHelper.getPercentage(downLoadFilePosition, totalFileSize);
						// A message is sent only when the percentage rises, so repeated values
						// inside one percent produce no extra messages.
						if (percent > progress) {
							Message msg = handler.obtainMessage(UPDATE_PROGRESS);
							msg.obj = percent;
							msg.sendToTarget();
						}
						progress = percent;
						// Pausing 50 ms after each chunk of up to 256 KB limits how fast data is
						// read.
						Thread.sleep(50);
					}
					Message msg = handler.obtainMessage(FILE_DOWNLOAD_SUCCESS);
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage(UPDATE_EXCEPTION);
					msg.sendToTarget();
				}
			}
		}).start();
	}
}
