package es.vallatec.loc.droid.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.activity.extension.FragmentActivityBribeDex;
import com.bribedex.activity.fragment.EventSearchFormFragment;
import com.bribedex.activity.fragment.TrackSearchFormFragment;
import com.bribedex.activity.fragment.UserSearchForm;
import com.viewpagerindicator.TabPageIndicator;

import es.vallatec.loc.droid.bean.FilterEvento;
import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.bean.FilterUser;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Actividad Buscor
 * 
 * El objetivo de esta actividad es mostrar el formulario de búsqueda de usuarios,
 * rutas y eventos. Para cada una de las búsquedas se implementa una función que
 * se accedera por gestión de eventos para recuperar el contenido del formulario
 * y así realizar la petición de búsqueda por modulos(rutas, usuarios o eventos).
 */
@SuppressLint("NewApi")
public class Search extends FragmentActivityBribeDex {
	
	/** Flag del datepicker para el fragemento */
	static final int ID_DATEPICKER = 0;
	
	/** Contexto actual */
    private Context mContext;

    /** Etiquetas para los tabs */
    private static final String[] CONTENT = new String[] {"RUTAS", "EVENTOS", "USUARIOS" };
    
    /**
     * Objeto fecha usado para identificar la fecha del evento
     */
    public static Date fechaEvento = new Date();	
    
    /** Año por defecto del calendario */
    private int myYear; 
    
    /** Mes por defecto del calendario */
    private int myMonth; 
    
    /** Dia por defecto del calendario */
    private int myDay; 	
	
	/** Adaptador para el fragmento */
    private FragmentPagerAdapter mAdapter;
    
    /** Clase responsable de gestionar el tab y el paginador */
    private TabPageIndicator mIndicator;
    
    /** Clase responsable de los tabs */
    private ViewPager mPager;
    
    /** Fragemento general */
    private Fragment fragmentAdapter;
    
    /** Filtro de usuarios y su contenido */
	private FilterUser mUserFilter;
	
	/** Filtro de rutas y su contenido */
	private FilterTrack mTrackFilter;
	
	/** Filtro de eventos y su contenido */
	private FilterEvento mEventFilter;
   
    /** Alerta para la modalidad de deporte  */
   	private DialogHolo alertDialogModalidad;
   	
   	/** Alerta para el tipo de dificultad  */
  	private DialogHolo alertDialogDificultad;
  	
  	/** Alerta para el tipo de evento  */
  	private DialogHolo alertDialogTipoEvento;
  	
  	/** Alerta para el tipo de circular  */
  	private DialogHolo alertDialogCircular;
	
	public Search(){}
	
	/** Mapa de estados de los tabs */
	private Map<Integer,Boolean> tabstatusMap = new HashMap<Integer,Boolean>();
	
	/** Alerta de distancia minima */
	DialogHolo alertDistanciaMin = null;
	
	/** Alerta de distancia maxima */
	DialogHolo alertDistanciaMax = null;
	
	private Handler handler = new Handler() {
		/**
		 * Manejador de eventos
		 */
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};	
	
