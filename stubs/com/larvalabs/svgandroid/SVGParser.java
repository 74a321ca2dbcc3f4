/*
 * Plain stand-in for com.larvalabs.svgandroid.SVGParser of svg-android (1.x API), an SVG renderer
 * which no package registry serves. Only the member the project calls: it reads nothing and draws
 * nothing, and answers an empty picture.
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;

import java.io.InputStream;

public class SVGParser {

	private SVGParser() {
	}

	public static SVG getSVGFromInputStream(InputStream in) {
		return new SVG(new Picture());
	}
}
