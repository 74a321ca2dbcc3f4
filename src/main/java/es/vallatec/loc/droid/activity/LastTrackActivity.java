/*
 * Shows the latest tracks as a two-column grid of photo cells with upper-cased names, and opens a
 * track's detail screen when its photo is tapped. onCreate puts the screen in its loading state
 * and calls loadLastPhotos, which fetches the track list off the main thread and then runs
 * drawLastTracks on the UI thread. drawLastTracks builds the rows, collects each photo URL with
 * its image view for UtilActivity.showPicRemote, and posts message 0 or 1 to handler, which swaps
 * between the grid, loading and not-found layouts. Photos are set later by
 * handlerPhotoLastTrackHelper, which reads them from mPhotoBuffer.
 */
package es.vallatec.loc.droid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.UtilActivity;
import com.bribedex.consts.MainConstants;

import es.vallatec.loc.droid.R;
import es.vallatec.loc.droid.bean.PhotoLoader;
import es.vallatec.loc.droid.bean.Track;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LastTrackActivity extends ActivityBribedex {
	/**
	 *  The user id.
	 */
	private String idUsuario;
	/** The route id. */
	private String idRuta;
	/** The m latitud. */
	private double mLat = 0;
	/** The m longitud. */
	private double mLon = 0;
	/**
	 * Index of the last drawn track, used as the id of its image view.
	 */
	private int mPhotoLastIndex = 0;
	/**
	 * Photo event index.
	 */
	private int mPhotoEventLastIndex = 0;
	/**
	 * Loading data.
	 */
	private ScrollView mScrollViewLoading = null;
	/**
	 * Successful data downloaded.
	 */
	private LinearLayout mAlbumView = null;
	/**
	 * No data found.
	 */
	private LinearLayout mNoFoundPhotosView = null;
	/**
	 *  Bitmap last event .
	 */
	private Bitmap mLoadedLastTrackImageProcess;
	/**
	 *  Upload Images last event .
	 */
	private ImageView mImageLastTrackViewProcess;
	/**
	 *  List of the last tracks.
	 */
	private List mUrlLastImages;
	
	/**
	 * urlImages.
	 */
	private Collection urlImages;
	/**
	 * The m context.
	 */
	private Context mContext = null;
	
	/**
	 * On create.
	 * @param savedInstanceState the saved instance state
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popularevent);
        mContext = this;
        mActivity = this;
        getIntent().getExtras();
        mScrollViewLoading = (ScrollView) findViewById(R.id.scrollPhotos);
		mAlbumView = (LinearLayout) findViewById(R.id.layoutLoadingData);
		mNoFoundPhotosView = (LinearLayout) findViewById(R.id.noFoundPhotos);
		// Starts in the loading state: the layoutLoadingData view is visible, and the scroll grid
		// and not-found view stay hidden until handler switches them.
		mScrollViewLoading.setVisibility(View.GONE);
		mAlbumView.setVisibility(View.VISIBLE);
		mNoFoundPhotosView.setVisibility(View.GONE);
        ((TextView)findViewById(R.id.nameRuta)).setText("Ultimas rutas");
        loadLastPhotos();
        
    }
    
    public void loadLastPhotos() {
        new Thread() {
    		public void run() {
    			try {
    				leerSettings();
    				// Any exception is swallowed and leaves mUrlLastImages unchanged, which on a
    				// first load is still null, so drawLastTracks then shows the not-found view.
    				mUrlLastImages = (List) photoService.getPhotosLast();
    			}catch (Exception e) {
    			}
    			// Views are added on the main thread.
    			runOnUiThread(new Runnable() {
    				public void run() {
    					drawLastTracks();
    				}
    			});
    		}
    	}.start();
    }
    
	private void drawLastTracks() {
		// A null or empty list draws nothing and sends message 1.
		if (mUrlLastImages != null && mUrlLastImages.size() > 0) {
			// Keyed by photo URL, so if two tracks share a URL the later put replaces the earlier
			// view and only the second cell gets that photo.
			Map<String, ImageView> requiredPics = new HashMap<String, ImageView>();
			LinearLayout gridView =(LinearLayout)findViewById(R.id.grid_view); 
			Collection<Track> tracks = mUrlLastImages;
			Iterator<Track> iteImage = tracks.iterator();
			mPhotoEventLastIndex = 0;
			LinearLayout linearLayoutDivide = new LinearLayout(mContext);
			LayoutParams paramFilters = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			linearLayoutDivide.setOrientation(LinearLayout.HORIZONTAL);
			linearLayoutDivide.setBackgroundColor(Color.BLACK);
			linearLayoutDivide.setLayoutParams(paramFilters);
			while (iteImage.hasNext()) {
				Track track = iteImage.next();
				LinearLayout layoutImageTitle = new LinearLayout(mContext);
				// Each cell is half the width that getWidth returns; the photo height is that
				// width divided by 2.8, e.g. width 720 gives 360-wide cells with 257-pixel-high
				// images after the int cast.
				int width =getWidth(mContext);
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,58, getResources().getDisplayMetrics());
				LayoutParams params2 = new LinearLayout.LayoutParams(width/2, LayoutParams.WRAP_CONTENT);
				layoutImageTitle.setOrientation(LinearLayout.VERTICAL);
				layoutImageTitle.setLayoutParams(params2);
				ImageView img2 = new ImageView(mContext);
				LayoutParams params = new LinearLayout.LayoutParams(width/2,(int)(width/2.8F));
				img2.setLayoutParams(params);
				img2.setScaleType(ScaleType.FIT_XY);
				img2.setPadding(3, 18, 3, 0);
				// The view id is the track's position in mUrlLastImages, since mPhotoLastIndex
				// starts at 0 and counts one per drawn track; the click listener relies on this to
				// find the track.
				img2.setId(mPhotoLastIndex);
				img2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, TrackActivity.class);
						Bundle bundle = new Bundle();
						// The id maps back to the list index, e.g. the third track's view has id 2
						// and opens mUrlLastImages.get(2) in TrackActivity.
						Track track = (Track) mUrlLastImages.get(v.getId());
						bundle.putSerializable("track",track);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				/*Proceso para la recuperación de photos*/
			    if (track!= null && track.getPhoto() != null) {
			    	  String image = null;
			    	  // The small photo is preferred and the original is the fallback; with
			    	  // neither URL the track gets no map entry and its image view stays empty.
			    	  if (track.getPhoto().getUrlSmallPhoto() != null) {
			    		  image = track.getPhoto().getUrlSmallPhoto();
			    	  } else {
			    		  image = track.getPhoto().getUrlOriginalPhoto();
			    	  }
			    	  					    		  
			    	  if(image != null){
			    		  requiredPics.put(image, img2);
			    	  }
			    		  
			    }
			    TextView h1 = new TextView(mContext);
				// toUpperCase needs a non-null track name.
				h1.setText(track.getName().toUpperCase());
				h1.setTextColor(Color.parseColor("#777777"));
				h1.setBackgroundColor(Color.parseColor("#111111"));
				h1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				h1.setTypeface(null, Typeface.BOLD);
				h1.setLines(1);
				h1.setPadding(12, 2, 12, 8);
				LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				h1.setLayoutParams(params3);
				layoutImageTitle.addView(img2, 0);
				layoutImageTitle.addView(h1, 1);
				linearLayoutDivide.addView(layoutImageTitle);
				// The count is raised before the check, so an even count means the current row
				// holds two cells; with 5 tracks rows close after the 2nd and 4th, and the 5th
				// cell is left in the open row.
				mPhotoLastIndex++;
				if (mPhotoLastIndex % 2 == 0) { // Two tracks per grid row
					gridView.addView(linearLayoutDivide);
					linearLayoutDivide = new LinearLayout(mContext);
					LayoutParams paramFilters2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					linearLayoutDivide.setOrientation(LinearLayout.HORIZONTAL);
					linearLayoutDivide.setBackgroundColor(Color.BLACK);
					linearLayoutDivide.setLayoutParams(paramFilters2);
				}
							   			
			}
			// Fila incompleta con la ultima ruta
			if (linearLayoutDivide.getChildCount() > 0) {
				gridView.addView(linearLayoutDivide);
			}
				// The URL-to-view map and the cache name are handed over; loaded photos arrive
				// through handlerPhotoLastTrackHelper.
				UtilActivity.showPicRemote(requiredPics, MainConstants.CACHE_MAIN_LAST_PHOTOS,mImageLastTrackViewProcess, mLoadedLastTrackImageProcess,handlerPhotoLastTrackHelper);
		}
		// Sent after the grid is built, so message 0 reveals rows that already exist; an empty or
		// null list sends 1.
		handler.sendEmptyMessage(mUrlLastImages != null && mUrlLastImages.size() > 0 ? 0 : 1);
	}
    
	/** Sets each downloaded photo on its image view. */
	private Handler handlerPhotoLastTrackHelper = new Handler(){
        public void handleMessage(Message msg) {
    		int caseActual =  msg.what;    
    		// The buffer key is the cache name, an underscore and the message code, so msg.what
    		// selects the photo.
    		PhotoLoader photoLoader = mPhotoBuffer.get(MainConstants.CACHE_MAIN_LAST_PHOTOS+"_"+caseActual);
    		if (photoLoader != null) {
    			photoLoader.getImageViewProcess().setImageBitmap(photoLoader.getLoadedImageProcess());
    			// The entry is removed once applied, so each buffered photo is set only once, and
    			// a code with no entry is ignored.
    			mPhotoBuffer.remove(MainConstants.CACHE_MAIN_LAST_PHOTOS+"_"+caseActual);
    		}			
        }
	} ;
	
	// -----------------------------------------------------
		/** The handler. 0: show the tracks, 1: no tracks found. */
		private Handler handler = new Handler(){
	        public void handleMessage(Message msg) {
	        	switch (msg.what) {
	        	case 0:
	        		// Shows the grid and hides both the loading and not-found views.
	        		mScrollViewLoading.setVisibility(View.VISIBLE);
					mAlbumView.setVisibility(View.GONE);
					mNoFoundPhotosView.setVisibility(View.GONE);
	        		break;
	        	case 1:
	        		mScrollViewLoading.setVisibility(View.GONE);
					mAlbumView.setVisibility(View.GONE);
					mNoFoundPhotosView.setVisibility(View.VISIBLE);
					break;
				}
	        }
		} ;
}
