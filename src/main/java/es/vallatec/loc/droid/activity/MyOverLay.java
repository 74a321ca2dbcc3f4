package es.vallatec.loc.droid.activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * One piece of a route drawn on a MapView. Mode 1 marks the start point with a small circle;
 * mode 2 draws the segment between two points in the given colour.
 */
public class MyOverLay extends Overlay {

	/** Marks the start point. */
	public static final int MODE_START = 1;
	/** Draws the segment from gp1 to gp2. */
	public static final int MODE_PATH = 2;

	private static final int DEFAULT_COLOR = Color.RED;

	private final GeoPoint gp1;
	private final GeoPoint gp2;
	private final int mode;
	private final int defaultColor;

	public MyOverLay(GeoPoint gp1, GeoPoint gp2, int mode) {
		this(gp1, gp2, mode, DEFAULT_COLOR);
	}

	public MyOverLay(GeoPoint gp1, GeoPoint gp2, int mode, int defaultColor) {
		this.gp1 = gp1;
		this.gp2 = gp2;
		this.mode = mode;
		this.defaultColor = defaultColor;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || gp1 == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		float density = mapView.getResources().getDisplayMetrics().density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Point point = projection.toPixels(gp1, null);

		if (mode == MODE_START) {
			// Inicio de la ruta: circulo verde con borde blanco.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(0, 150, 0));
			canvas.drawCircle(point.x, point.y, 6 * density, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * density);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(point.x, point.y, 6 * density, paint);
		} else if (mode == MODE_PATH && gp2 != null) {
			Point point2 = projection.toPixels(gp2, null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(3 * density);
			paint.setColor(defaultColor);
			canvas.drawLine(point.x, point.y, point2.x, point2.y, paint);
		}
	}
}
