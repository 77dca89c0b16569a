package com.taldedex.utils;

import cn.salesuite.saf.utils.StringUtils;

import com.taldedex.config.AppPaths;

import java.io.File;

public class CacheUtils {

	/**
	 * 取缓存
	 * 
	 * @param key
	 * @return
	 */
	public static String getCache(String key, int daysFlag) {
		// Returns null when the cache is blank, or when its age falls outside 0 to daysFlag.
		String value = null;
		String cache = FileCache.readFile(key);
		if (!StringUtils.isBlank(cache)) {
			long time = new File(AppPaths.CACHE_PATH, key).lastModified();
			// The file's whole age in days, so a file 35 days old gives 35.
			long nd = (System.currentTimeMillis() - time) / (24 * 60 * 60 * 1000);
			if (nd <= daysFlag && nd >= 0) {
				value = cache;
			}
		}
		return value;
	}

	/***
	 * 
	 * 设置缓存
	 * 
	 * @param key
	 * @param value
	 */
	public static void putCache(String key, String value) {
		FileCache.writeFile(value, key);
	}

}
