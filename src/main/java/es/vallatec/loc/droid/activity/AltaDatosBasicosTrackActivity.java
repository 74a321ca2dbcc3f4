/*
 * Collects a route's title, description, sport type, difficulty and circular flag from a form, and
 * on save sends them to the track service on a background thread. The option dialogs call the
 * onButton... callbacks, which update the on-screen label and store a numeric code in modalidad,
 * dificultad or circular, where -1 means nothing is selected. Saving reads the text fields into a
 * FilterTrack, validates it, shows a progress dialog and starts the worker thread. The thread
 * posts message 0 after saving, or message 1 when the session cookie or user id is missing. The
 * handler then opens AltaTrackActivity with the new id, or opens LoginActivity.
 */
package es.vallatec.loc.droid.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.componets.DialogHolo;

public class AltaDatosBasicosTrackActivity extends ActivityBribedex {
	private DialogHolo mAlertDialogCircular;
	private DialogHolo mAlertDialogDificultad;
	private DialogHolo mAlertDialogModalidad;

	private Dialog mDialogCarga = null;
	
	/**
	 * Codes chosen in the option dialogs; any of them left at -1 makes validation fail, so a saved
	 * route always carries a sport, a difficulty and a circular value.
	 */
	private int modalidad = -1;
	private int dificultad = -1;
	private int circular = -1;
	FilterTrack filterTrack = null;
	
