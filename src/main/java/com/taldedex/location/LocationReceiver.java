/*
 * Receives location fixes and stores the latitude, the longitude and the raw fix in the app
 * session. It then posts the coordinates to the location endpoint, and LocalCityHandler turns the
 * reply into the current city. Last, it notifies the static listener if one is set.
 */
package com.taldedex.location;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.LogUtil.log;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.taldedex.app.YiqiApp;
import com.taldedex.config.ApiUrls;
import com.taldedex.http.ApiClient;
import com.taldedex.utils.StringHelper;

public class LocationReceiver implements BDLocationListener {
	final LocationManager manager;
	
	public LocationReceiver(LocationManager manager){
		this.manager = manager;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null result is skipped: the client is not stopped, so its next fix comes.
		if (location == null) {
			return;
		}
		// These isEmpty results are ignored.
		StringHelper.isEmpty(location.getDistrict());
		StringHelper.isEmpty(location.getAddrStr());
		if (location != null) {
	        // Stopping on the first non-null fix makes this a one-shot lookup; the remaining steps
	        // still run for this fix.
	        LocationManager.stop();
		}
		log.d("LocationUtil", "定位地址:" + location.getAddrStr());
		YiqiApp.getInstance().session.put("latitude", location.getLatitude());
		YiqiApp.getInstance().session.put("longitude", location.getLongitude());
		YiqiApp.getInstance().session.put("gps_cur_location", location);
		JSONObject requestJson = new JSONObject();
        // The body reads the coordinates back from the session, so it carries the values just
        // stored.
        requestJson.put("latitude",  YiqiApp.getInstance().session.get("latitude"));
        requestJson.put("longitude",  YiqiApp.getInstance().session.get("longitude"));
        log.d("LocationUtil", "经纬度：" + requestJson.toString());
        ApiClient.sendPost(manager.context, ApiUrls.locationUrl, requestJson, new LocalCityHandler(this));
        // The listener is static on LocationManager, so it outlives stop() and still receives this
        // fix.
        if (LocationManager.listener != null) {
            LocationManager.listener.onLocationChanged(location.getLatitude(), location.getLongitude());
        }
	}
	
}
