// Stand-in for the map's POI service (there is no map server here): a point to search around.
package com.amap.api.services.core;

public class LatLonPoint {

	/**
	 * There are no getters here, unlike the map SDK's class.
	 */
	final double latitude;
	final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
