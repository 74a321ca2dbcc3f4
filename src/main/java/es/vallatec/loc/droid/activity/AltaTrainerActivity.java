/*
 * Lets the user pick a GPX or KML file and uploads it as a training file for idTrainer. The pick
 * comes back from AltaExploradorTrack as an Archivo extra, is accepted only by extension, and is
 * recorded in ficheroAsociated; onButtonSiguiente then shows a progress dialog and uploads on a
 * worker thread. The handler turns the outcome into an error dialog or a success dialog that
 * returns a result to the calling activity.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.Archivo;
import es.vallatec.loc.droid.componets.DialogHolo;

public class AltaTrainerActivity extends ActivityBribedex {


	private static final int REQUEST_TEXT = 0;
	private String idUsuario;
	private String idTrainer;
	/**
	 * Own context field used for the dialogs here, in place of mContext, which this class does not
	 * set.
	 */
	private Context myContext;
	
	private Dialog dialogCarga = null;
	/**
	 * Set only by an accepted pick and cleared by a rejected one; onButtonSiguiente uploads only
	 * while it is true.
	 */
	boolean ficheroAsociated = false;
	private TextView textViewFileSelected = null;
	private Archivo archivoSeleccionado = null;
	private Dialog dialogResultado = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altaficherotrainer);
		myContext = this;
		Bundle extras = getIntent().getExtras();
		idUsuario = extras.getString("idUsuario");
		// Requires extras with "idTrainer"; a missing extras bundle makes getExtras() return null
		// and onCreate throws.
		idTrainer = extras.getString("idTrainer");
		textViewFileSelected = (TextView) findViewById(R.id.textArchivoSeleccionado);
		
		if(!isOnline()){
			showActiveNet();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		crearPublicidad();
	}

	public void onButtonSeleccionarFichero(View view) {

		Intent i = new Intent(this, AltaExploradorTrack.class);
		startActivityForResult(i, REQUEST_TEXT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is ignored; the pick is taken whenever the returned intent carries an
		// "archivoSeleccionado" extra.
		if (requestCode == REQUEST_TEXT) {
			if (data != null && data.getExtras() != null
					&& data.getExtras().get("archivoSeleccionado") != null) {
				archivoSeleccionado = (Archivo) data.getExtras().get(
						"archivoSeleccionado");

				// Suffix test on the upper-cased name, so only names ending in .gpx or .kml are accepted.
				if (isGPX(archivoSeleccionado.getNombre())
						|| isKML(archivoSeleccionado.getNombre())) {
					textViewFileSelected.setText(archivoSeleccionado
							.getNombre());
					ficheroAsociated = true;
				} else {
					textViewFileSelected
							.setText(getString(R.string.notfileselected));
					ficheroAsociated = false;
					showNotExtensionAllow();
				}

			}
		}
	}

	public void onButtonSiguiente(View view) {

		if (ficheroAsociated) {
			dialogCarga = customProgressDialog(myContext,
					getString(R.string.uploadfiletracktoserver));
			
			dialogCarga.show();
			uploadTrackToServer();

		} else {
			showNotSelectedFile();
		}

	}

	// Carga el fichero al servidor
	public void uploadTrackToServer() {

		new Thread() {
			@Override
			public void run() {
				// Unlike AltaTrackActivity, no session check precedes the upload; the current
				// SessionData.jSessionId is sent as it is.
				String pathFile = archivoSeleccionado.getRutaCompleta();

				// Enviamos al servidor los datos
				int result = trainerService.uploadTrainerFile(pathFile,
						SessionData.jSessionId, idTrainer);
				// -1 from the service means failure and posts 0; any other value posts 1.
				if (result != -1) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}

			}
		}.start();

	}

	// Funcion para comprobar si la extension del fichero de la ruta es formato
	// gpx
	private boolean isGPX(String nameFile) {

		return nameFile.toUpperCase().endsWith(".GPX");

	}

	// Funcion para comprobar si la extension del fichero de la ruta es formato
	// kml
	private boolean isKML(String nameFile) {

		return nameFile.toUpperCase().endsWith(".KML");

	}

	private void showNotExtensionAllow() {
		CharSequence text = getString(R.string.notExtensionTrackAllow);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this, text, duration);
		toast.show();

	}

	private void showNotSelectedFile() {
		CharSequence text = getString(R.string.notfileselected);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this, text, duration);
		toast.show();
	}

	// Error al conectar con el servidor e intentar subir el track
	private void showErrorInServerAsociateTrack() {

		// Error dialog for message 0; dismissing it keeps this screen open so the upload can be
		// retried.
		dialogResultado = customAlertDialog(
				myContext,
				"Error",
				"Se ha producido un error al intentar subir el track al servidor, Intentelo de nuevo",
				R.drawable.iconapp, "Aceptar");

		((DialogHolo) dialogResultado).getButtonPositive().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						
						dialogResultado.dismiss();
					}
				});
		dialogResultado.show();

	}
	
	/**
	 * Created with the activity on the main thread, so the dialogs shown here run on the UI
	 * thread; 0 is failure and 1 success.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Context context = getApplicationContext();
			switch (msg.what) {
			case 0:
				// Error en subida del track al servidor
				dialogCarga.dismiss();
				showErrorInServerAsociateTrack();
				break;
			case 1:
				dialogCarga.dismiss();
				
				dialogResultado = customAlertDialog(
						myContext,
						"Finalizada",
						"El entrenamiento se ha grabado con exitor",
						R.drawable.iconapp, "Aceptar");

				((DialogHolo) dialogResultado).getButtonPositive().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View view) {
								
								dialogResultado.dismiss();
								Intent returnIntent = new Intent();
								returnIntent.putExtra("result",2);
								// -1 is the value of RESULT_OK; the caller receives it with extra
								// result 2, and this screen closes instead of opening another.
								setResult(-1,returnIntent);
								finish();
								
							}
						});
				dialogResultado.show();

				break;
			default:
				break;
			}
		}
	};
	
}
