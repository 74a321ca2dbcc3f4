/*
 * Shows the signed-in user's own tracks in a paged ListView, fetching each page on a worker thread
 * and rebuilding the list on the UI side through handler messages. The first onCreateView calls
 * loadMyTrackData for page 0. Later calls reuse the existing adapter list through
 * retrieveStatusTracks. Both paths post message 0, which ends in showTrackSearchView. Scrolling to
 * the last row calls pagingTrack, whose result arrives as message 4. Row clicks lead to
 * TrackActivity, a temporal-track dialog or a popup menu (delete, import, download, map), and
 * handler2 reports the import and download results. The static fields (fragment, mView, mMyTracks,
 * mFilterTrack, isLoadingFragment) are shared by every instance and survive view re-creation.
 */
package com.bribedex.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.activity.extension.FragmentBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.AltaTrackActivity;
import es.vallatec.loc.droid.activity.MiMapActivity;
import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.activity.TrackActivity;
import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.adapter.TrackAdapter;
import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.List;

public class MyTrackOwnerFragment extends FragmentBribedex {
	
	/**
	 * Bundle key under which mContent is saved in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_CONTENT = "BribeDexFragment:ContentMyTrackOwnerFragment";
	private String mContent = "???";
	
	//bloqueo temporal
	private boolean isReading;
	/**
	 * While false, the next onCreateView does a full fetch of page 0; it is set true after that,
	 * and initialize() clears it again.
	 */
	private static boolean isLoadingFragment = false;
	/**
	 * Page size for every paged request; showTrackSearchView also uses it to guess whether more
	 * rows exist.
	 */
	private static final int PAGE_INTERVAL = 12;
	/**
	 * Index of the next page to request: loadMyTrackData resets it to 0 and leaves it at 1, and
	 * pagingTrack advances it only after a full page.
	 */
	private int mActualPage = 0;
	/**
	 * Once true, the scroll listener stops calling pagingTrack; it is set when a page comes back
	 * shorter than PAGE_INTERVAL.
	 */
	private boolean mMyTrackFinish = false;
	/**
	 * Page fetched by pagingTrack on its worker thread and handed to the adapter in
	 * refreshTrackSearchViewPaginator.
	 */
	private List<Track> mTempTracks;
	
	/**
	 * ListView scroll state captured in onCreateView and reapplied in showTrackSearchView, so a
	 * rebuilt list keeps its position.
	 */
	private Parcelable mState;
	
	/**
	 * Single instance handed out by newInstance.
	 */
	private static MyTrackOwnerFragment fragment;
	/**
	 * Replaced by each fetch, and reassigned from the adapter's list in the row handlers, so it
	 * can include the paginator row.
	 */
	public static List<Track> mMyTracks;
	private User mUser;
	public static FilterTrack mFilterTrack;
	
	private Context mContextActivity;
	private DialogHolo dialogResultado;
	/**
	 * Return code of deleteTrack; handler case 3 treats 0 as success and any other value as an
	 * error.
	 */
	private int mResult;
	private Dialog dialogProgress;
	private DialogHolo dialogResult;
	/**
	 * initFilterTrack runs before a load only when this equals 1.
	 */
	private int mInicialize;
	private ListView mList;
	private LayoutInflater mInflater;
	/**
	 * Position of the last clicked row; refreshDelete() removes this position from the adapter
	 * after a successful delete.
	 */
	private Integer mRowPosition;
	private int mDeleteTrackId;
	private static View mView;
	private Fragment fragmentAdapter;
	private Integer mSelectedTrack;
	
	/**
	 * Clearing the flag makes the next onCreateView fetch page 0 again instead of rebuilding from
	 * the existing list.
	 */
	public static void  initialize(){
		isLoadingFragment = false;
		mView = null;
	}
	
