/*
 * Shows the results of a user search described by the FilterUser passed in the intent, loading
 * them in pages of 12 on background threads. buscarUsuarios fetches the first page into
 * listaUsuarios, and the handler then builds the list, its adapter and its listeners. The scroll
 * listener calls paginarUsuario for each further page, which goes through listaUsuariosTemp and
 * handler message 1 into the existing adapter. The isReading and finish flags, shared between the
 * UI thread and the worker threads, stop overlapping or useless loads. The three order buttons
 * change the sort type, reset the page counter and run the search again.
 */
package es.vallatec.loc.droid.activity;

import android.app.Activity;
import android.app.Dialog;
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

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;

import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.adapter.UsuariosAdapter;
import es.vallatec.loc.droid.bean.FilterUser;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.List;

public class UsuariosActivity extends ActivityBribedex  {

	private Dialog dialogCarga = null;
	private Activity mActivity = null;
	private List<User> listaUsuarios = new ArrayList<User>();
	private List<User> listaUsuariosTemp = new ArrayList<User>();
	/**
	 * paginaActual is raised after every fetch and set back to 0 when the search order changes;
	 * intervaloPagina is the page size that also decides whether another page may exist.
	 */
	private int paginaActual = 0;
	private int intervaloPagina = 12;
	/**
	 * isReading is true while a next-page load is running, and finish becomes true once a page
	 * comes back short, so scrolling stops asking for more.
	 */
	private boolean isReading = false;
	private boolean finish = false;
	FilterUser filterUser;
	private String nombreUsuario;
	ListView listDestroy;
	
