package com.bribedex.activity.extension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.maps.MapActivity;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.PhotoLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of every Activity of the app (through DialogActivity and ActivityBribedex). It is a
 * MapActivity so that the screens with a MapView can host it. Activity twin of
 * UtilFragmentActivity, plus the static picture helpers.
 */
public class UtilActivity extends MapActivity {

	/** Largest side, in pixels, of a downloaded picture that is decoded scaled down. */
	private static final int IMAGE_MAX_SIZE = 1000;

	private static final int TIMEOUT = 15000;

	/**
	 * Pictures loaded by showPicRemote and not yet shown, under cacheKey + "_" + n. The handler
	 * that receives message n sets the bitmap on the view and removes the entry.
	 */
	public static Map<String, PhotoLoader> mPhotoBuffer = Collections
			.synchronizedMap(new HashMap<String, PhotoLoader>());

	/** Source of the message numbers n; unique, so two loads never overwrite each other. */
	private static final AtomicInteger sPhotoSequence = new AtomicInteger();

	private static Handler sMainHandler;

	/** Maps v1: this app never shows route information. */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * The catch covers the case where no view has focus, because getCurrentFocus() then returns
	 * null.
	 */
	public void ocultarTeclado() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	public void showActiveNet() {
		Toast.makeText(UtilActivity.this, getString(R.string.redfallida), Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param s
	 *            String
	 * @return InputStream con el texto en UTF-8
	 */
	public InputStream stringToInputString(String s) {
		InputStream i = null;
		try {
			i = new ByteArrayInputStream(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Chequea si existe conexión con red o datos o no.
	 * 
	 * @return Si hay conexión: true. Else: false.
	 */
	public boolean isOnline() {
		Context ctx = this;
		boolean res = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo() returns null when there is no network at all.
			res = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Closes only this activity. Takes a View so layouts can bind it as an onClick handler.
	 * 
	 * @param view
	 *            View
	 */
	public void onClickBack(View view) {
		try {
			finish();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the pictures off the UI thread, one after the other. Each loaded picture is stored
	 * as new PhotoLoader(view, bitmap) in mPhotoBuffer under cacheKey + "_" + n, and then
	 * handler.sendEmptyMessage(n) is sent. A picture that fails to load sends no message.
	 * 
	 * @param urlToView
	 *            URL of each picture and the view that shows it
	 * @param cacheKey
	 *            prefix of the mPhotoBuffer keys; the handler builds the same key
	 * @param imageView
	 *            unused (the caller's work field)
	 * @param bitmap
	 *            unused (the caller's work field)
	 * @param handler
	 *            receives one message per loaded picture
	 */
	public static void showPicRemote(Map<String, ImageView> urlToView, final String cacheKey,
			ImageView imageView, Bitmap bitmap, final Handler handler) {
		if (urlToView == null || urlToView.isEmpty() || handler == null) {
			return;
		}
		final List<Map.Entry<String, ImageView>> pics = new ArrayList<Map.Entry<String, ImageView>>(
				new HashMap<String, ImageView>(urlToView).entrySet());
		Thread hilo = new Thread("showPicRemote-" + cacheKey) {
			@Override
			public void run() {
				for (Map.Entry<String, ImageView> pic : pics) {
					Bitmap loaded = loadBitmap(pic.getKey(), IMAGE_MAX_SIZE);
					if (loaded == null || pic.getValue() == null) {
						continue;
					}
					int n = sPhotoSequence.getAndIncrement() & Integer.MAX_VALUE;
					mPhotoBuffer.put(cacheKey + "_" + n, new PhotoLoader(pic.getValue(), loaded));
					handler.sendEmptyMessage(n);
				}
			}
		};
		hilo.setDaemon(true);
		hilo.start();
	}

	/**
	 * Loads the picture off the calling thread and sets it on the view on the main thread. On a
	 * failure the view keeps its current image.
	 */
	public static void downloadFile(String imageHttpAddress, ImageView imageView) {
		downloadFile(imageHttpAddress, imageView, false);
	}

	/**
	 * As downloadFile(String, ImageView); with scaled true the picture is decoded down-sampled so
	 * that its larger side is about IMAGE_MAX_SIZE pixels (used for the avatars).
	 */
	public static void downloadFile(final String imageHttpAddress, final ImageView imageView,
			final boolean scaled) {
		if (imageHttpAddress == null || imageHttpAddress.length() == 0 || imageView == null) {
			return;
		}
		Thread hilo = new Thread("downloadFile") {
			@Override
			public void run() {
				final Bitmap loaded = loadBitmap(imageHttpAddress, scaled ? IMAGE_MAX_SIZE : 0);
				if (loaded != null) {
					mainHandler().post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(loaded);
						}
					});
				}
			}
		};
		hilo.setDaemon(true);
		hilo.start();
	}

	/**
	 * Writes a down-scaled JPEG copy (larger side at most IMAGE_MAX_SIZE) of the picture in the
	 * cache folder of the app.
	 * 
	 * @return path of the copy, or the given path if the picture cannot be read or written
	 */
	public static String compressImage(String path, Context context) {
		if (path == null) {
			return null;
		}
		OutputStream os = null;
		try {
			Bitmap bitmap = decodeFile(path, IMAGE_MAX_SIZE);
			if (bitmap == null) {
				return path;
			}
			int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (max > IMAGE_MAX_SIZE) {
				float f = IMAGE_MAX_SIZE / (float) max;
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * f)),
						Math.max(1, Math.round(bitmap.getHeight() * f)), true);
			}
			File out = new File(context.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
			os = new FileOutputStream(out);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os)) {
				return path;
			}
			return out.getAbsolutePath();
		} catch (Exception e) {
			return path;
		} catch (OutOfMemoryError e) {
			return path;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static synchronized Handler mainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}

	/** Power of two that brings the larger side down to about maxSize (1 if maxSize <= 0). */
	private static int sampleSize(int width, int height, int maxSize) {
		int scale = 1;
		if (maxSize > 0) {
			while (Math.max(width, height) / (scale * 2) >= maxSize) {
				scale *= 2;
			}
		}
		return scale;
	}

	/**
	 * Decodes a picture file down-sampled so that its larger side is about maxSize pixels (whole if
	 * maxSize <= 0); null on any failure. Also used by ImageLoader.
	 */
	public static Bitmap decodeFile(String path, int maxSize) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSize);
			return BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Downloads and decodes a picture, down-sampled as decodeFile does; null on any failure. Must
	 * not run on the UI thread. Also used by ImageLoader and AlbumViewerActivity.
	 */
	public static Bitmap loadBitmap(String imageHttpAddress, int maxSize) {
		if (imageHttpAddress == null || imageHttpAddress.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageHttpAddress).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int r; (r = in.read(b)) != -1;) {
				buffer.write(b, 0, r);
			}
			in.close();
			byte[] data = buffer.toByteArray();

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSize);
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
