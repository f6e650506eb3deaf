/*
 * Runs one HttpRequest off the caller's thread and reports the outcome through an Android Message.
 * sendRequest wraps the request and message in a RequestRunnable and hands it to RequestThread.
 * run builds the body, posts it, parses the reply only on status 200, and turns every other
 * outcome into one of the error codes.
 */
package com.lanrilix.android.logic.http;

import android.content.Context;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在工作线程上发送请求：POST requestParas（UTF-8 文本），应答写入 responseContent 后解析，
 * 再把 httpCode（200 / 500 / 80002）放进通知消息发回。
 */
public class HttpUtil {

	private static final int HTTP_CODE_SERVER_ERROR = 500;
	private static final int HTTP_CODE_NETWORK_ERROR = 80002;
	private static final int TIMEOUT = 15000;

	public static void sendRequest(Context context, HttpRequest request, Message notifyMsg) {
		new RequestThread(new RequestRunnable(request, notifyMsg)).sendToServer();
	}

	public static class RequestRunnable implements Runnable {
		private final HttpRequest request;
		private final Message notifyMsg;

		public RequestRunnable(HttpRequest request, Message notifyMsg) {
			this.request = request;
			this.notifyMsg = notifyMsg;
		}

		@Override
		public void run() {
			int code;
			try {
				request.createRequestBody();
				code = post(request);
				// Any other status, e.g. 404, becomes 500 and parseResponse is skipped, so the
				// request keeps resultCode -1.
				if (code == HttpURLConnection.HTTP_OK) {
					request.parseResponse();
				} else {
					code = HTTP_CODE_SERVER_ERROR;
				}
			} catch (IOException e) {
				e.printStackTrace();
				code = HTTP_CODE_NETWORK_ERROR;
			} catch (Exception e) {
				e.printStackTrace();
				code = HTTP_CODE_SERVER_ERROR;
			}
			// Without a message the caller can only learn the outcome from the request's own
			// fields.
			if (notifyMsg != null) {
				notifyMsg.getData().putInt("httpCode", code);
				notifyMsg.sendToTarget();
			}
		}
	}

	// 返回 HTTP 状态码，200 时 responseContent 为应答正文
	private static int post(HttpRequest request) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			byte[] body = (request.requestParas == null ? "" : request.requestParas).getBytes("UTF-8");
			// Sends a Content-Length equal to the byte count, not the character count, e.g. 12
			// bytes for four CJK characters in UTF-8.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			// The body of a non-200 reply is never read, so responseContent keeps whatever it held
			// before.
			if (status != HttpURLConnection.HTTP_OK) {
				return status;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			request.responseContent = buf.toString("UTF-8");
			return status;
		} finally {
			conn.disconnect();
		}
	}
}
