/*
 * Event holding a Baidu BDLocation and an int source code, one of three constants; type stays
 * FROM_MAIN when a constructor omits it.
 */
package com.taldedex.domain.event;

import com.baidu.location.BDLocation;

public class GeocodeEvent {

	public static final int FROM_MAIN=0;
	public static final int FROM_EVENT_FRAGMENT=1;
	public static final int FROM_GROUP_FRAGMENT=2;

	public BDLocation location;
	public int type=FROM_MAIN;
	
	public GeocodeEvent() {
		
	}
	public GeocodeEvent(BDLocation location) {
		this.location=location;
	}
	public GeocodeEvent(BDLocation location,int type) {
		this.location=location;
		this.type=type;
	}

	
}
