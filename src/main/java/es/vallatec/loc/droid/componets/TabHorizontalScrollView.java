/*
 * A horizontal pager that lays the given LinearLayouts side by side, each as wide as the display.
 * A release snaps to the nearest page, and a fling moves one page left or right. Each page change
 * recolours the tab and line indicators and asks the parent ActivityBribedex to load that page's
 * data, so setTabIndicator must be called before the first touch or setActiveTab. mActiveTab is
 * shared by the touch listener, the fling handler and setActiveTab, and each of them updates it
 * before or after scrolling.
 */
package es.vallatec.loc.droid.componets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bribedex.activity.extension.ActivityBribedex;

import java.util.List;

public class TabHorizontalScrollView extends HorizontalScrollView {
	
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	
	//Container inside of slider
	private List<android.widget.LinearLayout> mContentTabs = null;
	
	private GestureDetector mGestureDetector;
	
	//Tab indicators for inhactive and active color
	private List<Button> mTabIndicators = null;
	private List<LinearLayout> mLineIndicators = null;
	
	//Init tab values
	private int mActiveTab = 0;	
	private ActivityBribedex mParentActivity;
	
	private int mTabColorActive;
	private int mTabColorUnactive;
	private int mLineColorActive;
	private int mLineColorUnactive;
	private Context mContext;
	
	public TabHorizontalScrollView(Context context) {
		super(context);
		mContext = context;
	}
	
	public TabHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public TabHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/**
	 * Call this once: each call adds another wrapper, and a HorizontalScrollView accepts only one
	 * direct child.
	 */
	public void setContentTabs(List<LinearLayout> items)
	{
		android.widget.LinearLayout internalWrapper = new android.widget.LinearLayout(getContext());
    	internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
    	addView(internalWrapper);
    	
    	
    	mContentTabs = items;
        for(int i = 0; i < items.size(); i ++)
        {
        	
        	LinearLayout featureLayout = items.get(i);        	        
        	
        	// Each page is given the full display width in pixels, so page i starts at i times
        	// that width.
        	int Width = getWidth(mContext);
        	ViewGroup.LayoutParams layoutParamsContentTabs = 
        			new ViewGroup.LayoutParams(Width, LayoutParams.MATCH_PARENT);
        	
        	layoutParamsContentTabs.height = LayoutParams.MATCH_PARENT;
        	featureLayout.setLayoutParams(layoutParamsContentTabs);
        	
        	internalWrapper.addView(featureLayout);
        }
        
        // The detector is assigned after this listener, which reads it only when a touch arrives.
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector.onTouchEvent(event)) {
                	return true;
                } else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                	
                    int scrollX = getScrollX();
                    int featureWidth = v.getMeasuredWidth();
                    // Rounds to the nearest page: with width 1080 and scrollX 600, (600+540)/1080
                    // gives page 1.
                    mActiveTab = (scrollX + (featureWidth / 2))/featureWidth;
                    
                    int scrollTo = 0;
                    
                    scrollTo = (mActiveTab * featureWidth);            
                    smoothScrollTo(scrollTo, 0);
                    // The change runs on every release, even when the page is unchanged, so
                    // indicators and data reload each time.
                    changeTab(mActiveTab);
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
	 * Tab colours are colour ints for setTextColor, but line colours are drawable or colour
	 * resource ids for setBackgroundResource. The line list must be at least as long as the tab
	 * list.
	 */
	public void setTabIndicator(ActivityBribedex activity, List<Button> tabIndicators, 
			int tabIndicatorActive, int tabIndicatorUnactive,
			List<LinearLayout> lineIndicators, 
			int lineIndicatorActive, int lineIndicatorUnactive) {
		mParentActivity = activity;		
		mTabIndicators = tabIndicators;
		mLineIndicators = lineIndicators;
		mTabColorActive = tabIndicatorActive;
		mTabColorUnactive = tabIndicatorUnactive;
		mLineColorActive = lineIndicatorActive;
		mLineColorUnactive = lineIndicatorUnactive;
	}
	
