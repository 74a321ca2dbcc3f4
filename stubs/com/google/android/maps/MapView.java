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
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private static final int BACKGROUND = Color.rgb(232, 228, 216);

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private boolean builtInZoomControls;
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, String apiKey) {
		super(context);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		setClickable(true);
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

			public GeoPoint fromPixels(int x, int y) {
				double lon = center.getLongitudeE6() / 1E6 + (x - cx) / pixelsPerDegree;
				double lat = center.getLatitudeE6() / 1E6 - (y - cy) / pixelsPerDegree;
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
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

	/** A tap (down and up without moving) goes to the overlays, the top one first. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float slop = 10 * getResources().getDisplayMetrics().density;
			if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
				GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
