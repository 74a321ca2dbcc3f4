/*
 * Stand-in for com.google.android.maps.MapController of the Google Maps Android API v1 add-on
 * (maps.jar of the Google APIs add-on), which no package registry serves. Only the members the
 * project uses.
 */
package com.google.android.maps;

/** Keeps the centre and the zoom level of one MapView. */
public class MapController {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final MapView mapView;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Moves the centre of the map to the point (without animation). */
	public void animateTo(GeoPoint point) {
		if (point != null) {
			center = point;
			mapView.invalidate();
		}
	}

	/** Sets the zoom level, limited to 1..21, and returns the level in use. */
	public int setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return zoom;
	}

	GeoPoint getCenter() {
		return center;
	}

	int getZoom() {
		return zoom;
	}
}
