/*
 * enableCrashReport only logs its flag; no crash is reported, unlike in the AVOS Cloud SDK.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for com.avos.avoscloud.AVAnalytics (AVOS Cloud analytics service): each call is
 * logged instead of being sent.
 */
public class AVAnalytics {

	private static final String TAG = "AVAnalytics";

	private static void record(String call) {
		Log.i(TAG, call);
	}

	public static void enableCrashReport(Context context, boolean enable) {
		record("enableCrashReport:" + enable);
	}

	public static void onEvent(Context context, String eventId) {
		record("onEvent:" + eventId);
	}

	public static void onFragmentStart(String pageName) {
		record("onFragmentStart:" + pageName);
	}

	public static void onFragmentEnd(String pageName) {
		record("onFragmentEnd:" + pageName);
	}

	public static void trackAppOpened(Intent intent) {
		record("trackAppOpened:" + (intent == null ? null : intent.getAction()));
	}
}