	//getDisplayWidth
	@SuppressLint("NewApi")
	public static int getWidth(Context mContext){
	    // Display width in pixels, from Display.getSize on API 13 and above and from the older
	    // getWidth below.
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
	
    /**
     * Gesture detector class to detect the fling events.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	    // Any exception is logged and false is returned, so the touch listener then snaps the
    	    // release to the nearest page.
    	    try {
	            //If the user swipes left or right with more velocity then scroll to the calculated tabs.
	        	if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	        		// Scroll to the next tab.
	                int featureWidth = getMeasuredWidth();
	                // A left swipe moves one page forward, stopping at the last tab; with 3 tabs
	                // and page 2 it stays at 2.
	                mActiveTab = (mActiveTab < mContentTabs.size() - 1 ? mActiveTab + 1 : mContentTabs.size() - 1);
	                smoothScrollTo(mActiveTab * featureWidth, 0);
	                changeTab(mActiveTab);
	                return true;
	        	} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	        		// Scroll to the previous tab.
	                int featureWidth = getMeasuredWidth();
	                // A right swipe moves one page back, stopping at 0.
	                mActiveTab = (mActiveTab > 0 ? mActiveTab - 1 : 0);
	                smoothScrollTo(mActiveTab * featureWidth, 0);
	                changeTab(mActiveTab);
	                return true;
	        	}   
    	    }catch (Exception e) {
    	    // Log error.
    	        Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
    	    }
    	    return false;
    	}
    }
    
    /**
     * 
     * @param index  Number currente content
     */
    private void changeTab(int index)
    {
    	// Indicators are recoloured before the parent activity is asked for the page's data.
    	activiteIndicator(index);
    	initContainerData(index);
    }
    
    /**
     * 
     * @param index  Number of the content to load in the parent activity
     */
    private  void initContainerData(int index){
    	// Throws a NullPointerException if setTabIndicator has not supplied the activity yet.
    	mParentActivity.initContainerData(index);
    }
    
    /**
     * 
     * @param index Number tab active
     */
    private void activiteIndicator(int index)
    {
    	// Loops over the tab buttons and indexes the line list with the same i. Exactly one tab,
    	// the one matching index, gets the active colours; an index outside the range leaves every
    	// tab inactive.
    	for(int i = 0; i < mTabIndicators.size(); i++){
    		if(index == i){
    			activeTabIndicator(i);
    			activeLineIndicator(i);
    			
    		} else {
    			unActiveTabIndicator(i);
    			unActiveLineIndicator(i);    			
    		}
    	}
    }

    /**
     * 
     * @param index  Number index of tab indicator
     */
    public void activeTabIndicator(int index)
    {
    	// Throws if the index is outside the tab list.
    	mTabIndicators.get(index).setTextColor(mTabColorActive);
    }
    
    public void unActiveTabIndicator(int index)
    {
    	mTabIndicators.get(index).setTextColor(mTabColorUnactive);
    }

    
    /**
     * 
     * @param index  Number index of line indicator
     */
    public void activeLineIndicator(int index)
    {
    	// Sets the line indicator's background from a resource id, not a colour int.
    	mLineIndicators.get(index).setBackgroundResource(mLineColorActive);
    }
    
    /**
     * 
     * @param index  Number index of line indicator
     */
    public void unActiveLineIndicator(int index)
    {
    	mLineIndicators.get(index).setBackgroundResource(mLineColorUnactive);
    }
    
    /**
     * 
     * @param tab index of the tab to activate
     */
    public void setActiveTab(int tab){
    	
    	// Recolours and loads data first, then scrolls by the difference from the current page.
    	// For example, going from page 0 to 2 with width 1080 scrolls by 2160 px, and going from 2
    	// to 1 scrolls by -1080.
    	changeTab(tab);
    	int featureWidth = getMeasuredWidth(); 
    	if(tab != mActiveTab ){
    		if(tab > mActiveTab ){
    			smoothScrollBy((featureWidth * (tab - mActiveTab)), 0);
    		}else{

    			smoothScrollBy((featureWidth * (tab - mActiveTab)), 0);

    		}
    	}
    	
    	// Updated last, because the scroll distance above depends on the old value.
    	mActiveTab = tab;
    	
    }
    
    /**
     * 
     * @return current tab index
     */
    public int getActiveTab() {
    	// The page last chosen by a release, a fling or setActiveTab.
    	return mActiveTab;
    }
}
