package com.avos.avoscloud;

import android.content.Context;

/**
 * Stand-in for com.avos.avoscloud.AVOSCloud (AVOS Cloud / LeanCloud push and analytics service):
 * keeps the application context the SDK hands to receivers; no cloud service is contacted.
 */
public class AVOSCloud {

	public static Context applicationContext;

	public static void initialize(Context context, String applicationId, String clientKey) {
		// applicationId and clientKey are ignored here; AVOS Cloud uses them to reach its service.
		applicationContext = context.getApplicationContext();
	}
}
