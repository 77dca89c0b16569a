/*
 * Stand-in for the SAF framework class cn.salesuite.saf.log.L: logging to logcat under the tag of
 * the last fragment that called init.
 */
package cn.salesuite.saf.log;

import android.util.Log;

import cn.salesuite.saf.app.SAFFragment;

public class L {

	private static String tag = "SAF";

	public static void init(SAFFragment fragment) {
		tag = fragment.getClass().getSimpleName();
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String msg) {
		Log.d(tag, msg);
	}
}
