/*
 * Decodes a Base64 string with the platform decoder, reporting malformed input as
 * CEFormatException with the platform's message.
 */
package com.lanrilix.android.base64;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 解码；内容不是合法的 Base64 时抛出 CEFormatException。
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.decode(s, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new CEFormatException(e.getMessage());
		}
	}
}
