/*
 * Edits the basic data of one route: the Track arrives as the serializable extra track, and
 * initBasicData fills the form and three int codes from it. Picker dialogs and their onButton
 * handlers change the codes, where -1 means not chosen. Saving builds a FilterTrack from the form,
 * validates it, then a worker thread calls modifyTrack and posts a code to the handler. The
 * handler reports the result; on success setTrack copies the form back into mTrack, which is
 * returned to the caller with RESULT_OK.
 */
package es.vallatec.loc.droid.activity;

import android.app.Dialog;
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
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.componets.DialogHolo;

public class EditBasicDataTrack extends ActivityBribedex {

	/**
	 * Set by the worker thread from modifyTrack; -1 is shown as failure, any other value as
	 * success.
	 */
	private int mOperationResult;

	private DialogHolo mAlertDialogModalidad;
	private DialogHolo mAlertDialogDificultad;
	private DialogHolo mAlertDialogCircular;
	/**
	 * Codes picked in the dialogs; -1 blocks saving. Sport: 1 MTB, 2 cycling, 3 hiking, 4 running;
	 * difficulty 1 to 3; circular 0 or 1.
	 */
	private int modalidad = -1;
	private int dificultad = -1;
	private int circular = -1;
	/**
	 * Rebuilt from the form on each save and read by the worker thread.
	 */
	FilterTrack filterTrack = null;
	private DialogHolo mResultDialog;
	private Dialog mDialogCarga = null;
	private Track mTrack = null;
	

	/**
	 * The bundle must hold a serializable Track under track; a null Track leaves the form empty
	 * and every code at -1.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		mActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modbasicdatatrack);
		final Bundle bundle = getIntent().getExtras();

		mTrack = (Track) bundle.getSerializable("track");
		initBasicData();

	}

	public void onButtonGuardarDatosBasicosClick(View v) {
		filterTrack = recuperarCamposSearchTrack();
		proccesDataBasicToModify();
	}
	
	/**
	 * Same as the save button.
	 */
	public void onclickOk(View v) {
		onButtonGuardarDatosBasicosClick(v);
	}

	/**
	 * Validates first, so no dialog or thread starts on incomplete input. With a session,
	 * modifyTrack gets the session id, track id and form values and its result lands in
	 * mOperationResult before message 0; without one, message 1 opens login. The progress dialog
	 * shown here is dismissed by the handler.
	 */
	public void proccesDataBasicToModify() {
		
		if ( datosObligatoriosCumplimentados() ){
			mDialogCarga = customProgressDialog(mContext, "Se va a modificar los datos de ruta en bribedex, espere");
			mDialogCarga.show();
	
			new Thread(){
					public void run(){
							if (( SessionData.COOKIESession != null && SessionData.IDUSER != null) && SessionData.IDUSER != -1 ){
								
								mOperationResult = trackService.modifyTrack(SessionData.jSessionId,mTrack.getId(),
										filterTrack.getName(), filterTrack.getDescripcion(), filterTrack.getTipoModalidad(),
										filterTrack.getTipoDificultad(), filterTrack.getCircular());
							handler.sendEmptyMessage(0);
						}else{
							handler.sendEmptyMessage(1);
						}
					}
			}.start();
		}else{
			showNotDatosObligatorios();
		}
	}

