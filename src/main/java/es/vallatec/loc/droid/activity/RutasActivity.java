/*
 * Shows a paged list of routes found with the filter received in the launching intent, and lets
 * the user narrow, reorder, upload, open or favourite routes. Background threads call the track
 * service, store results in fields and post numbered messages to a main-thread handler, which
 * updates the list and dialogs. A search id bumped by each new search lets late page results from
 * an older search be dropped. Each page holds ten tracks; a full page gets an extra paginator
 * marker track, and a short one ends paging. Every filter or order button changes the shared
 * filter and restarts the search from page zero.
 */
package es.vallatec.loc.droid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.R;
import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.adapter.TrackAdapter;
import es.vallatec.loc.droid.adapter.TrackAdapterActivity;
import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.List;

public class RutasActivity extends ActivityBribedex {


	/**
	 * Tracks of the first page, handed to the adapter when the initial results arrive; later
	 * replaced by the adapter's own list when a row's popup menu opens.
	 */
	private List<Track> mTracks = new ArrayList<Track>();
	
	/**
	 * Most recent extra page, written by the paging thread and read by handler case 1.
	 */
	private List<Track> mTracksTemp = new ArrayList<Track>();
	
	/**
	 * Count of pages fetched so far for the current search; paging multiplies it by the page size
	 * to get the offset.
	 */
	private int mActualPage = 0;
	
	/**
	 * Page size; a result of exactly this many tracks is taken to mean more may follow.
	 */
	private int mPageInterval = 10;
	
	/**
	 * True while a page request is in flight, so scroll events do not start a second one.
	 */
	private boolean mIsReading = false;
	
	private Integer mDeleteTrackId;
		
	private Track mFavTrack;
	
	AlertDialog alert = null;
	
	/**
	 * Search criteria from the intent extra "filterTrack"; the filter buttons change it in place
	 * before each new search.
	 */
	private FilterTrack filterTrack;
	
	private Integer mSelectedTrack;
	
	private DialogHolo mAlertDialogOrderFilter;

	private ListView mList;
	
	/**
	 * Set once a page comes back null or shorter than the page size; no more paging after that.
	 */
	private boolean mFinish = false;
	
	/**
	 * Generation counter for searches; pagingTrack captures it and results carrying an older value
	 * are discarded.
	 */
	private int mSearchId = 0;
	
	private AlertDialog alertDialogOptionSearch;
	
	private DialogHolo mAlertDialogModalidad; 
	
	private DialogHolo mAlertDialogDificultad;
	
	private Dialog dialogCarga = null;
	
	private Dialog dialogProgress;
	
	final public static int ACTIVIDADTODAS = 0;
	
