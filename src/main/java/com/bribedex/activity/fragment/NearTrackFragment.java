/*
 * Lists tracks near the device's position in pages of twelve, doing every network call on a
 * background thread and handing results to the UI through a Handler keyed by message codes.
 * loadMyTrackData reads the coordinates, fetches page 0 and posts 0, which binds the list.
 * Scrolling to the last row calls pagingTrack, which fetches the next page into mTempTracks and
 * posts 4 to append it. A row tap loads the full track and opens its detail screen, while a row's
 * option button opens a menu to add the track to favorites (result posted as 3) or open its map
 * preview. A trailing Track flagged as paginator marks that another page may exist.
 */
package com.bribedex.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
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

public class NearTrackFragment extends FragmentBribedex {
    
	private static final String KEY_CONTENT = "BribeDexFragment:ContentMyTrackOwnerFragment";	
	/**
	 * Single cached instance handed out by newInstance; onDestroy clears it so the next call
	 * builds a fresh fragment.
	 */
	private static NearTrackFragment fragment;
	private View mView;
	private Context mContextActivity;
	/**
	 * Page size sent to getNearTrack, and also the test for a full page: a page of exactly 12 lets
	 * the list offer another load.
	 */
	private static final int PAGE_INTERVAL = 12;
	/**
	 * Index of the next page to request: loadMyTrackData sets it to 0, then 1 after the first
	 * fetch, and pagingTrack raises it only after a full page.
	 */
	private int mActualPage=0;
	/**
	 * Static and public, so the list outlives a single view; it is reassigned from the adapter's
	 * list in onCreateView and showPopUpMenu.
	 */
	public static List<Track> mMyTracks;	
	/**
	 * Latest page fetched by pagingTrack, kept until message 4 hands it to the adapter.
	 */
	private List<Track> mTempTracks;
	/**
	 * Id of the last tapped row, read later by the worker thread in onClickRowGeneral.
	 */
	private Integer mSelectedTrack;
	private ListView mList;
	private User mUser;
	private String mContent = "???";
	/**
	 * Only the value 1 makes loadMyTrackData and retrieveStatusTracks reset the filter; this class
	 * never assigns it.
	 */
	private int mInicialize;
	/**
	 * Becomes true once a page comes back shorter than PAGE_INTERVAL; the scroll listener then
	 * stops requesting pages.
	 */
	private boolean mMyTrackFinish = false;
	private Dialog dialogProgress;
	/**
	 * Scroll position of the existing list, captured when the view is recreated and restored after
	 * the new adapter is set.
	 */
	private Parcelable mState;
	private Fragment fragmentAdapter;
	/**
	 * True while a page request is in flight, so the scroll listener does not start a second one;
	 * handling message 4 clears it.
	 */
	private boolean isReading;
	/**
	 * Latitude then longitude from recuperarCordenadas, reused by every later page request so
	 * paging stays around the same point.
	 */
	private double[] mCoordinates;
	public static FilterTrack mFilterTrack;
	private DialogHolo dialogResult;
	private LayoutInflater mInflater;
	private DialogHolo dialogResultado;
	/**
	 * Result code of addFavoriteTrack: 0 shows the success dialog in message 3, and any other
	 * value shows the error dialog.
	 */
	private Integer mResultInt;
	private Track mFavTrack;
	private int mDeleteTrackId;
	

	/**
	 * The content argument is ignored; the same cached instance is returned until it is destroyed.
	 */
	public static NearTrackFragment newInstance(String content) {
		if (fragment == null) {
			fragment = new NearTrackFragment();
		}
		return fragment;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        if ((savedInstanceState != null)&&(savedInstanceState.containsKey(KEY_CONTENT))) {       	
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }  
        fragmentAdapter = this;
    }
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    	 mInflater = inflater;
		 mView = inflater.inflate(R.layout.neartrack, container, false);
		 // mList is still set when this cached instance gets a new view, so the tracks already
		 // shown are reused instead of being fetched again.
		 if(mList!=null){
			 mState = mList.onSaveInstanceState();
			 mMyTracks = ((TrackAdapter)mList.getAdapter()).getList();
				// Drops the trailing paginator row so showTrackSearchView can decide afresh
				// whether to add one; get(size()-1) needs at least one element here.
				if (mMyTracks.get(mMyTracks.size()-1).isPaginator()){
					mMyTracks.remove(mMyTracks.size()-1);
				}
			 retrieveStatusTracks();
		 }else{
			 // First view for this instance: fetch page 0 from the service.
			 loadMyTrackData(SessionData.IDUSER.toString());
		 }		 
		 
