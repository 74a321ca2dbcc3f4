/*
 * Plain stand-in for com.larvalabs.svgandroid.SVG of svg-android (1.x API), an SVG renderer which
 * no package registry serves. Only the member the project calls.
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;

/** A parsed SVG image, as a Picture. */
public class SVG {

	private final Picture picture;

	SVG(Picture picture) {
		this.picture = picture;
	}

	public Picture getPicture() {
		return picture;
	}
}
