package es.vallatec.loc.droid.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;

import es.vallatec.loc.droid.bean.Photo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Visor del album de un usuario (extra "idUsuario") o de una ruta (extra "idRuta"): una foto a
 * tamano completo, empezando por "indexPhoto", con botones de anterior y siguiente.
 */
public class AlbumViewerActivity extends ActivityBribedex {

	private String mIdUsuario;
	private String mIdRuta;
	private int mIndexPhoto = 0;
	private List mPhotos;

	private ImageView mImageView;
	private ProgressBar mProgress;
	private TextView mTextNoPhoto;
	private TextView mTextCounter;
	private Button mBtnPrevious;
	private Button mBtnNext;

	/**
	 * 0: album cargado. 1: foto descargada (arg1 = indice, obj = bitmap o null); se descarta si
	 * entretanto se ha cambiado de foto.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mPhotos == null || mPhotos.isEmpty()) {
					mProgress.setVisibility(View.GONE);
					mTextNoPhoto.setText("No hay fotos en este álbum");
					mTextNoPhoto.setVisibility(View.VISIBLE);
					mTextCounter.setText("Sin fotos");
					mBtnPrevious.setEnabled(false);
					mBtnNext.setEnabled(false);
					break;
				}
				if (mIndexPhoto < 0 || mIndexPhoto >= mPhotos.size()) {
					mIndexPhoto = 0;
				}
				mostrarFoto();
				break;
			case 1:
				if (msg.arg1 != mIndexPhoto) {
					break;
				}
				mProgress.setVisibility(View.GONE);
				if (msg.obj != null) {
					mImageView.setImageBitmap((Bitmap) msg.obj);
				} else {
					mTextNoPhoto.setText("No se ha podido cargar la foto");
					mTextNoPhoto.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_viewer);
		this.mContext = this;
		this.mActivity = this;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.get("idUsuario") != null) {
				mIdUsuario = String.valueOf(bundle.get("idUsuario"));
			} else if (bundle.get("idRuta") != null) {
				mIdRuta = String.valueOf(bundle.get("idRuta"));
			}
			Object index = bundle.get("indexPhoto");
			if (index instanceof Number) {
				mIndexPhoto = ((Number) index).intValue();
			} else if (index != null) {
				try {
					mIndexPhoto = Integer.parseInt(index.toString());
				} catch (NumberFormatException e) {
					mIndexPhoto = 0;
				}
			}
		}

		mImageView = (ImageView) findViewById(R.id.albumViewerImage);
		mProgress = (ProgressBar) findViewById(R.id.albumViewerLoading);
		mTextNoPhoto = (TextView) findViewById(R.id.albumViewerNoPhoto);
		mTextCounter = (TextView) findViewById(R.id.albumViewerCounter);
		mBtnPrevious = (Button) findViewById(R.id.albumViewerPrevious);
		mBtnNext = (Button) findViewById(R.id.albumViewerNext);
		mBtnPrevious.setEnabled(false);
		mBtnNext.setEnabled(false);

		if (!isOnline()) {
			showActiveNet();
		}
		cargarAlbum();
	}

	private void cargarAlbum() {
		new Thread() {
			@Override
			public void run() {
				mPhotos = AlbumPreviewActivity.loadAlbum(mIdUsuario, mIdRuta);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	public void onClickPreviousPhoto(View view) {
		if (mPhotos != null && mIndexPhoto > 0) {
			mIndexPhoto--;
			mostrarFoto();
		}
	}

	public void onClickNextPhoto(View view) {
		if (mPhotos != null && mIndexPhoto < mPhotos.size() - 1) {
			mIndexPhoto++;
			mostrarFoto();
		}
	}

	/**
	 * Muestra la foto mIndexPhoto: contador, botones y descarga en un hilo de la foto original
	 * (o la pequena si no hay original).
	 */
	private void mostrarFoto() {
		final int index = mIndexPhoto;
		mTextCounter.setText("Foto " + (index + 1) + " de " + mPhotos.size());
		mBtnPrevious.setEnabled(index > 0);
		mBtnNext.setEnabled(index < mPhotos.size() - 1);
		mImageView.setImageDrawable(null);
		mTextNoPhoto.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);

		Photo photo = (Photo) mPhotos.get(index);
		final String url = (photo == null) ? null
				: (photo.getUrlOriginalPhoto() != null ? photo.getUrlOriginalPhoto()
						: photo.getUrlSmallPhoto());
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = loadBitmap(url);
				handler.sendMessage(handler.obtainMessage(1, index, 0, bitmap));
			}
		}.start();
	}

	/**
	 * Descarga y decodifica la imagen reducida para que su lado mayor no pase mucho de
	 * IMAGE_MAX_SIZE pixeles. Devuelve null si falla.
	 */
	private static Bitmap loadBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
			is.close();
			conn.disconnect();
			byte[] data = bos.toByteArray();

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
			int scale = 1;
			while (Math.max(bounds.outWidth, bounds.outHeight) / (scale * 2) >= IMAGE_MAX_SIZE) {
				scale *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			Log.d("Bribedex", "AlbumViewer loadBitmap, " + e.getMessage());
			return null;
		}
	}
}
