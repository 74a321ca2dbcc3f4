/*
 * Collects a training session's title, description, sport type, difficulty, date and time, and
 * saves them through the trainer service on a background thread. The option dialogs call the
 * onButton... methods, which set a label and a numeric code, and the date and time pickers update
 * fechaEntrenamiento and horaEntrenamiento. On save the text fields go into a FilterTrainer and
 * the form is validated. A progress dialog is then shown, and a worker thread formats the date and
 * time as one "dd/MM/yyyy HH:mm:ss" string and calls the service. The handler then opens
 * AltaTrainerActivity with the returned id.
 */
package es.vallatec.loc.droid.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.componets.DialogHolo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AltaDatosBasicosTrainerActivity extends ActivityBribedex {
	private DialogHolo alertDialogCircular;
	private DialogHolo alertDialogDificultad;
	private DialogHolo alertDialogModalidad;
	/**
	 * Only the date part of fechaEntrenamiento and only the time part of horaEntrenamiento are
	 * used, because each one is formatted with its own pattern when saving.
	 */
	private Date fechaEntrenamiento;
	private Date horaEntrenamiento;
	/**
	 * Ids that select which picker the onCreateDialog... factories build.
	 */
	static final int ID_DATEPICKER = 0; 
	static final int ID_TIMEPICKER = 1; 

	private AltaDatosBasicosTrainerActivity myContext;
	/**
	 * The current date and time are captured each time a picker opens and used as that picker's
	 * initial value.
	 */
	private int myYear;
	private int myMonth;
	private int myDay;

	private int myHour;
	private int myMinute;
	private int mySecond;
	
	private Dialog dialogCarga = null;
	
	/**
	 * -1 means not chosen; validation requires modalidad and dificultad to be set.
	 */
	private int modalidad = -1;
	private int dificultad = -1;
	private int circular = -1;
	FilterTrainer filterTrainer = null;
	
	/**
	 * Written by the worker thread and read by the handler after message 0; -1 means no id was
	 * returned.
	 */
	private int idTrainer = -1;
	private int idUsuario = -1;
	private CharSequence textoDificultadInicial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myContext = this;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.altadatosbasicostrainer);
		// Both default to the moment the screen opens, so saving without using the pickers sends
		// the current date and time.
		this.fechaEntrenamiento = new Date();
		this.horaEntrenamiento = new Date();
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat shf = new SimpleDateFormat("HH:mm:ss");

		String txtFechaEntrenamiento = sdf.format(fechaEntrenamiento);
		String txthoraEntrenamiento = shf.format(horaEntrenamiento);
		((TextView)findViewById(R.id.textFechaEntreno)).setText(txtFechaEntrenamiento);
		((TextView)findViewById(R.id.textHoraEntreno)).setText(txthoraEntrenamiento);
		textoDificultadInicial = ((TextView)findViewById(R.id.tipoDificultad)).getText();
		
		// The launching intent must carry idUsuario as a numeric string; it is forwarded to
		// AltaTrainerActivity.
		idUsuario = Integer.valueOf(getIntent().getExtras().getString("idUsuario"));
	}
	
	public void onButtonGuardarDatosBasicosClick(View view) {
		filterTrainer = this.recuperarCamposSearchTrainer();
		// The chosen date is also stored on the filter; the service call itself reads
		// fechaEntrenamiento directly.
		filterTrainer.setFechaEntrenamiento(fechaEntrenamiento);
		procesarAltaDatosBasicos();
	}
	
	public void onclickOk(View view) {
		onButtonGuardarDatosBasicosClick(view);
	}
	

	public void procesarAltaDatosBasicos() {
		if (datosObligatoriosCumplimentados()) {

			dialogCarga = customProgressDialog(myContext,
					"Se va a generar el entrenamiento en bribedex, espere");
			dialogCarga.show();

			Thread thread = new Thread() {
				public void run() {
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
					SimpleDateFormat shf = new SimpleDateFormat("HH:mm:ss");
					
					String txtFechaEntrenamiento = sdf.format(fechaEntrenamiento);
					String txtHoraEntrenamiento = shf.format(horaEntrenamiento);					
					// Joins the date and time into one string. For example, a time picked as 9:07
					// contributes " 09:07:00", since the picker always yields zero seconds.
					txtFechaEntrenamiento = txtFechaEntrenamiento + " " + txtHoraEntrenamiento;

					// Runs off the UI thread, and no session check is made before the call; the
					// handler reads idTrainer once message 0 arrives.
					idTrainer = trainerService.guardarDatosBasicosTrainer(SessionData.jSessionId, filterTrainer.getName(), 
							filterTrainer.getDescripcion(), filterTrainer.getTipoModalidad(), 
							filterTrainer.getTipoDificultad(), txtFechaEntrenamiento);
					
					handler.sendEmptyMessage(0);
				}
			};

			thread.start();
		} else {
			showNotDatosObligatorios();
		}
	}
	
	private FilterTrainer recuperarCamposSearchTrainer() {
		FilterTrainer filterTrainer = new FilterTrainer();

		EditText editTextNameTrack = (EditText) findViewById(R.id.EditTextTitulo);
		// A missing field leaves the name null, which later fails validation.
		if (editTextNameTrack != null && editTextNameTrack.getText() != null
				&& editTextNameTrack.getText().toString() != null) {
			filterTrainer.setName(editTextNameTrack.getText().toString());
		}
		
		EditText editTextDescriptionTrack = (EditText) findViewById(R.id.EditTextDescripcion);
		if (editTextDescriptionTrack != null && editTextDescriptionTrack.getText() != null
				&& editTextDescriptionTrack.getText().toString() != null) {
			filterTrainer.setDescripcion(editTextDescriptionTrack.getText().toString());
		}
		filterTrainer.setTipoModalidad(modalidad);
		filterTrainer.setTipoDificultad(dificultad); 

		return filterTrainer;
	}

	private void showNotDatosObligatorios() {
		CharSequence text = "Es necesario que rellene los campos del formulario para dar de alta la ruta";
		int duration = Toast.LENGTH_SHORT;
		Toast.makeText(this, text, duration).show();
	}
	
	public void onOptionModalidad(View view) {
		alertDialogModalidad = DialogUtils.dialogModalidad(myContext, this);
		alertDialogModalidad.show();
	}

	public void onOptionDificultad(View view) {
		alertDialogDificultad = DialogUtils.dialogDificultad(myContext, this);
		alertDialogDificultad.show();
	}
	
	public void onOptionCircular(View view) {
		alertDialogCircular = DialogUtils.dialogCircular(myContext, this);
		alertDialogCircular.show();
	}
	
	public void onButtonCualquierModalidad(View view) {
		TextView textDeporte = (TextView) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.selectsport));
		alertDialogModalidad.dismiss();
		modalidad = -1;
	}
	
	public void onButtonMtb(View view) {
		TextView textDeporte = (TextView) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.mtb));
		alertDialogModalidad.dismiss();
		modalidad = 1;
	}
	
	public void onButtonCiclismo(View view) {
		TextView textDeporte = (TextView) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.ciclismo));
		alertDialogModalidad.dismiss();
		modalidad = 2;
	}
	
	public void onButtonRunning(View view) {
		TextView textDeporte = (TextView) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.running));
		alertDialogModalidad.dismiss();
		modalidad = 4;
	}
	
	public void onButtonSenderismo(View view) {
		TextView textDeporte = (TextView) findViewById(R.id.tipoDeporte);
		textDeporte.setText(getResources().getText(R.string.senderismo));
		alertDialogModalidad.dismiss();
		modalidad = 3;
	}
	
	public void onButtonCualquieraDificultad(View view) {
		TextView view1 = (TextView) findViewById(R.id.tipoDificultad);
		view1.setText(textoDificultadInicial);
		alertDialogDificultad.dismiss();
		dificultad = -1;
	}
	
	public void onButtonFacil(View view) {
		TextView textModalidad = (TextView) findViewById(R.id.tipoDificultad);
		textModalidad.setText(getResources().getText(R.string.facil));
		alertDialogDificultad.dismiss();
		dificultad = 1;
	}
	
	public void onButtonMedia(View view) {
		TextView textModalidad = (TextView) findViewById(R.id.tipoDificultad);
		textModalidad.setText(getResources().getText(R.string.media));
		alertDialogDificultad.dismiss();
		dificultad = 2;
	}
	
	public void onButtonDificil(View view) {
		TextView textModalidad = (TextView) findViewById(R.id.tipoDificultad);
		textModalidad.setText(getResources().getText(R.string.dificil));
		alertDialogDificultad.dismiss();
		dificultad = 3;
	}
	
	public void onButtonNo(View view) {
		TextView textCircular = (TextView) findViewById(R.id.circular);
		textCircular.setText("No");
		alertDialogCircular.dismiss();
		circular = 0;
	}
	
	public void onButtonYes(View view) {
		TextView textCircular = (TextView) findViewById(R.id.circular);
		textCircular.setText("Si");
		alertDialogCircular.dismiss();
		circular = 1;
	}
	
	/**
	 * True only when a sport and a difficulty are chosen and the name is non-empty; the
	 * description is optional, and the date and time always have a value from onCreate.
	 */
	private boolean datosObligatoriosCumplimentados() {
		return (modalidad != -1 
				&& dificultad != -1
				&& modalidad != -1
				&& filterTrainer != null
				&& filterTrainer.getName() != null
				&& !"".equals(filterTrainer.getName()));
	}

	/**
	 * Created on the main thread, so it can dismiss the dialog and start the next activity; an id
	 * of -1 leaves the user on the form.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msgService) {
			final Context context = getApplicationContext();

			dialogCarga.dismiss();
			
			// Procesamos las acciones
			switch (msgService.what) {

			case 0:
				dialogCarga.dismiss();
				if (idTrainer != -1) {
					Intent intent = new Intent(AltaDatosBasicosTrainerActivity.this, AltaTrainerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("idUsuario", String.valueOf(idUsuario));
					bundle.putSerializable("idTrainer", String.valueOf(idTrainer));
					intent.putExtras(bundle);
					startActivity(intent);
					AltaDatosBasicosTrainerActivity.this.finish();
				}
				break;
				
			} 
		}
	};
	
	 
	/**
	 * Formats the picked date for the label and stores it for saving; the picker reports months
	 * from 0, so monthOfYear 2 is shown as "03".
	 */
	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() 
	{ 
	 @Override 
	 public void onDateSet(DatePicker view, int year, int monthOfYear, 
	     int dayOfMonth)  
	 { 
	  String txtAnio = String.valueOf(year); 
	  // Los meses empiezan en 0 
	  String txtMes = String.valueOf(monthOfYear + 1); 
	  // Pads the displayed month to two digits: monthOfYear 8 becomes "09", while monthOfYear 9
	  // becomes "10" with no padding.
	  if (monthOfYear < 9) 
	   txtMes = "0" + txtMes; 
	  String txtDia = String.valueOf(dayOfMonth); 
	  if (dayOfMonth < 10) 
	   txtDia = "0" + txtDia;  
	  // The java.util.Date(int,int,int) constructor takes the year minus 1900 and a zero-based
	  // month, which is why year-1900 is passed with monthOfYear unchanged; the time of day is
	  // midnight.
	  fechaEntrenamiento = new Date(year-1900, monthOfYear, dayOfMonth);
	  ((TextView)findViewById(R.id.textFechaEntreno)).setText(new StringBuilder().append(txtDia).append("/").append(txtMes).append("/").append(year)); 

	 } 
	}; 
	/**
	 * Stores the picked time and shows it as HH:mm, whereas onCreate fills the same label with
	 * HH:mm:ss.
	 */
	private TimePickerDialog.OnTimeSetListener myHourSetListener = new TimePickerDialog.OnTimeSetListener(){

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String txtHora = String.valueOf(hourOfDay); 
			String txtMinuto = String.valueOf(minute); 
			String txtSegundo = String.valueOf("00");
			if(hourOfDay < 10){ 
				txtHora = "0"+txtHora; 
			}
			if(minute < 10){ 
				// Pads single-digit minutes, so minute 7 shows as "07".
				txtMinuto = "0"+minute; 
			}
			// Only the hour, minute and second matter here, because this value is only ever
			// formatted with HH:mm:ss; the seconds are fixed at 0.
			horaEntrenamiento = new Date(0, 0, 0, hourOfDay, minute, 0);
			((TextView)findViewById(R.id.textHoraEntreno)).setText(new StringBuilder().
		     append(txtHora).append(":").append(txtMinuto));
		}
		
	};
	 
	/**
	 * Opens the date picker preset to today, not to a date picked earlier.
	 */
	public void onClickFechaEntreno(View v){ 
	 final Calendar c = Calendar.getInstance(); 
	 myYear = c.get(Calendar.YEAR); 
	 myMonth = c.get(Calendar.MONTH); 
	 myDay = c.get(Calendar.DAY_OF_MONTH); 
	 Dialog diaDatePiDialog = onCreateDialogFechaEntreno(ID_DATEPICKER); 
	 diaDatePiDialog.show(); 
	} 
	 
	/**
	 * Returns null for any id other than ID_DATEPICKER; the only caller passes that id.
	 */
	protected Dialog onCreateDialogFechaEntreno(int id){ 
		 final Dialog dialog; 
		 switch (id){ 
		  case ID_DATEPICKER: 
		   dialog = new DatePickerDialog( 
	     this,
	     R.style.customDialog,
		   myDateSetListener, myYear, myMonth, myDay); 
		   break; 
		  default: 
		   dialog = null; 
		   break; 
		 } 
		 return dialog; 
	}
	/**
	 * Opens the time picker preset to the current hour and minute.
	 */
	public void onClickHoraEntreno(View v){ 
		 final Calendar c = Calendar.getInstance();  
		 // TimePickerDialog expects the hour in 0-23 format
		 myHour = c.get(Calendar.HOUR_OF_DAY); 
		 myMinute = c.get(Calendar.MINUTE); 
		 mySecond = c.get(Calendar.SECOND);
		 Dialog diaDatePiDialog = onCreateDialogHoraEntreno(ID_TIMEPICKER); 
		 diaDatePiDialog.show(); 
	} 
	/**
	 * Returns null for any id other than ID_TIMEPICKER; the only caller passes that id.
	 */
	protected Dialog onCreateDialogHoraEntreno(int id){ 
		 final Dialog dialog; 
		 switch (id){ 
		  case ID_TIMEPICKER:
		 // The final false asks for a 12-hour display; the listener still receives hourOfDay in
		 // the 0-23 range.
		 dialog = new TimePickerDialog(this,
		    R.style.customDialog,
		    myHourSetListener, 
		    myHour, myMinute, false);
		 break;
		  default: 
		   dialog = null; 
		   break; 
		 } 
		 return dialog; 
	}
}
