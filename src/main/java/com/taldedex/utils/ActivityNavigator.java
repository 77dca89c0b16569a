/*
 * Starts a given activity class from any Context. It sets FLAG_ACTIVITY_NEW_TASK so that callers
 * outside an activity can use it, and one variant also attaches a Bundle.
 */
package com.taldedex.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转工具类
 */
public class ActivityNavigator {
	/**
	 * 新任务页跳转
	 */
	public static void startActivityNewTask(Context context,
			Class<?> targetClass) {
		Intent intent = new Intent();
		intent.setClass(context, targetClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 带参数的页面跳转
	 */
	public static void startActivityWithBundle(Context context,
			Class<?> targetClass, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(context, targetClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The receiving activity must read this Bundle back under the key "extra".
		intent.putExtra("extra", bundle);
		context.startActivity(intent);
	}
}