	/**
	 * Se ejecuta al crear la actividad
	 * 
	 * @param savedInstanceState Bundle guarda el estado de la vista para saber si debe restaurarse el estado
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, because the window rejects feature
		// requests once content has been added to it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		mContext = this;
		
		// The filters are built before the pager creates its fragments, so every click handler
		// below can assume mTrackFilter, mEventFilter and mUserFilter are non-null.
		initSearchFilters();
		
	    Bundle extras = getIntent().getExtras();
	    
	    mAdapter = new MyTrackAdapter(getSupportFragmentManager());
	    
	    mPager = (ViewPager)findViewById(R.id.pager);
	    mPager.setAdapter(mAdapter);

	    mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
	    mIndicator.setViewPager(mPager);
	    mContext = this;
    
	    //Ocultamos el teclado
	    ocultarTeclado();
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Evento click para realizar la búsqueda
	 * En realidad se trata de un evento onclik para tansicionar de actividad
	 * @param view Vista pasada como argumento
	 */
	public void onclickSearch(View view) {
		
		// Tab indices match the adapter positions: 0 routes, 1 events, 2 users. Each branch
		// refreshes its filter from the visible form before sending it.
		if(this.selectedIndicatorTab()==0){
			
			//Recupermos y transferimos los datos
			this.retrieveSearchTrackForm();
						
			Intent intent = new Intent(this, RutasActivity.class);
			
			Bundle bundle = new Bundle();
			// The filter travels as a Serializable extra. This key is the only thing linking it to
			// the target activity, so renaming it on one side alone loses the filter.
			bundle.putSerializable("filterTrack", this.mTrackFilter);
			intent.putExtras(bundle);			
	        startActivity(intent);			
		}
		else if(this.selectedIndicatorTab()==1){
			//Recupermos y transferimos los datos
			this.retriveSearchEventForm();
			
			Intent intent = new Intent(this, EventosActivity.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("filterEvento", this.mEventFilter);
			
			intent.putExtras(bundle);
	        startActivity(intent);			
		}else if(this.selectedIndicatorTab()==2){
			//Recupermos y transferimos los datos
	        this.retrieveSearchUserForm();
			
			Intent intent = new Intent(this, UsuariosActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("filterUser", this.mUserFilter);
			
			intent.putExtras(bundle);			
	        startActivity(intent);			
		}
	}	
	
	/**
	 * Recuperar datos del formulario de ruta
	 * y generar objeto de filtrado
	 */
	private void retrieveSearchTrackForm(){
		
		//Ruta
		EditText mName_Track = (EditText)findViewById(R.id.nameTrackRoute);
		
		// Only null is filtered out. An empty field still passes and sets "" on the filter,
		// overwriting any earlier value.
		if(mName_Track!=null && mName_Track.getText()!=null && mName_Track.getText().toString()!=null){
			this.mTrackFilter.setName(mName_Track.getText().toString());
		}
		
		//Autor
		EditText mAuthor_Track = (EditText)findViewById(R.id.authorTrackRoute);
		
		if(mAuthor_Track!=null && mAuthor_Track.getText()!=null && mAuthor_Track.getText().toString()!=null){
			this.mTrackFilter.setAuthor(mAuthor_Track.getText().toString());
		}
		
		//Origen
		EditText mOrigenTrack =  (EditText) findViewById(R.id.origenTrack);
		
		if(mOrigenTrack!=null && mOrigenTrack.getText()!=null && mOrigenTrack.getText().toString()!=null){
			this.mTrackFilter.setOrigen(mOrigenTrack.getText().toString());
		}
		
		//Destino
		EditText mDestinoTrack  = (EditText) findViewById(R.id.destinoTrack);
		
		if(mDestinoTrack!=null && mDestinoTrack.getText()!=null && mDestinoTrack.getText().toString()!=null){
			this.mTrackFilter.setDestino(mDestinoTrack.getText().toString());
		}
		
		//Punto Intermedio 1
		EditText mPuntoIntermedio1Track = (EditText) findViewById(R.id.puntointermedio1Track);
		
		if(mPuntoIntermedio1Track!=null && mPuntoIntermedio1Track.getText()!=null && mPuntoIntermedio1Track.getText().toString()!=null){
			this.mTrackFilter.setPunto1(mPuntoIntermedio1Track.getText().toString());	
		}
		
		//Punto Intermedio 2
		EditText mPuntoIntermedio2Track = (EditText) findViewById(R.id.puntointermedio2Track);
		
		if(mPuntoIntermedio2Track!=null && mPuntoIntermedio2Track.getText()!=null && mPuntoIntermedio2Track.getText().toString()!=null){
			this.mTrackFilter.setPunto2(mPuntoIntermedio2Track.getText().toString());		
		}
		
		//Punto Intermedio 3
		EditText mPuntoIntermedio3Track = (EditText)findViewById(R.id.puntointermedio3Track);
		
		if(mPuntoIntermedio3Track!=null && mPuntoIntermedio3Track.getText()!=null && mPuntoIntermedio3Track.getText().toString()!=null){
			this.mTrackFilter.setPunto3(mPuntoIntermedio3Track.getText().toString());	
		}
		
		//set description
		CheckBox mIncludeDescription = (CheckBox) findViewById(R.id.checkIncludeDescription);
		// The checkboxes are dereferenced without a null check, so the track form view must be
		// attached when this runs.
		this.mTrackFilter.setRequiredDescription(mIncludeDescription.isChecked());
		
		//set photos
		CheckBox mIncludePhotos = (CheckBox) findViewById(R.id.checkIncludePhotos);
		this.mTrackFilter.setRequiredPhotos(mIncludePhotos.isChecked());
		
		//fijamos el estado del filtro de rutas
		this.mTrackFilter.setEstado(1);
			
	}
	
	/**
	 * Resucperar datos del formulario de eventos
	 * y generar objeto de filtrado
	 */
	private void retriveSearchEventForm(){
		//Nombre evento
		EditText mEventName = (EditText)findViewById(R.id.nameEvent);
		
		if(mEventName!=null && mEventName.getText()!=null && mEventName.getText().toString()!=null){
			this.mEventFilter.setName(mEventName.getText().toString());
		}
		
		//Autor evento
		EditText mAuthorEvent = (EditText)findViewById(R.id.authorEvent);
		
		if(mAuthorEvent!=null && mAuthorEvent.getText()!=null && mAuthorEvent.getText().toString()!=null){
			this.mEventFilter.setAuthor(mAuthorEvent.getText().toString());
		}
		
		//Localidad evento
		EditText mLocalidadEvent = (EditText)findViewById(R.id.localizadEvent);
		
		if(mLocalidadEvent!=null && mLocalidadEvent.getText()!=null && mLocalidadEvent.getText().toString()!=null){
			this.mEventFilter.setLocalidad(mLocalidadEvent.getText().toString());
		}
		
		//Provincia evento
		EditText mProvinciaEvent = (EditText)findViewById(R.id.provinciaEvent);
		
		if(mProvinciaEvent!=null && mProvinciaEvent.getText()!=null && mProvinciaEvent.getText().toString()!=null){
			this.mEventFilter.setProvincia(mProvinciaEvent.getText().toString());
		}		
		
	}
	
	/**
	 * Recuperar datos del formulario de usuarios
	 * y generar objeto de filtrado
	 */
	private void retrieveSearchUserForm(){
		//Nombre usuario
		EditText mNameUser = (EditText)findViewById(R.id.nameUser);
		
		if(mNameUser!=null && mNameUser.getText()!=null && mNameUser.getText().toString()!=null){
			this.mUserFilter.setName(mNameUser.getText().toString());
		}		
		
		//Localidad
		EditText mLocalidadUser = (EditText)findViewById(R.id.localidadUser);
		
		if(mLocalidadUser!=null && mLocalidadUser.getText()!=null && mLocalidadUser.getText().toString()!=null){
			this.mUserFilter.setLocalidad(mLocalidadUser.getText().toString());
		}	
		
		//Provincia
		EditText mProvinciaUser = (EditText)findViewById(R.id.provinciaUser);
		
		if(mProvinciaUser!=null && mProvinciaUser.getText()!=null && mProvinciaUser.getText().toString()!=null){
			this.mUserFilter.setProvincia(mProvinciaUser.getText().toString());
		}	
				
		//Pais
		EditText mPaisUser = (EditText)findViewById(R.id.paisUser);
		
		if(mPaisUser!=null && mPaisUser.getText()!=null && mPaisUser.getText().toString()!=null){
			this.mUserFilter.setPais(mPaisUser.getText().toString());
		}			
	}	
	
	/**
	 * Mostrar caja de dialogo para la modalidad del deporte
	 * @param view Vista pasada como argumento
	 */
	public void onOptionModalidad(View view){
		
			//Muestra opcion para visualizar modalidades deportivas
			this.alertDialogModalidad = DialogUtils.dialogModalidad(mContext,this);
			this.alertDialogModalidad.show();
	}
	
	/**
	 * Mostrar caja de dialogo para la dificultad del deporte
	 * @param view Vista pasada como argumento
	 */
	public void onOptionDificultad(View view){
		
		//Muestra opcion para visualizar tipos de dificultad
		this.alertDialogDificultad =  DialogUtils.dialogDificultad(mContext,this);
		this.alertDialogDificultad.show();
		
	}
	
	
	/**
	 * Mostrar caja de dialogo para el tipo de evento
	 * @param view Vista pasada como argumento
	 */
	public void onOptionTipoEvento(View view){
		//Muestra opcion para visualizar tipos de evento
		this.alertDialogTipoEvento =  DialogUtils.dialogTipoEvento(mContext,this);
		this.alertDialogTipoEvento.show();		
	}
	
	
	/**
	 * Mostrar caja de dialogo para las rutas circulares
	 * @param view Vista pasada como argumento
	 */
	public void onOptionCircular(View view){
		//Muestra opcion para visualizar tipos de circural
		this.alertDialogCircular =  DialogUtils.dialogCircular(mContext,this);
		this.alertDialogCircular.show();			
	}
	
	/**
	 * Funcion para recibir el evento de cualquier modalidad de deporte
	 * @param view Vista pasada como argumento
	 */
	public void onButtonCualquierModalidad(View view){
		
		// The modality dialog is dismissed before the tab is checked, so it closes even on the
		// users tab (2), where neither filter is changed.
		this.alertDialogModalidad.dismiss();
		
		//Ruta
		if(this.selectedIndicatorTab()==0){
			//Si la modalidad es ruta (mostramos las modalidades deportivas corresspondientes)
			this.mTrackFilter.setTipoModalidad(-1);
			// FragmentPagerAdapter tags each fragment it creates as "android:switcher:<pager
			// id>:<position>". The suffix must match the position returned by
			// MyTrackAdapter.getItem: 0 is the track form and 1 is the event form. If the cast
			// type does not match that position, a ClassCastException is thrown.
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":0");
			
			((TrackSearchFormFragment)frag).updateModality(this.getResources().getText(R.string.cualquierDeporte));
		}
		else if (this.selectedIndicatorTab()==1){ //Evento
			this.mEventFilter.setTipoModalidad(-1);
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
			
			((EventSearchFormFragment)frag).updateModality(this.getResources().getText(R.string.cualquierDeporte));
		}			
	}	
	
	/**
	 * Funcion para recibir el evento de para modalidad de deporte Mtb
	 * @param view Vista pasada como argumento
	 */
	public void onButtonMtb(View view){
		this.alertDialogModalidad.dismiss();
		
		if(this.selectedIndicatorTab()==0){
			
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":0");
			
			this.mTrackFilter.setTipoModalidad(1);
			((TrackSearchFormFragment)frag).updateModality(this.getResources().getText(R.string.mtb));
		}
		else if (this.selectedIndicatorTab()==1){
			this.mEventFilter.setTipoModalidad(1);
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
			
			((EventSearchFormFragment)frag).updateModality(this.getResources().getText(R.string.mtb));		
		}
	}	