	/**
	 * Text fields are copied only when found; the codes are copied as they stand, so a -1 reaches
	 * validation unchanged.
	 */
	private FilterTrack recuperarCamposSearchTrack() {
		FilterTrack filterTrack = new FilterTrack();
		EditText editTextNameTrack = (EditText) findViewById(R.id.EditTextTitulo);
		if ( editTextNameTrack != null && editTextNameTrack.getText() != null && editTextNameTrack.getText().toString() != null){
			filterTrack.setName(editTextNameTrack.getText().toString());
		}

		EditText editTextDescriptionTrack = (EditText) findViewById(R.id.EditTextDescripcion);
		if ( editTextDescriptionTrack != null && editTextDescriptionTrack.getText() != null && 
				editTextDescriptionTrack.getText().toString() != null){
			filterTrack.setDescripcion(editTextDescriptionTrack.getText().toString());
		}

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

	public void onOptionModalidad(View V) {
		mAlertDialogModalidad = DialogUtils.dialogModalidad(mContext, this, false);
		mAlertDialogModalidad.show();
	}

	public void onOptionDificultad(View V) {
		mAlertDialogDificultad = DialogUtils.dialogDificultad(mContext, this, false);
		mAlertDialogDificultad.show();
	}

	public void onOptionCircular(View V) {
		mAlertDialogCircular = DialogUtils.dialogCircular(mContext, this);
		mAlertDialogCircular.show();
	}

	public void onButtonOnDescart(View V) {
		finish();
	}

	/**
	 * Resetting to -1 means a later save is refused until a sport is picked again.
	 */
	public void onButtonCualquierModalidad(View v) {
		Button textDeporte = (Button) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.selectsport));
		mAlertDialogModalidad.dismiss();
		modalidad = -1;
	}

	public void onButtonMtb(View v) {
		TextView textDeporte = (TextView) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.mtb));
		mAlertDialogModalidad.dismiss();
		modalidad = 1;
	}
	
	public void onButtonCiclismo(View v) {
		TextView textDeporte = (TextView) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.ciclismo));
		mAlertDialogModalidad.dismiss();	
		modalidad = 2;
	}
	
	public void onButtonRunning(View v) {
		TextView textDeporte = (TextView) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.running));
		mAlertDialogModalidad.dismiss();
		// Running is 4 and hiking 3, matching the decoding in initBasicData.
		modalidad = 4;
	}
	
	public void onButtonSenderismo(View v) {
		TextView textDeporte = (TextView) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.senderismo));
		mAlertDialogModalidad.dismiss();
		modalidad = 3;
	}
	

	public void onButtonCualquieraDificultad(View v) {
		TextView textDificultad = (TextView) findViewById(R.id.tipoDificultad);
		textDificultad.setText("Selecciona dificultad");
		mAlertDialogDificultad.dismiss();
		dificultad = -1;
	}

	public void onButtonFacil(View v) {
		TextView textModalidad = (TextView) findViewById(R.id.tipoDificultad);
		textModalidad.setText(getResources().getText(R.string.facil));
		mAlertDialogDificultad.dismiss();
		dificultad = 1;
	}

	public void onButtonMedia(View v) {
		TextView textModalidad = (TextView) findViewById(R.id.tipoDificultad);
		textModalidad.setText(getResources().getText(R.string.media));
		mAlertDialogDificultad.dismiss();
		dificultad = 2;
	}

	public void onButtonDificil(View v) {
		TextView textModalidad = (TextView) findViewById(R.id.tipoDificultad);
		textModalidad.setText(getResources().getText(R.string.dificil));
		mAlertDialogDificultad.dismiss();
		dificultad = 3;
	}

	/**
	 * Circular is stored as 0 for no and 1 for yes, the same strings initBasicData reads.
	 */
	public void onButtonNo(View v) {
		TextView textCircular = (TextView) findViewById(R.id.circular);
		textCircular.setText("No");
		mAlertDialogCircular.dismiss();
		circular = 0;
	}

	public void onButtonYes(View v) {
		TextView textCircular = (TextView) findViewById(R.id.circular);
		textCircular.setText("Si");
		mAlertDialogCircular.dismiss();
		circular = 1;
	}

	/**
	 * Requires all three codes and a non-empty name; the description may be empty, and a name of
	 * spaces passes because it is not trimmed. Example: sport 1, difficulty 2, circular 0, name
	 * "Ruta" returns true; the same with circular -1 returns false.
	 */
	private boolean datosObligatoriosCumplimentados(){
		if ( modalidad == -1 || dificultad == -1 || circular == -1 || 
				modalidad==-1 || filterTrack == null || filterTrack.getName()  == null || "".equals(filterTrack.getName())){
			return false;
		}else{
			return true;
		}
		
	}
	
	/**
	 * Decodes the track's string codes into labels and int codes. Example: picto "3" shows
	 * Senderismo and sets modalidad 3. A numeric code outside the listed ones keeps the layout's
	 * label but is still stored; a non-numeric one makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private void initBasicData() {
		TextView modalidadTextView = (TextView) findViewById(R.id.tipoDeporte);
		TextView dificultadTextView = (TextView) findViewById(R.id.tipoDificultad);
		TextView circularTextView = (TextView) findViewById(R.id.circular);
		
		if ( mTrack != null ){
			if ( mTrack.getName() != null ){
				EditText editText = (EditText) findViewById(R.id.EditTextTitulo);
				editText.setText(mTrack.getName());
			}
			
			if ( mTrack.getDescripcion() != null ){
				EditText editText = (EditText) findViewById(R.id.EditTextDescripcion);
				editText.setText(mTrack.getDescripcion());
			}
			
			if ( mTrack.getPicto() != null ){
				if ( mTrack.getPicto().equals("1")){
					modalidadTextView.setText("MTB");
				}else if (  mTrack.getPicto().equals("2")){
					modalidadTextView.setText("Ciclismo");
				}else if (  mTrack.getPicto().equals("3")){
					modalidadTextView.setText("Senderismo");
				}else if (  mTrack.getPicto().equals("4")){
					modalidadTextView.setText("Running");
				}
				modalidad = Integer.valueOf(mTrack.getPicto());
			}
			
			if ( mTrack.getSkill() != null ){
				if ( mTrack.getSkill().equals("1")){
					dificultadTextView.setText("Facil");
				}else if (  mTrack.getSkill().equals("2")){
					dificultadTextView.setText("Media");
				}else if (  mTrack.getSkill().equals("3")){
					dificultadTextView.setText("Dificil");
				}
				dificultad = Integer.valueOf(mTrack.getSkill());
			}
			
			
			if ( mTrack.getCircular() != null ){
				if ( mTrack.getCircular().equals("1")){
					circularTextView.setText("Si");
				}else if (  mTrack.getCircular().equals("0")){
					circularTextView.setText("No");
				}
				circular = Integer.valueOf(mTrack.getCircular());
			}
		}
			
	}

	

	// 0: resultado de la modificacion, 1: usuario sin sesion
	private Handler handler = new Handler() {
		// Dismisses the progress dialog before branching, since both messages come only from the
		// save thread started after that dialog was shown.
		public void handleMessage(Message msg) {

			getApplicationContext();
			mDialogCarga.dismiss();

			switch (msg.what) {
			
			case 0:
				mDialogCarga.dismiss();
				// On failure, accepting closes the screen without setting a result.
				if (mOperationResult == -1) {
					mResultDialog = DialogUtils.customAlertDialog(mContext, 
							 "Error",  "No se han podido modificar los datos de la ruta", R.drawable.iconapp,
							 getString(R.string.aceptar), mActivity, true);
					mResultDialog.getButtonPositive().setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mResultDialog.dismiss();
							EditBasicDataTrack.this.finish();
						}
					});
					mResultDialog.show();
				} else {
					mResultDialog = DialogUtils.customAlertDialog(mContext, 
							 "Ruta Modificada",  " Se ha modificado los datos de la ruta", R.drawable.iconapp,
							 getString(R.string.aceptar), mActivity, true);
					mResultDialog.getButtonPositive().setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mResultDialog.dismiss();
							// On success, setTrack copies the form into mTrack, which goes back
							// with result 31 under RESULT_OK.
							final Intent returnIntent = new Intent();
							
							returnIntent.putExtra("result", 31);
							setTrack();
							returnIntent.putExtra("track", mTrack);							
							setResult(RESULT_OK, returnIntent);
							EditBasicDataTrack.this.finish();							
						}
					});
					mResultDialog.show();
				}
				break;

			case 1:
				// The bundle is empty, so LoginActivity gets no extras; this screen is not
				// finished and stays below it.
				final Intent i = new Intent(EditBasicDataTrack.this, LoginActivity.class);
				final Bundle extras = new Bundle();
				i.putExtras(extras);	
				startActivity(i);
				break;
			}
		};

	};

	/**
	 * Writes the title field to both name and title, and stores each code as its decimal string,
	 * for example dificultad 2 becomes "2", the format initBasicData reads back.
	 */
	public void setTrack(){
		mTrack.setName(((EditText) findViewById(R.id.EditTextTitulo)).getText().toString());
		mTrack.setTitle(((EditText) findViewById(R.id.EditTextTitulo)).getText().toString());
		mTrack.setDescripcion(((EditText) findViewById(R.id.EditTextDescripcion)).getText().toString());
		mTrack.setPicto(String.valueOf(this.modalidad));
		mTrack.setSkill(String.valueOf(this.dificultad));
		mTrack.setCircular(String.valueOf(this.circular));

	}
}
