/*
 * Stand-in for com.google.android.maps.MapActivity of the Google Maps Android API v1 add-on
 * (maps.jar of the Google APIs add-on), which no package registry serves. Only the members the
 * project uses.
 */
package com.google.android.maps;

import android.app.Activity;

/** The base activity of every screen that hosts a MapView. */
public abstract class MapActivity extends Activity {

	/** Whether the activity is showing route information (the v1 terms of use asked for it). */
	protected abstract boolean isRouteDisplayed();
}
