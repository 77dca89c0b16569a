/*
 * Listener handed the latitude and longitude of each received location fix.
 */
package com.taldedex.location;

public interface LocationCallback
{
	void onLocationChanged(double latitude, double longitude);
}
