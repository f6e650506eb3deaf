/*
 * Carries out one request-reply exchange per excute call. Each call opens a new socket and closes
 * it in finally, whether or not the exchange worked.
 */
package com.lanrilix.android.logic.imservice.socket;

import com.lanrilix.android.logic.imservice.ByteUtil;
import com.lanrilix.android.logic.imservice.PacketReader;
import com.lanrilix.android.logic.imservice.Response;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 短连接：连上服务器，发送一帧（8 位十六进制长度头 + UTF-8 内容，同 Client），读回一帧应答后断开。
 * The reply text becomes the Response entity with status OK; any I/O failure gives FAILED.
 */
public class ShortLinkConnector extends PacketReader {
	private static final int TIMEOUT = 15000;

	private String host;
	private int port;
	private String entity;

	public ShortLinkConnector(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Must be called before excute, which encodes entity as UTF-8 to build the frame.
	 */
	public void setEntity(String entity) {
		this.entity = entity;
	}

	public Response excute() {
		Response response = new Response();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			// The same 15-second limit covers both the connect and each blocking read of the
			// reply.
			socket.setSoTimeout(TIMEOUT);
			byte[] data = entity.getBytes("utf-8");
			// 长度头和内容一次写出
			OutputStream out = socket.getOutputStream();
			out.write(ByteUtil.addBytes(ByteUtil.formatByte(data.length), data));
			out.flush();
			String reply = readData(new BufferedInputStream(socket.getInputStream()));
			response.setStatusCode(Response.OK);
			response.setEntity(reply);
		} catch (IOException | NumberFormatException e) {
			response.setStatusCode(Response.FAILED);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		return response;
	}
}
