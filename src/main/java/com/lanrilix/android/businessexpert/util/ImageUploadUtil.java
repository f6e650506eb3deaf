/*
 * Uploads one photo synchronously: readJpeg downsamples and recompresses the file, then uploadFile
 * posts the bytes as a fixed-length body and returns the reply text. Each kind of failure maps to
 * its own return string, so callers branch on the value returned.
 */
package com.lanrilix.android.businessexpert.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrilix.android.logic.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 同步上传一张图片（在后台线程调用）：JPEG 作为请求体，头部带 PicturesFolder、token、userId，
 * 同 PictureTransfer。返回应答文本，或 "80006"（超时）、"80007"（生成图片失败）、
 * "80008"（上传地址错误）、FAILURE（其他错误）。
 */
public class ImageUploadUtil {

	public static final String FAILURE = "FAILURE";

	public static String uploadFile(String path, String url, String userId) {
		// The image is decoded before any connection is opened, so an unreadable file never
		// reaches the network.
		byte[] body = readJpeg(path);
		if (body == null) {
			return "80007";
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			// These header values are read from static HttpRequest fields at call time.
			conn.addRequestProperty("PicturesFolder", HttpRequest.resUrl);
			conn.addRequestProperty("token", HttpRequest.token);
			conn.addRequestProperty("userId", userId);
			conn.setDoOutput(true);
			// The body length is known up front, so it is streamed with a Content-Length and
			// without chunking.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// An error status of 400 or above makes getInputStream throw, and that lands in the
			// generic FAILURE branch.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				reply.write(buf, 0, n);
			}
			in.close();
			// Trimmed, so surrounding whitespace or newlines in the reply are dropped.
			return reply.toString("UTF-8").trim();
		} catch (MalformedURLException e) {
			// The specific exceptions are caught before Exception: a malformed url maps to 80008
			// and a connect or read timeout maps to 80006.
			return "80008";
		} catch (SocketTimeoutException e) {
			return "80006";
		} catch (Exception e) {
			e.printStackTrace();
			return FAILURE;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 按 2 的幂缩小（两边都不小于 480），JPEG 质量 70；无法解码时返回 null
	private static byte[] readJpeg(String path) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// This bounds-only pass reads the size without allocating pixels. If the file cannot
			// be read, the sizes are not positive, the loop below does not run, and the second
			// decode returns null.
			BitmapFactory.decodeFile(path, o);
			int w = o.outWidth, h = o.outHeight, scale = 1;
			// The image is halved while both halves stay at least 480: 4000x3000 stops at 1000x750
			// with scale 4, because a further halving would make the height 375.
			while (w / 2 >= 480 && h / 2 >= 480) {
				w /= 2;
				h /= 2;
				scale *= 2;
			}
			o.inJustDecodeBounds = false;
			o.inSampleSize = scale;
			Bitmap bm = BitmapFactory.decodeFile(path, o);
			if (bm == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
			return out.toByteArray();
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
