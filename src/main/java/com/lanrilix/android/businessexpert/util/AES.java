/*
 * Encrypts and decrypts strings with AES, giving Base64 text. Any exception returns null,
 * including a null argument or bad Base64.
 */
package com.lanrilix.android.businessexpert.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加解密；密钥取 UTF-8 字节，补零或截断到 16 字节；密文为 Base64 文本。
 * 失败时返回 null。
 */
public class AES {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String plain, String key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
			byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(String cipherText, String key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
			byte[] out = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static SecretKeySpec keySpec(String key) throws Exception {
		// Arrays.copyOf makes exactly 16 bytes: a 10-byte key gets 6 zero bytes and a 20-byte key
		// loses its last 4, so keys with the same first 16 bytes work the same.
		return new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES");
	}
}
