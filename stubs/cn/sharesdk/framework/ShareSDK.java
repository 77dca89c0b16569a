package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for cn.sharesdk.framework.ShareSDK (ShareSDK share service): there is no share service
 * to start or stop; sharing goes through the platform's share chooser (see OnekeyShare).
 */
public class ShareSDK {

	/**
	 * Does nothing here, unlike ShareSDK, which initialises itself.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