	/**
	 * Built on the thread constructing the activity, so messages run on the UI thread. Codes: 0
	 * first page ready, 1 next page ready, 2 login required, 3 favourite result ready.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getApplicationContext();
			switch (msg.what) {
				case 0:
					((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.GONE);
					// A null or empty first page shows the not-found panel instead of the list.
					if(mTracks!=null && mTracks.size()>0){
						((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
						((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.VISIBLE);
						
						mList = (ListView)findViewById(R.id.listRutasEncontradas);
						// A new adapter is built for each fresh search, so paged rows of an older
						// search are dropped with the old adapter.
						TrackAdapterActivity adapter = new TrackAdapterActivity(
								mActivity, 
								mContext, 
								mTracks,
								(ActivityBribedex)mContext
							);
						// Añadir un listener para realizar el paging de las rutas
						 mList.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
							
							}
							@Override
							public void onScroll(AbsListView view, int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {
								// Paging starts only when the list is longer than the screen and
								// the last row is visible. Example: 11 rows, 8 visible, first
								// visible index 3 gives 3+8 = 11, so the next page is requested.
								if (mIsReading == false && mFinish == false && visibleItemCount < totalItemCount) {
									if (firstVisibleItem+visibleItemCount == totalItemCount){
										pagingTrack();
									}
								}
							}
						 });
					 
						// The scroll listener is set before the adapter, so the list exists with
						// its listener before any scroll event refers to it.
						mList.setAdapter(adapter);
						
					}else{
						((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.VISIBLE);
						((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
						((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.GONE);
					}
					break;	
				case 1:
					// arg1 carries the search id captured in pagingTrack; a page from a search
					// that has since been restarted is ignored.
					if (msg.arg1 != mSearchId) break;
					ListView list = (ListView)findViewById(R.id.listRutasEncontradas);

					TrackAdapterActivity auxAdapterActivity = (TrackAdapterActivity) list.getAdapter();
					// Cast assumes case 0 already installed a TrackAdapterActivity on this list.
					auxAdapterActivity.update(mTracksTemp);
					((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
					// Clearing the flag only after the rows are added keeps the scroll listener
					// from requesting the same offset again.
					mIsReading = false;
					break;
				// Sent by onSubirRutas when there is no valid session; accepting opens
				// LoginActivity, cancelling just closes the dialog.
				case 2:
					mDialogResultado = customAlertDialog(mContext, getString(R.string.buttonValidar),
							getString(R.string.noValitateToTrack), R.drawable.iconapp, getString(R.string.aceptar), 
							getString(R.string.cancelar));
					
					((DialogHolo) mDialogResultado).getButtonPositive().setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								mDialogResultado.dismiss();
								ocultarTeclado();
								startActivity(new Intent(mContext, LoginActivity.class));
							}
						});
					((DialogHolo) mDialogResultado).getButtonNegative().setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mDialogResultado.dismiss();
							ocultarTeclado();
						}
					});
					
					mDialogResultado.show();
					break;
				case 3:
					dialogProgress.dismiss();
					
					// A result of 0 from the favourite service is treated as success; any other
					// value shows the error dialog.
					if(mResultInt == 0){
				    	//Crear dialogo de aviso de añadir a favoritos
						final DialogHolo dialogResultado = DialogUtils.customAlertDialog(mContext, "Ruta Añadido", 
								"La ruta se ha añadido a tus lista de rutas favoritas correctamente", R.drawable.iconapp, 
								"Aceptar", (Activity)mContext);

				    	
				    	dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialogResultado.dismiss();
								// The adapter row is refreshed only after the user acknowledges
								// the success dialog.
								refreshAddFavorite(mSelectedTrack, mFavTrack);
							}
						});
				    	
				    	dialogResultado.show();
				    	
					}else{
						//Crear dialogo de error al añadir a favoritos
						final DialogHolo dialogResultado = DialogUtils.customAlertDialog(mContext, "Error", 
							"No se ha podido añadir a tu lista  de rutas favoritas la ruta", R.drawable.iconapp, 
							"Aceptar", (Activity)mContext);
			
						dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialogResultado.dismiss();
							}
						});
				    	
				    	dialogResultado.show();
					}

					
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tracksearchresult);
	    setMenuSlide((LinearLayout)findViewById(R.id.containerTrackView),mActivity);
	    // tracksearchresult is shared with ProfileTrackActivity, which has no upload
	    findViewById(R.id.buttonSubirRuta).setVisibility(View.VISIBLE);
	    // mContext and mActivity are assigned after setMenuSlide has already received mActivity.
	    mContext = this;
	    mActivity = this;
			
	    // The launching intent must carry a FilterTrack under "filterTrack"; the first search runs
	    // with it right away.
	    filterTrack = (FilterTrack) (((getIntent()).getExtras().get("filterTrack")));

	    buscarRutas();
	    	
		// The search thread is started before the connectivity check, so the warning appears
		// alongside the running request.
		if (!isOnline())
		{
			showActiveNet();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		crearPublicidad();
	}
	
	/**
	 * Starts a fresh search: the reset of id, page, finish and reading flags is done under the
	 * activity lock that the paging thread also takes, so a page already in flight sees the new id
	 * and discards its result.
	 */
	public void buscarRutas(){ 
		synchronized (this) {
			mSearchId++;
			mActualPage = 0;
			mFinish = false;
			mIsReading = false;
		}
		ocultarTeclado();
		procesarListaRutas();
	}
	
