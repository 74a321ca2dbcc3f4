/*
 * Covers what AltaGpxGenerateActivity does with a finished recording: publishing it as a route or
 * as a training, keeping it pending when the upload fails or there is no network, and discarding
 * it. Before each test it starts the backend replacement, asks the user service about an existing
 * account and records a 1000 m session with TrackerJobsTest.record. It then opens the screen with
 * the intent the tracker started, so the session id, the activity and the database all come from
 * that recording. Outcomes are read back from the backend services and from the sync state of the
 * locally stored session.
 */
package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.gps.DataBaseHelper;
import com.bribedex.gps.SessionInfo;
import com.bribedex.gps.StartTrackerMainActivity;
import com.bribedex.gps.TrackerJobsTest;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.Trainer;
import es.vallatec.loc.droid.componets.DialogHolo;
import testsupport.Accounts;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class AltaGpxGenerateJobsTest {

	/**
	 * Built in setUp from the tracker's intent; every test drives this instance.
	 */
	private AltaGpxGenerateActivity alta;
	/**
	 * Id of the recorded session, taken from the idSessionInfo extra and used to load it back.
	 */
	private String sessionId;
	/**
	 * The same BRIBEDEX_DB file the tracker stored the session in.
	 */
	private SQLiteDatabase db;

	@Before
	public void recordAndLogIn() {
		Backend.start();
		// The request cache is opened with a context taken from a plain activity.
		Backend.openCache(Robolectric.setupActivity(Activity.class));
		Accounts.logout();
		ActivityBribedex.userService.getIdUser("clubpirineo", "pirineo");
		StartTrackerMainActivity tracker = Robolectric.buildActivity(StartTrackerMainActivity.class).setup().get();
		// Three fixes 500 m and 150 s apart, at 600, 620 and 610 m of altitude, give 1000 m over
		// 300 s.
		Intent intent = TrackerJobsTest.record(tracker, TrackerJobsTest.fix(0, 600, 0), TrackerJobsTest.fix(500, 620, 150),
				TrackerJobsTest.fix(1000, 610, 300));
		sessionId = (String) intent.getSerializableExtra("idSessionInfo");
		alta = Robolectric.buildActivity(AltaGpxGenerateActivity.class, intent).setup().get();
		db = alta.openOrCreateDatabase("BRIBEDEX_DB", Context.MODE_PRIVATE, null);
	}

	private void fillForm(String name) {
		((EditText) alta.findViewById(R.id.EditTextTitulo)).setText(name);
		// Each choice button opens a dialog, which is answered by calling its handler directly:
		// Media difficulty and not circular.
		alta.findViewById(R.id.tipoDificultad).performClick();
		alta.onButtonMedia(null);
		alta.findViewById(R.id.circular).performClick();
		alta.onButtonNo(null);
	}

	private DialogHolo waitForResult() throws Exception {
		// Saving runs asynchronously; the result is the first DialogHolo that shows.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof DialogHolo && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return (DialogHolo) ShadowDialog.getLatestDialog();
	}

	@Test
	public void publishesAsRoute() throws Exception {
		fillForm("Oroel");
		alta.onButtonGuardarDatosBasicosClick(null);
		// The negative answer to the result dialog opens the published route.
		waitForResult().getButtonNegative().performClick();

		Intent track = shadowOf(alta).getNextStartedActivity();
		assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
		assertEquals("Oroel", ActivityBribedex.trackService.getTrackData(track.getStringExtra("idRuta")).getName());
		SessionInfo stored = DataBaseHelper.loadSessionInfo(db, sessionId);
		// FULL_SYNC marks the session as sent, and the name and difficulty chosen on the form are
		// kept locally, with Media stored as 2.
		assertEquals(DataBaseHelper.FULL_SYNC, stored.getSync());
		assertEquals("Oroel", stored.getNameReal());
		assertEquals(2, stored.getDificultad());
	}

	@Test
	public void publishesAsTraining() throws Exception {
		fillForm("Series en el parque");
		alta.findViewById(R.id.tipoModalidadGpx).performClick();
		alta.onButtonEntreno(null);
		alta.onButtonGuardarDatosBasicosClick(null);
		// The positive answer leads to a second dialog, and accepting that one ends the screen
		// with RESULT_OK.
		waitForResult().getButtonPositive().performClick();
		((DialogHolo) ShadowDialog.getLatestDialog()).getButtonPositive().performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(alta).getResultCode());
		boolean held = false;
		// The training must be among the first 50 the backend holds for the signed-in user.
		for (Object t : ActivityBribedex.trainerService.getTrainerForUser(String.valueOf(SessionData.IDUSER), 0, 50)) {
			held |= "Series en el parque".equals(((Trainer) t).getName());
		}
		assertTrue(held);
		assertEquals(DataBaseHelper.FULL_SYNC, DataBaseHelper.loadSessionInfo(db, sessionId).getSync());
	}

	@Test
	public void theAnalysedGpxDoesNotGiveItsMaximumSpeedAsTheAverage() {
		// Reads the figures of the recording made in setUp, kept in the static sessionInfo.
		assertTrue(StartTrackerMainActivity.sessionInfo.getAverageMovingPromedium() < StartTrackerMainActivity.sessionInfo.getMaxSpeed());
	}

	@Test
	public void aRecordingTheBackendCannotReadStaysPending() throws Exception {
		// The saved recording is overwritten with text that is not GPX.
		Files.write(new File(StartTrackerMainActivity.sessionInfo.getPathSaveFile()).toPath(), "nada".getBytes());
		fillForm("Ilegible");
		alta.onButtonGuardarDatosBasicosClick(null);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the latest dialog to close; after that the session must still be the
				// first pending one.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals(sessionId, DataBaseHelper.peddingSession(db).get(0).getNameSession());
	}

	@Test
	public void offlineTheSessionStaysPending() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) alta.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		fillForm("Sin cobertura");
		alta.onButtonGuardarDatosBasicosClick(null);
		((DialogHolo) ShadowDialog.getLatestDialog()).getButtonPositive().performClick();

		assertTrue(alta.isFinishing());
		assertEquals(1, DataBaseHelper.peddingSession(db).size());
		assertEquals(sessionId, DataBaseHelper.peddingSession(db).get(0).getNameSession());
	}

	@Test
	public void discardsTheSession() {
		// Discarding asks for confirmation; accepting it removes the session, leaving nothing
		// stored.
		alta.onButtonOnDescart(null);
		((DialogHolo) ShadowDialog.getLatestDialog()).getButtonPositive().performClick();

		assertTrue(alta.isFinishing());
		assertTrue(DataBaseHelper.selectAllSession(db).isEmpty());
	}
}
