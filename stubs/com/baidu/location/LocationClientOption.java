package com.baidu.location;

/**
 * Stand-in for com.baidu.location.LocationClientOption (Baidu location service): how and how often
 * the client locates.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType;
	/**
	 * Milliseconds between fixes; below 1000 the client locates once.
	 */
	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	/**
	 * Stored only: coordinates are returned unconverted, unlike Baidu's client.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
