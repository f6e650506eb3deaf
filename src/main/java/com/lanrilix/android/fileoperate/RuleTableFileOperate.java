/*
 * Stores one text value per shop id as a file in a ruletablecache folder under the app's cache
 * directory, and reads it back, both in UTF-8. WriteRuleTableFile creates the folder and the file
 * when missing and replaces any previous content. ReadRuleTableFile returns "0" when no file
 * exists for that shop. Both methods print errors and do not rethrow them.
 */
package com.lanrilix.android.fileoperate;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class RuleTableFileOperate {
	// 写入文件
	public static void WriteRuleTableFile(Context mContext, String shopId, String ruleList) {

		String path = mContext.getCacheDir() + File.separator + "ruletablecache";
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}

		String fileString = path + File.separator + shopId;
		File file = new File(fileString);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Append is false, so each write replaces the whole previous content.
			FileOutputStream fout = new FileOutputStream(file, false);
			byte[] bytes = ruleList.getBytes("UTF-8");
			fout.write(bytes);
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 读取文件
	public static String ReadRuleTableFile(Context mContext, String shopId) {

		String path = mContext.getCacheDir() + File.separator + "ruletablecache";
		String fileString = path + File.separator + shopId;
		File file = new File(fileString);
		// Returned unchanged when the file is missing; on a read error, the bytes read so far are
		// decoded instead.
		String res = "0";
		if (!file.exists()) {
			return res;
		}

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			FileInputStream inputStream = new FileInputStream(file);
			byte[] buffer = new byte[256];
			int readLength = 0;
			while ((readLength = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, readLength);
			}
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			res = outStream.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}
}
