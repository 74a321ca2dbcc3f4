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
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.adapter.TrackAdapter;
import es.vallatec.loc.droid.adapter.TrackAdapterActivity;
import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tracks of one user as a paged list. Worker threads fetch data and store it in fields,
 * then post a message to handler so that views are only touched on the thread that owns them.
 */
public class ProfileTrackActivity extends ActivityBribedex {
	
	public final static int ACTIVIDADTODAS = 0;
	
	
	
	private Dialog dialogCarga = null;
	
	private Integer mUserId; //identificador del usuario a buscar las rutas
	private List<Track> mTracks = new ArrayList<Track>(); //lista de rutas que se muestra
	private List<Track> mTracksTemp = new ArrayList<Track>();
	private int mActualPage = 0;
	/**
	 * Rows shown per page. Each request asks for one row more (11), so a result longer than this
	 * means another page exists.
	 */
	protected static final int PAGE_INTERVAL = 10;
	private int mPageInterval = PAGE_INTERVAL; 
	/**
	 * True while a next-page request is running, so that onScroll does not start a second one.
	 */
	private boolean mIsReading = false;
	
	AlertDialog alert = null;
	
	
	
	//boolean of finished
	private boolean mFinish = false;
	
	//dialogs
	private DialogHolo mAlertDialogModalidad;
	private DialogHolo mAlertDialogDificultad;
	private Dialog dialogProgress;
	private AlertDialog alertDialogOptionSearch;
	private Dialog mDialogResultado;
	
	private FilterTrack mFilterTrack;
	
	//componentes visuales
	private ListView mList;
	
	private Integer mResultInt;
	private Integer mSelectedTrack;
	
	private Track mFavTrack;
	
	private Integer mDeleteTrackId;
	
