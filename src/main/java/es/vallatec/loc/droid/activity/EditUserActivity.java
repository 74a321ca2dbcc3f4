/*
 * Edits the current user's profile by filling a form from the User passed in the intent, letting
 * the user change personal data, birth date, sex, avatar and address, checking the form and
 * sending it to the profile service. A worker thread works out the starting address (the stored
 * one, or one geocoded from the last network location) and, when the user has no mail, a device
 * mail, then posts message 1 to the handler, which reveals the form. Typing an address runs
 * PlacesTask, which downloads geocoding JSON and hands it to ParserTask; picking one of its
 * suggestions rewrites the shared direccion. Saving uploads any picked avatar, calls editProfile
 * on a worker thread and posts message 2, whose handler shows a dialog for the returned code;
 * success logs in again with the new credentials and closes the activity.
 */
package es.vallatec.loc.droid.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.UtilActivity;

import es.vallatec.loc.droid.bean.Archivo;
import es.vallatec.loc.droid.bean.Direccion;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.bean.Photo;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.AddressAutoCompleteTextView;
import es.vallatec.loc.droid.componets.DialogHolo;
import es.vallatec.loc.droid.connection.ConnectionBribedex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EditUserActivity extends ActivityBribedex {
	private Context mContext;
	private Activity mActivity;
	/**
	 * Checked against the trimmed mail before saving; case-insensitive, it needs a local part of
	 * letters, digits and the listed symbols, an @, and at least two dot-separated domain labels.
	 */
	private static final Pattern rfc2822 = Pattern
			.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@"
					+ "(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$",
					Pattern.CASE_INSENSITIVE);

	private String mTrackId;
	private String mUserId;
	/**
	 * Local path of a newly picked avatar; registerInServer uploads it only while it is non-null,
	 * and removing the preview sets it back to null.
	 */
	private String mUrlSelectedImg;
	private Dialog mLoaderDialog = null;
	private AlertDialog mDataPicker = null;
	private Dialog mSexAlertDialog = null;
	private Dialog mResultDialog = null;
	
	boolean mSelectedFile = false;
	private Archivo archivoSeleccionado = null;
	private TextView textViewFileSelected = null;
	private AddressAutoCompleteTextView editableAddress;
	static final int ID_DATEPICKER = 0;
	private int myYear;
	private int myMonth;
	private int myDay;
	/**
	 * Sex code sent on save: "0" hombre, "1" mujer, "-1" omitted; initDataBasic and the three
	 * dialog buttons keep it in step with textViewSexo.
	 */
	private String sexo = "-1";
	/**
	 * Birth date sent on save; it stays today's date when the stored date is missing or does not
	 * parse as dd/MM/yyyy.
	 */
	private Date fechaNacimiento = new Date();
	private LinearLayout layoutLoadingData;
	private ScrollView scrollDatosAlta;
	private TextView direccionActual;
	private EditText principalMailEditText;
	/**
	 * Filled by the loader thread and read by the handler on message 1; principalMail stays null
	 * when the user already has a mail.
	 */
	private String strDireccion;
	private String principalMail;
	/**
	 * Address sent with editProfile; set by the loader thread, then overwritten field by field
	 * when an autocomplete suggestion is picked.
	 */
	private Direccion direccion;
	private ImageView mImgUserPic;
	private User mUser;
	private static final int REQUEST_TEXT = 0;
	/**
	 * Request code that ties the picture chooser to onActivityResult.
	 */
	private static int SELECT_PICTURE = 1;
	/**
	 * Code written by editProfile and read by the handler on message 2: 0 success, -1 general
	 * error, -2 mail taken, -3 invalid mail, -4 login taken; any other value closes the progress
	 * dialog and shows nothing.
	 */
	private int putUserResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edituser);
		mContext = this;
		// Expects a serialized User under "user"; initDataBasic reads it straight away.
		Bundle bundle = getIntent().getExtras();
		
		if(bundle.containsKey("user")){
			mUser = (User) bundle.getSerializable("user");
		}
		
		scrollDatosAlta = (ScrollView) findViewById(R.id.scrollDatosAlta);
		layoutLoadingData = (LinearLayout) findViewById(R.id.layoutLoadingData);
		direccionActual = (TextView) findViewById(R.id.txtDireccionActual);
		editableAddress = (AddressAutoCompleteTextView) findViewById(R.id.edited_selected_address);
		principalMailEditText = (EditText) findViewById(R.id.EditTextMail);
		mImgUserPic = (ImageView) findViewById(R.id.user_pic_edit);
		
		// The form stays hidden behind the loading layout until the handler gets message 1 from
		// recuperarDatosBasicosAlta.
		scrollDatosAlta.setVisibility(View.GONE);
		layoutLoadingData.setVisibility(View.VISIBLE);
		
		initDataBasic();
		
		recuperarDatosBasicosAlta();
		mActivity = this;
		
		// Suggestions are requested from the first typed character.
		editableAddress.setThreshold(1);
		
		// Every change to the typed address starts a new geocoding request.
		editableAddress.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void afterTextChanged(Editable s) {
  			 
		         PlacesTask placesTask = new PlacesTask();
		         placesTask.execute(s.toString());
			  
		     }
		 });
		
		if (!isOnline()) {
			showActiveNet();
		}
	}
	
	/**
	 * Copies the passed-in User into the form; the password comes from the saved settings, not
	 * from the User.
	 */
	private void initDataBasic() {
		((TextView) findViewById(R.id.EditTextLoginAlta)).setText(mUser.getLoginName());
		((EditText) findViewById(R.id.EditTextPassword)).setText(getPassword());
		((EditText) findViewById(R.id.EditNombre)).setText(mUser.getFirstName());
		((EditText) findViewById(R.id.EditTextApellidos)).setText(mUser.getSurnameUser());
		((EditText) findViewById(R.id.EditTextMail)).setText(mUser.getMail());
		((TextView) findViewById(R.id.textFechaNacimiento)).setText(mUser.getFechaNacimiento());
		try {
			// Example: "05/03/1990" parses to 5 March 1990; a null or malformed stored date throws
			// and the default date stays.
			fechaNacimiento = new SimpleDateFormat("dd/MM/yyyy").parse(mUser.getFechaNacimiento());
		} catch (Exception e) {
			// sin fecha guardada: se queda la de hoy
		}
		((CheckBox) findViewById(R.id.checkDireccionVisible)).setChecked(
				mUser.getDireccion() != null && mUser.getDireccion().isOculta());
		((CheckBox) findViewById(R.id.checkMailOculto)).setChecked(mUser.isMailOculto());
		
		// Maps the stored code to its label and keeps sexo in step; any code other than "0" or "1"
		// leaves sexo at "-1".
		if("0".equals(mUser.getSexo())){
			sexo = "0";
			((TextView) findViewById(R.id.textViewSexo)).setText("hombre");
		}else if("1".equals(mUser.getSexo())){
			sexo = "1";
			((TextView) findViewById(R.id.textViewSexo)).setText("mujer");
		}else{
			((TextView) findViewById(R.id.textViewSexo)).setText("Omitir");
		}
		
		// Shows the stored avatar; a picture picked later replaces it in the same view.
		UtilActivity.downloadFile(mUser.getSrcMiFoto(), mImgUserPic, true);
	}

	private String getPassword() {
		return leerSettings().getPassword();
	}

	/**
	 * Runs on a worker thread because geocoding and the account lookup can block; results go back
	 * through the handler because views may only be changed on the UI thread.
	 */
	public void recuperarDatosBasicosAlta() {
		new Thread() {
			public void run() {
				
				// With no stored address the current position is geocoded; either way strDireccion
				// reads "street, locality, country".
				if(mUser.getDireccion() == null){
					direccion = getDireccionActual();
					strDireccion = direccion.getCalle()+", "+direccion.getLocalidad()+
							 ", "+direccion.getPais(); 
				}else{
					direccion = mUser.getDireccion();
					strDireccion = direccion.getCalle()+", "+direccion.getLocalidad()+
							 ", "+direccion.getPais(); 
				}
				
				// Only a user without a stored mail gets the first device mail as a suggestion.
				if(mUser.getMail() == null){
					principalMail = getPrincipalMailProvider();
				}
								
				// Sent after both fields are written, so the handler reads the finished values.
				handler.sendEmptyMessage(1);
			}
		}.start();
	}
	
	/**
	 * Created with the activity on the UI thread, so every case runs there: message 1 reveals the
	 * loaded form, 2 reports the save result and 0 swaps the loader for a created-account message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			
			case 1:
				direccionActual.setText(strDireccion);
				
				if(principalMail != null){
					principalMailEditText.setText(principalMail);
				}
							
				scrollDatosAlta.setVisibility(View.VISIBLE);
				layoutLoadingData.setVisibility(View.GONE);
				break;
			case 0:
				mLoaderDialog.hide();
				mLoaderDialog = customProgressDialog(mContext,
						"la cuenta se ha creado");
				mLoaderDialog.show();
				
				break;
			case 2:
				// The progress dialog from proccessAltaRegistro closes before any result dialog
				// appears.
				mLoaderDialog.dismiss();
					if (putUserResult == 0) {
						mResultDialog = customAlertDialog(mContext,
								"Cuenta Modificada",
								"La cuenta ha sido modificada con existo en bribedex",
								R.drawable.ic_success, "Aceptar");
							((DialogHolo) mResultDialog).getButtonPositive().setOnClickListener(
								new android.view.View.OnClickListener() {
								@Override
								public void onClick(android.view.View v) {
									// Only the success dialog goes on: it logs in with the new
									// credentials, which also closes the activity; each error
									// dialog just closes so the form can be sent again.
									processlogin();
								}
							});
							mResultDialog.show();
					} else if (putUserResult == -1) {
						mResultDialog = customAlertDialog(mContext,
								"Error de Registro",
								"Ha ocurrido un error al modificar la cuenta, intentelo de nuevo o hagalo desde la web",
								R.drawable.ic_no_way, "Aceptar");
						((DialogHolo) mResultDialog).getButtonPositive().setOnClickListener(
								new android.view.View.OnClickListener() {
									@Override
									public void onClick(android.view.View v) {
										mResultDialog.dismiss();
									}
								});
						mResultDialog.show();
					} else if (putUserResult == -2) {
						mResultDialog = customAlertDialog(mContext,
								"Error de Registro",
								"El Mail ya se encuenta registrado en bribedex",
								R.drawable.ic_info, "Aceptar");
						((DialogHolo) mResultDialog).getButtonPositive().setOnClickListener(
								new android.view.View.OnClickListener() {
									@Override
									public void onClick(android.view.View v) {
										mResultDialog.dismiss();
									}
								});
						mResultDialog.show();
					} else if (putUserResult == -3) {
						mResultDialog = customAlertDialog(mContext,
								"Error de Registro", "El Mail no es valido",
								R.drawable.ic_info, "Aceptar");
						((DialogHolo) mResultDialog).getButtonPositive().setOnClickListener(
								new android.view.View.OnClickListener() {
									@Override
									public void onClick(android.view.View v) {
										mResultDialog.dismiss();
									}
								});
						mResultDialog.show();
					} else if (putUserResult == -4) {
						mResultDialog = customAlertDialog(mContext,
								"Error de Registro",
								"El Login ya se encuenta registrado en bribedex",
								R.drawable.ic_info, "Aceptar");
						((DialogHolo) mResultDialog).getButtonPositive().setOnClickListener(
								new android.view.View.OnClickListener() {
									@Override
									public void onClick(android.view.View v) {
										mResultDialog.dismiss();
									}
								});
						mResultDialog.show();
					}
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		crearPublicidad();
	}

	/**
	 * Collects the form into a fresh User keyed by the session user's id, then checks it in order:
	 * login empty, login under 4 characters, password empty, under 6, name, surname, mail empty,
	 * mail shape. The first failing check shows its toast and nothing is sent; the length checks
	 * count untrimmed text, so login "abc" fails while "abcd" passes on.
	 */
	public void onButtonProcess(View view) {
		if (!isOnline()) {
			showActiveNet();
		} else {
			mUser = new User();
			mUser.setIdUsuario(SessionsActivity.USER.getIdUsuario());
			mUser.setLoginName(((TextView) findViewById(R.id.EditTextLoginAlta)).getText()
							.toString());
			mUser.setPassword(((EditText) findViewById(R.id.EditTextPassword))
					.getText().toString());
			mUser.setNameUser(((EditText) findViewById(R.id.EditNombre))
					.getText().toString());
			mUser.setSurnameUser(((EditText) findViewById(R.id.EditTextApellidos))
					.getText().toString());
			mUser.setMail(((EditText) findViewById(R.id.EditTextMail))
					.getText().toString());
			// Sent as epoch milliseconds: the loaded birth date unless another one was picked.
			mUser.setFechaNacimiento(String.valueOf(fechaNacimiento.getTime()));
			// sexo starts as the loaded user's and changes through the sex dialog buttons.
			mUser.setSexo(sexo);
			CheckBox direccionOculta = (CheckBox) findViewById(R.id.checkDireccionVisible);
			CheckBox mailOculto = (CheckBox) findViewById(R.id.checkMailOculto);
			mUser.setDireccionOculta(direccionOculta.isChecked());
			mUser.setMailOculto(mailOculto.isChecked());

			// Validamos formulario
			if("".equals(mUser.getLoginName().trim())){
				showNoLogin();
			}else if(mUser.getLoginName().length() < 4){
				showLoginTooShrot();
			}else if("".equals(mUser.getPassword().trim())){
				showNoPassword();
			}else if(mUser.getPassword().length() < 6){
				showNoPasswordTooShort();
			}else if("".equals(mUser.getNameUser().trim())){
				showNoName();
			}else if("".equals(mUser.getSurnameUser().trim())){
				showNoApell();
			}else if("".equals(mUser.getMail().trim())){
				showNoMail();
			}else if(!rfc2822.matcher(mUser.getMail().trim()).matches()){
				showNoFormailMail();
			}else{
				proccessAltaRegistro();
			}
		}
	}

	private void showNoPasswordTooShort() {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, "El password debe tener al menos 6 caracteres", duration);
		toast.show();
	}

	private void showLoginTooShrot() {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, "El login es demasiado corto", duration);
		toast.show();
	}

	private void showNoFormailMail() {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, "El mail es incorrecto", duration);
		toast.show();
	}

	private void showNoMail() {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, "El mail es obligatorio", duration);
		toast.show();
	}

	private void showNoApell() {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, "El apellido es obligatorio", duration);
		toast.show();
	}

	private void showNoName() {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, "El nombre es obligatorio", duration);
		toast.show();
	}

	private void showNoLogin() {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, "El login es obligatorio", duration);
		toast.show();
	}

	private void showNoPassword() {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, "El password es obligatorio", duration);
		toast.show();
	}

	/**
	 * Shows the blocking progress dialog that the handler closes on message 2.
	 */
	public void proccessAltaRegistro() {
		mLoaderDialog = customProgressDialog(mContext,
				"Se esta creando la cuenta en bribedex, espere");
		mLoaderDialog.show();
		registerInServer();
	}

	/**
	 * The avatar is uploaded before editProfile so that its server URL is saved with the profile.
	 */
	public void registerInServer() {
		new Thread() {
			public void run() {
				if(mUrlSelectedImg != null){
					// The compressed file's path replaces the picked one before upload.
					mUrlSelectedImg = UtilActivity.compressImage(mUrlSelectedImg, mContext);					
					//Subimos el avatar al servidor
					String urlInServerAvatar = profileService.uploadUserAvatar(mUrlSelectedImg, null);
					//Guardamos la url del avatar en el usuario
					mUser.setSrcMiFoto(urlInServerAvatar);
				}
				
				putUserResult = profileService.editProfile(mUser, direccion);
				handler.sendEmptyMessage(2);
			}
		}.start();
	}
	
	private boolean isGPX(String nameFile) {
		return nameFile.toUpperCase().contains(".GPX");
	}
	
	/**
	 * Runs after the success dialog: logs in with the edited credentials, stores them privately as
	 * the saved Login, then closes both dialogs and the activity from this thread.
	 */
	private void processlogin() {
		new Thread() {
			public void run() {
				profileService.login(mUser.getLoginName(), mUser.getPassword());
				
				Login login = new Login(mUser.getLoginName(), mUser.getPassword());
				guardarSettings(login, MODE_PRIVATE);
				
				mLoaderDialog.dismiss();
				mResultDialog.dismiss();
				mActivity.finish();
			}
		}.start();
	}

	/**
	 * Called on the loader thread; the returned address carries the same coordinates used for the
	 * lookup.
	 */
	private Direccion getDireccionActual() {
		double[] cordenadas = recuperarCordenadas();
		Direccion dir = locationService.getLocationForCoordenadasGoogleApi(
				cordenadas[0], cordenadas[1]);
		dir.setLat(cordenadas[0]);
		dir.setLon(cordenadas[1]);
		return dir;
	}

	/**
	 * Reads the last fix known to the network provider without waiting for a new one. With no fix
	 * the location is null, the NullPointerException is caught and fixed fallback coordinates are
	 * returned without being saved in the session.
	 */
	private double[] recuperarCordenadas() {
		double lat;
		double lon;
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		locationManager.getBestProvider(criteria, false);
		Location location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		try {
			lat = location.getLatitude();
			lon = location.getLongitude();
			locationService.saveCoordenatesInSession(lat, lon);
		} catch (NullPointerException e) {
			lat = 40.396764;
			lon = -3.713379;
		}
		double[] coodinate = { lat, lon };
		return coodinate;
	}

	/**
	 * The picker opens on today's date, not on the stored birth date.
	 */
	public void onClickFechaNacimiento(View v) {
		final Calendar c = Calendar.getInstance();
		myYear = c.get(Calendar.YEAR);
		myMonth = c.get(Calendar.MONTH);
		myDay = c.get(Calendar.DAY_OF_MONTH);
		Dialog diaDatePiDialog = onCreateDialogFechaNacimiento(ID_DATEPICKER);
		diaDatePiDialog.show();
	}

	/**
	 * Only id 0 builds a dialog; any other id returns null.
	 */
	protected Dialog onCreateDialogFechaNacimiento(int id) {
		DatePickerDialog dpd = null;
		switch (id) {
		case 0:
			dpd = new DatePickerDialog(this, R.style.customDialog,
					myDateSetListener, myYear, myMonth, myDay);
		}
		return dpd;
	}

	/**
	 * Stores the picked date and shows it as dd/MM/yyyy in the form.
	 */
	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int _year, int monthOfYear,
				int dayOfMonth) {
			String year = String.valueOf(_year);
			int aux = monthOfYear + 1;
			String month = String.valueOf(aux);
			// monthOfYear is zero-based, so values below 9 are display months 1 to 9, which get a
			// leading zero: 2 gives "03", and day 7 gives "07".
			if (monthOfYear < 9) {
				month = "0" + month;
			}
			String day = String.valueOf(dayOfMonth);
			if (dayOfMonth < 10) {
				day = "0" + day;
			}

			// This Date constructor takes years since 1900, so 1990 becomes 90; onButtonProcess
			// later sends it as epoch milliseconds.
			fechaNacimiento = new Date(_year - 1900, monthOfYear, dayOfMonth);
			((TextView) findViewById(R.id.textFechaNacimiento))
					.setText(day + "/" + month + "/" + year);
		}

	};
	/**
	 * Returns the name of the first device account that matches the platform mail pattern, or null
	 * when none does.
	 */
	private String getPrincipalMailProvider() {
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(mContext).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				return possibleEmail;
			}
		}
		return null;
	}
	
	/*
	 * Mostrar dialogo de seleccion de sexo BEGIN
	 */

	public void onOptionSexo(View view) {

		// Inflates the sex-choice layout into a dialog and, once it is showing, centres it at the
		// screen width minus 50 pixels, e.g. 670 wide on a 720-pixel screen, over a transparent
		// background.
		AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_sex,
				(ViewGroup) findViewById(R.id.layout_root_circular));

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		mSexAlertDialog = builder.create();
		mSexAlertDialog.show();

		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();

		@SuppressWarnings("deprecation")
		int mwidth = display.getWidth();

		@SuppressWarnings({ "deprecation", "unused" })
		int mheight = display.getHeight();

		mSexAlertDialog.show();
		WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
		WMLP.gravity = Gravity.CENTER;
		WMLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		WMLP.width = mwidth - 50;

		mSexAlertDialog.getWindow().setAttributes(WMLP);
		mSexAlertDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
	}

	/**
	 * The three choice buttons set the code that onButtonProcess sends, update the label and hide
	 * the dialog.
	 */
	public void onButtonOmitir(View view) {
		sexo = "-1";
		((TextView) findViewById(R.id.textViewSexo)).setText("omitir");
		mSexAlertDialog.hide();
	}

	public void onButtonMujer(View view) {
		sexo = "1";
		((TextView) findViewById(R.id.textViewSexo)).setText("mujer");
		mSexAlertDialog.hide();
	}

	public void onButtonHombre(View view) {
		sexo = "0";
		((TextView) findViewById(R.id.textViewSexo)).setText("hombre");
		mSexAlertDialog.hide();
	}
	
	/*
	 * Mostrar dialogo de seleccion de sexo END
	 */
	
	/* BUSCAR FOTO DE AVATAR */
	public void onClickFullProfileImg(View view){
		searchPhotoGallery();
	}
	
	/**
	 * Offers a gallery pick of any image and a camera capture in one chooser; the answer comes
	 * back to onActivityResult under SELECT_PICTURE.
	 */
	private void searchPhotoGallery() {
		Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);

		Intent takePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		String pickTitle = "Select or take a new Picture";
		Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Intent[] { takePhotoIntent });

		startActivityForResult(chooserIntent, SELECT_PICTURE);
	}

	/**
	 * A result without data or without a Uri leaves the current avatar as it is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == SELECT_PICTURE) {
			if (data != null) {
				if (data.getData() != null) {
					Uri _uri = data.getData();

					// User had pick an image.
					String imageFilePath = pickedImagePath(_uri);
					// A null path from pickedImagePath also keeps the current avatar.
					if (imageFilePath != null) {
						Photo photo = new Photo();
						photo.setUrlOriginalPhoto(imageFilePath); 
						photo.setUrlSmallPhoto(imageFilePath);
						loadPreviewPhotos(photo);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Keeps the path for upload, shows the preview and turns a tap on the picture into a removal
	 * question.
	 */
	private void loadPreviewPhotos(Photo myPhoto){
		mUrlSelectedImg = myPhoto.getUrlOriginalPhoto();
		mImgUserPic.setImageURI(Uri.parse(myPhoto.getUrlOriginalPhoto()));
		mImgUserPic.invalidate();
		
			mImgUserPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mResultDialog = customAlertDialog(
							mContext,
							"Eliminar Avatar",
							"\u00f8Desea eliminar la foto de su perfil?",
							R.drawable.iconapp,
							getString(R.string.aceptar),
							getString(R.string.cancelar));

					((DialogHolo) mResultDialog).getButtonPositive().setOnClickListener(
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(android.view.View v) {
									// Clearing the path stops registerInServer from uploading, and
									// deletePhoto puts back the placeholder.
									mResultDialog.dismiss();
									mUrlSelectedImg = null;
									deletePhoto();
								}
							});

					((DialogHolo) mResultDialog).getButtonNegative().setOnClickListener(
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(android.view.View v) {
									mResultDialog.dismiss();
									ocultarTeclado();
								}
							});
					mResultDialog.show();
				}
			});
		
	}
	
	/**
	 * Restores the default picture and makes a tap open the chooser again instead of the removal
	 * dialog.
	 */
	private void deletePhoto(){
		mImgUserPic.setImageResource(R.drawable.main_profile);
		mImgUserPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchPhotoGallery();
			}
		});
	}

	/**
	 * Geocodes typed text off the UI thread and hands the raw JSON to ParserTask; a new instance
	 * runs for every text change.
	 */
	private class PlacesTask extends AsyncTask<String, Void, String>{

		/**
		 * Runs both steps on the calling thread instead of through execute.
		 */
		public void addressAdapter(String city) {
     		 String data = doInBackground(city);
     		 onPostExecute(data);
  		}
		 
			
		@Override
		protected String doInBackground(String... place) {
			// For storing data from web service
			String data = "";
			
			String input="";
			  try {
				    // If encoding fails, the address parameter stays empty.
				    input = URLEncoder.encode(place[0],"utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					 
			 // Example: typed "Calle Mayor" is sent as address=Calle+Mayor.
			 String url = ConnectionBribedex.GOOGLE_MAPS_HOST + "/maps/api/geocode/json?address="+input+"&sensor=false";
				try{
					// Fetching the data from web service in background
					data = downloadUrl(url);
				}catch(Exception e){
					Log.d("Background Task",e.toString());
				}
				return data;
		}
		
	    
	    // Executed after the complete execution of doInBackground() method
	    @Override
	    protected void onPostExecute(String result){
		     super.onPostExecute(result);		     
		     // This means that you are parsing the JSON Considering the fact that the string that contains it is available in result variable
		     ParserTask parserTask = new ParserTask();
		        // Invokes the "doInBackground()" method of the class ParserTask
		     parserTask.execute(result);

	    }
		    
	    /** A method to download json data from url */
	    private String downloadUrl(String strUrl) throws IOException{
	        // Returns the response body, or null when the request fails; the exception is printed,
	        // not thrown, so ParserTask then gets null.
	        String respuesta = null;
		    try
		    {
		    System.out.println("url:  " + strUrl);
		    HttpGet httpget = new HttpGet(strUrl);
		    // Instanciamos un objeto cliente de connexion al servidor
		    DefaultHttpClient obj_http = new DefaultHttpClient();
		    // Ejecutamos la llamada REST de petición
		    HttpResponse obj_respu = obj_http.execute(httpget);
		    // Recogemos la respuesta en una cadena
		    respuesta = EntityUtils.toString(obj_respu.getEntity());
		    System.out.println("Respuesta: " + respuesta);
		    }
		    catch(Exception e)
		    {
		    e.printStackTrace();
		    }
		    return respuesta;
	    }// REST HTTP
	}
    
    
    
    
    /**
     * Turns the geocoding JSON into one map per result for the suggestion list.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String,String>>>{
		 

	    	JSONObject jsonObject;
	    	 
	        // This is where the conversion starts. we will try ad parse the string.
    	    public void parserAddress(String data) {
 	    		 // Like addressAdapter, runs both steps synchronously on the caller's thread.
 	    		 List<HashMap<String, String>> result = doInBackground(data);
 	    		 onPostExecute(result);
 	  		}
    	    
	        @Override
	        protected List<HashMap<String, String>> doInBackground(String... jsonData) {
	        	List<HashMap<String, String>> places = new ArrayList<HashMap<String,String>>();	        	 
	            try{
	                // A null or malformed body throws here, and the catch below turns that into an
	                // empty list.
	                jsonObject = new JSONObject(jsonData[0]);
	                int id = 0;
	                	                
	                 // Each result provides address_components, formatted_address and
	                 // geometry.location lat/lng. A parse error stops the loop, and the places added
	                 // so far are still returned.
	                 JSONArray jPlaces = (JSONArray)jsonObject.get("results");
	                 int placesCount = jPlaces.length();
	                 String formatted_address = null;
	                 Double lng;
	                 Double lat;

	                 
	                 for(int i=0; i<placesCount; i++){
	            	     formatted_address = (String)((JSONArray)jsonObject.get("results")).getJSONObject(i).getString("formatted_address");
	                     lng = (Double)((JSONArray)jsonObject.get("results")).getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
	                     lat = (Double)((JSONArray)jsonObject.get("results")).getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
	                     HashMap<String, String> place = new HashMap<String, String>();
	                     // Country, locality, street and province, as the sign-up form reads them.
	                     JSONArray components = ((JSONArray)jsonObject.get("results")).getJSONObject(i).getJSONArray("address_components");
	                     for (int j = 0; j < components.length(); j++) {
	                    	 // getString on an array value returns its JSON text, so the types are
	                    	 // matched as whole strings: ["route"] fills street, while a list with
	                    	 // any other combination matches nothing.
	                    	 String key = components.getJSONObject(j).getString("types");
	                    	 if ("[\"country\",\"political\"]".equals(key)) {
	                    		 place.put("country", components.getJSONObject(j).getString("long_name"));
	                    	 } else if ("[\"locality\",\"political\"]".equals(key)) {
	                    		 place.put("locality", components.getJSONObject(j).getString("long_name"));
	                    	 } else if ("[\"route\"]".equals(key)) {
	                    		 place.put("street", components.getJSONObject(j).getString("long_name"));
	                    	 } else if ("[\"administrative_area_level_2\",\"political\"]".equals(key)) {
	                    		 place.put("province", components.getJSONObject(j).getString("long_name"));
	                    	 }
	                     }
			                // The description key is what the list shows; id counts from 0 in
			                // result order, and lng and lat are stored as decimal text.
			                place.put("description", formatted_address);    
			                place.put("id", new Integer(id).toString());
			                place.put("lng", lng.toString());
			                place.put("lat", lat.toString());
	                    places.add(place); 
	                    id++;
	                 }
	                 
	            }catch(Exception e){
	            }
	            
	            return places;
	        }
 	  
	    /**
	     * Runs on the UI thread: installs the suggestions, opens the drop-down, even for an empty
	     * list, and replaces the pick listener.
	     */
	    @Override
	    protected void onPostExecute(List<HashMap<String, String>> result){
		     
		     // Mapeamos la informacion del resultado
		     String[] from = new String[] { "description"}; //clave
		     // Each row shows the description value in text1 of listaddress_row.
		     int[] to = new int[] { android.R.id.text1 };
		     //Si tenemos una lista de ciudades cargamos el adaptador.
		     if(result != null){
		    	 SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), result, R.layout.listaddress_row, from, to);
			     if(adapter!=null){
			    	 editableAddress.setAdapter(adapter);
			     }  
		     }
		     
		     editableAddress.showDropDown();
		     
		     editableAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	 @Override
		    	 public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		    		 editableAddress.dismissDropDown();
		    		 
		    		 
		    		 @SuppressWarnings("unchecked")
		    		 HashMap<String,String> data = (HashMap<String, String>) arg0.getItemAtPosition(arg2);
		    		 	
			    		 // direccion is set by recuperarDatosBasicosAlta before the form is shown.
			    		 // A component that the result lacks sets its field to null.
			    		 direccion.setLon(Double.valueOf(data.get("lng")));
			    		 direccion.setLat(Double.valueOf(data.get("lat")));
			    		 direccion.setDireccion(data.get("descripcion"));
			    		 direccion.setPais(data.get("country"));
			    		 direccion.setProvincia(data.get("province"));
			    		 direccion.setLocalidad(data.get("locality"));
			    		 // The street field receives the full formatted address, not the route
			    		 // component.
			    		 direccion.setCalle(data.get("description"));
			    		 direccion.setDireccion(data.get("description"));
			    		 
			    		 // Emptying the search field afterwards also fires the text watcher, which
			    		 // starts one more geocoding request with empty text.
			    		 direccionActual.setText(data.get("description"));
			    		 direccionActual.requestFocus();
			    		 
			    		 // The search field is emptied after the choice.
			    		 editableAddress.setText("");

		    	 }
		     });
		 }
	 }
}
