/*
 * A horizontal scroll view that works as a sliding menu inside a DialogMenuHolo. When a touch is
 * released, the view snaps open, or it hides the popup through DialogUtils once the view has
 * scrolled past half the 280dp menu width. A fast left fling moves it to the second page. The
 * dialog passed to setDialog is shared state: the touch handler casts it to DialogMenuHolo and
 * onAnimationEnd cancels it. So setDialog must run before any touch arrives or any view animation
 * ends.
 */
package es.vallatec.loc.droid.componets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import com.bribedex.activity.extension.DialogUtils;

public class MenuHorizontalScrollView extends HorizontalScrollView {
	
	/**
	 * Minimum horizontal travel in pixels for a fling to count.
	 */
	private static final int SWIPE_MIN_DISTANCE = 5;
	/**
	 * Minimum horizontal velocity, in pixels per second, for a fling to count.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	/**
	 * Menu width in dp, converted to pixels with the display density wherever it is used.
	 */
	private static final int MENU_SLIDE_WIDTH = 280;
	
	private GestureDetector mGestureDetector;
	private Dialog mDialog;
	private Drawable mOriginBackground;
	private Context mContext;

	//Init tab values
	private int mActiveTab;
	
	
	public MenuHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
        initGestureDetector();
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
        initGestureDetector();
	}

	public MenuHorizontalScrollView(Context context) {
		super(context);
		mContext = context;
        initGestureDetector();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void initGestureDetector() {
		 // The detector is created after this listener is installed. That order works because the
		 // listener reads it only when a touch arrives.
		 setOnTouchListener(new View.OnTouchListener() {

			 	@Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Every event goes to the detector first. A fling it accepts consumes the
	                // event, so no snapping happens for that release.
	                if (mGestureDetector.onTouchEvent(event)) {
	                	return true;
	                } else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
	                	
	                    int scrollX = getScrollX();
	                    int featureWidth = v.getMeasuredWidth();
	                    
	                    float ht_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MENU_SLIDE_WIDTH, mContext.getResources().getDisplayMetrics());
						// At density 2 the menu is 560 px: a release at scrollX 200 is below 280,
						// so page 0; a release at 300 gives page 1.
						mActiveTab = (scrollX < ht_px/2)? 0 : 1;
	                    
	                    int scrollTo = 0;
	                    
	                    scrollTo = (mActiveTab * (int)ht_px);   
	                    // Page 0 snaps the menu back open; page 1 hides the popup instead of
	                    // scrolling.
	                    if(scrollTo == 0){
	                    	smoothScrollTo(scrollTo, 0);
	 	                 	
	                    }else{
	                    	// mDialog must be a DialogMenuHolo, or both casts throw.
	                    	DialogUtils.hideMenuSlidePopUp(mContext, (DialogMenuHolo)mDialog, 
	                    		(MenuHorizontalScrollView)((DialogMenuHolo)mDialog).getHorizontalScrollView());
	                    }
	                    return true;                    
	                } else {
	                    return false;
	                }
	            }
		 });
		
		//GestureDetector
        mGestureDetector = new GestureDetector(new MyGestureDetector());
	}
	
	/**
	 * Display width in pixels: uses Display.getSize on API 13 and above, and the older getWidth
	 * below that.
	 */
	@SuppressLint("NewApi")
	public static int getWidth(Context mContext){
	    int width=0;
	    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    if(Build.VERSION.SDK_INT>12){
	      Point size = new Point();
	      display.getSize(size);
	      width = size.x;      
	    }  else {
	      width = display.getWidth();  // Deprecated
	    }
	    return width;
	}
	
	public Dialog getDialog() {
		return mDialog;
	}

	public void setDialog(Dialog mDialog) {
		this.mDialog = mDialog;
	}

    /**
     * Gesture detector class to detect the fling events.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	    // Any exception is logged and the fling reports false, so a release then falls through
    	    // to the snapping in the touch listener.
    	    try {
	            //If the user swipes left fast enough, scroll to the next page.
	        	if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	        		// Scroll to the next tab.
	                int featureWidth = getMeasuredWidth();
	                // Only two pages exist, so the index is capped at 1; from page 0 it scrolls to
	                // one measured width.
	                mActiveTab = (mActiveTab < 1 ? mActiveTab + 1 : 1);
	                smoothScrollTo(mActiveTab * featureWidth, 0);                
	                return true;
	        	} 
    	    }catch (Exception e) {
    	    // Log error.
    	        Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
    	    }
    	    return false;
    	}
    }
    
    /* (non-Javadoc)
     * @see android.widget.HorizontalScrollView#onAnimationEnd()
     */
    @Override
    protected void onAnimationEnd() {
    	// Cancels the dialog whenever a view animation on this view ends, so setDialog must have
    	// been called first.
    	mDialog.cancel();
    }
    
}
