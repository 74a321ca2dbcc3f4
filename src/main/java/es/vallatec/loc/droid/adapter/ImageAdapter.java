/*
 * Shows a collection of Photo objects as a grid of cropped images, each width pixels wide and 70%
 * as tall. Each position gets a new ImageView. The image uses the small photo URL when present and
 * otherwise the original URL, and it is loaded through the ImageLoader created with the context.
 */
package es.vallatec.loc.droid.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import es.vallatec.loc.droid.bean.Photo;

import java.util.Collection;
import java.util.List;

@SuppressLint("NewApi")
public class ImageAdapter extends BaseAdapter  {

	 private static final int THUMBNAIL_SIZE = 3000;
     private static final int IMAGE_MAX_SIZE = 1000;
     private Collection mUrlImages;
     /**
      * Static and reassigned by every constructor, so all instances share the last inflater set.
      */
     private static LayoutInflater mInflater; 
     private Context mContext;
     private int width;
	
     public ImageLoader imageLoader;		
	
	public ImageAdapter(Context pContext, Collection pUrlImages, int pWidth) {
		
		this.mUrlImages = pUrlImages;
		this.mContext = pContext;
		this.width = pWidth;
		mInflater = ( LayoutInflater ) pContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	    imageLoader = new ImageLoader( pContext);
	 }

	@Override
	public int getCount() {
		// A null collection reports zero items.
		return mUrlImages != null ? mUrlImages.size() : 0;
	}

	@Override
	public Object getItem( int position ) {
		// The collection is cast to List for indexing, so a non-List collection throws
		// ClassCastException here.
		return ((List)mUrlImages).get( position );
	}

	@Override
	public long getItemId( int position ) {
		// Every item reports id 0.
		return 0;
	}

	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {

		// A new ImageView is built for every call, so convertView is never reused and both
		// branches below do the same thing.
		final ImageView imageView = new ImageView(mContext);
		Photo photo = (Photo)((List)mUrlImages).get( position );
		String urlPhoto = null;
		if(photo.getUrlSmallPhoto() != null){
			urlPhoto = photo.getUrlSmallPhoto() ;
		} else {
			urlPhoto = photo.getUrlOriginalPhoto();
		}
		ViewHolder holder = new ViewHolder();
        if (convertView == null) { 
                holder.imageView  = imageView;
                // The view's tag holds the URL being shown.
                imageView.setTag(urlPhoto);
        } else {
        	 holder.imageView  = imageView;
        	 imageView.setTag(urlPhoto);
        }

	    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    // For example, width 300 gives a 300x210 cell.
	    imageView.setLayoutParams(new AbsListView.LayoutParams(width, (int)(width*0.7f) ));
	    this.imageLoader.DisplayImage(urlPhoto, mContext,holder.imageView	);
	    
        return imageView;
	}
	
	public static class ViewHolder {
    	public ImageView imageView;
	}

}
