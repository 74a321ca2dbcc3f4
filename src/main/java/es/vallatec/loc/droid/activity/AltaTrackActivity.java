/*
 * Lets the user pick a GPX or KML file for an existing track and uploads it to the server. The
 * file comes back from AltaExploradorTrack as an Archivo extra; onActivityResult accepts it only
 * by extension and records that in mAsociatedFile, which onButtonSiguiente checks before showing a
 * progress dialog and starting the upload thread. The thread checks the stored login with the
 * server, uploads, and reports to the handler, whose success dialog leads either to
 * AltaPhotoActivity or to TrackActivity.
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
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.Archivo;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.componets.DialogHolo;

public class AltaTrackActivity extends ActivityBribedex {

	private static final int REQUEST_TEXT = 0;
	private String mUserId;
	private String mTrackId;

	private Dialog mLoadingDialog = null;
	private TextView textViewFileSelected = null;
	/**
	 * True only while the last returned file had an accepted extension; a rejected pick resets it,
	 * so an earlier valid file is no longer uploaded.
	 */
	boolean mAsociatedFile = false;
	private Archivo archivoSeleccionado = null;
	private Dialog dialogResultado = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtrackfile);
		mContext = this;
		mActivity = this;
		Bundle extras = getIntent().getExtras();
		// Both ids come from the launching intent's extras; the track id is later passed on to the
		// photo and track screens.
		mUserId = extras.getString("idUsuario");
		mTrackId = extras.getString("idTrack");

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
		// Only explorer results carrying an "archivoSeleccionado" extra are handled; resultCode is
		// not checked, and a return without that extra leaves the previous state unchanged.
		if (requestCode == REQUEST_TEXT) {
			if (data != null && data.getExtras() != null
					&& data.getExtras().get("archivoSeleccionado") != null) {
				archivoSeleccionado = (Archivo) data.getExtras().get(
						"archivoSeleccionado");

				// The check tests the end of the upper-cased name, so "route.gpx.txt" is
				// rejected.
				if (isGPX(archivoSeleccionado.getNombre())
						|| isKML(archivoSeleccionado.getNombre())) {
					textViewFileSelected.setText(archivoSeleccionado
							.getNombre());
					mAsociatedFile = true;
				} else {
					textViewFileSelected
							.setText(getString(R.string.notfileselected));
					mAsociatedFile = false;
					showNotExtensionAllow();
				}

			}
		}
	}

	public void onButtonSiguiente(View view) {

		if (mAsociatedFile) {
			// The progress dialog is opened before the thread starts and is dismissed by the
			// handler for both outcomes.
			mLoadingDialog = DialogUtils.customProgressDialog(mContext,
					getString(R.string.uploadfiletracktoserver), mActivity);

			mLoadingDialog.show();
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
				String pathFile = archivoSeleccionado.getRutaCompleta();
				// Validamos la sesion antes de subir el fichero
				Login user = leerSettings();
				profileService.getValidSession(
						user.getLogin(), user.getPassword());

				// Enviamos al servidor los datos
				int result = trackService.uploadTrackFile(pathFile,
						SessionData.jSessionId, mTrackId);
				// Message codes are the reverse of AltaPhotoActivity's: here 1 means success and 0
				// means failure (-1 from the service).
				if (result != -1) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}

			}
		}.start();
	}

	private boolean isGPX(String nameFile) {
		return nameFile.toUpperCase().endsWith(".GPX");
	}

	private boolean isKML(String nameFile) {
		return nameFile.toUpperCase().endsWith(".KML");
	}

	private void showNotExtensionAllow() {
		CharSequence text = getString(R.string.notExtensionTrackAllow);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(AltaTrackActivity.this, text, duration);
		toast.show();

	}

	private void showNotSelectedFile() {
		CharSequence text = getString(R.string.notfileselected);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(AltaTrackActivity.this, text, duration);
		toast.show();
	}

	/**
	 * Shown on message 0 after the progress dialog closes; its only button just dismisses it, so
	 * the user stays here and can press Siguiente again.
	 */
	private void showErrorInServerAsociateTrack() {

		dialogResultado = customAlertDialog(
				mContext,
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Context context = getApplicationContext();
			switch (msg.what) {
			case 0:
				// Error en subida del track al servidor
				mLoadingDialog.dismiss();
				showErrorInServerAsociateTrack();
				break;
			case 1:
				mLoadingDialog.dismiss();

				dialogResultado = customAlertDialog(
						mContext,
						"Finalizada",
						"La ruta se ha grabado con exito, ahora puede asociar fotos a la ruta o terminar",
						R.drawable.iconapp, "Aociar Fotos", "Finalizar");
				((DialogHolo) dialogResultado).getButtonPositive()
						.setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View view) {
										dialogResultado.dismiss();
										

										Intent intent = new Intent(
												AltaTrackActivity.this,
												AltaPhotoActivity.class);
										Bundle bundle = new Bundle();
										// Stored with putSerializable but as Strings, which
										// AltaPhotoActivity reads back with getString("idTrack").
										bundle.putSerializable("idUsuario",
												String.valueOf(mUserId));
										bundle.putSerializable("idTrack",
												String.valueOf(mTrackId));
										intent.putExtras(bundle);
										startActivity(intent);
										finish();

									}
								});
				((DialogHolo) dialogResultado).getButtonNegative()
						.setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View view) {
										
										// Finalizar skips photos and opens the track screen with
										// resultReturn 4, the same extras AltaPhotoActivity sends
										// after its uploads.
										Intent intent = new Intent(mContext,
												TrackActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("idRuta", String.valueOf(mTrackId));
										bundle.putInt("resultReturn",4);
										intent.putExtras(bundle);
										startActivity(intent);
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
