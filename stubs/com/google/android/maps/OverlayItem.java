/*
 * Stand-in for com.google.android.maps.OverlayItem of the Google Maps Android API v1 add-on
 * (maps.jar of the Google APIs add-on), which no package registry serves. Only the members the
 * project uses.
 */
package com.google.android.maps;

/** One marked point of an ItemizedOverlay. */
public class OverlayItem {

	protected final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
