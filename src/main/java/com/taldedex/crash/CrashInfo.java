package com.taldedex.crash;

/**
 * What a crash report carries: the stack trace and the app and device it happened on.
 */
public class CrashInfo {

	/**
	 * Every field stays null or zero until it is filled.
	 */
	public String logContent;
	public String versionName;
	public String packageName;
	public String model;
	public String osVersion;
	public String deviceId;
	public long time;
}
