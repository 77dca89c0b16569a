package com.avos.avoscloud;

import android.util.Log;

/**
 * Stand-in for com.avos.avoscloud.LogUtil (AVOS Cloud SDK logging): writes to the platform log.
 */
public class LogUtil {

	public static class log {

		private static final String TAG = "AVOSCloud";

		public static void i(String text) {
			Log.i(TAG, text);
		}

		public static void d(String tag, String text) {
			Log.d(tag, text);
		}
	}
}