	/**
	 * Written by the worker thread from saveTrackBasicData and read by the handler after message
	 * 0; -1 means no id came back, and then the handler stays on this screen.
	 */
	private int idTrack = -1;
	private int idUsuario = -1;
	/**
	 * Captured at startup so that choosing "any difficulty" can restore the layout's original
	 * placeholder label.
	 */
	private CharSequence textoDificultadInicial;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// mContext is what the progress dialog and the DialogUtils option dialogs are built with.
		mContext = this;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.addtracksbasicdata);
		textoDificultadInicial = ((TextView) findViewById(R.id.tipoDificultad)).getText();
		// The launching intent must carry idUsuario as a numeric string, or parsing throws; the
		// value is forwarded to the next screen.
		idUsuario = Integer.valueOf(getIntent().getExtras().getString("idUsuario"));
	}
	
	public void onButtonGuardarDatosBasicosClick(View view) {
		// The filter is rebuilt on every save, so validation always sees the current field values
		// and selections.
		filterTrack = this.recuperarCamposSearchTrack();
		procesarAltaDatosBasicos();
	}
	
	public void onclickOk(View view) {
		onButtonGuardarDatosBasicosClick(view);
	}
	

	public void procesarAltaDatosBasicos() {
		// Validation runs on the UI thread; only the service call is moved to the worker thread.
		if (datosObligatoriosCumplimentados()) {

			mDialogCarga = customProgressDialog(mContext,
					"Se va a generar la ruta en bribedex, espere");
			mDialogCarga.show();

			Thread thread = new Thread() {
				public void run() {
					// Without a session the service is not called, and message 1 sends the user to
					// the login screen.
					if (SessionData.COOKIESession == null
							|| SessionData.IDUSER == null
							|| SessionData.IDUSER == -1) {
						handler.sendEmptyMessage(1);
						return;
					}

					idTrack = trackService.saveTrackBasicData(SessionData.jSessionId, filterTrack.getName(), 
							filterTrack.getDescripcion(), filterTrack.getTipoModalidad(), 
							filterTrack.getTipoDificultad(), filterTrack.getCircular());
					
					handler.sendEmptyMessage(0);
				}
			};

			thread.start();
		} else {
			showNotDatosObligatorios();
		}
	}
	
	private FilterTrack recuperarCamposSearchTrack() {
		FilterTrack filterTrack = new FilterTrack();

		EditText editTextNameTrack = (EditText) findViewById(R.id.EditTextTitulo);
		// Name and description stay null when a field is absent; a null or empty name then fails
		// validation.
		if (editTextNameTrack != null && editTextNameTrack.getText() != null
				&& editTextNameTrack.getText().toString() != null) {
			filterTrack.setName(editTextNameTrack.getText().toString());
		}
		
		EditText editTextDescriptionTrack = (EditText) findViewById(R.id.EditTextDescripcion);
		if (editTextDescriptionTrack != null && editTextDescriptionTrack.getText() != null
				&& editTextDescriptionTrack.getText().toString() != null) {
			filterTrack.setDescripcion(editTextDescriptionTrack.getText().toString());
		}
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
	
	public void onOptionModalidad(View view) {
		mAlertDialogModalidad = DialogUtils.dialogModalidad(mContext, this, false);
		mAlertDialogModalidad.show();
	}

	public void onOptionDificultad(View view) {
		mAlertDialogDificultad = DialogUtils.dialogDificultad(mContext, this, false);
		mAlertDialogDificultad.show();
	}
	
	public void onOptionCircular(View view) {
		mAlertDialogCircular = DialogUtils.dialogCircular(mContext, this);
		mAlertDialogCircular.show();
	}
	
	public void onButtonOnDescart(View view) {
		AltaDatosBasicosTrackActivity.this.onBackPressed();
	}
	
	public void onButtonCualquierModalidad(View view) {
		Button textDeporte = (Button) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.selectsport));
		mAlertDialogModalidad.dismiss();
		modalidad = -1;
	}
	
	public void onButtonMtb(View view) {
		TextView textDeporte = (TextView) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.mtb));
		mAlertDialogModalidad.dismiss();
		modalidad = 1;
	}
	
	public void onButtonCiclismo(View view) {
		TextView textDeporte = (TextView) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.ciclismo));
		mAlertDialogModalidad.dismiss();
		modalidad = 2;
	}
	
	public void onButtonRunning(View view) {
		TextView textDeporte = (TextView) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.running));
		mAlertDialogModalidad.dismiss();
		modalidad = 4;
	}
	
	public void onButtonSenderismo(View view) {
		TextView textDeporte = (TextView) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.senderismo));
		mAlertDialogModalidad.dismiss();
		modalidad = 3;
	}
	
	public void onButtonCualquieraDificultad(View view) {
		TextView view1 = (TextView) findViewById(R.id.tipoDificultad);
		view1.setText(textoDificultadInicial);
		mAlertDialogDificultad.dismiss();
		dificultad = -1;
	}
	
	public void onButtonFacil(View view) {
		TextView textModalidad = (TextView) findViewById(R.id.tipoDificultad);
		textModalidad.setText(getResources().getText(R.string.facil));
		mAlertDialogDificultad.dismiss();
		dificultad = 1;
	}
	
	public void onButtonMedia(View view) {
		TextView textModalidad = (TextView) findViewById(R.id.tipoDificultad);
		textModalidad.setText(getResources().getText(R.string.media));
		mAlertDialogDificultad.dismiss();
		dificultad = 2;
	}
	
	public void onButtonDificil(View view) {
		TextView textModalidad = (TextView) findViewById(R.id.tipoDificultad);
		textModalidad.setText(getResources().getText(R.string.dificil));
		mAlertDialogDificultad.dismiss();
		dificultad = 3;
	}
	
	public void onButtonNo(View view) {
		TextView textCircular = (TextView) findViewById(R.id.circular);
		textCircular.setText("No");
		mAlertDialogCircular.dismiss();
		circular = 0;
	}
	
	public void onButtonYes(View view) {
		TextView textCircular = (TextView) findViewById(R.id.circular);
		textCircular.setText("Si");
		mAlertDialogCircular.dismiss();
		circular = 1;
	}
	
	/**
	 * True only when all three option codes are set and the name is non-empty; the description is
	 * optional. Example: name "Ruta 1", modalidad 2, dificultad 1 and circular -1 give false,
	 * because circularity was never chosen.
	 */
	private boolean datosObligatoriosCumplimentados() {
		return (modalidad != -1 
				&& dificultad != -1
				&& circular != -1
				&& modalidad != -1
				&& filterTrack != null
				&& filterTrack.getName() != null
				&& !"".equals(filterTrack.getName()));
	}

	/**
	 * Built while the activity is created on the main thread, so handleMessage runs there and can
	 * dismiss dialogs and start activities, which the worker thread must not do.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msgService) {
			final Context context = getApplicationContext();

			mDialogCarga.dismiss();
			
			// Procesamos las acciones
			switch (msgService.what) {

			case 0:
				mDialogCarga.dismiss();
				// An id of -1 closes the progress dialog but leaves the user on the form with no
				// message shown.
				if (idTrack != -1) {
					Intent intent = new Intent(AltaDatosBasicosTrackActivity.this, AltaTrackActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("idUsuario", String.valueOf(idUsuario));
					bundle.putSerializable("idTrack", String.valueOf(idTrack));
					intent.putExtras(bundle);
					startActivity(intent);
					AltaDatosBasicosTrackActivity.this.finish();
				}
				break;
				
			// This form is not finished here, so it stays beneath the login screen in the back
			// stack.
			case 1:
				Intent intent = new Intent(AltaDatosBasicosTrackActivity.this,
					LoginActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			} 
		}
	};
	
}
