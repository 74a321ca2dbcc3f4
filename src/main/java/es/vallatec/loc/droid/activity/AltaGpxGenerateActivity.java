/*
 * Lets the user give a name, description, sport, difficulty, loop flag and route-or-training type
 * to a GPX file already recorded on the device, so that it can be uploaded to Bribedex. On
 * creation the GPX is parsed and its speed, altitude and climb figures are written to the shared
 * static StartTrackerMainActivity.sessionInfo. That object is then either loaded from an existing
 * local row or saved as a new row in the SQLite database. The dialog buttons set int fields, where
 * -1 means not chosen yet. Saving first updates the local row, then uploads on a background thread
 * whose outcome reaches the UI through the Handler.
 */
package es.vallatec.loc.droid.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.common.AppSettings;
import com.bribedex.gps.DataBaseHelper;
import com.bribedex.gps.SessionInfo;
import com.bribedex.gps.StartTrackerMainActivity;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.DatoRuta;
import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.componets.DialogHolo;
import es.vallatec.loc.droid.parser.ParserGPXtoData;

import java.io.File;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Alta de información básica para una ruta de forma local.
 * Necesario para sincronizalo posterioremente a la web.
 *
 */
public class AltaGpxGenerateActivity extends ActivityBribedex {

	
	double totalDistance;
	double maxSpeed;	
	int actualKilometer;
	Map kmTime;
	String pathSaveFile;
	double maxAltitude;
	double minAltitude;
	private String idSessionInfo;
	double upMeters;
	double downMeters;
	
	/**
	 * Kept so that the anonymous listeners and the handler can pass the activity as a Context
	 * without writing AltaGpxGenerateActivity.this.
	 */
	private AltaGpxGenerateActivity mContext;
	private Dialog dialogCarga = null;
	private DialogHolo dialogResultado;
	private DialogHolo alertDialogModalidad;
	private DialogHolo alertDialogDificultad;
	private DialogHolo alertDialogCircular;
	private DialogHolo alertDialogModalidadGpx;
	/**
	 * Sport code: 1 MTB, 2 cycling, 3 hiking, 4 running, -1 unset; it can come from the "sport"
	 * extra or from the sport dialog buttons.
	 */
	private int modalidad = -1;
	/**
	 * Difficulty code: 1 easy, 2 medium, 3 hard, -1 unset.
	 */
	private int dificultad = -1;
	/**
	 * Loop flag: 0 no, 1 yes, -1 unset; all three codes must be set before the form counts as
	 * complete.
	 */
	private int circular = -1;
	private String pathFileGpx;
	FilterTrack filterTrack = null;
	// Identificador de la ruta a darle de alta
	private int mTrackId = -1;
	/**
	 * Stays -1 only until onCreate parses the extra; an id of -1 makes the save skip the upload.
	 */
	private int idUsuario = -1;
	/**
	 * 0 uploads as a route through trackService, and 1 uploads as a training session through
	 * trainerService. Any other value uploads nothing.
	 */
	private int modalityPractice = 0;
	
