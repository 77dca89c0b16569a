package com.baidu.location;

/**
 * Stand-in for com.baidu.location.BDLocation (Baidu location service): one location result.
 * When no position could be found, locType is TypeCriteriaException and latitude and longitude
 * hold Double.MIN_VALUE (4.9E-324).
 */
public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String district;

	BDLocation(int locType, double latitude, double longitude, String addrStr, String district) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.district = district;
	}

	public int getLocType() {
		return locType;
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
