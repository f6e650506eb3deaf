/*
 * Encodes bytes as standard Base64 on a single line.
 */
package com.lanrilix.android.base64;

import android.util.Base64;

/**
 * Base64 编码（标准字母表，不换行）。
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
