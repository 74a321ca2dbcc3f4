/*
 * Stand-in for com.google.android.maps.MapView of the Google Maps Android API v1 add-on
 * (maps.jar of the Google APIs add-on), which no package registry serves. Only the members the
 * project uses. It loads no tiles: it paints a plain background and draws its overlays on top,
 * with a simple equirectangular projection around the controller's centre.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private static final int BACKGROUND = Color.rgb(232, 228, 216);

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean builtInZoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public Projection getProjection() {
		final GeoPoint center = controller.getCenter();
		final double pixelsPerDegree = 256.0 * Math.pow(2, controller.getZoom()) / 360.0
				* getResources().getDisplayMetrics().density;
		final int cx = getWidth() / 2;
		final int cy = getHeight() / 2;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				double dLon = (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6;
				double dLat = (in.getLatitudeE6() - center.getLatitudeE6()) / 1E6;
				out.x = (int) Math.round(cx + dLon * pixelsPerDegree);
				out.y = (int) Math.round(cy - dLat * pixelsPerDegree);
				return out;
			}
		};
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		List<Overlay> copy = new ArrayList<Overlay>(overlays);
		for (Overlay o : copy) {
			o.draw(canvas, this, true);
		}
		for (Overlay o : copy) {
			o.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}
}
