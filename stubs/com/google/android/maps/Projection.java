/*
 * Stand-in for com.google.android.maps.Projection of the Google Maps Android API v1 add-on
 * (maps.jar of the Google APIs add-on), which no package registry serves. Only the members the
 * project uses.
 */
package com.google.android.maps;

import android.graphics.Point;

/** Converts map points to screen pixels of a MapView. */
public interface Projection {

	/** Pixel position of the point in the view; fills and returns out (a new Point if null). */
	Point toPixels(GeoPoint in, Point out);
}
