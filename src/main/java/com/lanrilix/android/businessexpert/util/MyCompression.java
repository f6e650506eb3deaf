/*
 * Unpacks server response text and returns null when the decoded bytes are not valid GZIP data.
 */
package com.lanrilix.android.businessexpert.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 解压服务器应答：Base64 文本 -> GZIP -> UTF-8 JSON 文本。
 */
public class MyCompression {

	public static String deCompression(String s) {
		try {
			byte[] zipped = Base64.decode(s, Base64.DEFAULT);
			// The constructor checks the GZIP header, so input that is not gzip throws an
			// IOException here and the method returns null.
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// Decoding the whole buffer at once keeps multibyte characters that straddle read
			// boundaries intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
