package es.vallatec.loc.droid.activity;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;

import es.vallatec.loc.droid.adapter.PostAdapter;
import es.vallatec.loc.droid.bean.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * Actualidad cercana al usuario: las noticias que la portada muestra en su tabla, completas y
 * paginadas en un ListView con PostAdapter. La posicion es la del dispositivo, como en la portada
 * (ultima conocida del mejor proveedor, o la posicion por defecto si no hay ninguna).
 */
public class ActualidadActivity extends ActivityBribedex {

	/** Posicion por defecto, la misma que usa la portada. */
	private static final double DEFAULT_LAT = 40.396764;
	private static final double DEFAULT_LON = -3.713379;

	private ListView mListActualidad;
	private LinearLayout mLayoutLoading;
	private TextView mTextNoFound;

	private List<Post> mPosts;
	private List<Post> mPostsTemp;
	private double mLat = 0;
	private double mLon = 0;
	private int paginaActual = 0;
	private int intervaloPagina = 10;
	private boolean finish = false;
	private boolean isReading = false;

	/**
	 * 0 pinta la primera pagina, 1 anade la pagina siguiente al adaptador.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mLayoutLoading.setVisibility(View.GONE);
				if (mPosts == null || mPosts.isEmpty()) {
					mTextNoFound.setVisibility(View.VISIBLE);
					mListActualidad.setVisibility(View.GONE);
					break;
				}
				PostAdapter adapter = new PostAdapter(ActualidadActivity.this, mPosts);
				mListActualidad.setAdapter(adapter);
				mListActualidad.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView absListView, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView absListView, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Pide la pagina siguiente al ver la ultima fila (la del paginador)
						if (!isReading && !finish && visibleItemCount < totalItemCount
								&& (firstVisibleItem + visibleItemCount) == totalItemCount) {
							paginarActualidad();
						}
					}
				});
				mTextNoFound.setVisibility(View.GONE);
				mListActualidad.setVisibility(View.VISIBLE);
				break;
			case 1:
				if (mListActualidad.getAdapter() != null && mPostsTemp != null) {
					((PostAdapter) mListActualidad.getAdapter()).update(mPostsTemp);
					((BaseAdapter) mListActualidad.getAdapter()).notifyDataSetChanged();
				}
				isReading = false;
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Borrar la barra de titulo, antes de setContentView
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actualidad);
		this.mContext = this;
		this.mActivity = this;

		mListActualidad = (ListView) findViewById(R.id.listActualidad);
		mLayoutLoading = (LinearLayout) findViewById(R.id.layoutLoadingActualidad);
		mTextNoFound = (TextView) findViewById(R.id.noFoundActualidad);

		if (isOnline()) {
			cargarActualidad();
		} else {
			showActiveNet();
			mLayoutLoading.setVisibility(View.GONE);
			mTextNoFound.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Primera pagina, en un hilo: posicion del dispositivo y peticion al servicio.
	 */
	private void cargarActualidad() {
		new Thread() {
			@Override
			public void run() {
				try {
					recuperarCordenadas();
					mPosts = pagina(userService.getActualidadUserNear(mLat, mLon, paginaActual,
							intervaloPagina));
				} catch (Exception e) {
					Log.d("Bribedex", "cargarActualidad, " + e.getMessage());
					mPosts = null;
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void paginarActualidad() {
		isReading = true;
		new Thread() {
			@Override
			public void run() {
				try {
					mPostsTemp = pagina(userService.getActualidadUserNear(mLat, mLon, paginaActual,
							intervaloPagina));
				} catch (Exception e) {
					Log.d("Bribedex", "paginarActualidad, " + e.getMessage());
					mPostsTemp = new ArrayList<Post>();
					finish = true;
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Avanza la pagina. Una pagina completa lleva al final una fila de paginador; una pagina
	 * incompleta termina la paginacion.
	 */
	private List<Post> pagina(List<Post> posts) {
		paginaActual++;
		List<Post> result = new ArrayList<Post>();
		if (posts != null) {
			result.addAll(posts);
		}
		if (result.size() == intervaloPagina) {
			Post paginator = new Post();
			paginator.setPaginator(true);
			result.add(paginator);
		} else {
			finish = true;
		}
		return result;
	}

	/**
	 * Como la portada: ultima posicion conocida del mejor proveedor; sin ella, la posicion por
	 * defecto. Solo una posicion real se guarda en la sesion del servidor.
	 */
	private void recuperarCordenadas() {
		Location location = null;
		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			String bestProvider = locationManager.getBestProvider(new Criteria(), false);
			if (bestProvider != null) {
				location = locationManager.getLastKnownLocation(bestProvider);
			}
		} catch (Exception e) {
			Log.d("Bribedex", "recuperarCordenadas, " + e.getMessage());
		}
		if (location != null) {
			mLat = location.getLatitude();
			mLon = location.getLongitude();
			try {
				locationService.saveCoordenatesInSession(mLat, mLon);
			} catch (Exception e) {
				Log.d("Bribedex", "saveCoordenatesInSession, " + e.getMessage());
			}
		} else {
			mLat = DEFAULT_LAT;
			mLon = DEFAULT_LON;
		}
	}
}
