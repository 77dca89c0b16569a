/*
 * Signs value with key using HMAC-SHA1 over UTF-8 bytes and returns the 20-byte digest as 40
 * lowercase hex characters, or an empty string if anything fails.
 */
package com.taldedex.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

	public static String hmacSha1(String value, String key) {
		String type = "HmacSHA1";
		String string = "";
		try {
			SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF8"), type);
			Mac mac = Mac.getInstance(secret.getAlgorithm());
			mac.init(secret);
			byte[] digest = mac.doFinal(value.getBytes("UTF8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				String s = Integer.toHexString(digest[i] & 0xFF);
				// Pads single-digit bytes, so 0x0A becomes "0a", keeping two characters per byte.
				if (s.length() == 1) {
					sb.append('0');
				}
				sb.append(s);
			}
			string = sb.toString();
		} catch (Exception e) {
		}
		return string;
	}
}
