/*
 * Receives location results from the Baidu location client and stores each non-null one in the app
 * session under "gps_cur_location", replacing the previous result.
 */
package com.taldedex.location2;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 定位监听器
 */
public class LocationCallback implements BDLocationListener {

	final LocationHelper helper;

	public LocationCallback(LocationHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (null != location) {
			// 将最新定位结果存到session
			helper.app.session.put("gps_cur_location", location);
		}
	}
}
