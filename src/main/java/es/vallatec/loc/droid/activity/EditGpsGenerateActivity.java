/*
 * Edits the basic data of one stored tracking session. onCreate reads a session id from the intent
 * extras, opens the private SQLite database, loads the session and fills the form with its name,
 * sport, difficulty, circular flag and practice type. Option dialogs let the user change these;
 * each dialog button stores an int code in a field and relabels its form button. Saving rebuilds a
 * FilterTrack from the form, checks the required data and writes it through DataBaseHelper. The
 * database calls act on the static StartTrackerMainActivity.sessionInfo and on myDB, both set in
 * onCreate only when a session id was passed, so they rely on that having happened first.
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
import android.view.View.OnClickListener;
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

import es.vallatec.loc.droid.R;
import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.Map;

public class EditGpsGenerateActivity extends ActivityBribedex {

	/**
	 * Always this activity. It is the context for DialogUtils and customAlertDialog, and it is set
	 * before super.onCreate.
	 */
	private EditGpsGenerateActivity mContext;
    private DialogHolo dialogResultado;
    private Dialog dialogCarga = null;
	private DialogHolo alertDialogModalidad;
	private DialogHolo alertDialogDificultad;
	private DialogHolo alertDialogModalidadGpx;
	private DialogHolo alertDialogCircular;
	private SQLiteDatabase myDB;
	double upMeters, downMeters, totalDistance, maxSpeed, minAltitude, maxAltitude;
	int actualKilometer;
	Map kmTime;
	
	/**
	 * A value of -1 in modalidad or dificultad means "any". It is set by the onButtonCualquier...
	 * handlers, and datosObligatoriosCumplimentados then refuses to save.
	 */
	private int modalidad = 1; //MTB por defecto
	private int dificultad = 1; //Facil por defecto
	private int circular = 0; //No circular por defecto
	/**
	 * Taken from the extras. The value 1 makes back return to the caller without asking; any other
	 * value, including the default -1, asks for confirmation to discard the session.
	 */
	private int origen = -1;
	private int edited = -1;
	FilterTrack filterTrack = null;
	/**
	 * The success dialog in the handler is only built when this is not -1.
	 */
	private int mTrackId = -1;
	private int idUsuario = -1;
	String pathSaveFile;
	private String pathFileGpx;
	/**
	 * 0 is a route and 1 is a training session, matching the labels in setTextTipoEntreno and the
	 * onButtonRuta/onButtonEntreno handlers.
	 */
	private int modalityPractice = 0; //Por defecto es ruta

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	// Android only accepts window features before content is added, so this must come before
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addgpxbasicdata);
		Bundle bundle=this.getIntent().getExtras(); 
		if(bundle.containsKey("origen"))
		origen = bundle.getInt("origen");
		if(bundle.containsKey("trackName") && bundle.getString("trackName")!=null){
			origen = bundle.getInt("origen");
		}
		
		// Without a session id, myDB stays null and sessionInfo is not loaded here, so the form
		// starts with the field defaults.
		if (bundle.containsKey("sessionId")) {

			String sessionId = bundle.getString("sessionId");

			// The same handle is used by every DataBaseHelper call in this class and is closed in
			// onDestroy.
			myDB = this.openOrCreateDatabase("BRIBEDEX_DB",
					android.content.Context.MODE_PRIVATE, null);
			
			DataBaseHelper.openDB(myDB);

			SessionInfo sessionInfo = DataBaseHelper.loadSessionInfo(myDB, sessionId);

			// The loaded session is published through a static field. updateSession,
			// updateDiscartedSession, updateSyncSession and saveSessionInLocal all read it, so
			// they act on this session.
			StartTrackerMainActivity.sessionInfo = sessionInfo;
			
			filterTrack = new FilterTrack();
			filterTrack.setName(sessionInfo.getNameReal()); 
			filterTrack.setTipoModalidad(sessionInfo.getSportModality());
			filterTrack.setTipoDificultad(sessionInfo.getDificultad());
			filterTrack.setTypePractice(sessionInfo.getTypePractice());
			filterTrack.setDescripcion(sessionInfo.getDescription());
			filterTrack.setCircular(sessionInfo.getCircular());
	        
			// The form starts from the stored values, so a save keeps what the user does not change.
			modalidad = sessionInfo.getSportModality();
			dificultad = sessionInfo.getDificultad();
			circular = sessionInfo.getCircular();
			modalityPractice = sessionInfo.getTypePractice();
			setName(sessionInfo.getNameReal());
			setTextModality(sessionInfo.getSportModality());
			setTextCircular(sessionInfo.getCircular());
			setTextDificultad(sessionInfo.getDificultad());
			setTextTipoEntreno(sessionInfo.getTypePractice());

		}
		
	}
	
	public void onButtonGuardarDatosBasicosClick(View view) {
		// filterTrack must be rebuilt first, because the check in modifyDataLocal reads its name.
		filterTrack = recuperarCamposSearchTrack();
		modifyDataLocal();
	}
	
	/**
	 * Alternate click handler that runs the same save path.
	 */
	public void onclickOk (View v){
		
		this.onButtonGuardarDatosBasicosClick(v);
	}
	
	/**
	 * On success the write happens and a confirmation toast is shown. Otherwise nothing is written
	 * and a toast explains that fields are missing.
	 */
	public void modifyDataLocal() {
		if(datosObligatoriosCumplimentados()) {
			updateSession(filterTrack);
		} else {
			showNotDatosObligatorios();
		}
	}
	
	
	

	public void showUpdateOk() {
		CharSequence text = "La ruta se ha modificado correctamente";
		int duration = Toast.LENGTH_SHORT;
		Toast.makeText(this, text, duration).show();
	}


	/**
	 * Builds a fresh object, so values loaded in onCreate that the form does not hold are not
	 * carried over. The practice type is not put in it; updateSession receives modalityPractice
	 * separately.
	 */
	private FilterTrack recuperarCamposSearchTrack() {
		FilterTrack filterTrack = new FilterTrack();
		EditText editTextNameTrack = (EditText) this
				.findViewById(R.id.EditTextTitulo);
		// If the title view or its text is absent, the name stays unset and the required-data
		// check fails.
		if (editTextNameTrack != null && editTextNameTrack.getText() != null
				&& editTextNameTrack.getText().toString() != null) {
			filterTrack.setName(editTextNameTrack.getText().toString());
		}
		EditText editTextDescriptionTrack = (EditText) this
				.findViewById(R.id.EditTextDescripcion);
		if (editTextDescriptionTrack != null
				&& editTextDescriptionTrack.getText() != null
				&& editTextDescriptionTrack.getText().toString() != null) {
			filterTrack.setDescripcion(editTextDescriptionTrack.getText().toString());
		}

		// The current dialog choices are copied as int codes, including -1 for "any".
		filterTrack.setTipoModalidad(modalidad);
		filterTrack.setTipoDificultad(dificultad);
		filterTrack.setCircular(circular);
		
		return filterTrack;
	}
	
	private void showNotDatosObligatorios() {
		CharSequence text = "Es necesario que rellene los campos del formulario para dar de alta la ruta";
		int duration = Toast.LENGTH_SHORT;
		Toast.makeText(this, text, duration).show();
	}
	
	

	/**
	 * Each call builds a new dialog and keeps it in a field. The matching onButton... handlers
	 * dismiss that field, so they only work after this has run.
	 */
	public void onOptionModalidad(View view) {
		alertDialogModalidad = DialogUtils.dialogModalidad(mContext, this);
		alertDialogModalidad.show();
	}
	
	public void onOptionDificultad(View view) {
		alertDialogDificultad = DialogUtils.dialogDificultad(mContext, this);
		alertDialogDificultad.show();
	}
	
	public void onOptionCircular(View view) {
		alertDialogCircular = DialogUtils.dialogCircular(mContext, this);
		alertDialogCircular.show();
	}
	
	
	/**
	 * Resets the label and sets modalidad to -1, which blocks saving until a concrete sport is
	 * chosen.
	 */
	public void onButtonCualquierModalidad(View view) {
		Button textDeporte = (Button) this
				.findViewById(R.id.tipoDeporte);
		textDeporte.setText(this.getResources().getText(
				R.string.selectsport));
		this.alertDialogModalidad.dismiss();
		this.modalidad = -1;
	}

	/**
	 * Codes 1 to 4 map to MTB, cycling, hiking and running, the same codes the onButton handlers
	 * store. Any other value leaves the label unchanged.
	 */
	public void setTextModality(int modality) {
		Button textDeporte = (Button) this.findViewById(R.id.tipoDeporte);
		switch (modality) {
		case 1:
			textDeporte.setText(this.getResources().getText(R.string.mtb));
			break;
		case 2:
			textDeporte.setText(this.getResources().getText(R.string.ciclismo));
			break;
		case 3:
			textDeporte.setText(this.getResources().getText(R.string.senderismo));
			break;
		case 4:
			textDeporte.setText(this.getResources().getText(R.string.running));
			break;
		}
	}
	
	/**
	 * Fills the title field. The save path later reads this field back as the track name.
	 */
	public void setName(String name) {
		EditText editTextNameTrack = (EditText) this
				.findViewById(R.id.EditTextTitulo);
		
		editTextNameTrack.setText(name);
	}	
	
	/**
	 * Codes 1 to 3 map to easy, medium and hard. Any other value leaves the label as it was.
	 */
	public void setTextDificultad(int dificultad) {
		Button textDeporte = (Button) this.findViewById(R.id.tipoDificultad);
		switch (dificultad) {
		case 1:
			textDeporte.setText(this.getResources().getText(R.string.facil));
			break;
		case 2:
			textDeporte.setText(this.getResources().getText(R.string.media));
			break;
		case 3:
			textDeporte.setText(this.getResources().getText(R.string.dificil));
			break;
		}
	}
	
	/**
	 * Code 0 shows "route" and code 1 shows "training". Other values leave the label untouched.
	 */
	public void setTextTipoEntreno(int tipoEntreno) {
		Button textDeporte = (Button) this.findViewById(R.id.tipoModalidadGpx);
		switch (tipoEntreno) {
		case 0:
			textDeporte.setText(this.getResources().getText(R.string.ruta));
			break;
		case 1:
			textDeporte.setText(this.getResources().getText(R.string.entrenamiento));
			break;
		}
	}	
	/**
	 * Code 0 shows "No" and code 1 shows "Si". The same codes are stored by onButtonNo and
	 * onButtonYes.
	 */
	public void setTextCircular(int circular) {
		Button textDeporte = (Button) this.findViewById(R.id.circular);
		switch (circular) {
		case 0:
			textDeporte.setText("No");
			break;
		case 1:
			textDeporte.setText("Si");
			break;
		}
	}	
	
	@Override
	public void onBackPressed() {
		
		// With origen 1 the activity closes with RESULT_OK and echoes origen back. Otherwise a
		// confirmation dialog appears. Accept marks the session discarded and closes; Cancel also
		// closes, but leaves the session unmarked.
		if(this.origen == 1){
			
			Intent intent=new Intent();
			intent.putExtra("origen", this.origen);
			setResult(Activity.RESULT_OK, intent);
			this.finish();
		}else{
			dialogResultado = customAlertDialog(mContext, "Advertencia", "\u00f8Esta seguro que desea eliminar esta session, si pulsa Aceptar ya no podra sincronizarla con Bribedex", R.drawable.iconapp, "Aceptar", "Cancelar");
			this.dialogResultado.getButtonPositive().setOnClickListener(
					new OnClickListener() {
		
						@Override
						public void onClick(View v) {
							updateDiscartedSession();
							dialogResultado.dismiss();
							finish();
						}
		
					});
			this.dialogResultado.getButtonNegative().setOnClickListener(
					new OnClickListener() {
		
						@Override
						public void onClick(View v) {
							finish();
						}
		
					});
			this.dialogResultado.show();
		}
	}

	/**
	 * The on-screen back control follows the same path as the hardware back key.
	 */
	@Override
	public void onClickBack(View view) {
		this.onBackPressed();

	}

	/**
	 * Like each option handler below, this updates the label, dismisses the dialog kept by its
	 * onOption... method and stores the code. Here MTB stores code 1.
	 */
	public void onButtonMtb(View view) {
		Button textDeporte = (Button) this
				.findViewById(R.id.tipoDeporte);
		textDeporte.setText(this.getResources().getText(R.string.mtb));
		this.alertDialogModalidad.dismiss();
		this.modalidad = 1;
	}
	
	public void onButtonCiclismo(View view) {
		Button textDeporte = (Button) this
				.findViewById(R.id.tipoDeporte);
		textDeporte.setText(this.getResources().getText(R.string.ciclismo));
		this.alertDialogModalidad.dismiss();
		this.modalidad = 2;
	}
	
	public void onButtonRunning(View view) {
		Button textDeporte = (Button) this
				.findViewById(R.id.tipoDeporte);
		textDeporte.setText(this.getResources().getText(R.string.running));
		this.alertDialogModalidad.dismiss();
		this.modalidad = 4;
	}
	
	public void onButtonSenderismo(View view) {
		Button textDeporte = (Button) this
				.findViewById(R.id.tipoDeporte);
		textDeporte.setText(this.getResources().getText(R.string.senderismo));
		this.alertDialogModalidad.dismiss();
		this.modalidad = 3;
	}
	
	/**
	 * The label is a literal string here, not a resource. dificultad is set to -1, which blocks
	 * saving.
	 */
	public void onButtonCualquieraDificultad(View view) {
		Button textDeporte = (Button) this
				.findViewById(R.id.tipoDificultad);
		textDeporte.setText("Selecciona dificultad");
		this.alertDialogDificultad.dismiss();
		this.dificultad = -1;
	}
	
	public void onButtonFacil(View view) {
		Button textModalidad = (Button) this
				.findViewById(R.id.tipoDificultad);
		textModalidad.setText(this.getResources().getText(R.string.facil));
		this.alertDialogDificultad.dismiss();
		this.dificultad = 1;
	}
	
	public void onButtonMedia(View view) {
		Button textModalidad = (Button) this
				.findViewById(R.id.tipoDificultad);
		textModalidad.setText(this.getResources().getText(R.string.media));
		this.alertDialogDificultad.dismiss();
		this.dificultad = 2;
	}
	
	public void onButtonDificil(View view) {
		Button textModalidad = (Button) this
				.findViewById(R.id.tipoDificultad);
		textModalidad.setText(this.getResources().getText(R.string.dificil));
		this.alertDialogDificultad.dismiss();
		this.dificultad = 3;
	}
	
	/**
	 * circular is only ever set to 0 or 1 by these two handlers.
	 */
	public void onButtonNo(View view) {
		Button textDificultad = (Button) this
				.findViewById(R.id.circular);
		textDificultad.setText("No");
		this.alertDialogCircular.dismiss();
		this.circular = 0;
	}
	
	public void onButtonYes(View view) {
		Button textModalidad = (Button) this
				.findViewById(R.id.circular);
		textModalidad.setText("Si");
		this.alertDialogCircular.dismiss();
		this.circular = 1;
	}
	
	
	/**
	 * All listed codes must differ from -1, and the name must be non-null and non-empty. For
	 * example, modalidad 2 and dificultad -1 gives false, and a blank title also gives false.
	 */
	private boolean datosObligatoriosCumplimentados() {
		return (modalidad != -1 && dificultad != -1 && circular != -1 && modalidad != -1) &&
		(filterTrack != null && filterTrack.getName() != null && !"".equals(filterTrack.getName()));
	}
	
	/**
	 * The dialog is built by the inherited dialogModalidadGpx helper, not by DialogUtils.
	 */
	public void onOptionModalidadGpx(View view) {
		alertDialogModalidadGpx = dialogModalidadGpx(mContext);
		
		this.alertDialogModalidadGpx.show();
	}
	
	/**
	 * Sets the literal label "Ruta" and stores practice code 0.
	 */
	public void onButtonRuta(View view) {
		Button textModalidad = (Button) this
				.findViewById(R.id.tipoModalidadGpx);
		textModalidad.setText("Ruta");
		alertDialogModalidadGpx.dismiss();
		this.modalityPractice = 0;
	}
	
	/**
	 * Sets the literal label "Entrenamiento" and stores practice code 1.
	 */
	public void onButtonEntreno(View view) {
		Button textModalidad = (Button) this
				.findViewById(R.id.tipoModalidadGpx);
		textModalidad.setText("Entrenamiento");
		alertDialogModalidadGpx.dismiss();
		this.modalityPractice = 1;
	}
	
	
	/**
	 * Asks the same question as back, but Cancel only dismisses the dialog and the user stays on
	 * the form. Accept marks the session discarded and closes.
	 */
	public void onButtonOnDescart(View view) {
		dialogResultado = customAlertDialog(mContext, "Advertencia", "\u00f8Esta seguro que desea eliminar esta session, si pulsa Aceptar ya no podra sincronizarla con Bribedex", R.drawable.iconapp, "Aceptar", "Cancelar");
		this.dialogResultado.getButtonPositive().setOnClickListener(
				new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						updateDiscartedSession();
						dialogResultado.dismiss();
						finish();
					}
	
				});
		this.dialogResultado.getButtonNegative().setOnClickListener(
				new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						dialogResultado.dismiss();
					}
	
				});
		this.dialogResultado.show();	
	}
	

	
	
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there. It first
	 * dismisses the loading dialog, so it expects dialogCarga to be set.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			getApplicationContext();
			dialogCarga.dismiss();
			// Message 0 reports a finished save and message 1 sends the user to login. Other
			// values do nothing beyond dismissing the loading dialog.
			switch (msg.what) {
			case 0:
				dialogCarga.dismiss();
				 
				if(mTrackId!=-1){
					 dialogResultado = customAlertDialog(mContext, "Finalizada", "La ruta se ha grabado con exito, ahora puede asociar fotos a la ruta o terminar", R.drawable.iconapp, "Asociar Fotos", "Finalizar");
					 dialogResultado.getButtonPositive().setOnClickListener(
								new OnClickListener() {
					
									@Override
									public void onClick(View v) {
										
										dialogResultado.dismiss();
										
										// A route (practice 0) goes on to the photo screen with
										// the user and track ids as strings. A training session
										// instead shows a second dialog that returns result 2 to
										// the caller.
										if(modalityPractice == 0){
											Intent intent = new Intent(EditGpsGenerateActivity.this,AltaPhotoActivity.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable("idUsuario", String.valueOf(idUsuario));
											bundle.putSerializable("idTrack", String.valueOf(mTrackId));
											intent.putExtras(bundle);
											startActivity(intent);
											finish();
										}else{
											dialogResultado = customAlertDialog(mContext, "Finalizada", "El entrenamiento se ha grabado con exitor", R.drawable.iconapp, "Aceptar");
											dialogResultado.getButtonPositive().setOnClickListener(
													new OnClickListener() {
									
														@Override
														public void onClick(View v) {
															dialogResultado.dismiss();
															
															Intent returnIntent = new Intent();
															returnIntent.putExtra("result",2);
															setResult(RESULT_OK,returnIntent);     
															finish();
														}
									
													});
											dialogResultado.show();
										}
									}
								});
					 dialogResultado.getButtonNegative().setOnClickListener(
								new OnClickListener() {
					
									@Override
									public void onClick(View v) {
										
										// "Finalizar" opens the track screen with the track id and
										// resultReturn 4.
										Intent intent = new Intent(mContext,TrackActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("idRuta", String.valueOf(mTrackId));
										bundle.putInt("resultReturn", 4);
										intent.putExtras(bundle);
										startActivity(intent);
										
										finish();
										
									}

								});
						dialogResultado.show();
					 }
				
				break;
			case 1:
				Intent intent = new Intent(EditGpsGenerateActivity.this,LoginActivity.class);
				Bundle bundle = new Bundle();
				// The bundle is empty, so the login screen gets no extras.
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			
		}
	};
	
	
	

	/**
	 * Writes the shared session with the chosen sport and the unit setting from
	 * AppSettings.shouldUseImperial().
	 */
	private void saveSessionInLocal() {
		
		
		DataBaseHelper.saveSession(myDB, StartTrackerMainActivity.sessionInfo, modalidad,
				AppSettings.shouldUseImperial());
	}
	
	
	
	/**
	 * Writes the chosen sport, difficulty, practice type and form data onto the shared session. It
	 * then marks the form as edited and shows the success toast.
	 */
	public void updateSession(FilterTrack filterTrack) {
		
		DataBaseHelper.updateSession(myDB, StartTrackerMainActivity.sessionInfo, modalidad, dificultad, modalityPractice,filterTrack);
		
		edited = 1;
		showUpdateOk();
	}
	
	
	public void updateSyncSession() {
		
		
		DataBaseHelper.updateSyncSession(myDB, StartTrackerMainActivity.sessionInfo);
		
	}
	
	/**
	 * Marks the shared session as discarded in the local database. The back path and
	 * onButtonOnDescart call it before the activity finishes.
	 */
	public void updateDiscartedSession() {
		
		
		DataBaseHelper.updateDiscardedSession(myDB, StartTrackerMainActivity.sessionInfo);
		
	}

	@Override
	public void onDestroy() {
		// The handle is closed once and nulled so a second destroy does not close it again; it is
		// released before the superclass teardown.
		if (myDB != null) {
			myDB.close();
			myDB = null;
		}
		super.onDestroy();
	}
}