	/**
	 * Loads the first page on a worker thread and posts message 0; the result replaces mTracks
	 * wholesale.
	 */
	private void procesarListaRutas(){ 
		new Thread(){ 
			public void run() {
				// Passes mActualPage as the offset, which is 0 right after buscarRutas reset it,
				// matching the page-size offset used by pagingTrack.
				mTracks = trackService.buscarRutas(filterTrack, mActualPage, mPageInterval);
				mActualPage++;
				//con este parametro indicamos que somos un elemento paginador para detectar esto y en el adapter
	            if(mTracks !=null && mTracks.size() == mPageInterval){
	           	  // A full page gets a blank Track flagged as paginator appended, which the
	           	  // adapter uses to recognise the paging row. Example: 10 results become 11 rows.
	           	  Track ruta = new Track();
	          	  ruta.setPaginator(true);
	          	  mTracks.add(ruta);
	            }else{
	            	// Fewer than ten tracks, or null, means this was the last page.
	            	mFinish = true;
	            }
				handler.sendEmptyMessage(0);
			};
			
		}.start();	
		
	}
	
	/**
	 * Called from the scroll listener on the UI thread; fetches the next page and posts it as
	 * message 1 tagged with the search id current at the start.
	 */
	private void pagingTrack(){ 
		mIsReading = true;
		final int searchId = mSearchId;
		new Thread(){ 
			public void run() {
				// The network call runs outside the lock; only the state update below is
				// synchronized. Example: after the first page mActualPage is 1, so offset 10 with
				// 10 rows requested.
				List<Track> page = trackService.buscarRutas(filterTrack, mActualPage*mPageInterval, mPageInterval);
				synchronized (RutasActivity.this) {
					// If buscarRutas ran meanwhile, the stale page is dropped and no message is
					// sent; the new search has already reset mIsReading.
					if (searchId != mSearchId) return;
					mTracksTemp = page;
					mActualPage++;
					
					//con este parametro indicamos que somos un elemento paginador para detectar esto y en el adapter
		            if(mTracksTemp !=null && mTracksTemp.size() == mPageInterval){
		           	  Track ruta = new Track();
		          	  ruta.setPaginator(true);
		          	  mTracksTemp.add(ruta);
		            }else{
		            	mFinish = true;
		            }
				}
				// obtainMessage puts searchId into arg1, checked again by handler case 1 on the UI
				// thread.
				handler.sendMessage(handler.obtainMessage(1, searchId, 0));
			};
			
		}.start();	
		
	}
		
	/** The options button of tracksearchresult, named as in ProfileTrackActivity. */
	public void onclickSearch(View v){ 
		onOptionSearch(v);
	}
	
