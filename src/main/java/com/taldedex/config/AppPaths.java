package com.taldedex.config;

import android.os.Environment;

import java.io.File;

/**
 * app路径
 */
public class AppPaths {

	//缓存目录: <外部存储>/Android/data/<包名>/cache/
	public static final String CACHE_PATH = Environment.getExternalStorageDirectory() + AppConfig.cacheRoot;

	static {
		// Files are written there with a plain FileOutputStream, so the directory is made on
		// first use.
		new File(CACHE_PATH).mkdirs();
	}
}