	//mensajes del handlers
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			getApplicationContext();
			switch (msg.what) {
			case 0:
				/**
				 * Mensaje enviado cuando se han obtenido lectura de rutas
				 */
				
				((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.GONE);
				
				
				if (mTracks != null && mTracks.size() > 0) {
					((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
					((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.VISIBLE);
					
					mList =  (ListView) findViewById(R.id.listRutasEncontradas);
					//Creamos el adaptador
					TrackAdapterActivity adapter = new TrackAdapterActivity(mActivity, mContext, mTracks, (ActivityBribedex) mContext);
					mList.setOnScrollListener(new AbsListView.OnScrollListener() {

						public void onScrollStateChanged(AbsListView view,
								int scrollState) {

						}

						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

							if (!mIsReading && !mFinish) {
								// Only pages when the list is longer than the screen. A short list
								// that fits whole would otherwise match the end test on every
								// scroll.
								if (!(visibleItemCount >= totalItemCount)) {
									// The last row is visible, so the next page is fetched.
									if (((firstVisibleItem + visibleItemCount) == totalItemCount)) {
										pagingTrack();
									}
								}
							}

						}
					});
					mList.setAdapter(adapter);

				} else {
					((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.VISIBLE);
					((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.GONE);
				}
				break;
				
			case 1 :
				ListView list = (ListView) findViewById(R.id.listRutasEncontradas);
				((TrackAdapterActivity) list.getAdapter()).update(mTracksTemp);
				
				((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
				// Releases the paging lock after the new rows are shown, also when this was the
				// last page.
				mIsReading = false;
				
				break;
			
			case 2:
				/**
				 * Mensaje enviado cuando se requiere iniciar sesion para validar ruta
				 */
				mDialogResultado = customAlertDialog(
						mContext,
						getString(R.string.buttonValidar),
						getString(R.string.noValitateToTrack), R.drawable.iconapp,
						getString(R.string.aceptar), getString(R.string.cancelar));
				
				((DialogHolo) mDialogResultado).getButtonPositive().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialogResultado.dismiss();
						ocultarTeclado();
						startActivity(new Intent(mContext, LoginActivity.class));
					}
				});
				((DialogHolo) mDialogResultado).getButtonNegative().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialogResultado.dismiss();
						ocultarTeclado();
					}
				});
				mDialogResultado.show();
				break;
				
			case 3: 
				dialogProgress.dismiss();
				// The service returns 0 on success. Any other value shows the error dialog.
				if(mResultInt.intValue() == 0){
					final DialogHolo dialogResultado = DialogUtils.customAlertDialog(mContext,"Ruta Añadido", "La ruta se ha añadido a tus lista de rutas favoritas correctamente", R.drawable.iconapp, "Aceptar", (Activity) mContext  );
					dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogResultado.dismiss();
							// mFavTrack was stored by addFavoriteTrack before the request started,
							// so the row can be marked after the user accepts.
							refreshAddFavorite( mSelectedTrack, mFavTrack);
						}
					});
					dialogResultado.show();			
				}else{
					final DialogHolo dialogResultado = DialogUtils.customAlertDialog(mContext,"Error", "No se ha podido añadir a tu lista  de rutas favoritas la ruta", R.drawable.iconapp, "Aceptar", (Activity) mContext  );
					dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogResultado.dismiss();
						}
					});
					dialogResultado.show();	
				}
				break;
			
			
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Only closes the progress dialog. Message 5 is sent from the thread that opens the map.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				dialogProgress.dismiss();
				break;
				
			
			
			default:
				break;
			}
		}
	};


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before content is added to the window, so it stays ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tracksearchresult);
		
		mContext = this;
		mActivity = this;
		
		// Needs the layout set above, because it looks up the container view.
		setMenuSlide((LinearLayout)findViewById(R.id.containerTrackView), mActivity);
		
		
		// The user id arrives as a String extra. A value that is not a number throws
		// NumberFormatException here.
		mUserId = Integer.valueOf(this.getIntent().getExtras().getString("userId"));
		
		
		
		//se prepara las variables de rutas
		inicializeTrack();
		
		buscarRutas();
		
		if (!isOnline()){
			showActiveNet();
		}
	
		
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		// Carga el banner.
		crearPublicidad();
		
	}

	
	/**
	 * Se buscan todas las rutas a partir de los datos introducidos.
	 * Y se muestran en un listado las encontradas.
	 */
	public void buscarRutas(){

		// Each new search starts again from the first page. Later pages are counted up by the
		// fetch threads.
		mActualPage = 0;
		mFinish = false;
		
		ocultarTeclado();
		
			procesarListaRutas();
			
		
	}
	
	/**
	 * Metodo que crea un hilo para buscar las rutas.
	 */
	private void  procesarListaRutas()
	{
		Thread tracksThread = new Thread()
		{
			public void run() 
			{
				
				// Asks for PAGE_INTERVAL + 1 rows, so that the extra row tells whether more pages
				// follow.
				mTracks = ActivityBribedex.trackService.getTrackForUser(String.valueOf(mUserId) , mActualPage, PAGE_INTERVAL + 1);
				mActualPage++;
				
				// Example: 11 rows returned gives 11 tracks plus one paginator row, and paging
				// stays open. 7 rows, or null, sets mFinish and scrolling stops asking for more.
				if(mTracks != null && mTracks.size()> mPageInterval){
					Track ruta = new Track();
					ruta.setPaginator(true);
					mTracks.add(ruta);
				}else{
					mFinish = true;	
				}
				
				
				// se notifica el resultado de la busqueda
				
				handler.sendEmptyMessage(0);
			};
		};

		tracksThread.start();
	}

	
	private void pagingTrack(){
		// Set before the worker thread starts, so later scroll events do not start a second
		// request.
		mIsReading = true;
		Thread pagingThread = new Thread()
		{
			public void run() 
			{
				mTracksTemp = ActivityBribedex.trackService.getTrackForUser(String.valueOf(mUserId) , mActualPage, PAGE_INTERVAL + 1);
				
				mActualPage++;
				
				if(mTracksTemp != null && mTracksTemp.size()> mPageInterval){
					Track ruta = new Track();
					ruta.setPaginator(true);
					mTracksTemp.add(ruta);
				}else{
					mFinish = true;	
				}
				
				
				// se notifica la nueva pagina de rutas
				
				handler.sendEmptyMessage(1);
			};
		};

		pagingThread.start();
	}
	
	

	/**
	 * Metodo que crea los eventos onclick de los botones para los filtros.
	 * @param view
	 */
	public void onclickSearch(View view){
		// The order matters: position 0 opens the modality dialog and position 1 the difficulty
		// dialog in onItemClick.
		List<String> tracksOptions = new ArrayList<String>();
		tracksOptions.add(getString(R.string.optionModality));
		tracksOptions.add(getString(R.string.optionLevel));

		new OptionMenuHoloAdapter(mContext, tracksOptions);

		final DialogHolo alertDialogTrackOptions;
		alertDialogTrackOptions = DialogUtils.popUpMenu(mContext, view,
				tracksOptions, true);
		alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						alertDialogTrackOptions.hide();
						switch (position) {
						case 0:
							onOptionModalidad();

							break;
						case 1:
							onOptionDificultad();
							break;

						default:
							break;
						}

					}
				});
		alertDialogTrackOptions.show();
	}

	/**
	 * Metodo que crea los eventos onclick de los botones para la modalidad.
	 */
	public void onOptionModalidad() {
		mAlertDialogModalidad = DialogUtils.dialogModalidad(mContext, this);
		mAlertDialogModalidad.show();
	}
	
	/**
	 * Metodo que crea los eventos onclick de los botones para la dificultad.
	 */
	public void onOptionDificultad() {
		mAlertDialogDificultad = DialogUtils.dialogDificultad(mContext, this);
		mAlertDialogDificultad.show();
	}
	
	/**
	 * Metodo que trata el evento onclick del botón.
	 * @param view
	 */
	public void onButtonCualquierModalidad(View view) {
		// -1 means any modality. Each button below sets one value, shows the loading view and runs
		// the search again from page 0.
		mFilterTrack.setTipoModalidad(-1);
		mAlertDialogModalidad.dismiss();
		((LinearLayout) findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
	
		buscarRutas();

	}
		
		/**
		 * Metodo que trata el evento onclick del botón.
		 * @param view
		 */
		public void onButtonMtb(View view) {
			mFilterTrack.setTipoModalidad(1);
			mAlertDialogModalidad.dismiss();
			((LinearLayout) findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
			((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
			

			buscarRutas();

		}
		
		/**
		 * Metodo que trata el evento onclick del botón.
		 * @param view
		 */
		public void onButtonCiclismo(View view) {
			mFilterTrack.setTipoModalidad(2);
			mAlertDialogModalidad.dismiss();
			((LinearLayout) findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
			((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
			

			buscarRutas();

		}
		
	
		/**
		 * Metodo que trata el evento onclick del botón.
		 * @param view
		 */
		public void onButtonRunning(View view) {
			mFilterTrack.setTipoModalidad(4);
			mAlertDialogModalidad.dismiss();
			((LinearLayout) findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
			((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
			

			buscarRutas();
			
		}
		
	
		/**
		 * Metodo que trata el evento onclick del botón.
		 * @param view
		 */
		public void onButtonSenderismo(View view) {
			mFilterTrack.setTipoModalidad(3);
			mAlertDialogModalidad.dismiss();
			((LinearLayout) findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
			((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
			

			buscarRutas();

		}
		
		/**
		 * Metodo que trata el evento onclick del botón.
		 * @param view
		 */
		public void onButtonCualquieraDificultad(View view) {
			// -1 means any difficulty. The other buttons set 1, 2 or 3.
			mFilterTrack.setTipoDificultad(-1);
			mAlertDialogDificultad.dismiss();
			((LinearLayout) findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
			((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
			

			buscarRutas();
		
		
	}
		
		
		/**
		 * Metodo que trata el evento onclick del botón.
		 * @param view
		 */
		public void onButtonFacil(View view) {
			mFilterTrack.setTipoDificultad(1);
			mAlertDialogDificultad.dismiss();
			((LinearLayout) findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
			((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
			

			buscarRutas();
		
		
	}
		
		/**
		 * Metodo que trata el evento onclick del botón.
		 * @param view
		 */
		public void onButtonMedia(View view) {
			mFilterTrack.setTipoDificultad(2);
			mAlertDialogDificultad.dismiss();
			((LinearLayout) findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
			((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
			

			buscarRutas();
		

	}
		
		
		/**
		 * Metodo que trata el evento onclick del botón.
		 * @param view
		 */
		public void onButtonDificil(View view) {
			mFilterTrack.setTipoDificultad(3);
			mAlertDialogDificultad.dismiss();
			((LinearLayout) findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
			((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.noFountRutas)).setVisibility(View.GONE);
			

			buscarRutas();
		

	}
		
	/**
	 * metodo que se ejecuta cuando se al resultado de la actividad 
	 */
	public void refresh(){
		((ListView)findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		buscarRutas();
	}
	
	/**
	 * metodo que se ejecuta cuanod se a a1adido la ruta
	 */
	public void refreshAddFavorite( Integer idTrack, Track track){

		// Uses the list set up by handler message 0, so it needs a first load to have finished.
		ListView list = mList;
		((TrackAdapterActivity) list.getAdapter()).refreshAddFavoriteTrack(track);

	}
		
	//=============================================================================================================================
	//Popupmenu trackoption 
	
	@Override
	public void onClickRowOption(Integer idTrack, View view, int position) {
		mSelectedTrack=idTrack;
		showPopUpMenu(view, idTrack, position); 
	
	}
	
	@Override
	public void onClickRowGeneral(Integer idTrack, final int position) {	
		mSelectedTrack =idTrack;
		// The track is fetched off the UI thread, and the detail screen opens on it.
		new Thread() {
			public void run() {
				final Track track = ActivityBribedex.trackService.getTrackData(mSelectedTrack.toString());
				runOnUiThread(new Runnable() {
					public void run() {
						Intent I = new Intent(mContext, TrackActivity.class);
	
						mDeleteTrackId = mSelectedTrack;
						Bundle bundle = new Bundle(); 
						bundle.putSerializable("track", track);
						bundle.putInt("rowPosition",position);		
						I.putExtras(bundle);
		
						// Request code 20 identifies this screen's result. rowPosition lets the result be matched
						// to a row.
						if(mSelectedTrack != null){
							((Activity) mContext).startActivityForResult(I,20);	
						}
					}
				});
			}
		}.start();
	}

	public void showPopUpMenu(View view, final Integer trackId, final Integer position){
		
		// Takes the tracks from the adapter, because paging may have added rows that mTracks did
		// not have.
		mTracks = ((TrackAdapter)mList.getAdapter()).getList();
		
		final Track track = mTracks.get(position);
		
		List<String> trackList = new ArrayList<String>();
		// "Anadir a Favoritas" is only listed for a logged-in user. Without it, "Ver en
		// GoogleMaps" moves to position 0, and the switch below handles that case.
		if(SessionData.IDUSER != null){
			trackList.add("Anadir a Favoritas");
		}
		trackList.add("Ver en GoogleMaps");
		
		new OptionMenuHoloAdapter(mContext, trackList);
	
		final DialogHolo alertDialogTrackOptions;
		alertDialogTrackOptions = DialogUtils.popUpMenu(mContext, view,trackList, false);
		alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				alertDialogTrackOptions.hide();
				switch (position) {
				//0 -añadir a favoritos
				//1 - muestra la ruta en la ventana de google maps
				case 0: //Añadir favoritos		-> si el usuario no esta logeado sale SI: "Añadir a favoritos", NO: "Ver en GoogleMaps"	
					if(SessionData.IDUSER != null)
						addFavoriteTrack(Integer.valueOf(track.getId()), track);
					else
						showTrackGoogleMaps(track);
					break;
					
				case 1: //mostar en googleMaps
					showTrackGoogleMaps(track);
					break;
				
				default:
					break;
				}
				
			}
		});
		alertDialogTrackOptions.show();
		
	}
	
	private void showTrackGoogleMaps(final Track track){
		// The progress dialog is closed through handler2 once the intent is ready, because
		// abrirConGoogleMaps runs off the UI thread.
		dialogProgress = DialogUtils.customProgressDialog(mContext, "Se esta importando la ruta", (Activity) mContext);
		dialogProgress.show();
		Thread hilo = new Thread(){
			public void run(){
				abrirConGoogleMaps(track);
			}
		};
		hilo.start();
	}
	
	/**
	 * Runs on a worker thread. The route points are passed to MiMapActivity as the "pathRuta"
	 * extra.
	 */
	public void abrirConGoogleMaps(Track track) {
		Bundle datosCambio = new Bundle();
		// puntos de la ruta
		String puntos = track.getPointKMLPreview();

		datosCambio.putString("pathRuta", puntos);
		Intent intent = new Intent(mContext, MiMapActivity.class);
		intent.putExtras(datosCambio);
		handler2.sendEmptyMessage(5);
		startActivity(intent);

	}
	
	/**
	 * Metodo que crea un hilo para añadir la ruta a favoritos.
	 * @param idTrack
	 */
	public void addFavoriteTrack(final Integer idTrack, Track pFavTrack){
		mFavTrack = pFavTrack;
		dialogProgress = DialogUtils.customProgressDialog(mContext, "Se esta añadiendo la ruta a tus favoritas, espere", this);
		dialogProgress.show();
		Thread hilo = new Thread(){
			public void run (){
				// Uses the session id of the logged-in user. The result is read by handler message
				// 3 to pick the success or error dialog.
				mResultInt = ActivityBribedex.trackService.addFavoriteTrack(SessionData.jSessionId, String.valueOf(idTrack));
				handler.sendEmptyMessage(3);
			}
		};
		
		hilo.start();
	}
	
	
	//fin popupmenu trackoption
	
	/**
	 * Prepara los filtros de busqueda por modalidad y por dificultad, 
	 * necesario para refrescar los datos
	 */
	private void inicializeTrack(){
		// -1 in both filters means no restriction on difficulty or modality.
		mFilterTrack = new FilterTrack();
		mFilterTrack.setTipoDificultad(-1);
		mFilterTrack.setTipoModalidad(-1);
	}



}
