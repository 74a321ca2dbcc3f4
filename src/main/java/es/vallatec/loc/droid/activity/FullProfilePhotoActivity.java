package es.vallatec.loc.droid.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;

import es.vallatec.loc.droid.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FullProfilePhotoActivity extends ActivityBribedex {

	/**
	 * The image view.
	 */
	private ImageView imageView;
	/**
	 * The loaded image.
	 */
	private Bitmap loadedImage;

	/**
	 * The gesture scanner.
	 */
	private GestureDetector gestureScanner;
	/**
	 * The swipe max off path.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * The swipe min distance.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * The swipe threshold velocity.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * The src profile photo.
	 */
	private String srcProfilePhoto;
	
	/**
	 * The Constant THUMBNAIL_SIZE.
	 */
	private static final int THUMBNAIL_SIZE = 3000;

	/**
	 * The Constant IMAGE_MAX_SIZE.
	 */
	private static final int IMAGE_MAX_SIZE = 1000;

	/**
	 * Metodo que crea la clase
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_image_viewer);
		Bundle bundle = getIntent().getExtras();
		srcProfilePhoto = (String) bundle.get("srcPhoto");
		loadProfilePhotoFull();
	}
	
	/**
	 * Load profile photo full.
	 */
	private void loadProfilePhotoFull() {
		// The thread only posts message 0; the handler then starts the photo download.
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}.start();
	}


	private void mostarFoto(String srcProfilePhoto) {
		imageView = (ImageView) findViewById(R.id.viewer_img);
		try {
			// Only a failure to start the download gets here; it shows a toast with the
			// exception message.
			downloadFile(srcProfilePhoto, imageView);
		} catch (Exception e) {
			invisibleCarga();
			Toast.makeText(getApplicationContext(),getString(R.string.falloCargarImg) + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		// Runs after the catch too, so the image view ends up visible whether or not the load
		// failed.
		invisibleCarga();
	}

	/**
	 * Invisible carga.
	 * Shows the image view.
	 */
	public void invisibleCarga() {
		imageView = (ImageView) findViewById(R.id.viewer_img);
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Download file.
	 * 
	 * @param imageHttpAddress
	 *            the image http address
	 * @param imageView
	 *            the image view
	 */
	public static void downloadFile(final String imageHttpAddress, final ImageView imageView) {
		// The download runs on its own thread and the picture is set on the view's thread. On
		// IOException nothing is shown and the image view keeps its previous content.
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					URL imageUrl = new URL(imageHttpAddress);
					conn = (HttpURLConnection) imageUrl.openConnection();
					conn.connect();
					// decodeStream returns null for data it cannot decode; setImageBitmap then
					// leaves the view with no image.
					is = conn.getInputStream();
					final Bitmap loadedImage = BitmapFactory.decodeStream(is);
					// With a null imageView the image is downloaded and then discarded.
					if (imageView != null) {
						imageView.post(new Runnable() {
							public void run() {
								imageView.setImageBitmap(loadedImage);
								imageView.setAdjustViewBounds(true);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								// Padding values are in pixels, not dp.
								imageView.setPadding(30, 20, 30, 20);
							}
						});
					}
				} catch (IOException e) {

				} finally {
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
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			getApplicationContext(); 
			switch (msg.what) {
			case 0: 
				mostarFoto(srcProfilePhoto);
				break;
			}
		}
	};
}
