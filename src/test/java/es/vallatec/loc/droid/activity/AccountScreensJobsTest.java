/*
 * Runs the account screens under Robolectric: each test types into the real views, clicks buttons
 * by their label and waits for the asynchronous work. The waiting uses waitUntil, which polls
 * until a dialog with a given header shows, a view turns visible or the activity finishes. Results
 * are checked on screen and again by reading the account back through the services on
 * ActivityBribedex. Signed-in state lives in static fields of SessionData and ActivityBribedex,
 * which setUp clears before each test. Tests that need an existing account create one through
 * newAccount, with a login that ends in a clock-based suffix.
 */
package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.clickText;
import static testsupport.Ui.text;
import static testsupport.Ui.trimmedText;
import static testsupport.Ui.type;
import static testsupport.Ui.visible;
import static testsupport.Ui.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.Direccion;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.bean.ProfileStatusConfig;
import es.vallatec.loc.droid.bean.User;
import testsupport.Accounts;
import testsupport.Backend;

/** Log in, register, edit my data and notification settings against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensJobsTest {

	@Before
	public void setUp() {
		// The backend is started before any screen is built. The session fields are static, so
		// they are cleared here to keep one test's login out of the next.
		Backend.start();
		SessionData.COOKIESession = null;
		SessionData.IDUSER = null;
		SessionData.jSessionId = null;
		ActivityBribedex.USER = null;
	}

	@Test
	public void logInSavesTheAccountAndReadsItBackAtTheNextStart() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.EditTextLogin, "clubguadarrama");
		type(login, R.id.EditTextPassword, "guadarrama");
		clickText(login, "Entrar");
		// The login request runs asynchronously, so the test waits for the result dialog instead
		// of checking right after the click.
		final Dialog ok = waitForDialog("Cuenta validada");
		assertTrue(SessionData.IDUSER > 0 && SessionData.COOKIESession != null);
		ok.findViewById(R.id.buttonactionPositive).performClick();
		// Accepting the success dialog finishes the login screen.
		assertTrue(login.isFinishing());

		// A second LoginActivity reads the credentials the first one saved, so its fields start
		// filled.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("clubguadarrama", text(next, R.id.EditTextLogin));
		assertEquals("guadarrama", text(next, R.id.EditTextPassword));
	}

	@Test
	public void logInWithAnEmptyFieldOrAWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.EditTextLogin, "clubguadarrama");
		// With the password still empty, the form is rejected with a toast.
		clickText(login, "Entrar");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("El usuario o el password no es valido"));

		type(login, R.id.EditTextPassword, "otra");
		clickText(login, "Entrar");
		Dialog no = waitForDialog("Cuenta no valida");
		// A refused login leaves IDUSER at -1.
		assertEquals(-1, SessionData.IDUSER.intValue());
		no.findViewById(R.id.buttonactionPositive).performClick();
		// Dismissing the failure dialog keeps the login screen open for another try.
		assertFalse(no.isShowing() || login.isFinishing());
	}

	@Test
	public void registerWithLocationAddressSuggestionAvatarAndSignIn() throws Exception {
		// The network fix near Zaragoza is set before the form is built, so the form opens with an
		// address found from this location.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(41.6516);
		here.setLongitude(-0.8810);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		final AltaUserActivity alta = startRegister();
		assertEquals("Paseo de la Independencia, Zaragoza, España", text(alta, R.id.EditTextDireccion));

		// Picking the first suggestion for the typed town replaces the address field.
		pickAddress(alta, "Granada");
		assertEquals("Calle Reyes Católicos, 18009 Granada, Granada, España", text(alta, R.id.EditTextDireccion));

		// The clock-based suffix, 0 to 999999, makes a clash with an earlier registration
		// unlikely, since the backend answers a taken login with an error.
		String uid = "ana" + (System.nanoTime() % 1000000);
		fill(alta, uid, "Ana", "Ruiz");
		// Accepting the date dialog without moving it keeps today's date, which the field shows as
		// dd/MM/yyyy.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		alta.findViewById(R.id.textFechaNacimiento).performClick();
		waitForDialog("Fecha de nacimiento").findViewById(R.id.buttonactionPositive).performClick();
		assertEquals(today, text(alta, R.id.textFechaNacimiento));
		alta.findViewById(R.id.textViewSexo).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mujer");
		// The label is shown in lowercase, while the backend stores a code for it.
		assertEquals("mujer", text(alta, R.id.textViewSexo));
		((CheckBox) alta.findViewById(R.id.checkDireccionVisible)).setChecked(true);
		((CheckBox) alta.findViewById(R.id.checkMailOculto)).setChecked(true);
		pickAvatar(alta);

		clickText(alta, "Registrarse");
		waitForDialog("Cuenta creada").findViewById(R.id.buttonactionPositive).performClick();
		// After the created dialog the screen goes on to sign in, then finishes; waiting on
		// isFinishing covers that second request.
		waitUntil("sesion iniciada", new Callable<Boolean>() {
			public Boolean call() {
				return alta.isFinishing();
			}
		});
		// leerSettings reads back the login the screen saved after signing in.
		assertEquals(uid, alta.leerSettings().getLogin());
		User me = ActivityBribedex.userService.getUserDataBasic(String.valueOf(SessionData.IDUSER));
		assertEquals(uid, me.getLoginName());
		assertEquals("Ana", me.getFirstName());
		// Sex is stored as a code: 1 for mujer here, 0 for hombre in newAccount.
		assertEquals("1", me.getSexo());
		assertEquals(today, me.getFechaNacimiento());
		assertEquals("Granada", me.getDireccion().getLocalidad());
		// Checking both boxes is expected to store both hidden flags as true.
		assertTrue(me.isMailOculto() && me.isDireccionOculta());
		// The avatar URL is also the failure message, so a wrong value shows up in the report.
		assertTrue(me.getSrcMiFoto(), me.getSrcMiFoto().contains("/gestorDoc/avatar/"));
	}

	@Test
	public void registerFormChecksAMissingFieldAndATakenLogin() throws Exception {
		AltaUserActivity alta = startRegister();
		// The empty surname is caught on the device with a toast, and no dialog has been shown at
		// all.
		fill(alta, "nuevo" + (System.nanoTime() % 1000000), "Eva", "");
		clickText(alta, "Registrarse");
		assertEquals("El apellido es obligatorio", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());

		// clubpirineo already exists on the backend, so the server refuses it and the dialog body
		// carries the server's message.
		fill(alta, "clubpirineo", "Eva", "Gil");
		clickText(alta, "Registrarse");
		Dialog taken = waitForDialog("Error de Registro");
		assertEquals("El Login ya se encuenta registrado en bribedex", trimmedText(taken, R.id.text));
	}

	/** A password with an accent still signs in after registering and after editing the account. */
	@Test
	public void anAccentedPasswordSignsInAfterRegisteringAndEditing() throws Exception {
		String uid = "nuria" + (System.nanoTime() % 1000000);
		User user = Accounts.user(uid, "contraseña", "Nuria", "Gil");
		int id = Accounts.register(user, new Direccion());
		assertEquals(id, Accounts.logIn(uid, "contraseña"));
		// Signing in through profileService sets the session that editProfile uses; editProfile
		// answers 0, and the same accented password must still return the same id afterwards.
		ActivityBribedex.profileService.login(uid, "contraseña");
		// The id returned by register is copied into the bean handed to editProfile.
		user.setIdUsuario(String.valueOf(id));
		assertEquals(0, ActivityBribedex.profileService.editProfile(user, new Direccion()));
		assertEquals(id, Accounts.logIn(uid, "contraseña"));
	}

	@Test
	public void editMyDataKeepsWhatIsShownAndChangesTheAvatar() throws Exception {
		String uid = newAccount("luis");
		// The edit screen takes the signed-in user as the serializable "user" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", ActivityBribedex.USER);
		intent.putExtras(bundle);
		final EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class, intent).setup().get();
		// The form stays hidden until the account data has loaded.
		waitUntil("datos cargados", visible(edit, R.id.scrollDatosAlta));
		assertEquals(uid, text(edit, R.id.EditTextLoginAlta));
		assertEquals("secreto1", text(edit, R.id.EditTextPassword));
		assertEquals("Luis", text(edit, R.id.EditNombre));
		// The stored millis are shown as dd/MM/yyyy.
		assertEquals("15/03/1990", text(edit, R.id.textFechaNacimiento));
		assertEquals("hombre", text(edit, R.id.textViewSexo));
		// registarCuenta strips the accents
		assertEquals("Calle Mayor, Jaca, Espana", text(edit, R.id.txtDireccionActual));

		type(edit, R.id.EditNombre, "Luis Mario");
		// The chosen address is shown with its accents, while the street stored below has them
		// stripped.
		pickAddress(edit, "Sevilla");
		assertEquals("Avenida de la Constitución, 41004 Sevilla, Sevilla, España", text(edit, R.id.txtDireccionActual));
		pickAvatar(edit);
		clickText(edit, "Guardar");
		waitForDialog("Cuenta Modificada").findViewById(R.id.buttonactionPositive).performClick();
		waitUntil("guardado", new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		User me = ActivityBribedex.userService.getUserDataBasic(ActivityBribedex.USER.getIdUsuario());
		assertEquals("Luis Mario", me.getFirstName());
		// Fields the edit did not touch, sex 0 and the birth date, must come back unchanged.
		assertEquals("0", me.getSexo());
		assertEquals("15/03/1990", me.getFechaNacimiento());
		assertEquals("Avenida de la Constitucion, 41004 Sevilla, Sevilla, Espana", me.getDireccion().getCalle());
		assertEquals("Sevilla", me.getDireccion().getLocalidad());
		assertTrue(me.getSrcMiFoto(), me.getSrcMiFoto().contains("/gestorDoc/avatar/"));
	}

	@Test
	public void notificationSettingsAreReadAndSaved() throws Exception {
		newAccount("avisos");
		ProfileStatusConfig stored = ActivityBribedex.profileService.getProfileStatusConfig();
		stored.setValueNotifierNewEvent(0);
		stored.setValueNotifierMobileTrack(-1);
		ActivityBribedex.profileService.saveProfileStatusConfig(stored);

		EditProfileConfigActivity config = Robolectric.buildActivity(EditProfileConfigActivity.class).setup().get();
		waitUntil("configuracion cargada", visible(config, R.id.scrollDatosConfig));
		assertTrue(checked(config, R.id.radioNotEventosAlgunos) && checked(config, R.id.radioNotTrackNingunoMobile));
		assertTrue(checked(config, R.id.radioNotSeguimientoTodos) && !checked(config, R.id.radioNotEventosTodos));

		config.findViewById(R.id.radioNotSeguimientoNinguno).performClick();
		config.findViewById(R.id.radioNotEventosTodos).performClick();
		config.findViewById(R.id.radioNotInvitacionesAlgunos).performClick();
		clickText(config, "Guardar");
		waitForDialog("Cuenta modificada");
		ProfileStatusConfig saved = ActivityBribedex.profileService.getProfileStatusConfig();
		assertEquals(-1, saved.getValueNotifierNewSeguidor());
		assertEquals(1, saved.getValueNotifierNewEvent());
		assertEquals(0, saved.getValueNotifierNewInvitationEvent());
		assertEquals(-1, saved.getValueNotifierMobileTrack());
		assertEquals(1, saved.getValueNotifierNewTrack());
	}

	// ------------------------------------------------------------------ helpers

	private AltaUserActivity startRegister() throws Exception {
		// The form is filled in asynchronously and only becomes visible once it is ready.
		AltaUserActivity alta = Robolectric.buildActivity(AltaUserActivity.class).setup().get();
		waitUntil("formulario", visible(alta, R.id.scrollDatosAlta));
		return alta;
	}

	/** Registers and signs in an account (Jaca, man, born 15/03/1990) as the host would before Profile. */
	private String newAccount(String prefix) throws Exception {
		// The clock-based suffix gives a fresh login on each call.
		String uid = prefix + (System.nanoTime() % 1000000);
		User u = Accounts.user(uid, "secreto1", "Luis", "Pardo");
		u.setSexo("0");
		// The birth date is passed as epoch millis in a string. GregorianCalendar months start at
		// 0, so 2 is March and the date shows as 15/03/1990.
		u.setFechaNacimiento(String.valueOf(new GregorianCalendar(1990, 2, 15).getTimeInMillis()));
		Direccion d = Accounts.address("Jaca");
		d.setCalle("Calle Mayor");
		d.setProvincia("Huesca");
		d.setPais("España");
		d.setLat(42.57);
		d.setLon(-0.5494);
		Accounts.register(u, d);
		// Signing in fills SessionData.IDUSER, which the next line uses to load the user into the
		// static USER.
		ActivityBribedex.profileService.login(uid, "secreto1");
		ActivityBribedex.USER = ActivityBribedex.userService.getUserDataBasic(String.valueOf(SessionData.IDUSER));
		// The LoginActivity is only constructed, not taken through its lifecycle, and is used just
		// to save the credentials the way a successful login would.
		Robolectric.buildActivity(LoginActivity.class).get().guardarSettings(new Login(uid, "secreto1"), 1);
		return uid;
	}

	/** Types in the address search and picks the first suggestion the geocoding gives. */
	private static void pickAddress(Activity a, String typed) throws Exception {
		final AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.edited_selected_address);
		search.setText(typed);
		// Suggestions come in asynchronously from the geocoding, so the test waits until the
		// adapter holds at least one.
		waitUntil("sugerencias", new Callable<Boolean>() {
			public Boolean call() {
				return search.getAdapter() != null && search.getAdapter().getCount() > 0;
			}
		});
		// The listener is called directly, as a tap on the first suggestion would call it, with a
		// throwaway ListView holding the same adapter, so the item at position 0 can be read
		// through that parent.
		ListView rows = new ListView(a);
		rows.setAdapter(search.getAdapter());
		search.getOnItemClickListener().onItemClick(rows, null, 0, 0);
	}

	private static void fill(Activity a, String uid, String name, String surname) {
		// The password is always secreto1 and the mail is built from uid, so each account gets its
		// own address.
		type(a, R.id.EditTextLoginAlta, uid);
		type(a, R.id.EditTextPassword, "secreto1");
		type(a, R.id.EditNombre, name);
		type(a, R.id.EditTextApellidos, surname);
		type(a, R.id.EditTextMail, uid + "@correo.example");
	}

	/** Taps the avatar, and answers the chooser with a content Uri of a small PNG written here. */
	private static void pickAvatar(Activity a) throws Exception {
		// A real 40×30 PNG file is written because the screen reads the picked picture from the
		// path the cursor gives.
		final File img = File.createTempFile("avatar", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", img);
		Uri uri = Uri.parse("content://gallery.test/images/" + img.getName());
		// The cursor always has a first row and answers every column with the file's path.
		shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return img.getPath();
			}

			@Override
			public void close() {
			}
		});
		a.findViewById(R.id.user_pic_edit).performClick();
		// The avatar tap starts a chooser for a result; answering it with RESULT_OK and the Uri
		// stands in for the gallery's reply.
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static boolean checked(Activity a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	/** The latest dialog, once it is showing with that header. */
	private static Dialog waitForDialog(final String header) throws Exception {
		waitUntil("dialogo " + header, new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Matching the header, and not just any showing dialog, skips a dialog left from
				// an earlier step; the header view is checked for null first because not every
				// dialog has one.
				return d != null && d.isShowing() && d.findViewById(R.id.headtext) != null
						&& header.equals(trimmedText(d, R.id.headtext));
			}
		});
		return ShadowDialog.getLatestDialog();
	}
}
