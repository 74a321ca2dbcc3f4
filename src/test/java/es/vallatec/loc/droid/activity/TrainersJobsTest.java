/*
 * Robolectric tests of the training screens: the paged list TrainersActivity, one training in
 * TrainerActivity, creation in two steps (AltaDatosBasicosTrainerActivity, then
 * AltaTrainerActivity with the AltaExploradorTrack file picker) and deletion. Each test starts the
 * backend and signs out, then creates users and trainings straight through the app's services with
 * newUser and training, which use the session newUser leaves open. Screens are built from the
 * intents that earlier screens queued, results are handed back by hand with receiveResult, and
 * waits poll the views until asynchronous loads finish. signedIn and training depend on newUser
 * having run first, through the static uid and session.
 */
package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.clickText;
import static testsupport.Ui.findByText;
import static testsupport.Ui.idle;
import static testsupport.Ui.text;
import static testsupport.Ui.waitUntil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.session.SessionData;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import es.vallatec.loc.droid.bean.Archivo;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.bean.Trainer;
import es.vallatec.loc.droid.componets.DialogHolo;
import testsupport.Accounts;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class TrainersJobsTest {

	private static final String GPX = "src/test/resources/ruta-gpx.xml";
	/**
	 * seq grows with each new user, which keeps uids and display names apart; uid is the last user
	 * newUser created, and signedIn saves it as the account.
	 */
	private static int seq;
	private static String uid;

	@Before
	public void setUp() {
		Backend.startWithRequestCache();
		// Each test starts signed out, and tests that need a session call newUser.
		Accounts.logout();
	}

	@After
	public void tearDown() {
		// Signing out again means no session outlives the test.
		Accounts.logout();
	}

	@Test
	public void aUsersTrainingsComeByPagesTheOptionsOpenAndARowOpensTheTraining() throws Exception {
		int user = newUser("lista");
		// Twelve trainings dated 01/03 to 12/03 2024; %02d pads the day, so n = 3 gives
		// "03/03/2024 10:00:00".
		for (int n = 1; n <= 12; n++) training("Entreno " + n, String.format("%02d/03/2024 10:00:00", n), null);
		// The list is then viewed signed out, as someone other than the owner.
		Accounts.logout();

		TrainersActivity t = trainers(user);
		ListView list = (ListView) t.findViewById(R.id.listTrainerEncontradas);
		rows(t);
		// The first page holds 10 trainings plus a paginator row, 11 items in all, newest date
		// first, so Entreno 12 leads.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("Entreno 12", ((Trainer) list.getAdapter().getItem(0)).getName());
		assertTrue(((Trainer) list.getAdapter().getItem(10)).isPaginator());
		// Selecting the paginator loads the next page, and the two remaining trainings replace it:
		// 10 + 2 = 12 rows, with Entreno 1 last.
		list.setSelection(10);
		idle();
		waitUntil(() -> list.getAdapter().getCount() == 12 && !((Trainer) list.getAdapter().getItem(11)).isPaginator());
		assertEquals("Entreno 1", ((Trainer) list.getAdapter().getItem(11)).getName());

		// not the owner: no row options; the row opens the training
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.btnOptionMoreTrackRowOption).getVisibility());
		assertEquals("12/03/2024", text(row, R.id.fecha));
		// A click on the row layout starts TrainerActivity for result with request code 20 and
		// passes the id under trainerId; a list item click uses request code 1 instead.
		row.findViewById(R.id.layoutTrainer).performClick();
		IntentForResult i = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(20, i.requestCode);
		assertEquals(TrainerActivity.class.getName(), i.intent.getComponent().getClassName());
		assertEquals(((Trainer) list.getAdapter().getItem(0)).getId(), i.intent.getStringExtra("trainerId"));

		// options: the date dialog opens and closes, the list stays
		clickText(t, "Opciones");
		((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions().performItemClick(null, 0, 0);
		Dialog date = ShadowDialog.getLatestDialog();
		assertNotNull(findByText(date.getWindow().getDecorView(), "Seleccione la fecha"));
		date.findViewById(R.id.buttonactionPositive).performClick();
		assertFalse(date.isShowing());
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void sportOptionSenderismoIsHandledByTheTrainingList() throws Exception {
		TrainersActivity t = trainers(newUser("sport"));
		rows(t);
		clickText(t, "Opciones");
		((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions().performItemClick(null, 1, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		clickText(d.getWindow().getDecorView(), "Senderismo");
		assertFalse(d.isShowing());
		// filterTrainer is private, so it is read by reflection; Senderismo must give modality 3,
		// the same value the creation test sees as picto "3".
		java.lang.reflect.Field f = TrainersActivity.class.getDeclaredField("filterTrainer");
		f.setAccessible(true);
		assertEquals(3, ((FilterTrainer) f.get(t)).getTipoModalidad());
	}

	@Test
	public void listItemHandsTheTrainingOnUnderTheKeyTrainerActivityReads() throws Exception {
		int user = newUser("clave");
		// A training created with no file, so it has no route.
		training("Sin fichero", "02/04/2024 08:30:00", null);
		TrainersActivity t = trainers(user);
		rows(t);
		ListView list = (ListView) t.findViewById(R.id.listTrainerEncontradas);
		// The item click path uses request code 1 and passes the training id under the trainerId
		// key, which is the same key loaded() is given elsewhere.
		list.performItemClick(null, 0, 0);
		IntentForResult i = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(1, i.requestCode);
		TrainerActivity a = loaded(i.intent);
		assertEquals("Sin fichero", text(a, R.id.nameRuta));
		// a training without a file: no route, no map, zero figures
		assertEquals(View.VISIBLE, a.findViewById(R.id.leyendanotrack).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.mapviewPreview).getVisibility());
		assertEquals("0", text(a, R.id.distanciaTotal));
	}

	@Test
	public void aTrainingShowsItsStatsPreviewMapAndFullMap() throws Exception {
		newUser("ver");
		int id = training("Vuelta al monte", "05/05/2024 09:15:00", GPX);
		// The service's own figures for the training are the expected values for each stat view.
		Trainer s = ActivityBribedex.trainerService.getTrainerForId(String.valueOf(id));
		TrainerActivity a = loaded(new Intent().putExtra("trainerId", String.valueOf(id)));
		assertEquals("Vuelta al monte", text(a, R.id.nameRuta));
		// The author text carries digits from the seq suffix given at registration, for example
		// "Ana ver5"; removing them leaves "Ana ver" whatever seq is.
		assertEquals("Ana ver", text(a, R.id.nameAutor).replaceAll("\\d", ""));
		assertEquals("05/05/2024 09:15:00", text(a, R.id.fecha));
		assertNotEquals("0", text(a, R.id.distanciaTotal));
		assertEquals(s.getDistanciaTotal(), text(a, R.id.distanciaTotal));
		assertEquals(s.getAltitudMax(), text(a, R.id.altitudMax));
		assertEquals(s.getDesnivelSubiendo(), text(a, R.id.desnivelSubiendo));
		assertEquals(s.getVelocidadMedia(), text(a, R.id.velocidadMedia));
		assertEquals(s.getDuracionStr(), text(a, R.id.duraccion));
		assertEquals(View.GONE, a.findViewById(R.id.leyendanotrack).getVisibility());

		// The preview map becomes visible only once the route has loaded, so it is waited for.
		waitUntil(() -> a.findViewById(R.id.mapviewPreview).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.noMapviewPreview).getVisibility());
		assertTrue(((MapView) a.findViewById(R.id.mapviewPreview)).getOverlays().size() > 1);

		clickText(a, "Ver mapa");
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MiMapActivity.class.getName(), map.getComponent().getClassName());
		assertNotNull(map.getStringExtra("pathRuta"));
		// The full map gets the route's preview points under pathRuta, the same extra that a list
		// row uses.
		assertEquals(s.getRuta().getPointKMLPreview(), map.getStringExtra("pathRuta"));
	}

	@Test
	public void thePreviewMapIsScaledToTheTrainingsRoute() throws Exception {
		newUser("escala");
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "larga.kml");
		StringBuilder c = new StringBuilder();
		// Seven points at longitude -3.7 and altitude 700, with latitudes from 40.40 to 40.46 in
		// steps of 0.01; each one starts with a space that kml() trims.
		for (int n = 0; n <= 6; n++) c.append(" -3.7,").append(40.40 + n / 100.0).append(",700");
		kml(f, c.toString());
		int id = training("Subida larga", "06/06/2024 07:00:00", f.getPath());
		TrainerActivity a = loaded(new Intent().putExtra("trainerId", String.valueOf(id)));
		MapView m = (MapView) a.findViewById(R.id.mapviewPreview);
		// The height must be non-zero as well, because the projection check needs a laid-out map.
		waitUntil(() -> m.getVisibility() == View.VISIBLE && m.getHeight() > 0);
		// both ends of the 6.7 km north-south route fall inside the 200dp preview
		for (double lat : new double[] { 40.40, 40.46 }) {
			// GeoPoint takes microdegrees, so 40.46 becomes 40460000 and -3.7 becomes -3700000;
			// the projected y must fall within the map's height.
			int y = m.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), -3700000), null).y;
			assertTrue(lat + " at " + y, y >= 0 && y <= m.getHeight());
		}
	}

	@Test
	public void aTrainingIsCreatedFromTheFormAndAGpxFile() throws Exception {
		int user = newUser("alta");
		TrainersActivity t = trainers(user);
		rows(t);
		clickText(t, "Añadir");
		IntentForResult up = shadowOf(t).getNextStartedActivityForResult();
		// The add button starts the basic-data screen for result and passes the user id as a
		// string under idUsuario.
		assertEquals(String.valueOf(user), up.intent.getStringExtra("idUsuario"));

		AltaDatosBasicosTrainerActivity b = Robolectric.buildActivity(AltaDatosBasicosTrainerActivity.class, up.intent).setup().get();
		b.findViewById(R.id.textFechaEntreno).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May and the field must read 17/05/2024.
		dp.updateDate(2024, 4, 17);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-looper work so the picked date reaches the text field before the
		// next click.
		idle();
		b.findViewById(R.id.textHoraEntreno).performClick();
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(7, 5);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("17/05/2024", text(b, R.id.textFechaEntreno));
		assertEquals("07:05", text(b, R.id.textHoraEntreno));
		((EditText) b.findViewById(R.id.EditTextTitulo)).setText("Series en pista");
		((EditText) b.findViewById(R.id.EditTextDescripcion)).setText("Diez series de 400");
		b.findViewById(R.id.tipoDeporte).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Senderismo");
		assertEquals("Senderismo", text(b, R.id.tipoDeporte));
		b.findViewById(R.id.tipoDificultad).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Difícil");
		b.findViewById(R.id.circular).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sí");
		clickText(b, "OK");
		// OK saves the basic data, finishes this screen and starts AltaTrainerActivity with the
		// user id and the new training id under idTrainer.
		waitUntil(() -> b.isFinishing());
		Intent next = shadowOf(b).getNextStartedActivity();
		assertEquals(AltaTrainerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(user), next.getStringExtra("idUsuario"));
		String id = next.getStringExtra("idTrainer");

		// The file is placed in external storage, where pickFile looks for it by name in the
		// explorer list.
		File gpx = new File(Environment.getExternalStorageDirectory(), "series.gpx");
		Files.copy(new File(GPX).toPath(), gpx.toPath());
		AltaTrainerActivity f = pickFile(next, gpx.getName());
		assertEquals("series.gpx", text(f, R.id.textArchivoSeleccionado));
		upload(f);
		// A finished upload leaves result 2 on the file screen.
		assertEquals(2, shadowOf(f).getResultIntent().getIntExtra("result", 0));

		// back on the list, which reloads (the first screen finished without a result)
		shadowOf(t).receiveResult(up.intent, Activity.RESULT_CANCELED, null);
		ListView list = (ListView) t.findViewById(R.id.listTrainerEncontradas);
		waitUntil(() -> list.getAdapter() != null);
		// The reloaded list holds only the new training with every form value: Senderismo as picto
		// "3", the date, the time with seconds, and a distance once the file is in.
		assertEquals(1, list.getAdapter().getCount());
		Trainer s = (Trainer) list.getAdapter().getItem(0);
		assertEquals(id, s.getId());
		assertEquals("Series en pista", s.getName());
		assertEquals("Diez series de 400", s.getDescripcion());
		assertEquals("3", s.getPicto());
		assertEquals("17/05/2024", s.getFechaEntrenoStr());
		assertEquals("07:05:00", s.getHoraEntrenoStr());
		assertNotNull(s.getDistanciaTotal());
		View row = list.getAdapter().getView(0, null, list);
		// This time the owner is signed in, so the row shows its options button.
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnOptionMoreTrackRowOption).getVisibility());
	}

	@Test
	public void creationRefusesMissingDataAndFilesThatAreNeitherGpxNorKml() throws Exception {
		int user = newUser("reglas");
		Intent in = new Intent().putExtra("idUsuario", String.valueOf(user));
		AltaDatosBasicosTrainerActivity b = Robolectric.buildActivity(AltaDatosBasicosTrainerActivity.class, in).setup().get();
		((EditText) b.findViewById(R.id.EditTextTitulo)).setText("Sin deporte");
		// A title alone is not enough: saving shows the fill-in toast and the screen stays open.
		clickText(b, "Guardar");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Es necesario que rellene"));
		assertFalse(b.isFinishing());

		// The file step runs on a training made through the service, with both ids passed as the
		// basic-data screen passes them.
		int id = training("Con kml", "03/06/2024 18:00:00", null);
		Intent next = new Intent().putExtra("idUsuario", String.valueOf(user)).putExtra("idTrainer", String.valueOf(id));
		AltaTrainerActivity f = Robolectric.buildActivity(AltaTrainerActivity.class, next).setup().get();
		// Siguiente with no file chosen shows the notfileselected toast.
		clickText(f, "Siguiente");
		assertEquals(f.getString(R.string.notfileselected), ShadowToast.getTextOfLatestToast());

		File dir = Environment.getExternalStorageDirectory();
		Files.write(new File(dir, "notas.txt").toPath(), "hola".getBytes("UTF-8"));
		f = pickFile(next, "notas.txt");
		// A .txt file is refused by its extension, and the label falls back to the notfileselected
		// text.
		assertEquals(f.getString(R.string.notExtensionTrackAllow), ShadowToast.getTextOfLatestToast());
		assertEquals(f.getString(R.string.notfileselected), text(f, R.id.textArchivoSeleccionado));

		// A KML of three points is accepted, and after the upload the service reports a distance
		// for the training.
		kml(new File(dir, "tarde.kml"), "-3.7038,40.4168,650 -3.7000,40.4200,680 -3.6950,40.4250,700");
		f = pickFile(next, "tarde.kml");
		upload(f);
		assertNotNull(ActivityBribedex.trainerService.getTrainerForId(String.valueOf(id)).getDistanciaTotal());
	}

	@Test
	public void theOwnerDeletesATrainingAndTheListDropsIt() throws Exception {
		int user = newUser("borra");
		String gone = String.valueOf(training("Para borrar", "01/01/2024 10:00:00", GPX));
		training("Se queda", "02/01/2024 10:00:00", null);
		TrainersActivity t = trainers(user);
		rows(t);
		ListView list = (ListView) t.findViewById(R.id.listTrainerEncontradas);
		// The list is newest first, so position 1 holds the 01/01 training "Para borrar" and
		// position 0 the 02/01 one.
		list.performItemClick(null, 1, 1);
		IntentForResult i = shadowOf(t).getNextStartedActivityForResult();
		TrainerActivity a = loaded(i.intent);
		assertEquals("Para borrar", text(a, R.id.nameRuta));
		// The account settings must hold the owner before delete is used.
		signedIn(a);
		delete(a);
		waitUntil(() -> findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Borrada") != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonactionPositive).performClick();
		assertTrue(a.isFinishing());
		// A completed delete finishes the screen with result 3 and removes the training from the
		// backend.
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("result", 0));
		assertNull(ActivityBribedex.trainerService.getTrainerForId(gone));

		// Passing the result back makes the list reload with only the remaining training, and idle
		// lets that reload run.
		shadowOf(t).receiveResult(i.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Se queda", ((Trainer) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void othersCannotDeleteATrainingAndStrangersAreSentToSignIn() throws Exception {
		newUser("duenio");
		String id = String.valueOf(training("Ajeno", "01/02/2024 10:00:00", null));
		// newUser signs out and opens a session as a second user, who does not own "Ajeno".
		newUser("otro");
		TrainerActivity a = loaded(new Intent().putExtra("trainerId", id));
		signedIn(a);
		delete(a);
		assertNotNull(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Esta intentando eliminar una ruta que no es suya"));
		assertNotNull(ActivityBribedex.trainerService.getTrainerForId(id));

		// Signed out, delete asks the user to sign in, and its positive button starts
		// LoginActivity; in both cases the training stays.
		Accounts.logout();
		delete(a);
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(findByText(d.getWindow().getDecorView(), a.getString(R.string.noValitateToTrack)));
		d.findViewById(R.id.buttonactionPositive).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(ActivityBribedex.trainerService.getTrainerForId(id));
	}

	// ------------------------------------------------------------------ helpers

	/** Registers a new user, opens a session as it and returns its id. */
	private static int newUser(String name) {
		Accounts.logout();
		// uid joins the name, the incremented seq and nanoTime mod 100000, for example "lista1"
		// followed by up to five digits.
		uid = name + (++seq) + (System.nanoTime() % 100000);
		Accounts.register(uid, "clave", "Ana", name + seq);
		// The id comes from the service for the new credentials, and the tests pass it to the list
		// and the creation screens.
		return ActivityBribedex.userService.getIdUser(uid, "clave");
	}

	/** Saves the last new user as the signed-in account, as the login screen does. */
	private static void signedIn(ActivityBribedex a) {
		Login l = new Login();
		l.setLogin(uid);
		l.setPassword("clave");
		// Used before delete, whose outcome the tests check against the account saved here.
		a.guardarSettings(l, 0);
	}

	/** A training of the signed-in user, with its file uploaded when one is given. */
	private static int training(String name, String date, String file) {
		// The training is created under SessionData.jSessionId with an empty description and the
		// fixed values 4 and 2, so a session from newUser must be open; an id that is not positive
		// fails the test.
		int id = ActivityBribedex.trainerService.guardarDatosBasicosTrainer(SessionData.jSessionId, name, "", 4, 2, date);
		assertTrue(id > 0);
		// The file is uploaded only when one is given; with null the training has no route.
		if (file != null) ActivityBribedex.trainerService.uploadTrainerFile(file, SessionData.jSessionId, String.valueOf(id));
		return id;
	}

	private static TrainersActivity trainers(int user) {
		// The list gets the user id as an int under userId, while the creation screens take it as
		// a string under idUsuario.
		return Robolectric.buildActivity(TrainersActivity.class, new Intent().putExtra("userId", user)).setup().get();
	}

	private static void rows(TrainersActivity t) throws Exception {
		// The rows are ready once the searching indicator is gone.
		waitUntil(() -> t.findViewById(R.id.layoutSearchingData).getVisibility() == View.GONE);
	}

	private static TrainerActivity loaded(Intent i) throws Exception {
		TrainerActivity a = Robolectric.buildActivity(TrainerActivity.class, i).setup().get();
		// TrainerActivity shows scrollRuta once the training has loaded.
		waitUntil(() -> a.findViewById(R.id.scrollRuta).getVisibility() == View.VISIBLE);
		return a;
	}

	/** The options menu of the training, item "Eliminar". */
	private static void delete(TrainerActivity a) {
		clickText(a, "Opciones");
		((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions().performItemClick(null, 0, 0);
		// idle lets the delete request and its result dialog run before the caller looks at the
		// dialog.
		idle();
	}

	private static void kml(File f, String coordinates) throws Exception {
		// A minimal KML with one LineString; the coordinates are lon,lat,alt triples separated by
		// spaces.
		String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark>"
				+ "<LineString><coordinates>" + coordinates.trim() + "</coordinates></LineString></Placemark></Document></kml>";
		Files.write(f.toPath(), kml.getBytes("UTF-8"));
	}

	/** Opens the file screen, picks the file in the explorer and hands the choice back. */
	private static AltaTrainerActivity pickFile(Intent in, String name) {
		AltaTrainerActivity f = Robolectric.buildActivity(AltaTrainerActivity.class, in).setup().get();
		clickText(f, "Seleccionar fichero");
		// "Seleccionar fichero" starts the explorer for result; that result is fed back into the
		// file screen so it shows the chosen name.
		IntentForResult pick = shadowOf(f).getNextStartedActivityForResult();
		AltaExploradorTrack e = Robolectric.buildActivity(AltaExploradorTrack.class, pick.intent).setup().get();
		ListView l = (ListView) e.findViewById(R.id.listExplorer);
		int pos = -1;
		// Scans every entry for an exact name match and keeps the last match.
		for (int n = 0; n < l.getAdapter().getCount(); n++) if (name.equals(((Archivo) l.getAdapter().getItem(n)).getNombre())) pos = n;
		l.performItemClick(null, pos, pos);
		idle();
		// Choosing a file must finish the explorer.
		assertTrue(e.isFinishing());
		shadowOf(f).receiveResult(pick.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		return f;
	}

	private static void upload(AltaTrainerActivity f) throws Exception {
		clickText(f, "Siguiente");
		// The upload ends in a dialog reading "Finalizada", and its positive button must finish
		// the file screen.
		waitUntil(() -> findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Finalizada") != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonactionPositive).performClick();
		assertTrue(f.isFinishing());
	}
}
