package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for com.avos.avoscloud.AVAnalytics (AVOS Cloud analytics service): each call is
 * recorded in memory and logged instead of being sent.
 */
public class AVAnalytics {

	private static final String TAG = "AVAnalytics";

	private static final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * The calls recorded so far, oldest first, such as "onEvent:name".
	 */
	public static List<String> getRecorded() {
		return new ArrayList<String>(recorded);
	}

	private static void record(String call) {
		recorded.add(call);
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
