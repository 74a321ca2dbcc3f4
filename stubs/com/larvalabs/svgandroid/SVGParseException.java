/*
 * Plain stand-in for com.larvalabs.svgandroid.SVGParseException of svg-android (1.x API), an SVG
 * renderer which no package registry serves: the unchecked error a parse may raise.
 */
package com.larvalabs.svgandroid;

public class SVGParseException extends RuntimeException {
}
