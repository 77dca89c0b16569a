/*
 * Stand-in for the SAF framework class cn.salesuite.saf.utils.JodaUtils: formats times with a
 * date pattern.
 */
package cn.salesuite.saf.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JodaUtils {

	/**
	 * millis: milliseconds since the epoch.
	 */
	public static String timestamp2String(long millis, String pattern) {
		return format(new Date(millis), pattern);
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