	/**
	 * Once the instance exists, the same one is returned every time, and the content argument is
	 * not read.
	 */
	public static MyTrackOwnerFragment newInstance(String content) {
		if (fragment == null){
			fragment = new MyTrackOwnerFragment();
		}
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)){
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
		
		// Passed to TrackAdapter as the FragmentBribedex it takes.
		fragmentAdapter = this;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mInflater = inflater;
		mView = inflater.inflate(R.layout.mytrackowner,container,false);
		if (isLoadingFragment){
			if (mList == null){
				showTrackSearchView(mView);
			}else{
				// Captures the scroll position and the adapter's list from the ListView of the
				// previous view before the new view is filled.
				mState = mList.onSaveInstanceState();
				mMyTracks = ((TrackAdapter)mList.getAdapter()).getList();
				// Drops the trailing paginator row so showTrackSearchView can decide it again from
				// the size. For example, 24 tracks plus a paginator make 25 entries; removing one
				// gives 24, and 24 % 12 == 0 adds it back.
				if ((mMyTracks.size() > 0) && mMyTracks.get(mMyTracks.size() -1).isPaginator()){
					mMyTracks.remove(mMyTracks.size() -1);
				}
				retrieveStatusTracks();
			}
		}else{
			isLoadingFragment = true;
			// First display: the list is filled from page 0 of the server data.
			loadMyTrackData(SessionData.IDUSER.toString());
		}
		return mView;
	}
	
	public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);  
        outState.putString(KEY_CONTENT, mContent);
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContextActivity = activity;
	}
	
	private void loadMyTrackData(final String userId){
		if (mInicialize == 1){
			this.initFilterTrack();
		}
		new Thread(){
            public void run(){
            	mActualPage = 0;
            	mMyTrackFinish = false;
            	// Runs off the UI thread. A null result becomes an empty list, so the handler
            	// shows the "not found" layout instead of failing.
            	mMyTracks = ActivityBribedex.trackService.getTrackUser(String.valueOf(userId),mFilterTrack,mActualPage,PAGE_INTERVAL);
            	if (mMyTracks == null){
            		mMyTracks = new ArrayList<Track>();
            	}
            	mActualPage ++;
            	// Message 0 makes the handler hide the searching layout and build the list from
            	// mMyTracks.
            	handler.sendEmptyMessage(0);
            }
		}.start();
	
	}
	
	private void retrieveStatusTracks(){
		if (mInicialize == 1){
			this.initFilterTrack();
		}
		// No fetch happens here: this only clears the finished flag and posts message 0, so the
		// list is rebuilt from the mMyTracks taken from the old adapter.
		new Thread(){
            public void run(){
            	mMyTrackFinish = false;
            	handler.sendEmptyMessage(0);
            }
		}.start();
	}
	
	private void showTrackSearchView(View pView){
		// refreshView passes null, so the fragment's current view is used.
		if (pView == null){
			pView = getView();
		}
		if ((mMyTracks != null) && (mMyTracks.size() > 0)){
			//para PagingData
            if (mMyTracks.size()%PAGE_INTERVAL == 0){
            	Track track = new Track();
            	track.setPaginator(true);
            	mMyTracks.add(track);
            }else{
            	mMyTrackFinish = true;
            }
			
			//listado de las rutas
			((ListView)pView.findViewById(R.id.listRutasMyTrackOwner)).setVisibility(View.VISIBLE);
			((LinearLayout)pView.findViewById(R.id.noFoundMyTrackOwner)).setVisibility(View.GONE);
			mList = ((ListView)pView.findViewById(R.id.listRutasMyTrackOwner));
			// The adapter is built over mMyTracks itself, not over a copy made here.
			TrackAdapter adapter = new TrackAdapter(mContextActivity,mMyTracks,(FragmentBribedex)fragmentAdapter);
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					//Paginadora de rutas
					if ((!isReading) && (!mMyTrackFinish)) {
						//SI HAY MAS DATOS
						if ((visibleItemCount < totalItemCount) && (firstVisibleItem+visibleItemCount) == totalItemCount) {
							pagingTrack();
						}
					}
				}
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
			});
			mList.setAdapter(adapter);
      
			((BaseAdapter)mList.getAdapter()).notifyDataSetChanged();
			
			//volver a la posicion donde estabas
			try{
				// mState can be unset or stale; any exception is ignored and the list stays at the
				// top.
				mList.onRestoreInstanceState(mState);
			}catch(Exception e){
				//no funciono se ira al inicio
			}
		}else{
			//No se han encontrado rutas 
			((ListView)pView.findViewById(R.id.listRutasMyTrackOwner)).setVisibility(View.GONE);
			((LinearLayout)pView.findViewById(R.id.noFoundMyTrackOwner)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Message codes: 0 builds the list after a load, 1 redraws the adapter, 3 reports a delete
	 * result, 4 appends a fetched page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
				// getView() can be null once the view is gone; the exception is logged and the
				// message dropped.
				case 0:
					try{
						((LinearLayout)getView().findViewById(R.id.layoutSearchingDataMyTrackOwner)).setVisibility(View.GONE);
						showTrackSearchView(getView());
					}catch(Exception e){
						Log.d("BribeDex","Handler not sync");
					}
				break;
				case 1:
					((BaseAdapter)mList.getAdapter()).notifyDataSetChanged();
				break;
				case 3:
					//Borrando
					dialogProgress.dismiss();
					if (mResult == 0){
						final DialogHolo dialogResultado = DialogUtils.customAlertDialog(mContextActivity, "Ruta Borrada", "La ruta se ha borrado correctamente", R.drawable.iconapp, "Aceptar",getActivity());
						dialogResultado.getButtonPositive().setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogResultado.dismiss();
								refreshDelete();
							}
						});
						dialogResultado.show();
					}else{
						final DialogHolo dialogResultado = DialogUtils.customAlertDialog(mContextActivity, "Error", "No se ha podido eliminar su ruta", R.drawable.iconapp, "Aceptar",getActivity());
						dialogResultado.getButtonPositive().setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogResultado.dismiss();
							}
						});
						dialogResultado.show();
					}
				break;
				case 4:
					//refrescamos la lista con la pagina siguiente
					try{
						// Exceptions here are logged and the page is dropped.
						refreshTrackSearchViewPaginator();
					}catch(Exception e){
						Log.d("BribeDex","Handler not sync");
					}
				break;
			}
		}
		
		// Hands mTempTracks to the adapter's update. Clearing isReading afterwards lets the scroll
		// listener request the next page.
		private void refreshTrackSearchViewPaginator(){
			ListView list = ((ListView)getView().findViewById(R.id.listRutasMyTrackOwner));
			((TrackAdapter)list.getAdapter()).update(mTempTracks);
			((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
			
			//debloqueo el not doble allamado
			isReading = false;
		}
		
	};
	/**
	 * Message codes: 0 import succeeded, 1 import or download failed, 2 download succeeded, 5
	 * closes the progress dialog.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					dialogResultado = DialogUtils.customAlertDialog(mContextActivity, "Ruta Importada", "La ruta se ha importado", R.drawable.iconapp, "Aceptar",getActivity());
					dialogResultado.getButtonPositive().setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogResultado.dismiss();
						}
					});
					dialogResultado.show();
				break;
				case 1:
					dialogResultado = DialogUtils.customAlertDialog(mContextActivity, "Error Importar", "La ruta no ha podido ser importado", R.drawable.iconapp, "Aceptar",getActivity());
					dialogResultado.getButtonPositive().setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogResultado.dismiss();
						}
					});
					dialogResultado.show();
				break;
				case 2:
					dialogResultado = DialogUtils.customAlertDialog(mContextActivity, "Ruta Descargada", "La ruta se ha descargado", R.drawable.iconapp, "Aceptar",getActivity());
					dialogResultado.getButtonPositive().setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogResultado.dismiss();
						}
					});
					dialogResultado.show();
				break;
				case 5:
					dialogProgress.dismiss();
				break;
			}
		}
		
	};
	
	////PAGINADOR
	/**
	 * Se paginan las rutas
	 */
	private void pagingTrack() {
		// isReading is set before the worker thread starts, so later scroll events do not start
		// another fetch.
		isReading = true;
		new Thread() {
			public void run() {
				mTempTracks = ActivityBribedex.trackService.getTrackUser(String.valueOf(SessionData.IDUSER),mFilterTrack,mActualPage,PAGE_INTERVAL);
				// Only a full page of PAGE_INTERVAL rows advances mActualPage and gets a paginator
				// row. A short page or null ends paging. isReading stays true until
				// refreshTrackSearchViewPaginator clears it.
				if ((mTempTracks != null) && (mTempTracks.size() == PAGE_INTERVAL)){
					mActualPage ++;
					Track track  = new Track();
					track.setPaginator(true);
					mTempTracks.add(track);
				}else{
					//hemos acabado no hay mas datos
					mMyTrackFinish = true;
				}
				// Message 4 is posted on both branches, so a short or null page still reaches the
				// adapter and clears isReading.
				handler.sendEmptyMessage(4);
			}
		}.start();
	}
	//INITALICE DATA
	public void initFilterTrack(){
		// Replaces the shared static filter that every getTrackUser call in this class sends.
		mFilterTrack = new FilterTrack();
		mFilterTrack.setTipoDificultad(-1);//all
		mFilterTrack.setTipoModalidad(-1);//all
	}
	
	/**
	 * The positive button opens AltaTrackActivity with the user and track ids as strings. The
	 * negative button deletes the track through delTrack.
	 */
	private void showTemporalComplete(final Integer trackId){
		dialogResult = DialogUtils.customAlertDialog(this.getActivity(), "Ruta Temporal", "La ruta actual es temporal para ser definitiva necesita asociar un Track(Gpx o Kml), ¿desea asociarlo o borrarla?", R.drawable.iconapp, "Asociar Track", "Borrarla",getActivity());
		dialogResult.getButtonPositive().setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogResult.dismiss();
				Intent intent = new Intent(getActivity(), AltaTrackActivity.class);
				final Bundle bundle = new Bundle();
				bundle.putSerializable("idUsuario", String.valueOf(SessionData.IDUSER));
				bundle.putSerializable("idTrack", String.valueOf(trackId));
				intent.putExtras(bundle);
				// Started from the fragment, so the result returns to this onActivityResult with
				// request code 1.
				startActivityForResult(intent, 1);
			}
		});
		dialogResult.getButtonNegative().setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogResult.dismiss();
				//borramos la ruta 
				delTrack(trackId);
			}
		});
		dialogResult.show();
	}
	/////PUBLIC COMPONENTS TOTAL
	/**
	 * Actualizamos los datos del fragment
	 */
	public void refresh(){
		((ListView)getView().findViewById(R.id.listRutasMyTrackOwner)).setVisibility(View.GONE);
		((LinearLayout)getView().findViewById(R.id.layoutSearchingDataMyTrackOwner)).setVisibility(View.VISIBLE);
		// Hides the list and shows the searching layout until message 0 arrives from the reload of
		// page 0.
		loadMyTrackData(SessionData.IDUSER.toString());
	}
	
	/**
	 * Refrescar el componente sin recargar datos
	 */
	public void refreshView(){
		showTrackSearchView(null);
	}
	
	public void refreshAdd(){
			// Runs the service call on the calling thread. It fetches page 0 with size 1 and
			// replaces mMyTracks with that result; an empty list throws at get(0).
			mMyTracks = ActivityBribedex.trackService.getTrackUser(SessionData.IDUSER.toString(),mFilterTrack,0,1);
			Track track = mMyTracks.get(0);
			((TrackAdapter)mList.getAdapter()).addTrack(track);
			handler.sendEmptyMessage(1);
	}
	
	public void refreshAddNoTab(){
		// Same steps as refreshAdd().
		mMyTracks = ActivityBribedex.trackService.getTrackUser(SessionData.IDUSER.toString(),mFilterTrack,0,1);
		Track track = mMyTracks.get(0);
		((TrackAdapter)mList.getAdapter()).addTrack(track);
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Adds an already built track without any server call.
	 */
	public void refreshAdd(Track track){
		((TrackAdapter)mList.getAdapter()).addTrack(track);
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Depends on mRowPosition, which the last row click set.
	 */
	public void refreshDelete(){
		((TrackAdapter)mList.getAdapter()).refreshDelete(mRowPosition);
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Removes by track id, and no redraw message is posted here.
	 */
	public void refreshDelete(Integer trackDeleteId){
		((TrackAdapter)mList.getAdapter()).refreshDeleteTrack(trackDeleteId);
	}
	
	/** Refrescar solo
	 * Refrescar el componente sin recargar datos
	 */
	public void refreshSimple(){
		try{
			((TrackAdapter)mList.getAdapter()).notifyDataSetChanged();
		}catch(Exception e){
			//ignore
		}
	}
	
	//ACTICAMOS LOS RESULTADOS
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request code 1 (AltaTrackActivity) that carry extras are read, and
		// result 3 calls deleteRutaInList.
		if ((requestCode == 1) && (data != null) && (data.getExtras()!= null)) {
            int result = data.getExtras().getInt("result");
            if (result == 3){
                deleteRutaInList();
            }
		}
	}
	
	private void deleteRutaInList(){
	}
	///IMPLEMENT
	@Override
	public void onClickRowGeneral(Integer trackId,int position) {
		// The position is stored for a later refreshDelete. The track is read from the adapter's
		// list, which is the list on screen.
		setRowPosition(position);
		mSelectedTrack = trackId;
		mMyTracks = ((TrackAdapter)mList.getAdapter()).getList();
		Track track = mMyTracks.get(position);
		//mirar por el estado
		if ((track!=null) && (track.getEstado() != null) && (!"0".equals(track.getEstado()))){
			//ir a la ruta
			Intent intent = new Intent(mContextActivity, TrackActivity.class);
			this.mDeleteTrackId = this.mSelectedTrack;//guardamos por si acaso hay borrado
			final Bundle bundle = new Bundle();
			bundle.putSerializable("track", track);
			bundle.putInt("rowPosition",position);
			intent.putExtras(bundle);
			if (mSelectedTrack != null){
				((Activity)(mContextActivity)).startActivityForResult(intent, 20);
			}
		}else{
			//como esta en modo temporal saco un menu solo con la opcion de asociar ruta o borrar la ruta
			showTemporalComplete(trackId);
		}
	}

	@Override
	public void onClickRowOption(Integer trackId, View view,int position) {
		setRowPosition(position);
		showPopUpMenu(view,trackId,position);
	}
	
	public void showPopUpMenu(View view, final Integer trackId, Integer position) {
		mMyTracks = ((TrackAdapter)mList.getAdapter()).getList();
		final Track track = mMyTracks.get(position);
		
		List<String> items = new ArrayList<String>();
		// The order of these labels must match the cases in the click switch below.
		items.add("Eliminar");
		items.add("Importar");
		items.add("Descargar");
		items.add("Ver en GoogleMaps");
		
        final OptionMenuHoloAdapter adapter = new OptionMenuHoloAdapter(mContextActivity, items);
        final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(mContextActivity,view,items, false);
        alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The menu is hidden before the chosen action runs.
				alertDialogTrackOptions.hide();
				switch (position){
					case 0:
						//borrando
						delTrack(Integer.valueOf(track.getId()));
					break;
					case 1:
						//importar
						importTrack(track);
					break;
					case 2:
						//descargar
						downloadTrack(track);
					break;
					case 3:
						//ver en google maps
						showTrackGoogleMaps(track);
					break;
				}
			}
        });
        alertDialogTrackOptions.show();
	}
	
	/**
	 * Devolvemos la posicion del row seleccionado
	 * @return
	 */
	public Integer getRowPosition(){
		return mRowPosition;
	}

	public void setRowPosition(Integer mRowPosition) {
		this.mRowPosition = mRowPosition;
	}
	
	public void delTrack(final Integer trackId){
		// The worker stores the server's return code in mResult, then message 3 lets the handler
		// close this dialog and report the outcome.
		dialogProgress = DialogUtils.customProgressDialog(mContextActivity,"Se eliminando la ruta, espere",getActivity());
		dialogProgress.show();
		new Thread(){
            public void run(){
            	// The delete call is sent with the session id and the track id as a string.
            	mResult = ActivityBribedex.trackService.deleteTrack(SessionData.jSessionId,String.valueOf(trackId));
            	handler.sendEmptyMessage(3);
            }
		}.start();
	
	}
	
	///VER EN GOOGLE MAPS
	private void showTrackGoogleMaps(final Track track){
		// The worker calls abrirConGoogleMaps, which posts 5 to close this dialog and then starts
		// MiMapActivity.
		dialogProgress = DialogUtils.customProgressDialog(mContextActivity,"Se esta importando la ruta, espere",getActivity());
		dialogProgress.show();
		new Thread(){
            public void run(){
            	abrirConGoogleMaps(track);
            }
		}.start();
	}
	
	public void abrirConGoogleMaps(final Track track){
		Bundle booleanInput = new Bundle();
		// MiMapActivity receives the track's KML preview under the key "pathRuta".
		booleanInput.putString("pathRuta",track.getPointKMLPreview());
		Intent i = new Intent(mContextActivity, MiMapActivity.class);
        i.putExtras(booleanInput);
        handler2.sendEmptyMessage(5);
        startActivity(i);
	}
	///DESCARGAR
	private void downloadTrack(final Track track){
		dialogProgress = DialogUtils.customProgressDialog(mContextActivity,"Se esta importando la ruta, espere",getActivity());
		dialogProgress.show();
		new Thread(){
            public void run(){
            	downloadAction(track);
            }
		}.start();
	}
	///IMPORTAR
	private void importTrack(final Track track){
		dialogProgress = DialogUtils.customProgressDialog(mContextActivity,"Se esta importando la ruta, espere",getActivity());
		dialogProgress.show();
		new Thread(){
            public void run(){
            	importAction(track);
            }
		}.start();
	}
	/**
	 * Runs on a worker thread, and acts only with a session cookie and a user id other than null
	 * and -1; otherwise no message is posted.
	 */
	public void importAction(final Track track){
		///copiamos en la sdcard de oruxmaps
		if((SessionData.COOKIESession != null) && (SessionData.IDUSER != null) && (SessionData.IDUSER != -1)){
			// The track is saved under "/oruxmaps/tracklogs"; a null name means the save failed,
			// which leads to message 1.
			String fullNametrack = guardarEnlaSD(this.getActivity(),"/oruxmaps/tracklogs",null,track.getName(),Integer.valueOf(track.getId()));
			// The progress dialog is closed first, then the result dialog is shown.
			handler2.sendEmptyMessage(5);
			if (fullNametrack != null){
				handler2.sendEmptyMessage(0);
			}else{ handler2.sendEmptyMessage(1);}
		}
		
	}
	
	public void downloadAction(final Track track){
		///copiamos en la sdcard de bribedex
		if((SessionData.COOKIESession != null) && (SessionData.IDUSER != null) && (SessionData.IDUSER != -1)){
			// Same flow as importAction, but the track is saved under "bribedex", and success is
			// reported as message 2.
			String fullNametrack = guardarEnlaSD(this.getActivity(),"bribedex",null,track.getName(),Integer.valueOf(track.getId()));
			handler2.sendEmptyMessage(5);
			if (fullNametrack != null){
				handler2.sendEmptyMessage(2);
			}else{ handler2.sendEmptyMessage(1);}
		}
		
	}

}
