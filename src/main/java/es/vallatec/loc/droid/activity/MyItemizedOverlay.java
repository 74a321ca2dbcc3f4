package es.vallatec.loc.droid.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Points marked on a MapView with one marker; a tap on a point shows its title and snippet.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private final List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private final Context mContext;

	public MyItemizedOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker == null ? null : boundCenterBottom(defaultMarker));
		this.mContext = context;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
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

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = mOverlays.get(index);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(item.getTitle());
		if (item.getSnippet() != null) {
			dialog.setMessage(item.getSnippet());
		}
		dialog.setPositiveButton("Aceptar", null);
		dialog.show();
		return true;
	}
}
