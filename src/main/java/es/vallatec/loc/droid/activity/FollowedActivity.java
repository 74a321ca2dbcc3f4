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

import es.vallatec.loc.droid.adapter.UsuariosAdapter;
import es.vallatec.loc.droid.bean.FilterUser;
import es.vallatec.loc.droid.bean.ListSerializable;
import es.vallatec.loc.droid.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Muestra un listado de los usuarios a los que sigue el usuario indicado
 * 
 */
public class FollowedActivity extends ActivityBribedex {

	/**
	 * Se muestran durante la busqueda
	 */
	private Dialog dialogCarga = null;

	/**
	 * la lista de usuarios
	 */
	private List<User> mUsers = new ArrayList<User>();

	/**
	 * Filled by the paging thread and handed to the adapter in message 1.
	 */
	private List<User> listaUsuariosTemp = new ArrayList<User>();

	/**
	 * idUsuario write
	 */
	private String idUsuario;
	/**
	 * nombreUsuario escrito
	 */
	private String nombreUsuario;

	/**
	 * el filtrado de busquedas
	 */
	FilterUser filterUser;

	/**
	 * paginacion
	 */
	private int paginaActual = 0;

	/**
	 * el intervalo de paginacion
	 */
	private int intervaloPagina = 10;

	/**
	 * estoy leyendo
	 */
	private boolean isReading = false;

	/**
	 * si he terminado la lista
	 */
	private boolean finish = false;

	private Activity mActivity;

	private Context mContext;

	ListView listDestroy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followed);

		mActivity = this;
		mContext = this;

		// Requires extras holding "userId"; without extras getExtras() returns null and the next
		// line throws.
		Bundle bundle = getIntent().getExtras();
		idUsuario = bundle.getString("userId");

		listDestroy = ((ListView) findViewById(R.id.listSeguidosEncontradas));

		// need network actived
		if (!isOnline()) {
			showActiveNet();
		}

		// A list passed under "followings" is shown without fetching; it counts as page 0, so
		// allSeguidos moves paginaActual to 1.
		if (bundle.containsKey("followings")) {
			ListSerializable list = (ListSerializable) bundle.getSerializable("followings");
			if (list != null) {
				mUsers = list.getListSerializable();
			}
			allSeguidos();
		} else {
			seguidos();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		crearPublicidad();
	}

	/**
	 * Hacemos la busqueda con el usuario escrito
	 */
	private void seguidos() {

		// Lo primero, será ocultar el teclado
		ocultarTeclado();

		dialogCarga = customProgressDialog(this, "buscandlo los seguidores");

		Thread thread = new Thread() {
			public void run() {

				mUsers = userService.getSeguidos(idUsuario, paginaActual, intervaloPagina);
				paginaActual++;
				User usuario = new User();
				// A full page of 10 users may mean more exist, so a paginator placeholder is
				// appended, giving 11 rows; a shorter or null result marks the end.
				if (mUsers != null && mUsers.size() == intervaloPagina) {
					usuario.setPaginator(true);
					mUsers.add(usuario);
				} else {
					finish = true;
				}
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();

	}

	/**
	 * Mostramos la lista de seguidos recibida
	 */
	private void allSeguidos() {

		// Lo primero, será ocultar el teclado
		ocultarTeclado();

		Thread thread = new Thread() {
			public void run() {

				paginaActual++;
				User usuario = new User();
				if (mUsers != null && mUsers.size() == intervaloPagina) {
					usuario.setPaginator(true);
					mUsers.add(usuario);
				} else {
					finish = true;
				}
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();

	}

	/**
	 * Cuando se destruye la actividad es mejor dejar de usar hilos
	 */
	public void onDestroy() {
		// The cast assumes a UsuariosAdapter; its image loader thread is stopped before the
		// activity is destroyed.
		if (listDestroy != null && listDestroy.getAdapter() != null) {
			((UsuariosAdapter) listDestroy.getAdapter()).imageLoader
					.stopThread();
			listDestroy.setAdapter(null);
		}

		super.onDestroy();
	};

	/**
	 * El handler que se encarga de controlar la aparicion de menus despues de pulsar en un item.
	 */
	private Handler handler = new Handler() {
		// Created on the main thread; message 0 builds the list after the first load and message 1
		// hands over a further page.
		public void handleMessage(Message msg) {

			getApplicationContext();

			switch (msg.what) {
			case 0:

				if (mUsers != null && mUsers.size() > 0) {

					((TextView) findViewById(R.id.noFountSeguidores)).setVisibility(View.GONE);
					((ListView) findViewById(R.id.listSeguidosEncontradas)).setVisibility(View.VISIBLE);

					ListView list = (ListView) findViewById(R.id.listSeguidosEncontradas);
					UsuariosAdapter adapter = new UsuariosAdapter(mActivity, mUsers, mContext, true);

					// y ahora enseñamos el listado
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position,
								long id) {

							final User userSelected = (User) ((Adapter) adapterView.getAdapter()).getItem(position);
							Intent intent = new Intent(FollowedActivity.this, Profile.class);
							Bundle bundle = new Bundle();
							bundle.putString("userId", userSelected.getIdUsuario());
							intent.putExtras(bundle);
							startActivity(intent);

						}
					});

					// con el listener para paginar el evento de scroll
					list.setOnScrollListener(new ListView.OnScrollListener() {

						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {

							// si no se esta leyendo y quedan usuarios por leer
							if (!isReading && !finish && visibleItemCount < totalItemCount) {
								// rellenar la lista.
								if (firstVisibleItem + visibleItemCount == totalItemCount) {
									paginarUsuario();
								}
							}
						}

						public void onScrollStateChanged(AbsListView view, int scrollState) {}
					});

					list.setAdapter(adapter);
					((LinearLayout) findViewById(R.id.layoutSearchingData)).setVisibility(View.GONE);

				} else {
					((TextView) findViewById(R.id.noFountSeguidores)).setVisibility(View.VISIBLE);
					((ListView) findViewById(R.id.listSeguidosEncontradas)).setVisibility(View.GONE);
					((LinearLayout) findViewById(R.id.layoutSearchingData)).setVisibility(View.GONE);
				}
				break;

			case 1:

				ListView list = (ListView) findViewById(R.id.listSeguidosEncontradas);
				((UsuariosAdapter) list.getAdapter()).update(listaUsuariosTemp);
				((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
				isReading = false;
				break;
			}
		}
	};

	/**
	 * Paginar los usuarios
	 */
	private void paginarUsuario() {

		isReading = true;
		Thread thread = new Thread() {
			public void run() {
				listaUsuariosTemp = userService.getSeguidos(idUsuario,
						Integer.valueOf(paginaActual),
						Integer.valueOf(intervaloPagina));
				// Advanced after the fetch, so the next call asks for the following page.
				paginaActual++;

				/**
				 * Si hay mas que el mismo valor del limite quiere decir que hay mas, existe la posibilidad
				 * de que justo no haya mas pero cuando llegue el proceso despues vere si lo que devuelve
				 * es null
				 */

				if (listaUsuariosTemp != null && listaUsuariosTemp.size() == intervaloPagina) {
					User usuario = new User();
					usuario.setPaginator(true);
					listaUsuariosTemp.add(usuario);
				} else {
					finish = true;
				}

				handler.sendEmptyMessage(1);

			}
		};
		thread.start();
	}

	@Override
	public void onBackPressed() {
		// Sets the slide animations used when leaving this screen.
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		super.onBackPressed();
	}

}
