package com.baidu.location;

/**
 * Stand-in for com.baidu.location.BDLocationListener (Baidu location service): told of each
 * location result.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
