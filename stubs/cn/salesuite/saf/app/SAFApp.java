/*
 * Stand-in for the SAF framework class cn.salesuite.saf.app.SAFApp: the Application base that
 * keeps the in-memory session, the device/version facts and the shared image loader.
 */
package cn.salesuite.saf.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import cn.salesuite.saf.imagecache.ImageLoader;

import java.util.HashMap;
import java.util.UUID;

public class SAFApp extends Application {

	public HashMap<String, Object> session = new HashMap<String, Object>();
	public ImageLoader imageLoader;
	public String deviceid;
	public String osVersion;
	public String mobileType;
	public String version;

	private String fileDir;

	/**
	 * Directory (under external storage) for the image cache; set it before onCreate.
	 */
	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		imageLoader = new ImageLoader(this, fileDir);
		deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceid == null) {
			// No ANDROID_ID on this device: keep one generated id for the life of the install.
			SharedPreferences prefs = getSharedPreferences("saf", MODE_PRIVATE);
			deviceid = prefs.getString("deviceid", null);
			if (deviceid == null) {
				deviceid = UUID.randomUUID().toString();
				prefs.edit().putString("deviceid", deviceid).commit();
			}
		}
		osVersion = Build.VERSION.RELEASE;
		mobileType = Build.MODEL;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = null;
		}
	}
}