	/** SQLite Database */
	private SQLiteDatabase myDB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addgpxbasicdata);
					
		// Open bribedex database
		this.myDB = this.openOrCreateDatabase("BRIBEDEX_DB", MODE_PRIVATE, null);
		// The same handle is used by every session method below and is closed in onDestroy.
		DataBaseHelper.openDB(this.myDB);
		
		this.filterTrack = new FilterTrack();
		// Obtenermos infomración básica con la que viene y la mostramos.		
		Bundle bundle = this.getIntent().getExtras();	
		// The extras must carry idUsuario as a decimal string; a missing key gives null, and
		// Integer.valueOf then throws NumberFormatException.
		this.idUsuario = Integer.valueOf(bundle.getString("idUsuario"));
		if (bundle.containsKey("trackName")){				
			this.filterTrack.setName(bundle.getString("trackName"));
			EditText editTextNameTrack = (EditText) this.findViewById(R.id.EditTextTitulo);			
			editTextNameTrack.setText(bundle.getString("trackName"));
		}
		// A sport passed in sets the filter, the button label and modalidad, so the user does not
		// have to pick it again for validation to pass.
		if (bundle.containsKey("sport")){
			filterTrack.setTipoModalidad(bundle.getInt("sport"));
			this.setTextModality(bundle.getInt("sport"));
			modalidad = bundle.getInt("sport");
		}
		// Read with getSerializable and cast to Integer; when absent, modalityPractice keeps its
		// default 0, meaning route.
		if (bundle.containsKey("modality") && bundle.getSerializable("modality") != null){
			modalityPractice = (Integer) bundle.getSerializable("modality");
		}
		
		// With a stored session id, the shared session is replaced by the matching row from the
		// local database.
		if (bundle.containsKey("idSessionInfo") && bundle.getSerializable("idSessionInfo") != null){
			this.idSessionInfo = (String) bundle.getSerializable("idSessionInfo");				
			StartTrackerMainActivity.sessionInfo = 
					DataBaseHelper.loadSessionInfo(myDB, this.idSessionInfo);
		}
		
		// Fallback so that the setters below always have a SessionInfo to write into.
		if (StartTrackerMainActivity.sessionInfo == null){
			StartTrackerMainActivity.sessionInfo = new SessionInfo();				
		}
		
		if (bundle.containsKey("pathFileGpx")){				
			this.pathFileGpx = bundle.getString("pathFileGpx");
			StartTrackerMainActivity.sessionInfo.setPathSaveFile(this.pathFileGpx);
		}
		
		// Only SAXException is caught here. If the GPX is malformed, the session keeps the
		// statistics it already had and the screen still opens.
		try {
			// Generamos DatoRuta
			DatoRuta trackdata = this.analyzeTrack(this.pathFileGpx);
			StartTrackerMainActivity.sessionInfo.setMaxSpeed(trackdata.getVelocidadMaxima());
			StartTrackerMainActivity.sessionInfo.setMaxAltitude(trackdata.getAltitudMax());
			StartTrackerMainActivity.sessionInfo.setMinAltitude(trackdata.getAltitudMin());			
			StartTrackerMainActivity.sessionInfo.setUpMeters(trackdata.getMetrosSubidaTotales());
			StartTrackerMainActivity.sessionInfo.setDownMeters(trackdata.getMetrosBajadaTotales());
		} catch (SAXException e) {		
			e.printStackTrace();
		}
		
		// A non-empty id means the row already exists, so nothing is inserted. Otherwise a new row
		// is saved that holds the stats just parsed.
		if (this.idSessionInfo != null && !"".equals(this.idSessionInfo)){		
			this.cargarFiltro(StartTrackerMainActivity.sessionInfo);		
		} else {
			saveSessionInLocal();
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		if (this.myDB != null) {
			this.myDB.close();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Rebuilds the filter from the current form, which replaces the one built from the extras,
	 * before validating and saving.
	 */
	public void onButtonGuardarDatosBasicosClick(View v) {
		this.filterTrack = recuperarCamposSearchTrack();
		this.procesarAltaDatosBasicos(); 		
	}

	public void onclickOk(View v) {
		this.onButtonGuardarDatosBasicosClick(v);
	}
	
	@SuppressWarnings("deprecation")
	public void procesarAltaDatosBasicos(){
		// The local row is updated before the connectivity check. The entered data is therefore
		// kept even when the upload cannot happen now.
		if (datosObligatoriosCumplimentados()){
			// Actualizamos la sesión con los datos de la ruta.... nombre, descripción, y demás....
			this.updateSession(filterTrack);			
			// Offline, a dialog tells the user the route is left pending, and its button closes
			// the screen.
			if (!isOnline()) {
				noConnectToSync();
			} else {
				// Si el usuario no se ha logeado en esta sesión o nº usuario es -1 no procesar
				if (idUsuario == -1 || SessionData.COOKIESession == null || SessionData.IDUSER == null || SessionData.IDUSER == -1){					
				} else {			
					// Reached only when a user id, a cookie session and a valid IDUSER are all
					// present. Otherwise the click ends after the local update, with no dialog
					// shown.
					dialogCarga = customProgressDialog(mContext,
							"Se va a generar la ruta en bribedex, espere");
					dialogCarga.show();
					// The upload runs off the UI thread. Its outcome comes back as message 0 for
					// done or message 1 for needs login, because dialogs may only be touched on
					// the main thread.
					new Thread() {
						public void run() {	
							
							// The login state is checked again inside the thread. If it is gone by
							// then, message 1 sends the user to the login screen.
							if (SessionData.COOKIESession != null 
									&& SessionData.IDUSER != null && SessionData.IDUSER != -1){		
								// Grabamos la ruta
								if (modalityPractice == 0){								
									// The service returns the new route id; if it returns -1, the
									// sync flag is not written and no result dialog appears.
									mTrackId = trackService.guardarGpxGenerateAppRuta(SessionData.jSessionId, filterTrack.getName(),
											filterTrack.getDescripcion(), filterTrack.getTipoModalidad(),
											filterTrack.getTipoDificultad(), filterTrack.getCircular(), pathFileGpx);
								}
								else if (modalityPractice == 1){
									mTrackId = trainerService.guardarGpxGenerateAppEntreno(SessionData.jSessionId, filterTrack.getName(),
											filterTrack.getDescripcion(), filterTrack.getTipoModalidad(),
											filterTrack.getTipoDificultad(), filterTrack.getCircular(), pathFileGpx);									
								}
								
								// Si tengo conexion nos dee tiempo a sincronizar, y recojo el id ruta.....
								if (mTrackId != -1) {
									// Marks the local session as synchronised, but only when the
									// server returned an id.
									updateSyncSession();
								}
								// Sent even when mTrackId is -1; the handler then only dismisses
								// the progress dialog.
								handler.sendEmptyMessage(0);										
							} else {
								handler.sendEmptyMessage(1);
							}
						}
					}.start();
				}
			} 
		} else {
			showNotDatosObligatorios();
		}
	}
	
	// Recuperar los campos usados para buscar y dar de alta una ruta
	private FilterTrack recuperarCamposSearchTrack() {
		// Empty text fields give an empty name, which datosObligatoriosCumplimentados rejects. The
		// description may be left empty.
		FilterTrack filterTrack = new FilterTrack();			
		EditText editTextNameTrack = (EditText) findViewById(R.id.EditTextTitulo);
		if (editTextNameTrack != null && editTextNameTrack.getText() != null &&
				editTextNameTrack.getText().toString() != null){
			filterTrack.setName(editTextNameTrack.getText().toString());
		}
		EditText editTextDescriptionTrack = (EditText) findViewById(R.id.EditTextDescripcion);
		if (editTextDescriptionTrack != null && editTextDescriptionTrack.getText() != null &&
				editTextDescriptionTrack.getText().toString() != null){
			filterTrack.setDescripcion(editTextDescriptionTrack.getText().toString());
		}
		// The three codes come from the dialog choices, so the filter always holds the latest
		// selection, including -1 for an unset one.
		filterTrack.setTipoModalidad(modalidad);		
		filterTrack.setTipoDificultad(dificultad);	
		filterTrack.setCircular(circular);	
		
		return filterTrack;
	}
	
	private void showNotDatosObligatorios() {
		String text = "Es necesario que rellene los campos del formulario para dar de alta la ruta";
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(this, text, duration);
        toast.show();
	}
		
	//////////////////////////////////////////////////////////////////////////////////////////////
	// Handler utilizado para gestionar llamadas fuera del thread de la activity actual
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getApplicationContext();
			// The handler is created with the activity on the main thread, so this runs there. The
			// progress dialog is dismissed first for both message codes.
			dialogCarga.dismiss();
			switch (msg.what) {
			// Si es correcto redirigimos al track
			case 0:
				dialogCarga.dismiss();
				if (mTrackId != -1) {
					// The positive button "Asociar Fotos" and the negative button "Finalizar" lead
					// to different screens, both keyed by the new id.
					dialogResultado = customAlertDialog(mContext,
							"Finalizada",
							"La ruta se ha grabado con exito, ahora puede asociar fotos a la ruta o terminar",
							R.drawable.iconapp, "Asociar Fotos", "Finalizar");

					dialogResultado.getButtonPositive()
							.setOnClickListener(new android.view.View.OnClickListener() {
								public void onClick(View v) {
									dialogResultado.dismiss();
									// For a route, the photo screen gets the user and track ids as
									// strings. A training has no photos, so a second dialog
									// returns result 2 to the caller instead.
									if (modalityPractice == 0){
										Intent intent = new Intent(
												AltaGpxGenerateActivity.this,
												AltaPhotoActivity.class);
										Bundle b = new Bundle();
										b.putSerializable("idUsuario", String.valueOf(idUsuario));
										b.putSerializable("idTrack", String.valueOf(mTrackId));
										intent.putExtras(b);
										startActivity(intent);
										finish();
									} else {
										dialogResultado = customAlertDialog(mContext,
												"Finalizada", "El entrenamiento se ha grabado con exitor",
												R.drawable.iconapp, "Aceptar");

										dialogResultado
												.getButtonPositive()
														.setOnClickListener(new android.view.View.OnClickListener() {
															public void onClick(View v) {
																dialogResultado.dismiss();
																Intent returnIntent = new Intent();
																returnIntent.putExtra("result", 2);												
																// The caller gets RESULT_OK with result=2, which
																// identifies a saved training.
																setResult(Activity.RESULT_OK, returnIntent);
																finish();
															}
														});
										dialogResultado.show();
									}
									
								}
							});

					dialogResultado.getButtonNegative()
							.setOnClickListener(new android.view.View.OnClickListener() {
								public void onClick(View v) {
									// "Finalizar" opens the track screen with idRuta as a string
									// and resultReturn=4, then closes this one.
									Intent intent = new Intent(
											mContext,
											TrackActivity.class);
									Bundle b = new Bundle();
									b.putString("idRuta", String.valueOf(mTrackId));
									b.putInt("resultReturn", 4);
									intent.putExtras(b);
									startActivity(intent);
									finish();
								}
							});
					dialogResultado.show();
				}
				break;
			case 1:
				// Lanzamos la activity para logar al usuario
				Intent intent = new Intent(
						AltaGpxGenerateActivity.this,
						LoginActivity.class);
				// The login screen is started with an empty bundle; this activity stays on the
				// back stack.
				Bundle b = new Bundle();
				intent.putExtras(b);
				startActivity(intent);
				break;
			}
		}
	};
	
	public void onOptionModalidad(View v) {
		// The dialog is kept in a field so that the sport buttons can dismiss it after setting
		// modalidad.
		alertDialogModalidad = DialogUtils.dialogModalidad(mContext, this);	
		alertDialogModalidad.show();			    
	}
	
	public void onOptionDificultad(View v) {
		alertDialogDificultad = DialogUtils.dialogDificultad(mContext, this);	
		alertDialogDificultad.show();			    
	}

	public void onOptionCircular(View v) {
		alertDialogCircular = DialogUtils.dialogCircular(mContext, this);	
		alertDialogCircular.show();			    
	}
		
	public void onButtonCualquierModalidad(View v) {
		Button textDeporte = (Button) findViewById(R.id.tipoDeporte);		
		CharSequence text = getResources().getText(R.string.selectsport);
		textDeporte.setText(text);
		alertDialogModalidad.dismiss();	
		// Returning to -1 makes the form incomplete again, so saving shows the required-fields
		// toast.
		modalidad = -1;
	}
	
	/**
	 * Only codes 1 to 4 change the label; any other code leaves the button text as the layout
	 * defines it.
	 */
	public void setTextModality(int sport){
		Button textDeporte = (Button) findViewById(R.id.tipoDeporte);
		CharSequence text;
		
		switch (sport) {
			case 1: 
				text = getResources().getText(R.string.mtb);
				textDeporte.setText(text);
				break;
			case 2: 
				text = getResources().getText(R.string.ciclismo);
				textDeporte.setText(text);
				break;
			case 3: 
				text = getResources().getText(R.string.senderismo);
				textDeporte.setText(text);
				break;				
			case 4: 
				text = getResources().getText(R.string.running);
				textDeporte.setText(text);
				break;							
		}
	 
	}
	
	public void onBackPressed() {
		// Aceptar marks the session discarded before closing. Cancelar also closes the screen but
		// leaves the row untouched, so it can still be synced later.
		dialogResultado = customAlertDialog(mContext,
				"Advertencia",
				"\u00f8Esta seguro que desea eliminar esta session, si pulsa Aceptar ya no podra sincronizarla con Bribedex",
				R.drawable.iconapp, "Aceptar", "Cancelar");

		dialogResultado.getButtonPositive().setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				updateDiscartedSession();
				dialogResultado.dismiss();
				finish();
			}
		});

		dialogResultado.getButtonNegative().setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		dialogResultado.show();
	}
	
	public void onButtonMtb(View v) {
		Button textDeporte = (Button) findViewById(R.id.tipoDeporte);		
		CharSequence text = getResources().getText(R.string.mtb);
		textDeporte.setText(text);
		alertDialogModalidad.dismiss();	
		// Code 1 matches case 1 in setTextModality; the running and hiking buttons below use 4 and
		// 3, not screen order.
		modalidad = 1;
	}

	public void onButtonCiclismo(View v) {
		Button textDeporte = (Button) findViewById(R.id.tipoDeporte);		
		CharSequence text = getResources().getText(R.string.ciclismo);
		textDeporte.setText(text);
		alertDialogModalidad.dismiss();	
		modalidad = 2;
	}
	
	public void onButtonRunning(View v) {
		Button textDeporte = (Button) findViewById(R.id.tipoDeporte);		
		CharSequence text = getResources().getText(R.string.running);
		textDeporte.setText(text);
		alertDialogModalidad.dismiss();	
		modalidad = 4;
	}

	public void onButtonSenderismo(View v) {
		Button textDeporte = (Button) findViewById(R.id.tipoDeporte);		
		CharSequence text = getResources().getText(R.string.senderismo);
		textDeporte.setText(text);
		alertDialogModalidad.dismiss();	
		modalidad = 3;
	}

		
	public void onButtonCualquieraDificultad(View v) {
		Button textModalidad = (Button) findViewById(R.id.tipoDificultad);		
		// This label is a literal string, while the other difficulty labels come from resources.
		textModalidad.setText("Selecciona dificultad");
		alertDialogDificultad.dismiss();		
		dificultad = -1;
	}
	
	public void onButtonFacil(View v) {
		Button textModalidad = (Button) findViewById(R.id.tipoDificultad);		
		CharSequence text = getResources().getText(R.string.facil);
		textModalidad.setText(text);
		alertDialogDificultad.dismiss();		
		dificultad = 1;
	}
	
	public void onButtonMedia(View v) {
		Button textModalidad = (Button) findViewById(R.id.tipoDificultad);		
		CharSequence text = getResources().getText(R.string.media);
		textModalidad.setText(text);
		alertDialogDificultad.dismiss();		
		dificultad = 2;
	}

	public void onButtonDificil(View v) {
		Button textModalidad = (Button) findViewById(R.id.tipoDificultad);		
		CharSequence text = getResources().getText(R.string.dificil);
		textModalidad.setText(text);
		alertDialogDificultad.dismiss();		
		dificultad = 3;
	}

	public void onButtonNo(View v) {
		Button textModalidad = (Button) findViewById(R.id.circular);
		String text = "No";
		textModalidad.setText(text);
		alertDialogCircular.dismiss();		
		// Stored as 0, not -1, so "No" counts as an answer for validation.
		circular = 0;
	}

	public void onButtonYes(View v) {
		Button textModalidad = (Button) findViewById(R.id.circular);
		String text = "Si";
		textModalidad.setText(text);
		alertDialogCircular.dismiss();		
		circular = 1;
	}
	
	// Se consideran obligatorios modalidad, circular, dificultad y nombre.
		private boolean datosObligatoriosCumplimentados() {
			// A form is complete when the sport, difficulty and loop codes are all set and the
			// name is non-empty. Checking the name on the filter means it must be read from the
			// form first.
			if (modalidad != -1 && dificultad != -1 && circular != -1 && modalidad != -1
					&& filterTrack != null && filterTrack.getName() != null					
					&& !"".equals(filterTrack.getName())){
				return true;
			} 
			return false;
		}
		
		/////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// Carga de una cabecera de sessionInfo existente; por ahora no hace nada
		private void cargarFiltro(SessionInfo session) {			
		}
		
		// Metodo para attachar una modalidad a un gpx que vamos a usar.
		public void onOptionModalidadGpx(View v) {
			// The dialog is kept in a field so that onButtonRuta and onButtonEntreno can dismiss
			// it.
			alertDialogModalidadGpx = dialogModalidadGpx(mContext);	
			alertDialogModalidadGpx.show();			    
		}
		
		public void onButtonRuta(View v) {
			Button textModalidad = (Button) findViewById(R.id.tipoModalidadGpx);		
			String text = "Ruta";
			textModalidad.setText(text);
			alertDialogModalidadGpx.dismiss();		
			// Selecting route sends the next save through trackService and, on success, offers the
			// photo screen.
			modalityPractice = 0;
		}
		
		public void onButtonEntreno(View v) {
			Button textModalidad = (Button) findViewById(R.id.tipoModalidadGpx);		
			String text = "Entrenamiento";
			textModalidad.setText(text);
			alertDialogModalidadGpx.dismiss();		
			modalityPractice = 1;
		}
		
		/////////////////////////////////////////////////////////////////////////////////
		// Gestion base de datos de sesiones
		public void onButtonOnDescart(View v){
			// Unlike the back key, Cancelar here only closes the dialog and keeps the user on the
			// form.
			dialogResultado = customAlertDialog(mContext,
					"Advertencia",
					"\u00f8Esta seguro que desea eliminar esta session, si pulsa Aceptar ya no podra sincronizarla con Bribedex",
					R.drawable.iconapp, "Aceptar", "Cancelar");

			dialogResultado.getButtonPositive().setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					updateDiscartedSession();
					dialogResultado.dismiss();
					finish();
				}
			});

			dialogResultado.getButtonNegative().setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dialogResultado.dismiss();
				}
			});
			dialogResultado.show();
		}
		
		// Metodo para indicar que no hay conexion con bribedex y no se puede sincronizar
		private void noConnectToSync(){
			dialogResultado = customAlertDialog(mContext,
					"Advertencia",
					"No tiene red en este momento, la ruta queda pendiente de sincronizar con Bribedex",
					R.drawable.iconapp, "Aceptar");

			dialogResultado.getButtonPositive().setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dialogResultado.dismiss();
					finish();
				}
			});
			dialogResultado.show();			
		}
		
		/**
		 * Save a new sessionInfo in local database
		 */
		private void saveSessionInLocal() {			
			// Stores the sport code known at creation time (from the extra, or -1) together with
			// the unit setting. The form's later choices are written by updateSession.
			DataBaseHelper.saveSession(this.myDB, StartTrackerMainActivity.sessionInfo, modalidad,
					AppSettings.shouldUseImperial());	
		}
		
		/**
		 * Update the sessionInfo in local database with the track data
		 * 
		 * @param filterTrack
		 */
		public void updateSession(FilterTrack filterTrack) {			
			// Passes the current sport, difficulty and route-or-training codes along with the
			// filter's name, description and flags.
			DataBaseHelper.updateSession(this.myDB, StartTrackerMainActivity.sessionInfo, modalidad,
					dificultad, modalityPractice, filterTrack);	
		}
		
		/**
		 * Update a sessionInfo in local database
		 */
		public void updateSyncSession() {			
			// The screen may be gone, and its database closed, before the upload ends.
			if (!this.myDB.isOpen()) {
				// The reopened handle replaces the field, so the sync below always has an open
				// database.
				this.myDB = this.openOrCreateDatabase("BRIBEDEX_DB", MODE_PRIVATE, null);
			}
			DataBaseHelper.updateSyncSession(this.myDB, StartTrackerMainActivity.sessionInfo);	
		}

		/**
		 * Update a sessionInfo in local database
		 */
		public void updateDiscartedSession() {			
			// Marks the shared session as discarded in the same database the screen opened.
			DataBaseHelper.updateDiscardedSession(this.myDB, StartTrackerMainActivity.sessionInfo);	
		}
		
		// Analiza el gpx y devuelve los datos de la ruta.        
        private DatoRuta analyzeTrack(String fileName) throws SAXException {
    		// The parser reads the whole file, importing its points, before getDatoRuta is called;
    		// a null path makes new File throw before parsing starts.
    		ParserGPXtoData parser = new ParserGPXtoData();
    		// Leemos el fichero e importamos los puntos
    		parser.leer(new File(fileName));
    		return parser.getDatoRuta();
        }
	
}
