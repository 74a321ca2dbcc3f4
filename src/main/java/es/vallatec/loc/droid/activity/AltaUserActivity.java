package es.vallatec.loc.droid.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.activity.extension.UtilActivity;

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

@SuppressLint("NewApi")
public class AltaUserActivity extends ActivityBribedex {
	/**
	 * Constants
	 */
	static final int ID_DATEPICKER = 0;

	private static final Pattern rfc2822 = Pattern
			.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$",
					Pattern.CASE_INSENSITIVE);

	/**
	 * Request code passed to the picture chooser and checked again in onActivityResult to
	 * recognise its result.
	 */
	private static int SELECT_PICTURE = 1;

	private static final int REQUEST_TEXT = 0;

	/**
	 * class variables
	 */
	private Direccion direccion;
	/**
	 * Rebuilt on every submission that passes the network check; worker threads in
	 * registerInServer and processlogin read it afterwards.
	 */
	private User mUser;
	private String mUserId;
	private String mTrackId;
	/**
	 * Progress dialog that proccessAltaRegistro opens and handler message 2 dismisses.
	 */
	private Dialog dialogCarga = null;
	private Context mContext;
	/**
	 * Built on the startup worker thread as "street, locality, country"; handler message 1 copies
	 * it into mActualAddress.
	 */
	private String mStrAddress;

	private LinearLayout mLoadingDatalayout;
	private ScrollView mAddLayout;
	/**
	 * Stays null when no device account name looks like a mail, and then the mail field is left as
	 * it is.
	 */
	private String principalMail;
	private TextView mActualAddress;
	private EditText mPrincipalMailEditText;
	private AddressAutoCompleteTextView mEditableAddress;
	private ImageView mImgUserPic;
	private AlertDialog datepick = null;
	/**
	 * Built by onOptionSexo; the three sex buttons hide it, so it has to exist before any of them
	 * runs.
	 */
	private Dialog mAlertDialogSexo = null;
	/**
	 * Result dialog from handler message 2; processlogin also dismisses it after a successful
	 * sign-up.
	 */
	private Dialog mDialogResultado = null;
	/**
	 * Confirmation dialog asking whether to remove the chosen avatar.
	 */
	private Dialog mResultDialog = null;
	private Activity mActivity;
	/**
	 * Code returned by registarCuenta. The handler treats any value above 0 as success and -1 to
	 * -4 as specific errors; for 0 or below -4 it only closes the progress dialog.
	 */
	private int mPutUserResult;
	/**
	 * Local path of the picked image; null means no avatar is uploaded. registerInServer replaces
	 * it with the path of the compressed copy.
	 */
	private String mUrlSelectedImg;

	boolean mAsociatedFile = false;

	/**
	 * Birth date parts as Calendar returns them, so myMonth is zero-based (January is 0).
	 */
	private int myYear;
	private int myMonth;
	private int myDay;

	/**
	 * datos recogidos del formulario
	 */
	private String sexo = "-1";
	/**
	 * Starts as the current moment and is replaced by setFechaNacimiento; it is sent as epoch
	 * milliseconds.
	 */
	private Date fechaNacimiento = new Date();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.altauser);

		mContext = this;
		mImgUserPic = (ImageView) findViewById(R.id.user_pic_edit);
		mImgUserPic.invalidate();

		mAddLayout = (ScrollView) findViewById(R.id.scrollDatosAlta);
		mLoadingDatalayout = (LinearLayout) findViewById(R.id.layoutLoadingData);
		mActualAddress = (TextView) findViewById(R.id.EditTextDireccion);
		mPrincipalMailEditText = (EditText) findViewById(R.id.EditTextMail);
		mEditableAddress = (AddressAutoCompleteTextView) findViewById(R.id.edited_selected_address);
		// The suggestion dropdown can open after a single typed character.
		mEditableAddress.setThreshold(1);
		// Each edit starts its own PlacesTask. None is cancelled, so every request that finishes
		// replaces the dropdown adapter in turn.
		mEditableAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				PlacesTask placesTask = new PlacesTask();
				placesTask.execute(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		// The form stays hidden until handler message 1 shows it, so the user can't edit before
		// direccion and the mail are loaded.
		mAddLayout.setVisibility(View.GONE);
		mLoadingDatalayout.setVisibility(View.VISIBLE);

		recuperarDatosBasicosAlta();
		mActivity = this;
		// Shows today as the default birth date. Calendar.MONTH is zero-based but
		// setFechaNacimiento takes months from 1, hence the +1: for March, MONTH is 2 and 3 is
		// passed.
		Calendar c = Calendar.getInstance();
		c.setTime(fechaNacimiento);
		myYear = c.get(Calendar.YEAR);
		myMonth = c.get(Calendar.MONTH);
		myDay = c.get(Calendar.DAY_OF_MONTH);
		setFechaNacimiento(myDay, myMonth + 1, myYear);

		// Only a notice; loading and the form work the same way offline.
		if (!isOnline()) {
			showActiveNet();
		}
	}

	/**
	 * Obtiene los datos mas reciente de al direccion y mail principal de
	 * android
	 */
	public void recuperarDatosBasicosAlta() {
		// Runs off the main thread because the location lookup, reverse geocoding and account
		// query can block.
		Thread hilo = new Thread() {
			@Override
			public void run() {
				// Never null here, since getDireccionActual replaces a failed lookup with an empty
				// Direccion.
				direccion = getDireccionActual();
				mStrAddress = direccion.getCalle() + ", "
						+ direccion.getLocalidad() + ", "
						+ direccion.getPais();

				principalMail = getPrincipalMailProvider();
				// The handler was created on the main thread, so message 1 is handled there and
				// may touch the views.
				handler.sendEmptyMessage(1);
			}
		};
		hilo.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// contenido de la publicidad

		crearPublicidad();

	}

	/**
	 * Iniciamos el proceso de registro en bribedex
	 * 
	 * @param view
	 */
	public void onButtonProcess(View view) {
		// Offline, only the notice is shown and no field is read.
		if (!isOnline()) {
			showActiveNet();
		} else {
			// A new User each time, so values from an earlier failed attempt don't carry over.
			mUser = new User();

			mUser.setLoginName(((EditText) findViewById(R.id.EditTextLoginAlta))
					.getText().toString());

			mUser.setPassword(((EditText) findViewById(R.id.EditTextPassword))
					.getText().toString());

			mUser.setNameUser(((EditText) findViewById(R.id.EditNombre))
					.getText().toString());

			mUser.setSurnameUser(((EditText) findViewById(R.id.EditTextApellidos))
					.getText().toString());

			mUser.setMail(((EditText) findViewById(R.id.EditTextMail))
					.getText().toString());

			// Birth date is sent as a string of epoch milliseconds in the device's time zone.
			mUser.setFechaNacimiento(String.valueOf(fechaNacimiento.getTime()));
			mUser.setSexo(sexo);

			CheckBox direccionOculta = (CheckBox) findViewById(R.id.checkDireccionVisible);
			CheckBox mailOculto = (CheckBox) findViewById(R.id.checkMailOculto);

			mUser.setDireccionOculta(direccionOculta.isChecked());
			mUser.setMailOculto(mailOculto.isChecked());

			// Checks run in order and only the first failure shows a toast. Emptiness is tested on
			// trimmed text but length on raw text, so a login of "  ab" (length 4) passes the
			// four-character minimum.
			if ("".equals(mUser.getLoginName().trim())) {
				// mensaje de que el no hay login
				showNoLogin();
			} else if (mUser.getLoginName().length() < 4) {
				// mensaje de que el lo hay es demasiado corto
				showLoginTooShrot();
			} else if ("".equals(mUser.getPassword().trim())) {
				// mensaje de que el no hay password
				showNoPassword();
			} else if (mUser.getPassword().length() < 6) {
				// mensaje de que el password es corto
				showNoPasswordTooShort();
			} else if ("".equals(mUser.getNameUser().trim())) {
				// mensaje de que el no hay nombre
				showNoName();
			} else if ("".equals(mUser.getSurnameUser().trim())) {
				showNoApell();
			} else if ("".equals(mUser.getMail().trim())) {
				showNoMail();
			} else if (!rfc2822.matcher(mUser.getMail().trim()).matches()) {
				// mensaje de que el mail es incorrecto
				showNoFormailMail();
			} else {
				proccessAltaRegistro();
			}
		}
	}

	/**
	 * Each show* helper below shows a short toast with a fixed message and differs from the others
	 * only in the text.
	 */
	private void showNoPasswordTooShort() {
		String text = "El password debe tener al menos 6 caracteres";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, text, duration);
		toast.show();

	}

	private void showLoginTooShrot() {
		String text = "El login es demasiado corto";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, text, duration);
		toast.show();

	}

	private void showNoFormailMail() {
		String text = "El mail es incorrecto";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, text, duration);
		toast.show();

	}

	private void showNoMail() {
		String text = "El mail es obligatorio";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, text, duration);
		toast.show();

	}

	private void showNoApell() {
		String text = "El apellido es obligatorio";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, text, duration);
		toast.show();

	}

	private void showNoName() {
		String text = "El nombre es obligatorio";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, text, duration);
		toast.show();

	}

	private void showNoLogin() {
		String text = "El login es obligatorio";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, text, duration);
		toast.show();

	}

	private void showNoPassword() {
		String text = "El password es obligatorio";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, text, duration);
		toast.show();

	}

	public void proccessAltaRegistro() {
		// The progress dialog opens on the main thread before the worker starts, and handler
		// message 2 closes it.
		dialogCarga = customProgressDialog(mContext,
				"Se esta creando la cuenta en bribedex, espere");
		dialogCarga.show();
		registerInServer();
	}

	public void registerInServer() {
		// Network calls run on this worker thread. The avatar is uploaded first so the server URL
		// it returns is in the User when the account is registered.
		Thread hilo = new Thread() {
			@Override
			public void run() {
				String urlInServerAvatar;
				if (mUrlSelectedImg != null) {
					// Compresses the picked image and uploads the compressed file, keeping its
					// path in mUrlSelectedImg.
					mUrlSelectedImg = UtilActivity.compressImage(
							mUrlSelectedImg, mContext);
					urlInServerAvatar = profileService.uploadUserAvatar(
							mUrlSelectedImg, null);
					mUser.setSrcMiFoto(urlInServerAvatar);
				}
				// Registers the user with the current direccion, from startup or a dropdown pick,
				// and keeps the returned code for the handler.
				mPutUserResult = profileService
						.registarCuenta(mUser, direccion);
				handler.sendEmptyMessage(2);
			}
		};
		hilo.start();
	}

	private boolean isGPX(String nameFile) {
		return (nameFile.toUpperCase().contains(".GPX"));
	}

	private void processlogin() {
		// Runs the login call off the main thread, saves the credentials with MODE_PRIVATE, closes
		// both dialogs and finishes the screen.
		Thread hilo = new Thread() {
			@Override
			public void run() {
				profileService.login(mUser.getLoginName(), mUser.getPassword());

				Login login = new Login(mUser.getLoginName(),
						mUser.getPassword());
				guardarSettings(login, MODE_PRIVATE);
				// cerramos dialogo de proceso
				dialogCarga.dismiss();

				// Cerramos el dialogo de resutlado ok
				mDialogResultado.dismiss();

				// salimos hacia atras
				mActivity.finish();
			}

		};
		hilo.start();
	}

	/**
	 * recuperamos la direccion actual de usuario
	 * 
	 * @return
	 */
	private Direccion getDireccionActual() {
		// Coordinates come from the last network fix, or defaults; the address for them comes from
		// the location service.
		double[] cordenadas = recuperarCordenadas();

		// obtenemos la localizacion actual
		Direccion direccion = ActivityBribedex.locationService
				.getLocationForCoordenadasGoogleApi(cordenadas[0],
						cordenadas[1]);
		// Falls back to an empty Direccion so callers never receive null; latitude and longitude
		// are set on it either way.
		if (direccion == null) {
			direccion = new Direccion();
		}
		direccion.setLat(cordenadas[0]);
		direccion.setLon(cordenadas[1]);
		return direccion;
	}

	/**
	 * obtenemos las cordenadas actuales del diapositivo
	 * 
	 * @return
	 */
	private double[] recuperarCordenadas() {
		double lat, lon;
		LocationManager locationManager = (LocationManager) AltaUserActivity.this
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		locationManager.getBestProvider(criteria, false);
		// Reads only the network provider's cached fix and asks for no new one, so the result is
		// null when the device has none.
		Location location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// A null location makes the getter throw, which selects the defaults; coordinates are
		// saved in the session only when a real fix exists.
		try {
			lat = location.getLatitude();
			lon = location.getLongitude();
			locationService.saveCoordenatesInSession(lat, lon);
		} catch (NullPointerException e) {
			// sin ubicacion conocida: coordenadas por defecto
			lat = 40.396764;
			lon = -3.713379;
		}

		double[] coodinate = { lat, lon };
		return coodinate;
	}

	public void onClickFechaNacimiento(View v) {
		// The picker opens on the currently stored birth date, passing a zero-based month.
		Calendar c = Calendar.getInstance();
		c.setTime(fechaNacimiento);
		myYear = c.get(Calendar.YEAR);
		myMonth = c.get(Calendar.MONTH);
		myDay = c.get(Calendar.DAY_OF_MONTH);

		final DialogHolo diaDatePiDialog = DialogUtils.dialogDate(mContext,
				"Fecha de nacimiento", "Aceptar", "Cancelar", mActivity,
				myDay, myMonth, myYear);
		diaDatePiDialog.show();
		diaDatePiDialog.getButtonPositive().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// setFechaNacimiento already sets the field and updates the label; the
						// assignment stores an equal Date.
						fechaNacimiento = setFechaNacimiento(
								diaDatePiDialog.getSelectedDay(),
								diaDatePiDialog.getSelectedMonth(),
								diaDatePiDialog.getSelectedYear());
						diaDatePiDialog.dismiss();
					}
				});
		diaDatePiDialog.getButtonNegative().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						diaDatePiDialog.dismiss();
					}
				});
	}

	/**
	 * 
	 * @param day
	 * @param month
	 * @param year
	 * @return
	 */
	private Date setFechaNacimiento(int day, int month, int year) {
		// Pads day and month to two digits for the label: day 5, month 3, year 1990 gives
		// "05/03/1990".
		String yearSelected = String.valueOf(year);
		String monthSelected = String.valueOf(month);
		if (month < 10) {
			monthSelected = "0" + monthSelected;
		}
		String daySelected = String.valueOf(day);
		if (day < 10) {
			daySelected = "0" + daySelected;
		}
		// The old Date constructor takes years counted from 1900 and zero-based months, so (5, 3,
		// 1990) becomes Date(90, 2, 5), 5 March 1990 at local midnight.
		fechaNacimiento = new Date(year - 1900, month - 1, day);

		((TextView) findViewById(R.id.textFechaNacimiento)).setText(daySelected
				+ "/" + monthSelected + "/" + yearSelected);
		return (new Date(year - 1900, month - 1, day));
	}

	/**
	 * Returns the first account name, in the order AccountManager lists them, that matches the
	 * platform mail pattern, or null if none does.
	 */
	private String getPrincipalMailProvider() {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(mContext).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return null;
	}

	public void onOptionSexo(View view) {
		new AlertDialog.Builder(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_sex,
				(ViewGroup) findViewById(R.id.layout_root_circular));

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setView(layout);

		mAlertDialogSexo = builder.create();
		mAlertDialogSexo.show();
		// Sizes the dialog 50 pixels narrower than the screen and centres it, for example 1030
		// wide on a 1080-pixel display.
		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int mwidth = display.getWidth();
		display.getHeight();

		mAlertDialogSexo.show();
		WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
		WMLP.gravity = Gravity.CENTER;
		WMLP.height = WindowManager.LayoutParams.WRAP_CONTENT;
		WMLP.width = mwidth - 50;
		mAlertDialogSexo.getWindow().setAttributes(WMLP);
		// A transparent window background leaves only the inflated layout visible.
		mAlertDialogSexo.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
	}

	public void onButtonOmitir(View view) {
		// Sex codes sent to the server: "-1" for skipped, "1" for female, "0" for male.
		sexo = "-1";
		((TextView) findViewById(R.id.textViewSexo)).setText("omitir");
		// Hiding keeps the dialog object; the next onOptionSexo builds a new one anyway.
		mAlertDialogSexo.hide();
	}

	public void onButtonMujer(View view) {
		sexo = "1";
		((TextView) findViewById(R.id.textViewSexo)).setText("mujer");
		mAlertDialogSexo.hide();
	}

	public void onButtonHombre(View view) {
		sexo = "0";
		((TextView) findViewById(R.id.textViewSexo)).setText("hombre");
		mAlertDialogSexo.hide();
	}

	public void onClickFullProfileImg(View view) {
		searchPhotoGallery();
	}

	private void searchPhotoGallery() {
		// Offers a gallery pick of any image type plus camera capture as an extra choice, and both
		// come back under SELECT_PICTURE.
		Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);

		Intent takePhotoIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		String pickTitle = "Select or take a new Picture";
		Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Intent[] { takePhotoIntent });

		startActivityForResult(chooserIntent, SELECT_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; a null intent, a missing Uri or a path that can't be
		// resolved is ignored.
		if (requestCode == SELECT_PICTURE) {
			if (data != null) {
				if (data.getData() != null) {
					Uri _uri = data.getData();

					// User had pick an image.
					String imageFilePath = pickedImagePath(_uri);
					if (imageFilePath != null) {
						Photo photo = new Photo();
						photo.setUrlOriginalPhoto(imageFilePath);
						// The same path serves as both the original and the small photo.
						photo.setUrlSmallPhoto(imageFilePath);

						loadPreviewPhotos(photo);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadPreviewPhotos(Photo photo) {
		// Keeps the path for upload and shows the preview from it.
		mUrlSelectedImg = photo.getUrlOriginalPhoto();
		mImgUserPic.setImageURI(Uri.parse(photo.getUrlOriginalPhoto()));
		mImgUserPic.invalidate();
		// Once a photo is chosen, tapping the image asks to remove it instead of opening the
		// picker again.
		mImgUserPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mResultDialog = customAlertDialog(
						mContext,
						"Eliminar Avatar",
						"øDesea eliminar la foto de su perfil?",
						R.drawable.iconapp,
						getString(R.string.aceptar),
						getString(R.string.cancelar));
				((DialogHolo) mResultDialog).getButtonPositive()
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// cerrar el dialogo
								mResultDialog.dismiss();
								// With the path cleared, registration uploads no avatar.
								mUrlSelectedImg = null;
								deletePhoto();
							}
						});
				((DialogHolo) mResultDialog).getButtonNegative()
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// cerrar el dialogo
								mResultDialog.dismiss();
								ocultarTeclado();
							}
						});
				mResultDialog.show();

			}
		});
	}

	private void deletePhoto() {
		// Brings back the default picture and the pick-on-tap behaviour.
		mImgUserPic.setImageResource(R.drawable.main_profile);
		mImgUserPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchPhotoGallery();

			}
		});
	}

	/**
	 * Message codes: 0 swaps the progress dialog for a "created" one, 1 fills and shows the form
	 * after startup loading, and 2 shows the registration result.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				dialogCarga.hide();
				dialogCarga = customProgressDialog(mContext,
						"la cuenta se ha creado");
				dialogCarga.show();

				break;

			case 1:
				mActualAddress.setText(mStrAddress);
				if (principalMail != null)
					mPrincipalMailEditText.setText(principalMail);

				mAddLayout.setVisibility(View.VISIBLE);
				mLoadingDatalayout.setVisibility(View.GONE);
				break;

			case 2:
				// cerramos el dialogo de protreso
				dialogCarga.dismiss();
				// Code meanings: above 0 is success, -1 a general failure, -2 the mail is already
				// registered, -3 the mail is invalid, -4 the login is already registered.
				if (mPutUserResult > 0) {
					// entrada en el dialogo de listo para continuar
					mDialogResultado = customAlertDialog(
							mContext,
							"Cuenta creada",
							"La cuenta ha sido registrada con existo en bribedex",
							R.drawable.ic_success, "Aceptar");

					((DialogHolo) mDialogResultado).getButtonPositive()
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Login runs on a worker thread, which closes this dialog and
									// the screen when it is done.
									processlogin();
								}
							});
					mDialogResultado.show();

				} else if (mPutUserResult == -1) {
					mDialogResultado = customAlertDialog(
							mContext,
							"Error de Registro",
							"Ha ocurrido un error al crear la cuenta, intentelo de nuevo o hagalo desde la web",
							R.drawable.ic_no_way, "Aceptar");
					((DialogHolo) mDialogResultado).getButtonPositive()
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mDialogResultado.dismiss();
								}
							});
					mDialogResultado.show();
				} else if (mPutUserResult == -2) {
					mDialogResultado = customAlertDialog(
							mContext,
							"Error de Registro",
							"El Mail ya se encuenta registrado en bribedex",
							R.drawable.ic_info, "Aceptar");
					((DialogHolo) mDialogResultado).getButtonPositive()
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mDialogResultado.dismiss();
								}
							});
					mDialogResultado.show();
				} else if (mPutUserResult == -3) {
					mDialogResultado = customAlertDialog(mContext,
							"Error de Registro", "El Mail no es valido",
							R.drawable.ic_info, "Aceptar");
					((DialogHolo) mDialogResultado).getButtonPositive()
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mDialogResultado.dismiss();
								}
							});
					mDialogResultado.show();

				} else if (mPutUserResult == -4) {
					mDialogResultado = customAlertDialog(
							mContext,
							"Error de Registro",
							"El Login ya se encuenta registrado en bribedex",
							R.drawable.ic_info, "Aceptar");
					((DialogHolo) mDialogResultado).getButtonPositive()
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mDialogResultado.dismiss();
								}
							});
					mDialogResultado.show();
				}
				break;
			}

		}

	};

	private class PlacesTask extends AsyncTask<String, Void, String> {
		public void addressAdapter(String city) {
			String data = doInBackground(city);
			onPostExecute(data);
		}

		@Override
		protected String doInBackground(String... place) {
			// For storing data from web service
			String data = "";
			String input = "";
			String url = "";
			try {
				// The typed text is URL-encoded for the query, so "Calle Mayor" becomes
				// "Calle+Mayor"; if encoding fails the query is empty.
				input = URLEncoder.encode(place[0], "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// url , from where the geocoding data is fetched
			url = ConnectionBribedex.GOOGLE_MAPS_HOST + "/maps/api/geocode/json?address="
					+ input + "&sensor=false";
			try {
				// Fetching the data from web service
				data = downloadUrl(url);

			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return data;
		}

		// Executed after the complete execution of doInBackground() method
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread once the download finishes, and starts a second task so JSON
			// parsing also stays off the main thread.
			ParserTask parserTask = new ParserTask();

			// Start parsing the geocoding results in JSON format
			// Invokes the "doInBackground()" method of the class ParseTask
			parserTask.execute(result);
		}

		/** A method to download json data from url */
		@SuppressWarnings("deprecation")
		private String downloadUrl(String strUrl) throws IOException {
			// Returns the response body whatever its HTTP status; any exception gives null, which
			// ParserTask turns into an empty list.
			String respuesta = null;
			try {
				System.out.println("url:  " + strUrl);
				HttpGet httpget = new HttpGet(strUrl);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpget);
				respuesta = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return respuesta;
		}
	}

	/**
	 * A class to parse the geocoding results in JSON format
	 */
	private class ParserTask extends
			AsyncTask<String, Integer, List<HashMap<String, String>>> {
		/**
		 * The most recently parsed response; it is kept only between steps of doInBackground.
		 */
		JSONObject jsonObject;

		public void parserAddress(String result) {
			List<HashMap<String, String>> places = doInBackground(result);
			onPostExecute(places);
		}

		@Override
		protected List<HashMap<String, String>> doInBackground(
				String... jsonData) {
			List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();

			try {
				// Null or non-JSON input throws at once and gives an empty list.
				jsonObject = new JSONObject(jsonData[0]);
				int size = ((JSONArray) jsonObject.get("results")).length();
				int id = 0;
				for (int i = 0; i < size; i++) {

					HashMap<String, String> place = new HashMap<String, String>();

					String formatted_address = ((JSONArray) jsonObject
							.get("results")).getJSONObject(i).getString(
							"formatted_address");
					JSONArray jsonArrayData = (JSONArray) ((JSONArray) jsonObject
							.get("results")).getJSONObject(i).get(
							"address_components");

					for (int j = 0; j < jsonArrayData.length(); j++) {
						JSONObject jObj = (JSONObject) jsonArrayData.get(j);
						// The types array is compared as its compact JSON text, so only these
						// exact, ordered combinations are picked up (for example
						// ["locality","political"]) and any other component is skipped.
						String key = jObj.getString("types");
						if ("[\"country\",\"political\"]".equals(key)) {
							place.put("country", jObj.getString("long_name"));
						} else if ("[\"locality\",\"political\"]".equals(key)) {
							place.put("locality", jObj.getString("long_name"));
						} else if ("[\"route\"]".equals(key)) {
							place.put("street", jObj.getString("long_name"));
						} else if ("[\"administrative_area_level_2\",\"political\"]"
								.equals(key)) {
							place.put("province", jObj.getString("long_name"));
						}
					}
					// Coordinates come from each result's geometry.location.
					Double lng = ((JSONArray) jsonObject.get("results"))
							.getJSONObject(i).getJSONObject("geometry")
							.getJSONObject("location").getDouble("lng");
					Double lat = ((JSONArray) jsonObject.get("results"))
							.getJSONObject(i).getJSONObject("geometry")
							.getJSONObject("location").getDouble("lat");

					place.put("description", formatted_address);
					// Ids are the result's position in the response, starting at 0.
					place.put("id", (new Integer(id).toString()));
					place.put("lng", lng.toString());
					place.put("lat", lat.toString());
					places.add(place);

					id++;
				}
			} catch (Exception e) {
				// respuesta no valida: se devuelven los lugares ya leidos
			}
			return places;
		}

		// Executed after the complete execution of doInBackground() method
		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			// The row layout shows each map's "description" value in its text1 view.
			SimpleAdapter adapter = null;

			// Creating a SimpleAdapter for the AutoCompleteTextView
			String[] from = new String[] { "description" };
			int[] to = new int[] { android.R.id.text1 };

			// hashmap to simpleAdapter

			if (result != null) {
				adapter = new SimpleAdapter(getBaseContext(), result,
						R.layout.listaddress_row, from, to);
				// Setting the adapter
				if (adapter != null) {
					mEditableAddress.setAdapter(adapter);
				}
			}
			// The dropdown opens even when the list is empty.
			mEditableAddress.showDropDown();
			mEditableAddress
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							mEditableAddress.dismissDropDown();
							// Each item is one of the maps built by doInBackground.
							HashMap<String, String> address = (HashMap<String, String>) arg0
									.getItemAtPosition(arg2);
							// direccion is set by now, because the address box only becomes
							// visible after handler message 1, which follows its assignment.
							direccion.setLon(Double.valueOf(address.get("lng")));
							direccion.setLat(Double.valueOf(address.get("lat")));
							direccion.setDireccion(address.get("descripcion"));
							direccion.setPais(address.get("country"));
							direccion.setProvincia(address.get("province"));
							direccion.setLocalidad(address.get("locality"));
							// Street and full address both take the formatted address of the
							// picked result.
							direccion.setCalle(address.get("description"));
							direccion.setDireccion(address.get("description"));
							mActualAddress.setText(address.get("description"));
							mActualAddress.requestFocus();
							// Clears the search box so the picked address shows only in
							// mActualAddress.
							mEditableAddress.setText("");

						}
					});
		}
	}
}
