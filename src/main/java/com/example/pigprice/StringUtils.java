/*
 * Static helper returning true for null or zero-length strings; whitespace counts as content.
 */
package com.example.pigprice;

public class StringUtils {
	/**
	 * 判断字符串是否为空：null或""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
