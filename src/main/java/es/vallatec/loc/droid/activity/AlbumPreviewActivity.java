package es.vallatec.loc.droid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;

import es.vallatec.loc.droid.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Album de fotos de un usuario (extra "idUsuario") o de una ruta (extra "idRuta") en una
 * cuadricula. Al pulsar una foto se abre AlbumViewerActivity con el mismo id y "indexPhoto".
 */
public class AlbumPreviewActivity extends ActivityBribedex {

	private static final int NUM_COLUMNS = 2;

	private String mIdUsuario;
	private String mIdRuta;
	private List mPhotos;

	private GridView mGridAlbum;
	private LinearLayout mLayoutLoading;
	private TextView mTextNoFound;

	/**
	 * 0 pinta la cuadricula con las fotos cargadas (obj, null si no hay).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPhotos = (List) msg.obj;
				mLayoutLoading.setVisibility(View.GONE);
				if (mPhotos == null || mPhotos.isEmpty()) {
					mTextNoFound.setVisibility(View.VISIBLE);
					mGridAlbum.setVisibility(View.GONE);
					break;
				}
				int width = getWidth(mContext) / NUM_COLUMNS;
				mGridAlbum.setAdapter(new ImageAdapter(mContext, mPhotos, width));
				mGridAlbum.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_preview);
		this.mContext = this;
		this.mActivity = this;

		String[] ids = albumIds(getIntent().getExtras());
		mIdUsuario = ids[0];
		mIdRuta = ids[1];

		mGridAlbum = (GridView) findViewById(R.id.gridAlbum);
		mLayoutLoading = (LinearLayout) findViewById(R.id.layoutLoadingAlbum);
		mTextNoFound = (TextView) findViewById(R.id.noFoundPhotosAlbum);

		TextView title = (TextView) findViewById(R.id.albumPreviewTitle);
		title.setText(mIdRuta != null ? "Fotos de la ruta" : "Fotos del usuario");

		mGridAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlbumPreviewActivity.this, AlbumViewerActivity.class);
				Bundle b = new Bundle();
				if (mIdUsuario != null) {
					b.putSerializable("idUsuario", mIdUsuario);
				} else {
					b.putSerializable("idRuta", mIdRuta);
				}
				b.putSerializable("indexPhoto", Integer.valueOf(position));
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		if (mIdUsuario == null && mIdRuta == null) {
			handler.sendEmptyMessage(0);
		} else if (isOnline()) {
			cargarFotos(mIdUsuario, mIdRuta, handler);
		} else {
			showActiveNet();
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Ids del album segun los extras: { idUsuario, idRuta }, con uno solo de los dos (el del
	 * usuario si vienen ambos) o ninguno. Tambien la usa AlbumViewerActivity.
	 */
	static String[] albumIds(Bundle bundle) {
		String[] ids = new String[2];
		if (bundle != null) {
			if (bundle.get("idUsuario") != null) {
				ids[0] = String.valueOf(bundle.get("idUsuario"));
			} else if (bundle.get("idRuta") != null) {
				ids[1] = String.valueOf(bundle.get("idRuta"));
			}
		}
		return ids;
	}

	/**
	 * Carga en un hilo las fotos del usuario o de la ruta y manda al handler el mensaje 0 con la
	 * lista en obj. Tambien la usa AlbumViewerActivity.
	 */
	static void cargarFotos(final String idUsuario, final String idRuta, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(0, loadAlbum(idUsuario, idRuta)));
			}
		}.start();
	}

	/**
	 * Fotos de un usuario o de una ruta, como lista (ImageAdapter las lee por indice). Devuelve
	 * null si el servicio falla.
	 */
	private static List loadAlbum(String idUsuario, String idRuta) {
		Collection photos = null;
		try {
			if (idUsuario != null) {
				photos = userService.getPhotosUsuario(idUsuario);
			} else if (idRuta != null) {
				photos = photoService.getPhotosRutas(idRuta);
			}
		} catch (Exception e) {
			Log.d("Bribedex", "loadAlbum, " + e.getMessage());
		}
		if (photos == null) {
			return null;
		}
		return (photos instanceof List) ? (List) photos : new ArrayList(photos);
	}
}
