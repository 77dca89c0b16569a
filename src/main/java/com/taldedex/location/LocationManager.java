/*
 * Runs a Baidu location client that reports fixes to a LocationReceiver. The constructor creates
 * the client, registers the receiver, applies the options and starts it, so creating an instance
 * begins locating at once. getInstance keeps a single instance until stop clears it, and the
 * receiver calls stop after its first non-null fix.
 */
package com.taldedex.location;

import android.content.Context;
import android.os.Vibrator;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.taldedex.app.YiqiApp;
import com.taldedex.prefs.AppPrefs;

public class LocationManager {

	public static LocationManager instance;
	public AppPrefs store;
	public Context context;
	private String coordType;
	public LocationReceiver receiver;
	private LocationClientOption.LocationMode locationMode;
	private int scanSpan;
	public static LocationClient locationClient = null;
	public Vibrator vibrator;
	static LocationCallback listener;
	
	
	public LocationManager(Context context){
		this.locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
		this.coordType = "bd09ll";
		this.scanSpan = 5000;
		this.context = context;
		this.store = AppPrefs.create(YiqiApp.getInstance());
		// The client is static, so each new instance replaces the one that stop() acts on.
		locationClient = new LocationClient(context);
		this.receiver = new LocationReceiver(this);
		locationClient.registerLocationListener(this.receiver);
		this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// setupOption reads locationClient, so it must run after the client exists; start comes
		// last so that the options are already set.
		setupOption();
		locationClient.start();
	}
	
	public static LocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManager(context);
		}
		return instance;
	}
	
	/**
	 * Clears instance so the next getInstance builds and starts a fresh client. It does nothing if
	 * no manager has ever been constructed.
	 */
	public static void stop(){
		if (locationClient!=null){
			instance=null;
			locationClient.stop();
		}
	}
	
	private void setupOption(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode);
		option.setCoorType(coordType);
		option.setScanSpan(scanSpan);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
	}
}
