/*
 * Lowercase hex MD5 of a string's UTF-8 bytes.
 */
package com.vellalin.utils;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * 取字符串(UTF-8)的MD5, 小写十六进制
	 * @param str
	 * @return
	 */
	public static String toMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0-255 so that %02x prints two digits, e.g.
				// -1 gives ff and 10 gives 0a, making the result 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
