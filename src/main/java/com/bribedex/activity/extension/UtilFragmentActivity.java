/*
 * Activity base class with helpers that screens share: hiding the soft keyboard, a short
 * network-failure toast, turning a string into a UTF-8 byte stream, a connectivity check, a
 * back-button handler and an image download into an ImageView. Most helpers swallow their errors
 * and fall back to doing nothing, returning null or returning false.
 */
package com.bribedex.activity.extension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import es.vallatec.loc.droid.activity.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UtilFragmentActivity extends FragmentActivity {

	public void ocultarTeclado() {
        InputMethodManager inputManager =
            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus; the resulting exception is caught,
        // so the call then does nothing.
        try {
        	inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);         
        	} catch (Exception e) {
            } 
                
    }	

    public void showActiveNet(){
		Toast.makeText(UtilFragmentActivity.this,getString(R.string.redfallida),Toast.LENGTH_SHORT).show();

    }
	/**
	 * -----------------------------------------------------
	 * @param s
	 * String
	 * @return InputStream
	 */
    public InputStream stringToInputString(String s){
    	// Stays null only if UTF-8 were unsupported, but every Java platform must support that
    	// charset, so callers get a stream.
    	InputStream i = null;
    	try {
			i = new ByteArrayInputStream(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}    	
    	
    	return i;
    }

    
    /**
     * ------------------------------------------------------------
     * Chequea si existe conexión con red o datos o no.
     * @return Si hay conexión: true. Else: false.
     */
    public boolean isOnline(){
      Context ctx = this;

      boolean res = false;

      try{//Esto es por si falla el sistema de comprobación de la red...
	    ConnectivityManager cm = (ConnectivityManager) ctx
	        .getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when there is no active network; the resulting
	    // exception is caught and res stays false.
	    res=cm.getActiveNetworkInfo().isConnectedOrConnecting();
      }catch(Exception e){
      }

      return res;
    }	
	
	/**
	 * -----------------------------------------------------
	 * @param view
	 * View
	 */
	public void onClickBack(View view) {
		try {
			finish();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}	
    /**
	 * -----------------------------------------------------
	 * @param imageHttpAddress
	 * String
	 * @param imageView
	 * ImageView
	 */
	protected void downloadFile(final String imageHttpAddress, final ImageView imageView) {
	    HttpURLConnection conn = null;
	    InputStream is = null;
	    try {
	        URL imageUrl = new URL(imageHttpAddress);
	        conn = (HttpURLConnection) imageUrl
	                .openConnection();
	        conn.connect();
	        is = conn.getInputStream();
	        // decodeStream returns null for data it cannot decode, and passing that null to
	        // setImageBitmap clears the image.
	        final Bitmap loadedImage = BitmapFactory.decodeStream(is);

	        if(imageView!=null)
	        	imageView.setImageBitmap(loadedImage);

	    } catch (IOException e) {
	    } finally {
	        // The stream and connection are released in finally even when connecting or reading
	        // throws; an IOException leaves the ImageView unchanged.
	        if (is != null) {
	            try {
	                is.close();
	            } catch (IOException e) {
	            }
	        }
	        if (conn != null)
	            conn.disconnect();
	    }
	
	}
}
