package es.vallatec.loc.droid.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;

import es.vallatec.loc.droid.R;
import es.vallatec.loc.droid.adapter.UsuariosAdapter;
import es.vallatec.loc.droid.bean.FilterUser;
import es.vallatec.loc.droid.bean.ListSerializable;
import es.vallatec.loc.droid.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the followers of a user.
 */
public class FollowersActivity extends ActivityBribedex {

	/**
	 * The activity.
	 */
	private Activity mActivity;
	/**
	 * The context. The context should never be saved to a static variable.
	 */
	private Context mContext;
	/**
	 * The dialog carga. Dialog when we are loading data.
	 */
	private Dialog dialogCarga = null;
	/**
	 * The m users. List of followers.
	 */
	private List<User> mUsers = new ArrayList<User>();
	/**
	 * The lista usuarios temp. Buffer auxilary.
	 */
	private List<User> listaUsuariosTemp = new ArrayList<User>();
	/**
	 * The idUsuario.
	 * Current user ID for paginate.
	 */
	private String idUsuario;
	/**
	 * The nombre usuario.
	 * Current user name for paginate.
	 */
	private String nombreUsuario;
	/**
	 * The pagina actual.
	 * Current page paginate.
	 */
	private int paginaActual = 0;
	/**
	 * The intervalo pagina.
	 * Size by default.
	 */
	private int intervaloPagina = 10;
	/**
	 * The is reading.
	 * process to read data.
	 */
	private boolean isReading = false;
	/**
	 * The finish page.
	 * Determine if you have reached the end.
	 */
	private boolean finish = false;
	/**
	 * The filter user.
	 */
	FilterUser filterUser;
	/**
	 * The list destroy.
	 */
	ListView listDestroy;

