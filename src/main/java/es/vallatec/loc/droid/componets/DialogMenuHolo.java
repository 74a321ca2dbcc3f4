/*
 * A DialogHolo that shows a sliding menu held in a horizontal scroll view and hides it through
 * DialogUtils. setHorizontalScrollView must be called before show or close, because both use that
 * scroll view. close also needs it to be a MenuHorizontalScrollView.
 */
package es.vallatec.loc.droid.componets;

import android.content.Context;
import android.util.TypedValue;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bribedex.activity.extension.DialogUtils;

public class DialogMenuHolo extends DialogHolo  {
	

	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout slideHeader; 
	/**
	 * Kept so hidePopUp can pass the creating context to DialogUtils.
	 */
	private Context mContext;
	
	public DialogMenuHolo(Context context) {
		super(context);
		mContext = context;
		
	}

	public HorizontalScrollView getHorizontalScrollView() {
		return mHorizontalScrollView;
	}

	public void setHorizontalScrollView(HorizontalScrollView mHorizontalScrollView) {
		this.mHorizontalScrollView = mHorizontalScrollView;
	}

	public LinearLayout getSlideHeader() {
		return slideHeader;
	}

	public void setSlideHeader(LinearLayout slideHeader) {
		this.slideHeader = slideHeader;
	}
	
	public void close() {
		hidePopUp();
	}
	
	private void hidePopUp() {
		// The cast throws if the stored scroll view is a plain HorizontalScrollView.
		DialogUtils.hideMenuSlidePopUp(mContext, this, (MenuHorizontalScrollView)mHorizontalScrollView);
	}


	@Override
	public void show() {
		super.show();
		
		//position original dialog slider
		int Width = 280;
		// Converts 280dp to pixels, so at density 2 this is 560 px.
		float ht_px =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Width, getContext().getResources().getDisplayMetrics());
		// The target is negative, for example -560, and the scroll view clamps it, so the menu
		// lands at its left edge, scroll 0.
		mHorizontalScrollView.smoothScrollTo((int)ht_px * -1, 0);
	}

	
}
