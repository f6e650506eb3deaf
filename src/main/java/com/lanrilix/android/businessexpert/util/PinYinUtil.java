/*
 * Builds an initials key for a string by romanizing each Han character on its own through one
 * lazily created, shared ICU transliterator and keeping only the first letter.
 */
package com.lanrilix.android.businessexpert.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 取每个字的拼音首字母（汉字经 ICU 的 Han-Latin 转写），其他字符原样保留，用于排序和检索。
 */
public class PinYinUtil {

	private static Transliterator hanLatin;

	/**
	 * Synchronized because the transliterator is created lazily and then shared by every caller.
	 */
	private static synchronized String initials(String s) {
		if (hanLatin == null) {
			// Latin-ASCII strips tone marks, so the first character of the result is a plain ASCII
			// letter.
			hanLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				String py = hanLatin.transliterate(String.valueOf(c)).trim();
				// Falls back to the original character when transliteration gives empty text.
				sb.append(py.length() > 0 ? py.charAt(0) : c);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 小写首字母串，如 "北京大学" -> "bjdx" */
	public static String getAlphaSmall(String s) {
		return initials(s).toLowerCase(Locale.US);
	}

	/** 大写首字母串，如 "北京大学" -> "BJDX" */
	public static String getAlphaBig(String s) {
		return initials(s).toUpperCase(Locale.US);
	}
}
