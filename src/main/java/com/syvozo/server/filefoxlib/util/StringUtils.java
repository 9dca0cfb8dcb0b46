/*
 * Computes the MD5 hex digest of a stream's bytes in one static helper with no state.
 */
package com.syvozo.server.filefoxlib.util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 计算流的MD5, reading the stream to its end and closing it.
	 * @param inputStream 输入流
	 * @return 32位小写十六进制MD5, or "" when the stream can't be read
	 */
	public static String streamToMD5(InputStream inputStream) {
		String md5 = "";
		try (InputStream in = inputStream) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				digest.update(buffer, 0, length);
			}
			// BigInteger with sign 1 reads the 16 digest bytes as a positive number, and %032x
			// pads with leading zeros, so a digest starting with byte 0x00 still gives 32
			// characters, not 30.
			md5 = String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return md5;
	}
}
