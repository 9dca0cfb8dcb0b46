/*
 * Converts between string encodings in one static helper with no state.
 */
package com.syvozo.server.utils.text;

import java.nio.charset.Charset;

/**
 * 字符串与字节转换工具
 */
public class StringAndByteUtils {

	/**
	 * Reads the string's UTF-8 bytes back as ISO-8859-1 characters, one character a byte, so that
	 * text sent as ISO-8859-1 carries those UTF-8 bytes.
	 * @param str 字符串
	 * @return 转换后的字符串
	 */
	public static String stringUTFToISO(String str) {
		// For example, "季" is three UTF-8 bytes, so it comes back as three characters, each below
		// 256.
		return new String(str.getBytes(Charset.forName("UTF-8")), Charset.forName("ISO-8859-1"));
	}
}
