/*
 * Lazily creates one shared helper whose constructor starts a Baidu LocationClient that reports to
 * a LocationCallback, which writes each result into the app session. Field initializers run before
 * the constructor body, so app and listener are already set when startLocating uses them.
 */
package com.taldedex.location2;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.taldedex.app.YiqiApp;

/**
 * 定位辅助类
 * 
 */
public class LocationHelper {

	private static LocationHelper instance = null;

	public LocationClient locationClient = null;
	public LocationCallback listener = new LocationCallback(this);
	YiqiApp app = YiqiApp.getAppInstance();

	public static LocationHelper getInstance() {
		if (null == instance) {
			instance = new LocationHelper();
		}

		return instance;
	}

	private LocationHelper() {
		startLocating();
	}

	/**
	 * 开始定位
	 */
	private void startLocating() {
		locationClient = new LocationClient(app);
		locationClient.registerLocationListener(listener);
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationMode.Battery_Saving); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		// 300000 ms means a new fix is requested every five minutes.
		option.setScanSpan(300000); // 设置发起定位请求的间隔

		locationClient.setLocOption(option);
		locationClient.start();
	}
}
