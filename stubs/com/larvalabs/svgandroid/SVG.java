/*
 * Stand-in for com.larvalabs.svgandroid.SVG of svg-android (1.x API), which no package registry
 * serves. Only the members the project uses.
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;

/** A parsed SVG image, recorded as a Picture. */
public class SVG {

	private final Picture picture;

	SVG(Picture picture) {
		this.picture = picture;
	}

	public Picture getPicture() {
		return picture;
	}
}
