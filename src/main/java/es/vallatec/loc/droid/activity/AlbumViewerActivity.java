/*
 * Shows the photos of an album one at a time at full size and lets the user step through them.
 * onCreate reads the ids and the start index, then AlbumPreviewActivity.cargarFotos loads the list
 * on a thread. The handler's message 0 stores the list, resets an out-of-range index and calls
 * mostrarFoto. Each mostrarFoto, whether from the load or from a button, starts a download that
 * replies with message 1 tagged with its index. mPhotos and mIndexPhoto are only changed on the
 * main thread, by the handler and the clicks.
 */
package es.vallatec.loc.droid.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;

import es.vallatec.loc.droid.bean.Photo;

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
	 * 0: album cargado (obj = lista de fotos o null). 1: foto descargada (arg1 = indice, obj =
	 * bitmap o null); se descarta si entretanto se ha cambiado de foto.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPhotos = (List) msg.obj;
				if (mPhotos == null || mPhotos.isEmpty()) {
					mProgress.setVisibility(View.GONE);
					mTextNoPhoto.setText("No hay fotos en este álbum");
					mTextNoPhoto.setVisibility(View.VISIBLE);
					mTextCounter.setText("Sin fotos");
					mBtnPrevious.setEnabled(false);
					mBtnNext.setEnabled(false);
					break;
				}
				// An index outside the album, such as indexPhoto 5 for three photos or a negative
				// one, falls back to the first photo.
				if (mIndexPhoto < 0 || mIndexPhoto >= mPhotos.size()) {
					mIndexPhoto = 0;
				}
				mostrarFoto();
				break;
			case 1:
				// arg1 is the index captured when the download started. If the user moves from
				// photo 2 to photo 3 before photo 2 arrives, 2 != 3 and the late bitmap is
				// dropped, so the spinner for photo 3 stays.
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
		String[] ids = AlbumPreviewActivity.albumIds(bundle);
		mIdUsuario = ids[0];
		mIdRuta = ids[1];
		// AlbumPreviewActivity puts the index as an Integer, but text is also accepted; text that
		// does not parse gives 0.
		if (bundle != null) {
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
		// Both buttons stay off until message 0 reaches mostrarFoto, which sets them from the
		// index.
		mBtnPrevious.setEnabled(false);
		mBtnNext.setEnabled(false);

		// Offline, only the warning is shown; the load is still started and its result reaches
		// message 0 as usual.
		if (!isOnline()) {
			showActiveNet();
		}
		AlbumPreviewActivity.cargarFotos(mIdUsuario, mIdRuta, handler);
	}

	public void onClickPreviousPhoto(View view) {
		if (mPhotos != null && mIndexPhoto > 0) {
			mIndexPhoto--;
			mostrarFoto();
		}
	}

	public void onClickNextPhoto(View view) {
		// The guard keeps the index within 0 to size - 1.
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
		// The previous photo is cleared so it is not shown while the next one downloads.
		mImageView.setImageDrawable(null);
		mTextNoPhoto.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);

		// The original URL is preferred; the small one is used only when the original is null.
		Photo photo = (Photo) mPhotos.get(index);
		final String url = (photo == null) ? null
				: (photo.getUrlOriginalPhoto() != null ? photo.getUrlOriginalPhoto()
						: photo.getUrlSmallPhoto());
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = loadBitmap(url, IMAGE_MAX_SIZE);
				handler.sendMessage(handler.obtainMessage(1, index, 0, bitmap));
			}
		}.start();
	}
}
