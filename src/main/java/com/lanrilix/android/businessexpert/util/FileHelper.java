/*
 * Helpers for the update download: a fixed folder on external storage, an integer progress
 * percentage, and an intent that opens the downloaded apk in the system installer.
 */
package com.lanrilix.android.businessexpert.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class FileHelper {

	/**
	 * Package-private; Updater builds its apk path from this folder.
	 */
	static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory()
			+ File.separator + "businessexpert";

	/** 下载目录：外部存储/businessexpert */
	public static void createDownloadDir() {
		File dir = new File(DOWNLOAD_DIR);
		if (!dir.exists()) {
			// mkdirs also creates any missing parent folders.
			dir.mkdirs();
		}
	}

	/** 已下载的百分比（0-100），总长未知时为 0 */
	public static int getPercentage(long done, long total) {
		if (total <= 0) {
			return 0;
		}
		// Multiplying before dividing keeps integer precision: 512 of 2048 gives 51200 / 2048 =
		// 25.
		return (int) (done * 100 / total);
	}

	/** 打开系统安装界面安装 apk */
	public static void installApkFile(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		// NEW_TASK lets a non-Activity context start the installer; the grant flag lets the
		// installer read the file.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
