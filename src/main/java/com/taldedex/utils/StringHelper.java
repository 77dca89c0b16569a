/*
 * Treats null and "" as empty; whitespace-only text is not empty.
 */
package com.taldedex.utils;

/**
 * 文本辅助类
 * 
 */
public class StringHelper {

	/**
	 * 判断文本是否为空（null或空字符串均认为是空文本）
	 */
	public static boolean isEmpty(String text) {
		return text == null || "".equals(text);
	}
}
