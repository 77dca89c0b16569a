/*
 * Hashes the string's bytes, in the platform default charset, with MD5 and returns the digest as
 * 32 upper-case hex characters, or null if hashing fails.
 */
package com.taldedex.utils;

import java.security.MessageDigest;

public class Md5Utils {
	/**
	 * md5加密
	 */
	public final static String md5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] strTemp = s.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Writes the high nibble, then the low one: byte 0x3A gives '3' then 'A'. The &
				// 0xf also drops the sign bits of negative bytes.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