	/**
	 * Funcion para recibir el evento de para modalidad de deporte Ciclismo
	 * @param view Vista pasada como argumento
	 */
	public void onButtonCiclismo(View view){

		this.alertDialogModalidad.dismiss();
		
		if(this.selectedIndicatorTab()==0){
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":0");
		
			this.mTrackFilter.setTipoModalidad(2);
			((TrackSearchFormFragment)frag).updateModality(this.getResources().getText(R.string.ciclismo));
		}
		else if (this.selectedIndicatorTab()==1){
			
			this.mEventFilter.setTipoModalidad(2);
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
		
			((EventSearchFormFragment)frag).updateModality(this.getResources().getText(R.string.ciclismo));			
		}
	}
	
	/**
	 * Funcion para recibir el evento de para modalidad de deporte Running
	 * @param view Vista pasada como argumento
	 */
	public void onButtonRunning(View view){
		this.alertDialogModalidad.dismiss();
		
		if(this.selectedIndicatorTab()==0){
			//Si la modalidad es ruta (mostramos las modalidades deportivas corresspondientes)
			this.mTrackFilter.setTipoModalidad(4);
			
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":0");
			
			((TrackSearchFormFragment)frag).updateModality(this.getResources().getText(R.string.running));
		}
		else if (this.selectedIndicatorTab()==1){
			
			this.mEventFilter.setTipoModalidad(4);
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
			
			((EventSearchFormFragment)frag).updateModality(this.getResources().getText(R.string.running));
		}			
	}	
	
	/**
	 * Funcion para recibir el evento de para modalidad de deporte Senderismo
	 * @param view Vista pasada como argumento
	 */
	public void onButtonSenderismo(View view){
		this.alertDialogModalidad.dismiss();
		
		if(this.selectedIndicatorTab()==0){
			//Si la modalidad es ruta (mostramos las modalidades deportivas corresspondientes)
			this.mTrackFilter.setTipoModalidad(3);
			
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":0");
			
			((TrackSearchFormFragment)frag).updateModality(this.getResources().getText(R.string.senderismo));
			
		}
		else if (this.selectedIndicatorTab()==1){ 
			this.mEventFilter.setTipoModalidad(3);
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
			
			((EventSearchFormFragment)frag).updateModality(this.getResources().getText(R.string.senderismo));			
			
		}
	}
	
	/**
	 * Funcion para recibir el evento de para cualquier dificultad del deporte
	 * @param view Vista pasada como argumento
	 */
	public void onButtonCualquieraDificultad(View view){
		
		// Difficulty codes: -1 any, 1 facil, 2 media, 3 dificil. Here the dialog is dismissed only
		// inside a tab branch, so on the users tab it stays open.
		if(this.selectedIndicatorTab()==0){		
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":0");
			
			((TrackSearchFormFragment)frag).updateDificult(this.getResources().getText(R.string.cualquierDificultad));
			this.alertDialogDificultad.dismiss();
			this.mTrackFilter.setTipoDificultad(-1);
		}
		else if (this.selectedIndicatorTab()==1){
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
			
			((EventSearchFormFragment)frag).updateDificult(this.getResources().getText(R.string.cualquierDificultad));	
			this.alertDialogDificultad.dismiss();
			this.mEventFilter.setTipoDificultad(-1);
		}
	}	
	
	/**
	 * Funcion para recibir el evento de para dificultad facil del deporte
	 * @param view Vista pasada como argumento
	 */
	public void onButtonFacil(View view){
		
		if(this.selectedIndicatorTab()==0){		
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":0");
			
			((TrackSearchFormFragment)frag).updateDificult(this.getResources().getText(R.string.facil));
			this.alertDialogDificultad.dismiss();
			this.mTrackFilter.setTipoDificultad(1);
		}
		else if (this.selectedIndicatorTab()==1){
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
			
			((EventSearchFormFragment)frag).updateDificult(this.getResources().getText(R.string.facil));	
			this.alertDialogDificultad.dismiss();
			this.mEventFilter.setTipoDificultad(1);
		}
	}
	
	/**
	 * Funcion para recibir el evento de para dificultad media del deporte
	 * @param view Vista pasada como argumento
	 */
	public void onButtonMedia(View view){
		
		if(this.selectedIndicatorTab()==0){
			
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":0");
			
			((TrackSearchFormFragment)frag).updateDificult(this.getResources().getText(R.string.media));
			this.alertDialogDificultad.dismiss();
			this.mTrackFilter.setTipoDificultad(2);
		}
		else if (this.selectedIndicatorTab()==1){
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
			
			((EventSearchFormFragment)frag).updateDificult(this.getResources().getText(R.string.media));
			this.alertDialogDificultad.dismiss();
			this.mEventFilter.setTipoDificultad(2);
		}
	} 
	
	/**
	 * Funcion para recibir el evento de para dificultad dificil del deporte
	 * @param view Vista pasada como argumento
	 */
	public void onButtonDificil(View view){
		
		if(this.selectedIndicatorTab()==0){
			
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":0");
			
			((TrackSearchFormFragment)frag).updateDificult(this.getResources().getText(R.string.dificil));
			this.alertDialogDificultad.dismiss();
			this.mTrackFilter.setTipoDificultad(3);
		}
		else if (this.selectedIndicatorTab()==1){
			Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
			
			((EventSearchFormFragment)frag).updateDificult(this.getResources().getText(R.string.dificil));	
			this.alertDialogDificultad.dismiss();
			this.mEventFilter.setTipoDificultad(3);
		}
	}
	
	/**
	 * Funcion para recibir el evento de para cualquier tipo de evento de deporte
	 * @param view Vista pasada como argumento
	 */
	public void onButtonCualquieraTipoEvento(View view){
		
		// Event type exists only on the event form, so this always looks up the fragment at
		// position 1, whichever tab is showing. Codes: -1 any, 1 quedada, 2 marcha, 3 competicion,
		// 4 entrenamiento.
		Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
		((EventSearchFormFragment)frag).updateEvent(this.getResources().getText(R.string.cualquierEvento));
		this.alertDialogTipoEvento.dismiss();
		this.mEventFilter.setTipoEvento(-1);
	}	
	
	/**
	 * Funcion para recibir el evento de para tipo de evento quedada de deporte
	 * @param view Vista pasada como argumento
	 */
	public void onButtonQuedada(View view){
		Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
		((EventSearchFormFragment)frag).updateEvent(this.getResources().getText(R.string.quedada));
		this.alertDialogTipoEvento.dismiss();
		this.mEventFilter.setTipoEvento(1);
	}
	
	/**
	 * Funcion para recibir el evento de para tipo de evento Marcha de deporte
	 * @param view Vista pasada como argumento
	 */
	public void onButtonMarcha(View view){
		Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
		((EventSearchFormFragment)frag).updateEvent(this.getResources().getText(R.string.marcha));
		this.alertDialogTipoEvento.dismiss();
		this.mEventFilter.setTipoEvento(2);
	}	
	
	/**
	 * Funcion para recibir el evento de para tipo de evento Competicion de deporte
	 * @param view Vista pasada como argumento
	 */
	public void onButtonCompeticion(View view){
		Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
		((EventSearchFormFragment)frag).updateEvent(this.getResources().getText(R.string.competicion));
		this.alertDialogTipoEvento.dismiss();
		this.mEventFilter.setTipoEvento(3);
	}		
	
	/**
	 * Funcion para recibir el evento de para tipo de evento Entrenamiento de deporte
	 * @param view Vista pasada como argumento
	 */
	public void onButtonEntrenamiento(View view){
		Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":1");
		((EventSearchFormFragment)frag).updateEvent(this.getResources().getText(R.string.entrenamiento));
		this.alertDialogTipoEvento.dismiss();
		this.mEventFilter.setTipoEvento(4);
	}	
	
	/**
	 * Funcion para recibir el evento de para todas rutas del deporte
	 * @param view Vista pasada como argumento
	 */
	public void onButtonNo(View view){
		// The circular option exists only on the track form, so this always targets the fragment
		// at position 0.
		Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":0");
		
		this.mTrackFilter.setCircular(0);
		((TrackSearchFormFragment)frag).updateCircular("no");
		this.alertDialogCircular.dismiss();
		
	}
	
	/**
	 * Funcion para recibir el evento de rutas circulares del deporte
	 * @param view Vista pasada como argumento
	 */
	public void onButtonYes(View view){
		Fragment frag = this.getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":0");
		
		this.mTrackFilter.setCircular(1);
		((TrackSearchFormFragment)frag).updateCircular("yes");
		this.alertDialogCircular.dismiss();
		
	}
	
	/**
	 * Fujar distancia minima capturada desde el selector
	 * 
	 * @param view Vista pasada como argumento
	 */
	public void onDistanciaMinima(View view){
		onDistanciaDesdeMin();
	}	
	
	/**
	 * Fujar distancia máxima capturada desde el selector
	 * @param view Vista pasada como argumento
	 */
	public void onDistanciaMaxima(View view){
		onDistanciaDesdeMax();
	}	
	
	/**
	 * Fijar distancia mínima
	 */
	public void onDistanciaDesdeMin(){
		
		List<String> listMisnDistance =  initMinDistance();
		
		//Mostrar opciones de rango minimas
		this.alertDistanciaMin =  DialogUtils.dialogRange(mContext,"Rango Minimo", "Establecer", "Cancelar", this, listMisnDistance);
		alertDistanciaMin.show();
		
		// Both listeners are attached after show() on the same dialog instance. The positive one
		// stores the chosen value in the track filter and echoes it with a unit, so 25 becomes "25
		// km".
		alertDistanciaMin.getButtonPositive().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			
				alertDistanciaMin.dismiss();
				ocultarTeclado();
				
				// The value is read after dismiss, so the dialog must still report its selection
				// once closed.
				int minDistance = alertDistanciaMin.getValueRange();
				 mTrackFilter.setDistanciaMin(minDistance);
		     	 
				 ((TextView)findViewById(R.id.distanciaminimaTrack)).setText(String.valueOf(minDistance)+" km");
			}
		});
		
		alertDistanciaMin.getButtonNegative().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					alertDistanciaMin.dismiss();
					ocultarTeclado();
			}
		});	
	}
	
	/**
	 * Fijar distancia máxima
	 */
	public void onDistanciaDesdeMax(){
		List<String> listMisnDistance =  initMaxDistance();
		
		//Mostrar opciones de rango maximas
		this.alertDistanciaMax =  DialogUtils.dialogRange(mContext,"Rango Maximo", "Establecer", "Cancelar",this,listMisnDistance);
		
		alertDistanciaMax.show();
		
		alertDistanciaMax.getButtonPositive().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			
					alertDistanciaMax.dismiss();
					ocultarTeclado();
					
					int maxDistance = alertDistanciaMax.getValueRange();
					 mTrackFilter.setDistanciaMax(maxDistance);
			     	 
					 ((TextView)findViewById(R.id.distanciamaximaTrack)).setText(String.valueOf(maxDistance)+" km");
				}
		});
		
		alertDistanciaMax.getButtonNegative().setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					alertDistanciaMax.dismiss();
					ocultarTeclado();
				}
		});	
	}
	
	/**
	 * Botón para el evento de establecer rangos en una casilla de texto
	 * @param view Vista pasada como argumento
	 */
	public void onButtonEstablecerRangeCount(View view){
		
		// This walks the dialog's view tree by position. It climbs four parents from the button,
		// takes child 2 of that group, then child 0 twice to reach the EditText. Any change to the
		// nesting or child order of the range dialog layout breaks these casts.
		ViewGroup mParent = (ViewGroup) view.getParent().getParent().getParent().getParent();
	
		ViewGroup mRangeCount = (ViewGroup) mParent.getChildAt(2);
		
		//Obtenemos el selector de rango
		ViewGroup mRangeSpinner = (ViewGroup) mRangeCount.getChildAt(0);
		
		//Obtenemos el campo de texto del selector
	    EditText mSelectedDistance = (EditText) mRangeSpinner.getChildAt(0);
		
	    // Whichever range dialog field is non-null decides which label is written, with min
	    // checked first. Clearing the field afterwards stops a later press from writing to the
	    // wrong label.
	    if(this.alertDistanciaMin!=null){
				    
		    if(mSelectedDistance!=null && mSelectedDistance.getText()!=null){
		    	//Fijar la distancia seleccionada
		    	((TextView)findViewById(R.id.distanciaminimaTrack)).setText(mSelectedDistance.getText().toString());
		    }
		    
			//Cerrar dialogo
			this.alertDistanciaMin.dismiss();
			this.alertDistanciaMin = null;
	    }else if(this.alertDistanciaMax!=null){
	    	//Fijar la distancia seleccionada
	    	if(mSelectedDistance!=null && mSelectedDistance.getText()!=null){
		    	((TextView)findViewById(R.id.distanciamaximaTrack)).setText(mSelectedDistance.getText().toString());
		    }
			
			//Cerrar dialogo
			this.alertDistanciaMax.dismiss();
			this.alertDistanciaMax = null;
	    }	    
	}	
	
	/**
	 * Inicializar todos los formularios(catagres de filtro) del buscor
	 */
   private void initSearchFilters(){
        this.initTrackFilter();
        this.initEventFilter();
        this.initUserFilter();
   }
	
   /** 
	 * Inicialzaicon del formulario de rutas 
	 */
   private void initTrackFilter(){
	   // A new FilterTrack is created on each onCreate, so choices do not survive the activity
	   // being recreated. Difficulty and modality start at -1, the "any" code the handlers also
	   // use.
	   this.mTrackFilter = new FilterTrack();
	   
	   this.mTrackFilter.setTipoDificultad(-1);
	   this.mTrackFilter.setTipoModalidad(-1);	    
   }
   
   /** 
	 * Inicializacion del formulario de eventos 
	 */
   private void initEventFilter(){
	   
	   // Event type starts at -1 as well, matching onButtonCualquieraTipoEvento.
	   this.mEventFilter = new FilterEvento();
	   
	   this.mEventFilter.setTipoDificultad(-1);
	   this.mEventFilter.setTipoModalidad(-1);
	   this.mEventFilter.setTipoEvento(-1);
   }
   
   /** 
	 * Incializar el formulario y usuario 
	 */
   private void initUserFilter(){
	   this.mUserFilter = new FilterUser();
   }
   
   /**
	 * Recuperar el indicador de folder del tab selccionado
	 * 
	 * Importante: los folsers de los tabs tienen el mismo orden que
	 * los botones del buscor (ruta(0), evento(1), usuarios(2))
	 * 
	 * @return int Indice con el valor del tab puslsado
	 */
   private int selectedIndicatorTab(){
	   // The pager's current item doubles as the tab index, because the indicator is bound to this
	   // pager.
	   return this.mPager.getCurrentItem();
   } 
   
	/**
	 * Generar una lista con todos los valores desde 0 hasta la distancia maxima fijada (o 4000)
	 * 
	 * @return List<String> Lista con todas las distancias minimas, entre dos marcas "--".
	 */
	private List<String> initMinDistance(){
		
		List<String> list = new ArrayList<String>();
		
		int maxDistance = 4000;
		
		// The minimum list is capped by the maximum already chosen, so a minimum above it cannot
		// be picked. A null or non-positive maximum falls back to 4000.
		if((mTrackFilter.getDistanciaMax()!=null) && ((int)mTrackFilter.getDistanciaMax()>0))
			maxDistance = (int)mTrackFilter.getDistanciaMax();
		
		int minDistance = 0;
		
		list.add("--");		
		
		// The bound is inclusive and the list is wrapped in "--" markers. With a maximum of 10 it
		// holds "--", 0..10, "--", which is 13 entries. With the default of 4000 it holds 4003.
		for(int i=minDistance; i < maxDistance+1; i++){
			list.add(String.valueOf(i));			
		}
		
        list.add("--");
        
		return list;
	}
	
	/**
	 * Generar una lista con todos los valores desde la distancia minima fijada (o 0) hasta 4000
	 * 
	 * @return List<String> Lista con todas las distancias maximas, entre dos marcas "--".
	 */
	private List<String> initMaxDistance(){
		List<String> listaView = new ArrayList<String>();
		
		int minDistance = 0;
		// The maximum list starts at the minimum already chosen. A null or non-positive minimum
		// starts it at 0. For example, a minimum of 5 gives "--", 5..4000, "--", which is 3998
		// entries.
		if((mTrackFilter.getDistanciaMin()!=null) && ((int)mTrackFilter.getDistanciaMin()>0))
			minDistance = (int)mTrackFilter.getDistanciaMin();
		int maxDistance = 4000;
        
        listaView.add("--");
        
		for(int i=minDistance; i < maxDistance+1; i++){
			listaView.add(String.valueOf(i));			
		}
		listaView.add("--");
		
		return listaView;
	}	

	/**
	 * Movtrar caja de dialogo con la fecha por defecto o la actual
	 * @param v Vista pasada como argumento
	 */
	public void onClickFechaEvento(View v) {
		// Fecha del evento actualmente fijada
	    final Calendar c = Calendar.getInstance();

	    c.setTime(this.fechaEvento);
	    
	    myYear = c.get(Calendar.YEAR);
	    myMonth = c.get(Calendar.MONTH); 
	    myDay = c.get(Calendar.DAY_OF_MONTH);
		
		//Muestra dialogo para seleccionar la fecha
		final DialogHolo  diaDatePiDialog =  DialogUtils.dialogDate(mContext,"Fecha de nacimiento", "Aceptar", "Cancelar", this, myDay, myMonth, myYear);
		diaDatePiDialog.show();			
		
		// Listener de botones
		diaDatePiDialog.getButtonPositive().setOnClickListener(new View.OnClickListener() {
		  	public void onClick(View v) {
		  	
		  		// fechaEvento is static, so the chosen date is shared by every Search instance and
		  		// kept after this activity finishes. The event filter receives the same Date
		  		// object.
		  		Search.fechaEvento = setFechaEvento(diaDatePiDialog.getSelectedDay(), diaDatePiDialog.getSelectedMonth(), diaDatePiDialog.getSelectedYear());	
		  		mEventFilter.setFecha(Search.fechaEvento);
		  		
		  		diaDatePiDialog.dismiss();
			}
									
	  	});

		// Cerar cuadro
		diaDatePiDialog.getButtonNegative().setOnClickListener(new View.OnClickListener() {
		  	public void onClick(View v) {
		  		diaDatePiDialog.dismiss();
			}									
	  	});
	}	
	
	/**
	 * Both parts are padded to two digits for the label, so day 5 and month 3 give "05/03/<year>".
	 * The month is treated as 1-based here.
	 */
	private Date setFechaEvento(int day, int month, int year){
		
		String monthTemp = String.valueOf(month);
		if(month<10)
			monthTemp = "0"+ monthTemp;
		
		String dayString = String.valueOf(day);
		if (day<10)
			dayString = "0"+ dayString;
		
		// The deprecated Date constructor takes years since 1900 and a 0-based month, hence the
		// two offsets. The static field is written here, and the caller then assigns the equal
		// returned Date to it again.
		this.fechaEvento = new Date(year-1900, month-1, day);
		
		//Actualizamos el contenido del recuadro de texto con la fecha 
		TextView fecha = (TextView)findViewById(R.id.textFechaEvento);	   		
   		fecha.setText(dayString+"/"+monthTemp+"/"+year);		
		
		return new Date(year-1900, month-1, day);
	}	
	
	/**
	 * Adaptador para mostrar les tabs
	 */
	class MyTrackAdapter extends FragmentPagerAdapter {
				
	    public MyTrackAdapter(FragmentManager fm) {
	        super(fm);
	    }
	
	    @Override
	    public Fragment getItem(int position) {
	    	Fragment f;

	        switch (position) {
	        case 0:
	        	f = new TrackSearchFormFragment();
	        	break;
	        case 1:
	        	f = new EventSearchFormFragment();
	        	break;
	        case 2:
	        	f = new UserSearchForm();
	        	break;
	        default:
	            // Only three pages exist, and getCount reports CONTENT.length (3), so this is
	            // reached only if the two fall out of step.
	            throw new IllegalArgumentException("not this many fragments: " + position);
	        }

	        return f;
	    }
	
	    @Override
	    public CharSequence getPageTitle(int position) {
	        // The modulo keeps any position inside CONTENT. Since getCount returns CONTENT.length,
	        // the pager only asks for 0..2 anyway.
	        return CONTENT[position % CONTENT.length].toUpperCase();
	    }
	
	    public int getCount() {
	        return CONTENT.length;
	    }
	}	

}