		 return mView;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
       
        outState.putString(KEY_CONTENT, mContent);
    }


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fragment == this) {
			fragment = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		mContextActivity = activity;
	} 

	/**
	 * Worker threads post codes here instead of touching views: 0 binds the first page, 3 reports
	 * the favorite result, 4 appends a page.
	 */
	private Handler handler = new Handler(){
    	
        public void handleMessage(Message msg) {
        	switch (msg.what) {
    		case 0:
    			// getView() is null if the view was torn down before the message arrived; the
    			// exception is logged and the message is dropped.
    			try{    
    				LinearLayout mLinearLayout  = (LinearLayout) getView().findViewById(R.id.layoutSearchingData) ;				
    				mLinearLayout.setVisibility(View.GONE);				
    				showTrackSearchView();
    			}catch(Exception e){
    				Log.d("BribeDex", "Handler not sync");
    			}
				break;	
    		case 3:
    			// Shown by addFavoriteTrack before its thread started.
    			dialogProgress.dismiss();    			
    			if (mResultInt==0){
    				final DialogHolo dialogResultado = DialogUtils.customAlertDialog(mContextActivity, "Ruta Añadido", 
							"La ruta se ha añadido a tus lista de rutas favoritas correctamente", R.drawable.iconapp, "Aceptar", getActivity());	
    				dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {	
    					@Override
    					public void onClick(View v) {
    						dialogResultado.dismiss();
    						// The favorites tab gets the new track only after the user confirms
    						// the dialog.
    						refreshAddFavorite(mSelectedTrack, mFavTrack);
    					}
    				});
    				dialogResultado.show();
    			}else{
    				final DialogHolo dialogResultado = DialogUtils.customAlertDialog(mContextActivity, "Error", 
							"No se ha podido añadir a tu lista  de rutas favoritas la ruta", R.drawable.iconapp, "Aceptar", getActivity());	
    				dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {	
    					@Override
    					public void onClick(View v) {
    						dialogResultado.dismiss();
    					}
    				});
    				dialogResultado.show();
    				
    			}			
    			
    			break;	
    		case 4:
    			try{
    				refreshTrackSearchViewPaginator();
    			}catch(Exception e){
    				Log.d("BribeDex", "Handler not sync");
    				// Cleared here because refreshTrackSearchViewPaginator threw before clearing
    				// it, so later scrolling can retry.
    				isReading=false;
    			}
    		default:
    			break;
    		}         
        }


		private void refreshTrackSearchViewPaginator() {
						
			ListView mList = (ListView)getView().findViewById(R.id.listRutasEncontradas);
			((TrackAdapter)mList.getAdapter()).update(mTempTracks);
			((BaseAdapter)mList.getAdapter()).notifyDataSetChanged();	
			isReading=false;
			
		}


		// Binds mMyTracks to the list and the scroll-paging listener, or shows the not-found
		// layout when the list is null or empty.
		private void showTrackSearchView() {
								
			if (mMyTracks!=null&&mMyTracks.size()>0){ 				
				// A count that is a multiple of 12 means the last page was full, so a paginator
				// row is added. For example, 12 tracks become 13 rows, while 7 tracks mark the
				// list finished.
				if ((mMyTracks.size()%PAGE_INTERVAL)==0){
					Track mTrack = new Track(); 
					mTrack.setPaginator(true);
					mMyTracks.add(mTrack);
				}else{
					mMyTrackFinish = true;
				}
				
				// Kept in the field so showPopUpMenu and a later onCreateView reach this same
				// list.
				mList = (ListView)getView().findViewById(R.id.listRutasEncontradas);		
				mList.setVisibility(View.VISIBLE); 
				LinearLayout mLinearLayout  = (LinearLayout) getView().findViewById(R.id.noFoundRutas) ;				
				mLinearLayout.setVisibility(View.GONE);
				
				mList = (ListView)getView().findViewById(R.id.listRutasEncontradas);
				
				TrackAdapter mAdapter = new TrackAdapter(mContextActivity, mMyTracks, (FragmentBribedex) fragmentAdapter);
                
                mList.setOnScrollListener(new AbsListView.OnScrollListener(){	
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                       
                        if(!isReading&&!mMyTrackFinish){
                          // Carga la siguiente pagina al llegar al final de la lista
                          int lastInScreen = firstVisibleItem + visibleItemCount;
                          // Fires only when the list overflows the screen and its last row is
                          // visible. For example, 5 + 8 = 13 of 13 rows loads a page, while a list
                          // that fits on screen never pages.
                          if((visibleItemCount<totalItemCount) && (lastInScreen == totalItemCount)){
                                pagingTrack(); 	
                          }
                        }
                    }
      
               public void onScrollStateChanged(AbsListView view, int scrollState) {
            
               }
               });	
                
				mList.setAdapter(mAdapter);
				// mState is set only when the view was recreated over an existing list.
				mList.onRestoreInstanceState(mState);
			}else{
				ListView mList = (ListView)getView().findViewById(R.id.listRutasEncontradas);
				mList.setVisibility(View.GONE); 
				LinearLayout mLinearLayout  = (LinearLayout) getView().findViewById(R.id.noFoundRutas) ;				
				mLinearLayout.setVisibility(View.VISIBLE);
			}
		}    	
    };

    /**
	 * Descricion: Al ser pulsado en un track de la lista que esta en el uservalacion éste puede añadirlo como track favorito
	 * o ver esta ruta en Google Maps.
	 */
    
    public void showPopUpMenu(View view, final Integer trackId, Integer pPosition) {	
    	final Integer position = pPosition; 
    	// Rereads the adapter's list so the position indexes the rows as displayed, including
    	// appended pages.
    	mMyTracks = ((TrackAdapter)mList.getAdapter()).getList();		
		final Track track = mMyTracks.get(position);
    	List<String> trackList = new ArrayList<String>();
		trackList.add("Anadir a Favoritas");
		trackList.add("Ver en GoogleMaps");
 		OptionMenuHoloAdapter adapterOption = new OptionMenuHoloAdapter(mContextActivity, trackList);		
 		// The popup shows the same two labels in order, so click position 0 is favorites and
 		// position 1 is the map.
 		final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(mContextActivity, view, trackList, false);  
         
        /**
		 * Descripcion: Visualiza las opciones. Ver googleMaps, Añadir Favorita.
		 */
         
        alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
		        {		    
		        	alertDialogTrackOptions.hide();        	
		            switch (position) {	
		            	case 0:
		            		// Uses the id of the Track at the tapped row.
		            		addFavoriteTrack(Integer.valueOf(track.getId()),track);	            		
		                    break;
		            	case 1:
		            		showTrackGoogleMaps(track);		            		
		            		break;
		            } 
		        }
		});			
        
		alertDialogTrackOptions.show();
			
    }

    /**
	 * Descripcion: Redirecciona al activity el cual se encarga de ver los datos del track
	 */
    
    @Override
	public void onClickRowGeneral(Integer idTrack, final int trackPosition) {
    	// Kept in a field because the thread and the UI runnable read it later; a second tap
    	// before they run replaces it.
    	mSelectedTrack = idTrack;

    	// The track is fetched off the UI thread, and the detail screen opens on it.
    	new Thread() {
    	    public void run() {
    	        // Network call off the UI thread; the result is captured in a final local for the
    	        // runnable.
    	        final Track track = ActivityBribedex.trackService.getTrackData(mSelectedTrack.toString());
    	        ((Activity) mContextActivity).runOnUiThread(new Runnable() {
    	            public void run() {
    	                Intent mIntent = new Intent(mContextActivity, TrackActivity.class);		
    	                mDeleteTrackId = mSelectedTrack;		
    	                Bundle mBundle = new Bundle();
    	                mBundle.putSerializable("track", track);	
    	                mBundle.putInt("rowPosition", trackPosition);
    	                mIntent.putExtras(mBundle);		
		
    	                if (mSelectedTrack!=null){
    	                ((Activity) mContextActivity).startActivityForResult(mIntent,20);
    	                } 
    	            }
    	        });
    	    }
    	}.start();
	}
    
    /**
	 * Descripcion: Muestra el menu de opciones del track pulsado
	 */

	@Override
	public void onClickRowOption(Integer idTrack, View view, int position) {
		mSelectedTrack = idTrack;
		showPopUpMenu(view, idTrack, position);		
	}
	
	/**
	 * Descricion: Obtiene el vector de tracks cercanos para el usuario proporcionado por
	 * el identificador
	 * @param idUser
	 */
  
	private void loadMyTrackData(final String idUser) {
		
		
		if (mInicialize==1){
			initFilterTrack();
		}
			
		Thread th = new Thread(){
			 @Override
			 public void run(){	
				 // Resets paging so a refresh starts again from page 0 and may page again.
				 mActualPage=0;
				 mMyTrackFinish = false;
				 // Runs on the worker thread and uses the last known fix without waiting for a new
				 // one.
				 mCoordinates = recuperarCordenadas();
				 mMyTracks = ActivityBribedex.trackService.getNearTrack(String.valueOf(idUser), mActualPage, PAGE_INTERVAL, new Double(mCoordinates[0]).floatValue(), new Double(mCoordinates[1]).floatValue());						 				
				 // A null response counts as no results, which message 0 shows as the not-found
				 // layout.
				 if (mMyTracks==null){mMyTracks = new ArrayList<Track>();}
				 mActualPage++;
				 handler.sendEmptyMessage(0);					 
			 }	
			};
			th.start(); 
			
	}
	
	/**
	 * Rebinds the tracks already in mMyTracks without a fetch; the thread only posts message 0.
	 */
	private void retrieveStatusTracks() {		
		
		if (mInicialize==1){
			initFilterTrack();
		}
			
		Thread th = new Thread(){
			 @Override
			 public void run(){	
				
				 mMyTrackFinish = false;						 				
				 handler.sendEmptyMessage(0);					 
			 }	
			};
			th.start(); 
			
	}

	private void pagingTrack() {
		// Set on the UI thread before the thread starts, so scroll callbacks arriving meanwhile do
		// not start another request.
		isReading=true;
		
		Thread th = new Thread(){
			@Override
			public void run(){						
				isReading=true;
				mTempTracks = ActivityBribedex.trackService.getNearTrack(String.valueOf(SessionData.IDUSER), mActualPage, PAGE_INTERVAL, new Double(mCoordinates[0]).floatValue(), new Double(mCoordinates[1]).floatValue());
				// Only a full page advances the counter and adds a paginator. For example, 12
				// results make page 2 the next request, while 5 results, none or null stop paging.
				if (mTempTracks!=null&&(mTempTracks.size()==PAGE_INTERVAL)){
					mActualPage++;
					Track mTrack = new Track(); 
					mTrack.setPaginator(true);
					mTempTracks.add(mTrack);
				}else{	
					mMyTrackFinish = true;
				}						 				
				// Posted in both cases so isReading gets cleared.
				handler.sendEmptyMessage(4);					 
			}	
		};
		th.start(); 
	}
	
	/**
	 * Descripcion: Inicializamos los filtros de los track
	 */


	public void initFilterTrack() {
		
		// Replaces the shared static filter with a new one whose difficulty and modality types are
		// -1.
		mFilterTrack = new FilterTrack();
		mFilterTrack.setTipoDificultad(-1);
		mFilterTrack.setTipoModalidad(-1);
		
	}
	
	/**
	 * Descripcion: MUestra un mensaje de alerta de que si desea completar el track temporal
	 * (Insertar Kml) o eliminarlo de la aplicacion
	 */

	private void showTemporalComplete() {
		dialogResult = DialogUtils.customAlertDialog(getActivity(), "Ruta Temporal", "La ruta actual es temporal" +
				" para ser definitiva necesita asociar un Track(Gpx o Kml), ¿desea asociarlo o borrarla?", R.drawable.iconapp,
				"Asociar Track","Borrarla", getActivity());
		
		dialogResult.getButtonPositive().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogResult.dismiss();			
				Intent mIntent = new Intent(getActivity(),AltaTrackActivity.class);
				Bundle mBundle = new Bundle();	
				mBundle.putSerializable("idUsuario", String.valueOf(SessionData.IDUSER));
				mIntent.putExtras(mBundle);
				startActivityForResult(mIntent, 2);
			}			
		});
		
		dialogResult.getButtonNegative().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogResult.dismiss();				
			}			
		});
		
		dialogResult.show();
		
	}
	
	/**
	 * Asks for the best enabled provider for a fine, low-power fix and returns its last known
	 * location. If anything in the try block throws, fixed fallback coordinates are used instead.
	 */
	private double[] recuperarCordenadas(){
		
		double latitude;
		double longitude;
		
		String contexto = Context.LOCATION_SERVICE;
		LocationManager mlocManager = (LocationManager) mContextActivity.getSystemService(contexto);
		Criteria crta = new Criteria();
		crta.setAccuracy(Criteria.ACCURACY_FINE);
		crta.setAltitudeRequired(false);
		crta.setBearingRequired(false);
		crta.setCostAllowed(true);
		crta.setPowerRequirement(Criteria.POWER_LOW);
		// With enabledOnly true this can return null; a null provider or a null last location ends
		// in the catch block.
		String proveedor = mlocManager.getBestProvider(crta, true);

		try{
			Location localizacion = mlocManager.getLastKnownLocation(proveedor); 
			latitude = localizacion.getLatitude();
			longitude = localizacion.getLongitude();
		}catch (Exception e){
			latitude=40.396764;
			longitude=-3.713379;        			
		}

		// Whatever coordinates were chosen, fallback included, are stored in the session.
		ActivityBribedex.locationService.saveCoordenatesInSession(latitude, longitude);
	
		double[] coordenadas = {latitude,longitude};
		
		return coordenadas;
	}

	/**
	 * Descripcion: Vuelve a cargar la lista de tracks cercanos
	 */
	
	public void refresh() {
		// Hides the list and shows the searching layout until message 0 hides it again.
		ListView mList = (ListView)getView().findViewById(R.id.listRutasEncontradas);		
		mList.setVisibility(View.GONE);				
		LinearLayout mlayoutSearchingData  = (LinearLayout) getView().findViewById(R.id.layoutSearchingData) ;					 
		mlayoutSearchingData.setVisibility(View.VISIBLE);
		this.loadMyTrackData(SessionData.IDUSER.toString());
	}
	
	/**
	 * Only closes the progress dialog from showTrackGoogleMaps, because abrirConGoogleMaps runs on
	 * a worker thread.
	 */
	private Handler handler2 = new Handler(){
    	
        public void handleMessage(Message msg) {
        	switch (msg.what) {
    		case 5:
    			dialogProgress.dismiss();    			
    		default:
        		break;
    		}         
        }
    };
    
	private void showTrackGoogleMaps(final Track track) {
		dialogProgress = DialogUtils.customProgressDialog(mContextActivity, "Se esta importando la ruta, espere", getActivity());
		dialogProgress.show();
		
		Thread th = new Thread(){
			public void run(){
				 abrirConGoogleMaps(track);              
			}
		};

		th.start();
	}
	
	/**
	 * Passes the track's KML preview path to MiMapActivity under "pathRuta" and posts message 5 to
	 * close the progress dialog.
	 */
	public void abrirConGoogleMaps(Track track) {
		Bundle mBundle = new Bundle();
		mBundle.putString("pathRuta", track.getPointKMLPreview());
		
		Intent i = new Intent(mContextActivity,MiMapActivity.class);
		i.putExtras(mBundle);
		handler2.sendEmptyMessage(5);
		startActivity(i);
	}
	
	public void refreshAddFavorite(Integer mSelectedTrack,
			Track track) {

		// Finds the favorites tab by the tag a pager fragment adapter gives position 1 of
		// R.id.pager; the cast and the call need that fragment to exist.
		MyFavoritesFragment fragmentFavorites = (MyFavoritesFragment)this.getFragmentManager().findFragmentByTag("android:switcher:"+ R.id.pager + ":1");
				
		fragmentFavorites.refreshAddFavoriteTrack(track);	
	}

	
	public void addFavoriteTrack(final Integer idTrack, final Track pFavTrack) {
		mFavTrack = pFavTrack;
		dialogProgress = DialogUtils.customProgressDialog(mContextActivity, "Se esta añadiendo la ruta a tus favoritas, espere", getActivity());
		dialogProgress.show();
		Thread th = new Thread(){
			@Override
			public void run(){
				// Runs off the UI thread; the result goes into mResultInt and message 3 reads it.
				mResultInt = ActivityBribedex.trackService.addFavoriteTrack(SessionData.jSessionId, mFavTrack.getId());				
				handler.sendEmptyMessage(3);
			}
		};

		th.start();
	}
}
