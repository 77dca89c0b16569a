package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.baidu.location.LocationClient (Baidu location service, a device): the position
 * comes from the Java system properties location.latitude and location.longitude (and, when the
 * address is asked for, location.address and location.district). Without both coordinates no
 * position is found and the result's coordinates are Double.MIN_VALUE. Results go to
 * the registered listeners on the main looper: one right after start(), then one every scan span
 * (when it is 1000 ms or more) until stop().
 */
public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			// A listener may have stopped the client.
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The context is unused here; Baidu's client needs it to reach its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(locate);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	private BDLocation readLocation() {
		String latitude = System.getProperty("location.latitude");
		String longitude = System.getProperty("location.longitude");
		if (latitude == null || longitude == null) {
			return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, null);
		}
		String addrStr = null;
		String district = null;
		if (option.isNeedAddress) {
			addrStr = System.getProperty("location.address");
			district = System.getProperty("location.district");
		}
		return new BDLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), addrStr, district);
	}
}
