/*
 * Shows Photo entries as 220x220 cropped thumbnails decoded from local files. Each getView call
 * builds a new ImageView and decodes the photo's original path synchronously before returning it.
 */
package es.vallatec.loc.droid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import es.vallatec.loc.droid.bean.Photo;

import java.util.Collection;
import java.util.List;

public class ImageAdapterInternal extends BaseAdapter  {
  
	
	/**
	 * Package-private, so other classes in the adapter package can read or replace the collection
	 * directly.
	 */
	Collection mUrlImages;
    private Context mContext;
    private static LayoutInflater mInflater;
    
    public ImageLoader imageLoader;		
	
	public ImageAdapterInternal(Context pContext, Collection pUrlImages) {
		
		this.mUrlImages = pUrlImages;
		this.mContext = pContext;
		mInflater = ( LayoutInflater ) pContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		imageLoader = new ImageLoader( pContext);
	 }

	@Override
	public int getCount() {
		return mUrlImages != null ? mUrlImages.size() : 0;
	}

	@Override
	public Object getItem( int position ) {
		return ((List)mUrlImages).get( position );
	}

	@Override
	public long getItemId( int position ) {
		return 0;
	}

	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		
		final ImageView imageView = new ImageView(mContext);
		Photo photo = (Photo)((List)mUrlImages).get( position );
		
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    imageView.setLayoutParams(new AbsListView.LayoutParams(220, 220));
        
	    // The original-photo value is passed to BitmapFactory.decodeFile, so here it must be a
	    // local file path, not a web address.
	    downloadFile(photo.getUrlOriginalPhoto(), imageView);
       	
        return imageView;
		
	}
	
	/**
	 * decodeFile returns null for a missing or unreadable file, which clears the image. The
	 * full-size bitmap is decoded on the calling thread, and any exception is discarded.
	 */
	protected void downloadFile(String imageInSD, ImageView imageView){
		 
		Bitmap bitmap=null; 

		try{
			bitmap= BitmapFactory.decodeFile(imageInSD);
			imageView.setImageBitmap(bitmap);

		} catch (Exception e) {
		} 
	}
	
	public static class ViewHolder {
    	public ImageView imageView;
	}
    
}
