package com.baidu.location;

/**
 * Stand-in for com.baidu.location.BDLocation (Baidu location service): one location result.
 * When no position could be found, latitude and longitude hold Double.MIN_VALUE (4.9E-324).
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String district;

	BDLocation(double latitude, double longitude, String addrStr, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getDistrict() {
		return district;
	}
}
