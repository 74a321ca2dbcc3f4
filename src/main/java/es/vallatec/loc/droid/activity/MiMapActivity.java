/*
 * Draws a route as connected segments on a map, centered and zoomed to fit its points. With a
 * track id, a background thread fetches the track's points as JSON lat/lng arrays and rewrites
 * pathRuta as "lat,lng|lat,lng". Without one, the "pathRuta" extra is used as given, in the
 * "0,lng|lat,...,0" form. The thread then posts message 0, and the handler runs initMapDraw on the
 * activity's thread. initMapDraw draws the path, centers the map on the points' bounding box and
 * picks a zoom from the latitude span. The center and zoom steps convert the lat/lng form with
 * previewForm so that both path forms parse the same way.
 */
package es.vallatec.loc.droid.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.bribedex.activity.extension.ActivityBribedex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiMapActivity extends ActivityBribedex{

	private MapView mapView;
	private double currentLatitude;
	private double currentLongitude;
	private String pathRuta = null;
	/**
	 * True only once the track service's points were parsed, telling every parser that pathRuta is
	 * "lat,lng|lat,lng" rather than the preview form.
	 */
	private boolean mPathIsLatLng = false;
	private String mTrackId = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.mainmap);
		this.mapView = (MapView) findViewById(R.id.mapview);
		this.mapView.setBuiltInZoomControls(true);
		// Recoger parametros de entreda
		Bundle bundle = this.getIntent().getExtras();
		this.pathRuta = (String) bundle.get("pathRuta");
		this.mTrackId = (String) bundle.get("trackId");
		paintPointsInMap();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void paintPointsInMap() {
		Thread b = new Thread() {
			public void run() {
				if (mTrackId != null) {
					// The network call runs off the activity's thread, and the map is only touched
					// after the handler message.
					String pathRutaJSON = trackService.getPointsForTrack(mTrackId);
					String varCoordenates = "";
					try {
						JSONObject jsonObject = new JSONObject(pathRutaJSON);
						JSONArray lat = (JSONArray) jsonObject.get("lat");
						JSONArray lng = (JSONArray) jsonObject.get("lng");
						for(int i = 0; i < lat.length(); i++) {
							try {
								if (varCoordenates.equals("")){
									// Index i of the "lat" array pairs with index i of "lng"; a
									// pair that cannot be read is skipped, and later pairs are
									// still joined with "|".
									varCoordenates = lat.get(i) + "," + lng.get(i);
								} else{
									varCoordenates = varCoordenates + "|" + lat.get(i) + "," + lng.get(i);
								}
							} catch (Exception e) {
							}
						}
						// pathRuta and the flag are set before the message is sent, so initMapDraw
						// sees the rewritten path; on a JSONException both keep their values from
						// the intent.
						pathRuta = varCoordenates;
						mPathIsLatLng = true;
					} catch (JSONException e) {
						
					}
				}
				// Sent in every case, so the map is drawn even when no track id was given or
				// parsing failed.
				handler.sendEmptyMessage(0);
			}
		};
		b.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initMapDraw();
				break;
			}
		}
	};

	/**
	 * The center, the overlays, then the zoom, each parsed independently from pathRuta.
	 */
	private void initMapDraw() {
		GeoPoint srcGeoPoint = getStartGeoPoint();
		DrawKmlPath(null, Color.RED, mapView);
		MapController controller = mapView.getController();
		controller.animateTo(srcGeoPoint);
		int zoom = calculeScaleMap();
		controller.setZoom(zoom);
	}

	/**
	 * The track service's "lat,lng|lat,lng" path in the "0,lng|lat,...,0" form of the preview.
	 */
	private String previewForm(String path) {
		// For "40.1,-3.5|40.2,-3.6" the loop yields "0,-3.5|40.1,-3.6|40.2", and the final ",0"
		// closes it.
		StringBuilder form = new StringBuilder("0");
		for (String pair : path.split("\\|")) {
			String[] latLng = pair.split(",");
			form.append(',').append(latLng[1]).append('|').append(latLng[0]);
		}
		return form.append(",0").toString();
	}

	private GeoPoint getStartGeoPoint() {
		int Lat = 0, Lng = 0;
		int minLatitude = 0, maxLatitude = 0;
		int minLongitude = 0, maxLongitude = 0;
		try {
			// Parsear el KML
			String kml = mPathIsLatLng ? previewForm(this.pathRuta) : this.pathRuta;
			// Only text before the first space is read, split on commas. From
			// "0,-3.5|40.1,-3.6|40.2,0", points[1] is "-3.5|40.1", read as longitude -3.5
			// and latitude 40.1.
			String[] points = kml.split(" ")[0].split(",");
			String gp1 = points[1];
			String[] lngLat = gp1.split("\\|"); // lngLat[0]=longitude
												// lngLat[1]=latitude
			minLatitude = (int) (Double.parseDouble(lngLat[1]) * 1E6);
			maxLatitude = (int) (Double.parseDouble(lngLat[1]) * 1E6);
			minLongitude = (int) (Double.parseDouble(lngLat[0]) * 1E6);
			maxLongitude = (int) (Double.parseDouble(lngLat[0]) * 1E6);
			for (int i = 1; i < (points.length - 1); i++) {
				String gp2 = points[i];
				lngLat = gp2.split("\\|"); // lngLat[0]=longitude lngLat[1]=latitude
				int latAct = (int) (Double.parseDouble(lngLat[1]) * 1E6);
				int longAct = (int) (Double.parseDouble(lngLat[0]) * 1E6);
				// Comprobar si esta dentro del rango de mapa
				if (latAct < minLatitude) {
					minLatitude = latAct;
				}
				if (latAct > maxLatitude) {
					maxLatitude = latAct;
				}
				if (longAct < minLongitude) {
					minLongitude = longAct;
				}
				if (longAct > maxLongitude) {
					maxLongitude = longAct;
				}
			}
		} catch (Exception ex) {
		}
		// Center of the bounding box in microdegrees: latitudes 40.1 and 40.2 give (40100000 +
		// 40200000) / 2 = 40150000. If parsing fails before the first point, all bounds stay 0 and
		// the center is (0, 0).
		Lat = (minLatitude + maxLatitude) / 2;
		Lng = (minLongitude + maxLongitude) / 2;
		return new GeoPoint(Lat, Lng);
	}

	private void DrawKmlPath(GeoPoint dest, int mColor, MapView mMapView01) {
		try {
			// Parsear el KML
			String kml = this.pathRuta;
			if (mPathIsLatLng) {
				// Path built from the track service: "lat,lng|lat,lng"
				String[] pairs = kml.split("\\|");
				GeoPoint previous = null;
				for (int i = 0; i < pairs.length; i++) {
					String[] latLng = pairs[i].split(",");
					// In this form the latitude comes first, unlike the preview form.
					GeoPoint gp = new GeoPoint((int) (Double.parseDouble(latLng[0]) * 1E6), (int) (Double.parseDouble(latLng[1]) * 1E6));
					if (previous == null) {
						// The first point gets a start marker; each later point draws a segment
						// from the one before it.
						mMapView01.getOverlays().add(new MyOverLay(gp, gp, MyOverLay.MODE_START));
					} else {
						mMapView01.getOverlays().add(new MyOverLay(previous, gp, MyOverLay.MODE_PATH, mColor));
					}
					previous = gp;
				}
				return;
			}
			// Preview form: each inner comma field is "lng|lat", and the first and last fields are
			// padding.
			String[] points = kml.split(" ")[0].split(",");
			String gp1 = points[1];
			String[] lngLat = gp1.split("\\|"); // lngLat[0]=longitude
												// lngLat[1]=latitude
			GeoPoint gp1InMap = new GeoPoint((int) (Double.parseDouble(lngLat[1]) * 1E6), (int) (Double
					.parseDouble(lngLat[0]) * 1E6));
			// GeoPoint GP1 en el mapa
			mMapView01.getOverlays().add(new MyOverLay(gp1InMap, gp1InMap, MyOverLay.MODE_START));
			GeoPoint gp2 = gp1InMap;
			// Starts at 1 and stops before the last field, so the padding "0" entries are never
			// drawn.
			for (int i = 1; i < (points.length - 1); i++) {
				GeoPoint previous = gp2;
				lngLat = points[i].split("\\|"); // lngLat[0]=longitude lngLat[1]=latitude
				gp2 = new GeoPoint((int) (Double.parseDouble(lngLat[1]) * 1E6), (int) (Double.parseDouble(lngLat[0]) * 1E6));
				// GeoPoint GP2 en el mapa
				mMapView01.getOverlays().add(new MyOverLay(previous, gp2, MyOverLay.MODE_PATH, mColor));
			}
		} catch (Exception ex) {
		}
	}

	private int calculeScaleMap() {
		int Zoom = 0;
		int Lat = 0, Lng = 0;
		int minLatitude = 0, maxLatitude = 0;
		int minLongitude = 0, maxLongitude = 0;
		try {
			// Parsear el KML
			String kml = mPathIsLatLng ? previewForm(this.pathRuta) : this.pathRuta;
			String[] points = kml.split(" ")[0].split(",");
			String gp1 = points[1];
			String[] lngLat = gp1.split("\\|"); // lngLat[0]=longitude
												// lngLat[1]=latitude
			minLatitude = (int) (Double.parseDouble(lngLat[1]) * 1E6);
			maxLatitude = (int) (Double.parseDouble(lngLat[1]) * 1E6);
			minLongitude = (int) (Double.parseDouble(lngLat[0]) * 1E6);
			maxLongitude = (int) (Double.parseDouble(lngLat[0]) * 1E6);
			for (int i = 1; i < (points.length - 1); i++) {
				String gp2 = points[i];
				lngLat = gp2.split("\\|"); // lngLat[0]=longitude lngLat[1]=latitude
				int latAct = (int) (Double.parseDouble(lngLat[1]) * 1E6);
				int longAct = (int) (Double.parseDouble(lngLat[0]) * 1E6);
				// Comprobar si esta dentro del rango de mapa
				if (latAct < minLatitude) {
					minLatitude = latAct;
				}
				if (latAct > maxLatitude) {
					maxLatitude = latAct;
				}
				if (longAct < minLongitude) {
					minLongitude = longAct;
				}
				if (longAct > maxLongitude) {
					maxLongitude = longAct;
				}
			}
		} catch (Exception ex) {
		}
		// 1E6
		Lat = minLatitude - maxLatitude;
		Lng = minLongitude - maxLongitude;
		// Dividing by 1000 gives thousandths of a degree: a span of 0.1 degrees is 100000
		// microdegrees, which becomes 100.
		Lat = Lat / 1000;
		Lng = Lng / 1000;
		// Thresholds on the latitude span: under 25 gives 16, under 50 gives 15, under 80 gives
		// 14, under 110 gives 13, and anything larger gives 12. A span of 100 gives 13, and a
		// single point or failed parse gives 16.
		Zoom = (Math.abs(Lat) < 25) ? 16 : ((Math.abs(Lat) < 50) ? 15 : ((Math
				.abs(Lat) < 80) ? 14 : ((Math.abs(Lat) < 110) ? 13 : 12)));
		return Zoom;
	}
}
