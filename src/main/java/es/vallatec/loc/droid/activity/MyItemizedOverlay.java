/*
 * Keeps the overlay's items in a list and serves them to ItemizedOverlay by index.
 */
package es.vallatec.loc.droid.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Points marked on a MapView with one marker.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private final List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public MyItemizedOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom puts the bottom centre of the marker on each point.
		super(defaultMarker == null ? null : boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate must follow each change so that ItemizedOverlay reads size and createItem
		// again.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
