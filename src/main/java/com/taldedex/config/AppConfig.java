/*
 * Static device and network values set by other code, plus a cache path built from the package
 * name at class load.
 */
package com.taldedex.config;

import com.taldedex.app.YiqiApp;

/** 
 * app配置
 */
public class AppConfig {

	public static String networkType;
	public static String deviceId;
	public static float scale;
	public static int width, height;
	
	//应用缓存目录:/Android/data/<包名>/cache/
	public static final String cacheRoot = "/Android/data/" + YiqiApp.getInstance().getPackageName() + "/cache/"; 
}