	/**
	 * Created while the activity is constructed on the main thread, so worker threads post here to
	 * touch views: message 0 means a new first page and message 1 means an extra page.
	 */
	private Handler	handler = new Handler() {
		
		@Override
		public void	handleMessage(Message msg) {
			getApplicationContext();
			
			switch (msg.what) {
			
			case 0:
				
				// A null or empty first page shows the no-results panel instead of the list.
				if (listaUsuarios!=null && listaUsuarios.size()>0) {
					((LinearLayout)findViewById(R.id.noFountUsuarios)).setVisibility(View.GONE);
					((ListView)findViewById(R.id.listUsuariosEncontrados)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.GONE);
					ListView list =  (ListView)findViewById(R.id.listUsuariosEncontrados);
					// A new adapter replaces any earlier one, so re-sorting starts from a fresh
					// list.
					UsuariosAdapter adapter = new UsuariosAdapter(mActivity, listaUsuarios, mContext, true);
					AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapter,
								View view, int posicion, long id) {
							// obtenemos el usuario seleccionado
							User usuario = (User) ((Adapter)adapter.getAdapter()).getItem(posicion);
							// accedemos a su perfil
							Intent myIntent = new Intent(UsuariosActivity.this,
									Profile.class);
							Bundle bundle = new Bundle();
							bundle.putString("userId", usuario.getIdUsuario());
							myIntent.putExtras(bundle);
							startActivity(myIntent);
						}
					};
					list.setOnItemClickListener(itemListener);
					list.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						@Override
						public void onScrollStateChanged(AbsListView absListView, int scrollState) {
						}
						
						@Override
						public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							
							if(!isReading && !finish){
								// Loads more only when the list is longer than the screen and its
								// last row is visible; for example, with first=5, visible=8 and
								// total=13, 5+8 equals 13, so the next page is requested.
								if (visibleItemCount < totalItemCount && (firstVisibleItem + visibleItemCount) == totalItemCount) {
									paginarUsuario();
								}
							}
						}
					});
					list.setAdapter(adapter);
				} else {
					((LinearLayout)findViewById(R.id.noFountUsuarios)).setVisibility(View.VISIBLE);
					((ListView)findViewById(R.id.listUsuariosEncontrados)).setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.GONE);
				}
				break;
				
			// The null check skips the update if the first page never set an adapter.
			case 1:
				ListView listView = (ListView)findViewById(R.id.listUsuariosEncontrados);
				if (listView.getAdapter() != null) {
					((UsuariosAdapter)listView.getAdapter()).update(listaUsuariosTemp);
					((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
				// Cleared only after the new rows are in the adapter, so the next scroll can
				// request another page.
				isReading = false;
				break;
			}
		}
	};
		
	@Override
		public void onCreate(Bundle savedInstanceState) {

			// Must run before setContentView, or the window feature request fails.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.usersearch);

			mActivity = this;
			
			mContext = this;
			
			LinearLayout containerView = (LinearLayout)findViewById(R.id.containerUsersView);
			setMenuSlide(containerView, mActivity);

			// The intent must carry a "filterUser" extra; without extras this line throws.
			filterUser = (FilterUser) getIntent().getExtras().get("filterUser");
			
			// Starts the first search at once; the connectivity warning below is shown while the
			// search is already running.
			buscarUsuarios();
			listDestroy = (ListView)findViewById(R.id.listUsuariosEncontrados);
			if (!isOnline()) {
				showActiveNet();
			}
		}

	
	@Override
	protected void onResume() {
		super.onResume();
		crearPublicidad();
	}

	/**
	 * Buscar usuarios
	 */
	private void buscarUsuarios() {

		ocultarTeclado();

		dialogCarga = customProgressDialog(this, getString(R.string.getBuscandoUsuariosExtend));

		// The network call runs off the UI thread, and its result goes back to the UI only through
		// the handler.
		new Thread() {
			@Override
			public void run() {

				// buscar on-line
				listaUsuarios = userService.getBusquedaUsuario(filterUser, paginaActual, intervaloPagina);
				
				paginaActual++;
				
				// A full page (exactly 12 users) means more may follow, so a paginator marker User
				// is appended, giving 13 rows; 11 users or a null result set finish instead.
				if(listaUsuarios!=null &&listaUsuarios.size()==intervaloPagina){
					User paginator = new User();
					paginator.setPaginator(true);
					listaUsuarios.add(paginator);
					finish = false;
				}else{
					finish = true;
				}

				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		// Stops the adapter's image loader thread and detaches the adapter before the activity
		// goes away.
		if(listDestroy!=null && listDestroy.getAdapter()!=null){
			((UsuariosAdapter)listDestroy.getAdapter()).imageLoader.stopThread();
			listDestroy.setAdapter(null);
		}
		super.onDestroy();
	}
	
	private void paginarUsuario() {
		// Set on the UI thread before the worker starts, so repeated onScroll calls in between do
		// not start a second load.
		isReading = true;
		new Thread() {
			@Override
			public void run() {
				
				// cargamos la siguiente pagina de usuarios
				isReading = true;
				// The first argument here is paginaActual times 12, while buscarUsuarios passes
				// paginaActual itself.
				listaUsuariosTemp = userService.getBusquedaUsuario(filterUser, paginaActual*intervaloPagina, intervaloPagina);
				paginaActual++;
				if(listaUsuariosTemp!=null && listaUsuariosTemp.size()==intervaloPagina){
					User paginator = new User();
					paginator.setPaginator(true);
					listaUsuariosTemp.add(paginator);
				}else{
					finish = true;
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	public void onclickSearch(View view) {
	}
	
	/**
	 * Accion para cargar las opciones en el listview
	 * 
	 * @param view
	 */
	public void onOptionSearch(View view) {
		
		//Cargamos las opciones en el Dialog 
		List<String> optionMenu = new ArrayList<String>();
		optionMenu.add(getString(R.string.optionShort));
		
		//montamos el adaptador
		OptionMenuHoloAdapter optionMenuAdapter = new OptionMenuHoloAdapter(mContext, optionMenu);
		
		//Construccion de la vista popup
		final DialogHolo alertDialogUseOptions = DialogUtils.popUpMenu(mContext, view, optionMenu, true);
		
		alertDialogUseOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> occationMenu, View v, int index, long id) {
				alertDialogUseOptions.hide();
				// Index 0 is the only entry, the sort option added above.
				if(index==0){
					//Abrir subopciones dentro del dialog 
					onOptionOrderFilter();
				}
			}
		});
		
		alertDialogUseOptions.show();
	}


	private void onOptionOrderFilter() {
		// The dialog kept here is the one the order button handlers below dismiss, so those
		// handlers depend on this method having run first.
		mAlertDialogOrderFilter = dialogOrderFilter(mContext);
		mAlertDialogOrderFilter.show();
	}
	
	public void onButtonDateOrder(View view) {
		// Order type 0 is by date, 1 by ranking and 2 by valoration; each handler shows the
		// searching panel and repeats the search from page 0.
		filterUser.setOrderType(0);
		mAlertDialogOrderFilter.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listUsuariosEncontrados)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountUsuarios)).setVisibility(View.GONE);
		paginaActual = 0;
		buscarUsuarios();
	}
	
	public void onButtonRankingOrder(View view) {
		filterUser.setOrderType(1);
		mAlertDialogOrderFilter.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listUsuariosEncontrados)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountUsuarios)).setVisibility(View.GONE);
		paginaActual = 0;
		buscarUsuarios();
	}
	
	public void onButtonValorationOrder(View view) {
		filterUser.setOrderType(2);
		mAlertDialogOrderFilter.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listUsuariosEncontrados)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountUsuarios)).setVisibility(View.GONE);
		paginaActual = 0;
		buscarUsuarios();
	}
	
	/**
	 * Only set by onOptionOrderFilter.
	 */
	private DialogHolo mAlertDialogOrderFilter = null;
	
}