	/**
	 * Metodo que crea la clase.
	 * 
	 * @param savedInstanceState
	 */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call stays
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followed);
		mActivity = this;
		mContext = this;
		Bundle bundle = getIntent().getExtras();
		idUsuario = bundle.getString("userId");
		((TextView)findViewById(R.id.nameapp)).setText("Seguidores");
		//cargamos la lista de usuario extraidos dede filtros
				if(bundle.containsKey("followers")){
					// When the caller passes "followers", the first page comes from the bundle and
					// the service is not called for it.
					ListSerializable followers = (ListSerializable) bundle.getSerializable("followers");
					if(followers!=null){ 
						mUsers = (List<User>)followers.getListSerializable();
					}
					// allSeguidores only advances paginaActual, so the next scroll fetch asks for
					// page 1; page 0 is the one already supplied.
					allSeguidores();
				}else{
					seguidores();
				}
				listDestroy = (ListView) findViewById(R.id.listSeguidosEncontradas);
				/**Control de conecion de datos**/
				if(!isOnline()) {
					   showActiveNet();
				}
	}

    @Override
	protected void onResume() {
		super.onResume();
		crearPublicidad();
	}
	
	/**
	 * Seguidores. Load followers users
	 */
	private void seguidores() {
		ocultarTeclado();
		dialogCarga = customProgressDialog(this, "buscandlo los seguidores"); 
		new Thread() {
			public void run() {
				mUsers = userService.getSeguidores(idUsuario, paginaActual, intervaloPagina);
				paginaActual++;
				User user = new User();
				// A full page (exactly intervaloPagina, 10 users) means more may exist, so a User
				// flagged as paginator is appended as the last row. A null or shorter page sets
				// finish and scrolling stops asking for more.
				if(mUsers!=null && mUsers.size() == intervaloPagina){
					user.setPaginator(true);
					mUsers.add(user);
				}else{
					finish = true;
				}
				// The views are only touched in the handler, on the main thread; message 0 builds
				// the list.
				handler.sendEmptyMessage(0); 
			}
		}.start(); 
	}
	/**
	 * Load load data from page.
	 */
	private void allSeguidores() {
		ocultarTeclado(); 
		new Thread() {
			public void run() {
				paginaActual++;
				User user = new User();
				if(mUsers!=null && mUsers.size() == intervaloPagina){
					user.setPaginator(true);
					mUsers.add(user);
				}else{
					finish = true;
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * stop thread for load images.
	 */
    @Override
	public void onDestroy() {
		//llamada necesaria para cerrar el hilos de lectura de los assets
		if(listDestroy!=null && listDestroy.getAdapter()!=null){
			((UsuariosAdapter)listDestroy.getAdapter()).imageLoader.stopThread();
			// The image loader thread is stopped before the adapter is detached, while the adapter
			// is still reachable.
			listDestroy.setAdapter(null);
		}
		super.onDestroy();
	}

//------------------------------paginar lista de usuarios-----------------------------
	/**
	 * Paging user list data. Infinite scroll
	 */
	private void paginarUsuario() { 
		// While isReading is true, onScroll does not start another fetch; it is cleared
		// by message 1.
		isReading = true;
		new Thread() {
			public void run() {
				//actualizar la lista principal
				listaUsuariosTemp = userService.getSeguidores(idUsuario, paginaActual, intervaloPagina);
				// Incremented after the fetch, so the next call asks for the following page.
				paginaActual++;
				User user = new User();
				if(listaUsuariosTemp!=null && listaUsuariosTemp.size() == intervaloPagina){
					user.setPaginator(true);
					listaUsuariosTemp.add(user);
				}else{
					finish = true;
				}		
				// Message 1 appends listaUsuariosTemp to the existing adapter instead of replacing
				// it.
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	
	/**
	 * Goes back with a slide transition.
	 */
	@Override
	public void onBackPressed() {
		overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_bottom); 
		super.onBackPressed();
	}

	// --------------Seccion para realizar todas las actualizaciones------------
	/**
	 * The handler.
	 * 0: initial load.
	 * 1: next page loaded.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			getApplicationContext();
			switch (msg.what) {
			case 0:// mostrar todos los seguidores
				// A null or empty result shows the "no followers" text and hides the list.
				if (mUsers != null && mUsers.size() > 0) {
					((TextView) findViewById(R.id.noFountSeguidores)).setVisibility(View.GONE);
					((ListView) findViewById(R.id.listSeguidosEncontradas)).setVisibility(View.VISIBLE);
					ListView list = (ListView) findViewById(R.id.listSeguidosEncontradas);
					UsuariosAdapter userAdapter = new UsuariosAdapter(mActivity, mUsers, mContext, true);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							User user = (User) ((Adapter) parent.getAdapter()).getItem(position);
							Intent intent = new Intent(FollowersActivity.this, Profile.class);
							Bundle bundle = new Bundle();
							bundle.putString("userId", user.getIdUsuario());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

					list.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScrollStateChanged(AbsListView view, int scrollState) {}
								@Override
								public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
									// A page is requested only when no fetch is running, the end
									// has not been reached and the last row is visible. Example:
									// firstVisibleItem 5 + visibleItemCount 6 = 11, equal to
									// totalItemCount 11 (10 users + paginator).
									if (!isReading) {
										if (!finish) {// No hemos llegado al tope en paginas de lectura.
											// A list that fits on screen never triggers paging.
											if (visibleItemCount < totalItemCount) {
												int visibleItem = firstVisibleItem + visibleItemCount;
												if (visibleItem == totalItemCount) {// pedir + contenido
													paginarUsuario();
												}
											}
										}
									}
								}
							});
					list.setAdapter(userAdapter);
					((LinearLayout) findViewById(R.id.layoutSearchingData)).setVisibility(View.GONE);
				} else { // No se encontraron seguidores.
					((TextView) findViewById(R.id.noFountSeguidores)).setVisibility(View.VISIBLE);
					((ListView) findViewById(R.id.listSeguidosEncontradas)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.layoutSearchingData)).setVisibility(View.GONE);
				}
				break;
			case 1:
				// actualizae el adaptador de la lista de usuarios
				ListView list = (ListView) findViewById(R.id.listSeguidosEncontradas);
				((UsuariosAdapter) list.getAdapter()).update(listaUsuariosTemp);
				((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
				// Cleared on the main thread as well, after the adapter holds the new rows.
				isReading = false;
				break;
			}
		}
	};
}