	/**
	 * Opens the option popup whose three entries, by position, lead to the modality, difficulty
	 * and order dialogs.
	 */
	public void onOptionSearch(View v){ 
		List<String> hashOptions = new ArrayList<String>();
		hashOptions.add(getString(R.string.optionModality));
		hashOptions.add(getString(R.string.optionLevel));
		hashOptions.add(getString(R.string.optionShort));
		new OptionMenuHoloAdapter(mContext, hashOptions);
		
		
		// The list click listener below maps positions 0 to 2 to the three dialogs in the order
		// the strings were added.
		final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(mContext, v, hashOptions, true);
		
		alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				alertDialogTrackOptions.hide();  
				if (pos == 0) onOptionModalidad();
				else if (pos == 1) onOptionDificultad();
				else if (pos == 2) onOptionOrderFilter();
			}

		});
		
		alertDialogTrackOptions.show();
		
	}
	
	private void onOptionModalidad(){ 
		mAlertDialogModalidad = DialogUtils.dialogModalidad(mContext, this);
		mAlertDialogModalidad.show();
	}
	
	private void onOptionDificultad(){ 
		mAlertDialogDificultad = DialogUtils.dialogDificultad(mContext, this);
		mAlertDialogDificultad.show();
	}
	
	private void onOptionOrderFilter(){ 
		mAlertDialogOrderFilter = DialogUtils.dialogOrderFilter(mContext, this);
		mAlertDialogOrderFilter.show();
	}
	
	/**
	 * Each filter button stores its fixed code in the filter, closes its dialog, shows the
	 * searching panel and restarts the search; buscarRutas resets the page as well.
	 */
	public void onButtonCualquierModalidad(View v){ 
		filterTrack.setTipoModalidad(-1);
		mAlertDialogModalidad.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
		
		mActualPage = 0;
		buscarRutas();
	}
	
	public void onButtonMtb(View v){ 
		filterTrack.setTipoModalidad(1);
		mAlertDialogModalidad.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
		
		mActualPage = 0;
		buscarRutas();
	}
	
	public void onButtonCiclismo(View v){ 
		filterTrack.setTipoModalidad(2);
		mAlertDialogModalidad.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
		
		mActualPage = 0;
		buscarRutas();
	}
	
	public void onButtonRunning(View v){ 
		filterTrack.setTipoModalidad(4);
		mAlertDialogModalidad.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
		
		mActualPage = 0;
		buscarRutas();
	}
	
	public void onButtonSenderismo(View v){ 
		filterTrack.setTipoModalidad(3);
		mAlertDialogModalidad.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
		
		mActualPage = 0;
		buscarRutas();
	}
	
	public void onButtonCualquieraDificultad(View v){ 
		filterTrack.setTipoDificultad(-1);
		mAlertDialogDificultad.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
		
		mActualPage = 0;
		buscarRutas();
	}
	
	public void onButtonFacil(View v){ 
		filterTrack.setTipoDificultad(1);
		mAlertDialogDificultad.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
		
		mActualPage = 0;
		buscarRutas();
	}
	
	public void onButtonMedia(View v){ 
		filterTrack.setTipoDificultad(2);
		mAlertDialogDificultad.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
		
		mActualPage = 0;
		buscarRutas();
	}
	
	public void onButtonDificil(View v){ 
		filterTrack.setTipoDificultad(3);
		mAlertDialogDificultad.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
		
		mActualPage = 0;
		buscarRutas();
	}
	
	/**
	 * Uploading needs a session cookie and a user id other than null or -1; otherwise handler case
	 * 2 offers the login screen.
	 */
	public void onSubirRutas(View v){ 
		Login user = leerSettings();
		if(SessionData.COOKIESession!=null && 
				SessionData.IDUSER!=null && SessionData.IDUSER!=-1)
		{
			// The return value of getIdUser is not used; the id passed on comes from SessionData.
			userService.getIdUser(user.getLogin(), user.getPassword());
			Intent altaDatosBasicogActivity = new Intent(this, AltaDatosBasicosTrackActivity.class);
			Bundle data = new Bundle();
			data.putString("idUsuario", String.valueOf(SessionData.IDUSER));
			altaDatosBasicogActivity.putExtras(data);
			startActivity(altaDatosBasicogActivity);
			
		}
		else
		{
			handler.sendEmptyMessage(2);	  
		}	
	}	
	
	/**
	 * Reruns the current filter, showing the searching panel until handler case 0 fills the list
	 * again.
	 */
	public void refresh(){ 
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		this.buscarRutas();
		
	}
	
	
	/**
	 * trackId is not used; only favTrack is passed to the adapter to mark the favourite.
	 */
	public void refreshAddFavorite(Integer trackId, Track favTrack){ 
				
		((TrackAdapterActivity)mList.getAdapter()).refreshAddFavoriteTrack(favTrack);
		
	}
	
	private Dialog mDialogResultado;
	
	@Override
	public void onClickRowOption(Integer idTrack, View v, int idRow) {
		mSelectedTrack = idTrack;
		showPopUpMenu(v, idTrack, idRow);
	}

	@Override
	public void onClickRowGeneral(Integer idTrack, final int idRow) {
		mSelectedTrack = idTrack;
		// The track data is fetched off the UI thread; TrackActivity then opens on it with request
		// code 20.
		new Thread() {
			public void run() {
				final Track track = trackService.getTrackData(mSelectedTrack.toString());
				runOnUiThread(new Runnable() {
					public void run() {
						Intent infoData = new Intent(mContext, TrackActivity.class);
		
						// Remembers the opened track, presumably for handling the result of
						// request code 20.
						mDeleteTrackId = mSelectedTrack;
						Bundle data = new Bundle();
						data.putSerializable("track", track);
						data.putInt("rowPosition", idRow);
						infoData.putExtras(data);
		
						// startActivityForResult is skipped when no track id was given, but the
						// transition animation is still applied.
						if (mSelectedTrack != null) {
							((Activity)mContext).startActivityForResult(infoData, 20);
						}						
		
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
			}
		}.start();
	}
	
	
	/**
	 * Builds the per-row popup; "Ver en GoogleMaps" is always entry 0 and the favourite entry 1
	 * appears only with a logged-in user id (non-null, non-zero) and a session id.
	 */
	public void showPopUpMenu(View v, Integer idTrack, Integer idRow){ 
		// Takes the adapter's current list, so idRow also indexes rows added by paging.
		mTracks = ((TrackAdapter) mList.getAdapter()).getList();
		final Track track = mTracks.get(idRow);
		
		// se crea la lista de items segun la sesion del usuario
		List<String> hashOptions = new ArrayList<String>();
		hashOptions.add("Ver en GoogleMaps");
		if(SessionData.IDUSER !=null && SessionData.IDUSER.intValue() != 0 && 
			SessionData.jSessionId != null)
		{
			hashOptions.add("Anadir a Favoritas");
		}	

		new OptionMenuHoloAdapter(mContext, hashOptions);
		
		final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(mContext, v, hashOptions, false);
		
		alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				alertDialogTrackOptions.hide();
				// Position 1 can only be chosen when the favourite entry was added.
				switch (pos){ 
					case 0:
						showTrackGoogleMaps(track);
						break;
					case 1:
						addFavoriteTrack(Integer.valueOf(track.getId()), track);
						break;
				}
			}

		});
		
		alertDialogTrackOptions.show();
	}
	
	/**
	 * Shows a progress dialog and prepares the map intent off the UI thread; handler2 closes the
	 * dialog.
	 */
	private void showTrackGoogleMaps(final Track track){ 
		
		dialogProgress = DialogUtils.customProgressDialog(mContext, "Se esta importando la ruta", (Activity)mContext);
		dialogProgress.show();
		  new Thread() { 
			    public void run() { 
			    	abrirConGoogleMaps(track);
			    };
		  }.start();
		
		
	}
	
	/**
	 * Runs on the worker thread from showTrackGoogleMaps; the KML preview path is passed to
	 * MiMapActivity as "pathRuta".
	 */
	public void abrirConGoogleMaps(Track track){ 
		
		Bundle data = new Bundle();
		data.putString("pathRuta",  track.getPointKMLPreview());
		Intent myActivity = new Intent(mContext, MiMapActivity.class);
		myActivity.putExtras(data);
		// The dismiss is posted to handler2 so the dialog is closed on the UI thread rather than
		// from this worker thread.
		handler2.sendEmptyMessage(5);
		startActivity(myActivity);
		
	}
	
	/**
	 * Only message 5 is handled, which closes the progress dialog opened for the map screen.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 switch (msg.what) {
				case 5:
					dialogProgress.dismiss();
					break;
			 }
		}
	};
	
	private Integer mResultInt;
	
	/**
	 * Calls the favourite service with the session id on a worker thread, stores its result in
	 * mResultInt and lets handler case 3 close the progress dialog and report it; mFavTrack is
	 * kept for the row refresh after success.
	 */
	public void addFavoriteTrack(final Integer pIdTrack, Track pFavTrack){ 
		mFavTrack = pFavTrack;
		dialogProgress = DialogUtils.customProgressDialog(mContext, "Se esta añadiendo la ruta a tus favoritas, espere", this);
		
		dialogProgress.show();
		  new Thread() { 
			    public void run() { 
			    	// cuando vuelve la respuesta pues refrescamos vistas para que se actualicen las fav
			    	
			    	mResultInt = trackService.addFavoriteTrack(SessionData.jSessionId, String.valueOf(pIdTrack));
			    	handler.sendEmptyMessage(3);		    	
			    	
			    };
		  }.start();
	}
	
	/**
	 * Order buttons work like the filter buttons: store the order code, close the dialog, show the
	 * searching panel and restart from page zero.
	 */
	public void onButtonDateOrder(View v){ 
		filterTrack.setOrderType(0);
		mAlertDialogOrderFilter.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
		
		mActualPage = 0;
		buscarRutas();
	}
	
	public void onButtonRankingOrder(View v){ 
		filterTrack.setOrderType(1);
		mAlertDialogOrderFilter.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
		
		mActualPage = 0;
		buscarRutas();
	}
	
	public void onButtonValorationOrder(View v){ 
		filterTrack.setOrderType(2);
		mAlertDialogOrderFilter.dismiss();
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
		
		mActualPage = 0;
		buscarRutas();
	}
	
	
}
