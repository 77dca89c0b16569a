/*
 * Typed accessors over a preference store named "AppPrefs", obtained only through create because
 * the constructor is private. The current city is stored as an object under "cur_city", and both
 * boolean flags read false until they are first set.
 */
package com.taldedex.prefs;

import android.content.Context;

import cn.salesuite.saf.prefs.BasePrefs;

import com.taldedex.domain.Local;

/**
 * App本地偏好设置（实现具体的存储逻辑）
 * 
 */
public class AppPrefs extends BasePrefs {

	private AppPrefs(Context context) {
		super(context, "AppPrefs");
	}

	public static AppPrefs create(Context context) {
		return new AppPrefs(context);
	}

	public void setCurCity(Local curCity) {
		putObject("cur_city", curCity);
	}

	public void setBuildFlag(boolean buildFlag) {
		putBoolean("build_flag", buildFlag);

	}

	public boolean getBuildFlag() {
		return getBoolean("build_flag", false);

	}

	public void setLogcatEnabled(boolean logcatEnabled) {
		putBoolean("logcat_enabled", logcatEnabled);

	}

	public boolean isLogcatEnabled() {
		return getBoolean("logcat_enabled", false);

	}

	public Local getCurCity() {
		return (Local) getObject("cur_city");

	}

}
