/*
 * Shows a single meeting point on a map. The point's coordinates come from the integer extras
 * "ilat" and "ilng" of the launching intent. The map animates to that point, draws one marker
 * overlay titled "Punto de encuentro" at zoom 14, and then makes the preview map view visible.
 */
package es.vallatec.loc.droid.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public class MapLocationPointActivity extends MapActivity{

    private MapView mapView;
    private int mLat;
    private int mLng;
    private Context mContext;
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.mainmap);
        this.mapView = (MapView) findViewById(R.id.mapview);
        this.mapView.setBuiltInZoomControls(true);
        this.mContext = this;
        //Recoger parametros de entreda
        Bundle bundle = this.getIntent().getExtras();
        // GeoPoint takes microdegrees, so the extras are expected as ints already scaled by 1E6;
        // an absent extra fails on unboxing.
        this.mLat = (Integer) bundle.get("ilat");
        this.mLng = (Integer) bundle.get("ilng");
        setPuntoEncuentro();
    }
    @Override
    protected boolean isRouteDisplayed() {
    	// MapActivity requires this answer; this screen draws no route.
    	return false;
    }

    private void setPuntoEncuentro() {
        try {
            mapView.setBuiltInZoomControls(true);
            //Calcular centro del punto y portar mapa
            GeoPoint srcGeoPoint = new GeoPoint(mLat, mLng);
            MapController controller = mapView.getController();
            // Animating to the point centers it before the marker and zoom are applied.
            controller.animateTo(srcGeoPoint);
            drawMarkerMap(mapView, srcGeoPoint);
            // Pintar mapa de previo
            ((MapView) findViewById(R.id.mapviewPreview)).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    private void drawMarkerMap(MapView mapView, GeoPoint srcGeoPoint) {
        Drawable dMapMarker = null;
        dMapMarker = getResources().getDrawable(R.drawable.markethere);
        MyItemizedOverlay itemizedoverlay = new MyItemizedOverlay(dMapMarker, mContext);
        OverlayItem overlayitem = new OverlayItem(srcGeoPoint, "Punto de encuentro", null);
        itemizedoverlay.addOverlay(overlayitem);
        mapView.getOverlays().add(itemizedoverlay);
        // Zoom 14 is applied after the marker overlay is added.
        mapView.getController().setZoom(14);
    }
}
