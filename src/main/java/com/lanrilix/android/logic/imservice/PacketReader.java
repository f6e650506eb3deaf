/*
 * Reads one length-prefixed frame from a socket stream and decodes it as UTF-8 text, for use by
 * subclasses.
 */
package com.lanrilix.android.logic.imservice;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;

public abstract class PacketReader {

	protected String readData(BufferedInputStream reader)
			throws NumberFormatException, IOException {
		byte[] dataSize = new byte[8];
		reader.read(dataSize, 0, dataSize.length);
		// 长度头首字节为0时 认为服务器断开
		if (dataSize[0] == 0) {
			throw new SocketException();
		}
		String s = new String(dataSize);
		try {
			// The 8-byte header is a hexadecimal length, so "0000001A" means 26 bytes follow.
			// Reading stops at that count, at end of stream, or when available() reports nothing
			// pending.
			int size = Integer.parseInt(s, 16);
			if (size < 0) {
				throw new NumberFormatException(s);
			}
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			// Capping the buffer at 8192 bytes limits memory per read; a size of 0 yields an empty
			// string.
			byte[] tempbuffer = new byte[Math.min(size, 8192)];
			int total = 0;
			while (total < size) {
				int read1 = reader.read(tempbuffer, 0,
						Math.min(tempbuffer.length, size - total));
				if (read1 < 0) {
					break;
				}
				received.write(tempbuffer, 0, read1);
				total += read1;
				if (reader.available() <= 0) {
					break;
				}
			}
			String data = received.toString("utf-8");
			return data;
		} catch (NumberFormatException e) {
			throw e;
		}
	}
}
