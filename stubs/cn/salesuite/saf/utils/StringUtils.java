/*
 * Stand-in for the SAF framework class cn.salesuite.saf.utils.StringUtils: blank and empty checks
 * on anything with a text form (String, Editable, JSON values).
 */
package cn.salesuite.saf.utils;

public class StringUtils {

	/**
	 * True for null or a value whose text is only whitespace.
	 */
	public static boolean isBlank(Object o) {
		return o == null || o.toString().trim().length() == 0;
	}

	public static boolean isNotBlank(Object o) {
		return !isBlank(o);
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
