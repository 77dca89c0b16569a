package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.avos.avoscloud.PushService (AVOS Cloud push service): keeps the channels
 * subscribed and the activity each one opens; there is no push server, so nothing arrives.
 */
public class PushService {

	private static final String TAG = "PushService";

	public static final Map<String, Class<? extends Activity>> channels = new HashMap<String, Class<? extends Activity>>();

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		// Only logged, unlike AVOS Cloud, which opens cls from pushes.
		Log.i(TAG, "default push callback " + cls.getName());
	}

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		channels.put(channel, cls);
		Log.i(TAG, "subscribed " + channel + " -> " + cls.getName());
	}
}
