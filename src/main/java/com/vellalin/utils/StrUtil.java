/*
 * Strips and counts plain space characters in text.
 */
package com.vellalin.utils;

/**
 * 字符串工具
 */
public class StrUtil {

	/**
	 * 删除字符串中的空格(输入框每4位自动加入的空格)
	 * @param str
	 * @return
	 */
	public static String removeBr(CharSequence str) {
		// Only ' ' is removed, while tabs and other whitespace stay, e.g. "1234 5678" becomes
		// "12345678".
		return str.toString().replace(" ", "");
	}

	/**
	 * 字符串中空格的个数
	 * @param str
	 * @return
	 */
	public static int getBRCount(String str) {
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == ' ') {
				count++;
			}
		}
		return count;
	}
}
