/*
 * Reads the app's own version name from PackageManager, and opens the system wireless settings
 * screen.
 */
package com.taldedex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;

public class AppUtils {

	public static String getVersionName(Context context) {
		// 获取packagemanager的实例
		String version = null;
		PackageManager packageManager = context.getPackageManager();
		// 获取当前应用的包信息
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			System.out.println("未获取到版本号");
		}
		// Null when the package lookup throws NameNotFoundException, after the stack trace and a
		// message are printed.
		return version;
	}

	/**
	 * 打开系统的无线网络设置界面
	 * 
	 * @param context
	 */
	public static void openWirelessSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		context.startActivity(intent);
	}
}
