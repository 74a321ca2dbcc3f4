/*
 * Robolectric tests of the stored-session screens against a SQLite database opened before each
 * test. Each test first writes sessions with store, which saves a record and then updates it with
 * publish-form data. It then builds SessionsActivity and drives it through its option handlers,
 * the editor and summary screens it starts, and the dialogs they show. Results are checked both on
 * the rows of the listSessions table and by reading the database back through DataBaseHelper.
 */
package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.text;
import static testsupport.Ui.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.bribedex.gps.DataBaseHelper;
import com.bribedex.gps.SessionInfo;
import com.bribedex.gps.StartTrackerMainActivity;

import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.bean.Partial;
import es.vallatec.loc.droid.componets.DialogHolo;
import testsupport.Accounts;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class SessionsJobsTest {

	private SQLiteDatabase db;

	@Before
	public void openDb() {
		// Opens the database under the same name for each test; every helper and assertion below
		// passes this handle to DataBaseHelper.
		db = RuntimeEnvironment.getApplication().openOrCreateDatabase("BRIBEDEX_DB", Context.MODE_PRIVATE, null);
		DataBaseHelper.openDB(db);
	}

	/** Stores a session as the tracker does, then the publish form's data as AltaGpxGenerateActivity does. */
	private SessionInfo store(String id, String name, Map<Integer, Long> kmTime) {
		SessionInfo s = new SessionInfo();
		s.setNameSession(id);
		s.setStartDate(new Date(1700000000000L));
		// Distance 3100 and time 990000 are the same for every stored session;
		// showsOneSessionWithItsPartials expects them back as "3.10 km" and as the accumulated
		// time of the last partial.
		s.setTotalDistance(3100);
		s.setTotalTime(990000);
		s.setKmTime(kmTime);
		// The GPX path sits in the app's files dir and is named after the id; the upload test
		// copies real GPX content to exactly this path.
		s.setPathSaveFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), id + ".gpx").getPath());
		StartTrackerMainActivity.sessionInfo = s;
		// The write has two steps, a saved record and then updateSession with the form; the edit
		// test expects the values 4, 3 and 1 from these calls to survive an edit of the title.
		DataBaseHelper.saveSession(db, s, 4, false);
		FilterTrack form = new FilterTrack();
		form.setName(name);
		form.setDescripcion("");
		form.setCircular(1);
		DataBaseHelper.updateSession(db, s, 4, 3, 1, form);
		return s;
	}

	private View row(Activity sessions, int i) {
		return ((TableLayout) sessions.findViewById(R.id.listSessions)).getChildAt(i);
	}

	private void select(Activity sessions, int i) {
		// Every option test makes this pair of gestures on a row before it calls an option
		// handler.
		row(sessions, i).performLongClick();
		row(sessions, i).performClick();
	}

	@Test
	public void listsSessionsWithTheirSyncState() {
		store("1", "Pendiente", null);
		// store returns the saved SessionInfo, so only session 2 is marked synced; its row must
		// read "Sync" while session 1 reads "Pending".
		DataBaseHelper.updateSyncSession(db, store("2", "Publicada", null));
		SessionsActivity sessions = Robolectric.buildActivity(SessionsActivity.class).setup().get();

		assertEquals(2, ((TableLayout) sessions.findViewById(R.id.listSessions)).getChildCount());
		assertEquals("Pendiente", text(row(sessions, 0), R.id.nameRuta));
		assertEquals("Pending", text(row(sessions, 0), R.id.syncstatus));
		assertEquals("Sync", text(row(sessions, 1), R.id.syncstatus));
	}

	@Test
	public void editsAStoredSessionKeepingWhatIsNotChanged() {
		store("1", "Vuelta", null);
		SessionsActivity sessions = Robolectric.buildActivity(SessionsActivity.class).setup().get();
		select(sessions, 0);
		// The option handlers are called directly with a null view, and the editor is then built
		// from the intent the list started.
		sessions.onclickOptionEdit(null);
		Intent edit = shadowOf(sessions).getNextStartedActivity();
		EditGpsGenerateActivity editor = Robolectric.buildActivity(EditGpsGenerateActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.EditTextTitulo)).setText("Vuelta al lago");
		editor.onButtonGuardarDatosBasicosClick(null);
		assertEquals("La ruta se ha modificado correctamente", ShadowToast.getTextOfLatestToast());

		SessionInfo stored = DataBaseHelper.loadSessionInfo(db, "1");
		assertEquals("Vuelta al lago", stored.getNameReal());
		assertEquals(4, stored.getSportModality());
		assertEquals(3, stored.getDificultad());
		assertEquals(1, stored.getCircular());
		assertEquals(1, stored.getTypePractice());

		editor.onBackPressed();
		// Hands the editor's result back to the list as the framework would after onBackPressed;
		// only then must row 0 show the new title.
		shadowOf(sessions).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("Vuelta al lago", text(row(sessions, 0), R.id.nameRuta));
	}

	@Test
	public void deletesTheSelectedSession() {
		store("1", "Se queda", null);
		store("2", "Se borra", null);
		SessionsActivity sessions = Robolectric.buildActivity(SessionsActivity.class).setup().get();
		select(sessions, 1);
		// Nothing is deleted until the confirmation dialog's positive button is pressed on the
		// next line.
		sessions.onClickOptionDelete(null);
		((DialogHolo) ShadowDialog.getLatestDialog()).getButtonPositive().performClick();

		assertEquals(1, ((TableLayout) sessions.findViewById(R.id.listSessions)).getChildCount());
		// Checks the database as well as the table: one record is left, and it is the session that
		// was not selected.
		assertEquals(1, DataBaseHelper.selectAllSession(db).size());
		assertEquals("Se queda", DataBaseHelper.selectAllSession(db).get(0).getNameReal());
	}

	@Test
	public void uploadPublishesTheSelectedSessionAndKeepsIt() throws Exception {
		Backend.startWithRequestCache();
		Accounts.logIn("clubpirineo", "pirineo");
		SessionInfo s = store("1", "Subida al Oroel", null);
		// Gives the stored session's file path real GPX content before the upload runs.
		Files.copy(new File("src/test/resources/ruta-gpx.xml").toPath(), new File(s.getPathSaveFile()).toPath());
		final SessionsActivity sessions = Robolectric.buildActivity(SessionsActivity.class).setup().get();
		select(sessions, 0);
		sessions.onClickOptionUpload(null);
		((DialogHolo) ShadowDialog.getLatestDialog()).getButtonPositive().performClick();

		// The upload finishes asynchronously, so the row's status turning to "Sync" is the signal;
		// the count check then shows that publishing keeps the local record.
		waitUntil(() -> "Sync".equals(text(row(sessions, 0), R.id.syncstatus)));
		assertEquals(1, DataBaseHelper.selectAllSession(db).size());
	}

	@Test
	public void showsOneSessionWithItsPartials() {
		// Per-km times 300000, 360000 and 330000 add up to 990000, the session's total time; the
		// list must mark km 1 (lowest) fast and km 2 (highest) slow, and reach 300000 + 360000 +
		// 330000 = 990000 accumulated by km 3.
		Map<Integer, Long> km = new HashMap<Integer, Long>();
		km.put(1, 300000L);
		km.put(2, 360000L);
		km.put(3, 330000L);
		store("1", "Parciales", km);
		SessionsActivity sessions = Robolectric.buildActivity(SessionsActivity.class).setup().get();
		// A plain click on the row starts SessionSummary, which is built from the intent the list
		// queued.
		row(sessions, 0).performClick();
		SessionSummary summary = Robolectric.buildActivity(SessionSummary.class,
				shadowOf(sessions).getNextStartedActivity()).setup().get();
		ListView list = (ListView) summary.findViewById(R.id.listPartials);

		// The stored distance 3100 is shown as "3.10 km".
		assertEquals("3.10 km", text(summary.getWindow().getDecorView(), R.id.summaryDistance));
		assertEquals(3, list.getAdapter().getCount());
		Partial first = (Partial) list.getAdapter().getItem(0);
		Partial second = (Partial) list.getAdapter().getItem(1);
		assertEquals(300000, first.getTime());
		assertTrue(first.isFast());
		assertTrue(second.isSlow());
		assertEquals(990000, ((Partial) list.getAdapter().getItem(2)).getTimeAcumulate());
	}
}
