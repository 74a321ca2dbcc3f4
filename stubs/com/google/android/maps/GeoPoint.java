/*
 * Stand-in for com.google.android.maps.GeoPoint of the Google Maps Android API v1 add-on
 * (maps.jar of the Google APIs add-on), which no package registry serves. Only the members the
 * project uses.
 */
package com.google.android.maps;

/** A point in microdegrees (degrees * 1E6). */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
