package es.vallatec.loc.droid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bribedex.activity.extension.UtilActivity;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads the pictures of the list rows lazily: one background thread downloads them in request
 * order, keeps them in an in-memory cache and sets each one on its view on the main thread. A
 * view that is recycled for another URL before its picture arrives does not get the old picture.
 */
public class ImageLoader {

	/** Largest side in pixels of a picture shown as a thumbnail. */
	private static final int THUMBNAIL_MAX_SIZE = 400;
	/** Largest side in pixels of a picture shown in "preview" mode (the photo of a post). */
	private static final int PREVIEW_MAX_SIZE = 1000;
	private static final String MODE_PREVIEW = "preview";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** Bitmaps by mode + URL, least recently used first, limited to mMaxCacheBytes. */
	private final LinkedHashMap<String, Bitmap> mCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private final long mMaxCacheBytes = Runtime.getRuntime().maxMemory() / 8;
	private long mCacheBytes = 0;

	/** The URL each view must show now; a recycled view gets its new URL here. */
	private final Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final LinkedList<PhotoToLoad> mQueue = new LinkedList<PhotoToLoad>();
	private Thread mThread;
	private boolean mStopped = false;

	/** The loader needs no Context: the pictures are posted through the main looper. */
	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, Context context, ImageView imageView) {
		DisplayImage(url, context, imageView, null);
	}

	/**
	 * Shows the picture of the URL in the view: at once if it is in the cache, else when the
	 * background thread has loaded it. A null or empty URL is skipped, and so is the text "null"
	 * that the parsers give for a JSON null (it is no local path).
	 * 
	 * @param mode
	 *            "preview" loads a larger picture; anything else a thumbnail
	 */
	public void DisplayImage(String url, Context context, ImageView imageView, String mode) {
		if (imageView == null) {
			return;
		}
		if (url == null || url.trim().length() == 0 || "null".equals(url)) {
			mViews.remove(imageView);
			return;
		}
		int maxSize = MODE_PREVIEW.equals(mode) ? PREVIEW_MAX_SIZE : THUMBNAIL_MAX_SIZE;
		String key = maxSize + "|" + url;
		mViews.put(imageView, key);
		Bitmap cached = getCached(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		synchronized (mQueue) {
			if (mStopped) {
				return;
			}
			// A request still waiting for the same view is replaced by this one.
			Iterator<PhotoToLoad> it = mQueue.iterator();
			while (it.hasNext()) {
				if (it.next().imageView == imageView) {
					it.remove();
				}
			}
			mQueue.add(new PhotoToLoad(url, key, maxSize, imageView));
			if (mThread == null) {
				mThread = new Thread(new Loader(), "ImageLoader");
				mThread.setDaemon(true);
				mThread.setPriority(Thread.NORM_PRIORITY - 1);
				mThread.start();
			}
			mQueue.notifyAll();
		}
	}

	/** Stops the background thread and drops the pending requests. */
	public void stopThread() {
		synchronized (mQueue) {
			mStopped = true;
			mQueue.clear();
			if (mThread != null) {
				mThread.interrupt();
				mThread = null;
			}
			mQueue.notifyAll();
		}
	}

	private synchronized Bitmap getCached(String key) {
		return mCache.get(key);
	}

	private synchronized void putCached(String key, Bitmap bitmap) {
		Bitmap old = mCache.put(key, bitmap);
		if (old != null) {
			mCacheBytes -= bytes(old);
		}
		mCacheBytes += bytes(bitmap);
		Iterator<Map.Entry<String, Bitmap>> it = mCache.entrySet().iterator();
		while (mCacheBytes > mMaxCacheBytes && it.hasNext()) {
			Map.Entry<String, Bitmap> eldest = it.next();
			if (eldest.getKey().equals(key)) {
				break;
			}
			mCacheBytes -= bytes(eldest.getValue());
			it.remove();
		}
	}

	private static long bytes(Bitmap b) {
		return (long) b.getRowBytes() * b.getHeight();
	}

	/** True if the view still waits for this request (it was not recycled for another URL). */
	private boolean wanted(PhotoToLoad p) {
		return p.key.equals(mViews.get(p.imageView));
	}

	private class Loader implements Runnable {
		public void run() {
			while (true) {
				final PhotoToLoad p;
				synchronized (mQueue) {
					while (mQueue.isEmpty() && !mStopped) {
						try {
							mQueue.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (mStopped || Thread.currentThread().isInterrupted()) {
						return;
					}
					p = mQueue.removeFirst();
				}
				if (!wanted(p)) {
					continue;
				}
				Bitmap bitmap = getCached(p.key);
				if (bitmap == null) {
					bitmap = load(p.url, p.maxSize);
					if (bitmap == null) {
						continue;
					}
					putCached(p.key, bitmap);
				}
				final Bitmap result = bitmap;
				mMainHandler.post(new Runnable() {
					public void run() {
						if (wanted(p)) {
							p.imageView.setImageBitmap(result);
						}
					}
				});
			}
		}
	}

	/** Reads a picture from an http URL or a local file path; null on any failure. */
	private static Bitmap load(String url, int maxSize) {
		return url.contains("://") ? UtilActivity.loadBitmap(url, maxSize) : UtilActivity.decodeFile(url, maxSize);
	}

	private static class PhotoToLoad {
		final String url;
		final String key;
		final int maxSize;
		final ImageView imageView;

		PhotoToLoad(String url, String key, int maxSize, ImageView imageView) {
			this.url = url;
			this.key = key;
			this.maxSize = maxSize;
			this.imageView = imageView;
		}
	}
}
