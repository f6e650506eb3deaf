/*
 * Helpers that build the length-prefixed frames Client writes: one joins two byte arrays, the
 * other renders an int as an 8-character hex header.
 */
package com.lanrilix.android.logic.imservice;

public class ByteUtil {
	public static byte[] addBytes(byte[] data1, byte[] data2) {
		byte[] data3 = new byte[data1.length + data2.length];
		System.arraycopy(data1, 0, data3, 0, data1.length);
		System.arraycopy(data2, 0, data3, data1.length, data2.length);
		return data3;
	}

	public static byte[] formatByte(int i) {
		String aString = Integer.toHexString(i);
		// Example: 300 becomes "12c", which is padded to "0000012c"; a negative int already has 8
		// hex digits, so it is not padded.
		while (aString.length() < 8) {
			aString = "0" + aString;
		}
		return aString.getBytes();
	}
}
