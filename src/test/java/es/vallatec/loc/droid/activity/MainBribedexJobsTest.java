/*
 * Drives the launcher activity through Robolectric against a backend replacement started before
 * each test. It covers sign-in from a saved account, the first-run prompt, the home feeds and
 * their tiles, the list screens, the options menu, the slide menu and the pending-session prompt.
 * Server calls answer on worker threads, so tests poll with waitFor, which advances the main
 * looper in small steps until a condition holds or 15 seconds pass. Session data lives in static
 * fields, which resetSession clears before and after every test. ensureTrackPhoto uploads a test
 * photo at most once per JVM.
 */
package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.idle;
import static testsupport.Ui.trimmedText;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.gps.DataBaseHelper;
import com.bribedex.gps.StartTrackerMainActivity;
import com.bribedex.session.SessionData;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.connection.ConnectionBribedex;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainBribedexJobsTest {

	/**
	 * Launcher intent, so the activity starts as it would from the home screen; every build of
	 * MainBribedexActivity in this class uses it.
	 */
	private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	/** The backend replacement lives as long as this class in the JVM. */
	private static boolean photoUploaded;

	/**
	 * URL returned by Backend.start; the home-feed test checks that the image host begins with it.
	 */
	private String backend;

	@Before
	public void setUp() {
		backend = Backend.start();
		// Run before each test as well as after it, so every test begins with no cookie, session
		// id, user or database handle, whatever ran earlier in the JVM.
		resetSession();
	}

	@After
	public void resetSession() {
		SessionData.COOKIESession = null;
		SessionData.jSessionId = null;
		SessionData.IDUSER = null;
		ActivityBribedex.USER = null;
		// The activity's database handle is static too, so it is dropped along with the session.
		MainBribedexActivity.mDB = null;
	}

	@Test
	public void savedAccountSignsInBehindTheSplash() throws Exception {
		ActivityController<MainBribedexActivity> c = Robolectric.buildActivity(MainBribedexActivity.class, LAUNCH);
		// The account is saved through the built but not yet created activity, so it is on disk
		// before onCreate runs.
		saveAccount(c.get(), "clubpirineo", "pirineo");
		final MainBribedexActivity home = c.create().get();
		// Right after create, the splash covers the home because the sign-in has not answered yet.
		assertEquals(View.VISIBLE, home.findViewById(R.id.splash_view).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.main_view).getVisibility());
		c.start().resume().visible();

		// Polls until the main view turns visible, the sign of a finished background sign-in.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.main_view).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, home.findViewById(R.id.splash_view).getVisibility());
		// The seeded account is expected to carry user id 1 on the backend replacement.
		assertEquals(Integer.valueOf(1), SessionData.IDUSER);
		assertNotNull(SessionData.COOKIESession);
		assertEquals("clubpirineo", MainBribedexActivity.USER.getLoginName());
	}

	@Test
	public void firstRunWithoutAccountOffersSignUpOnce() throws Exception {
		MainBribedexActivity home = launch();
		// the prompt waits for the account check, which runs on a worker thread
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertTrue(trimmedText(prompt, R.id.text).startsWith(home.getString(R.string.warningNewProvider)));
		// Accepting the prompt must close it and start the sign-up screen.
		prompt.findViewById(R.id.buttonactionPositive).performClick();
		assertFalse(prompt.isShowing());
		assertEquals(AltaUserActivity.class.getName(), next(home).getComponent().getClassName());

		// the prompt is shown on the first run only
		launch();
		// Identity check: the second launch showed no new dialog, so the latest one is still the
		// first prompt.
		assertTrue(ShadowDialog.getLatestDialog() == prompt);
	}

	@Test
	public void homeFeedsShowAndTheirTilesOpenTheirScreens() throws Exception {
		// Uploads a photo first, so the feeds have a tile with a picture to click.
		ensureTrackPhoto();
		final MainBribedexActivity home = launch();
		// The four home lists are filled independently; the wait below needs every one to have at
		// least one child.
		final int[] lists = { R.id.list_imagen_album, R.id.list_album_image_users, R.id.list_album_image_event,
				R.id.listComentarios };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int id : lists) {
					if (((ViewGroup) home.findViewById(id)).getChildCount() == 0) {
						return false;
					}
				}
				return true;
			}
		});
		View news = home.findViewById(R.id.listComentarios);
		assertTrue(texts(news).contains(firstNewsAuthor()));
		// top users: the full name once (nombre + apellidos), not followed by the surname again
		assertTrue(texts(home.findViewById(R.id.list_album_image_users)).contains("CLUB MONTAÑA PIRINEO"));
		// The image host of the connection class starts with the backend URL, so pictures are
		// fetched from the replacement too.
		assertTrue(ConnectionBribedex.IMG_HOST.startsWith(backend));

		// tiles: the picture of the first one in each feed
		tile(home, R.id.list_imagen_album, 0).performClick();
		// next pops the oldest recorded activity start, so each click must be followed by exactly
		// one next call to keep the queue aligned.
		Intent track = next(home);
		assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
		assertNotNull(track.getSerializableExtra("track"));
		// The users feed keeps its picture frame at child 1 of the first row, and the events feed
		// at child 2.
		tile(home, R.id.list_album_image_users, 1).performClick();
		Intent user = next(home);
		assertEquals(Profile.class.getName(), user.getComponent().getClassName());
		assertNotNull(user.getSerializableExtra("user"));
		tile(home, R.id.list_album_image_event, 2).performClick();
		Intent event = next(home);
		assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
		// The event id travels as a string extra, so it is parsed before checking that it is
		// positive.
		assertTrue(Integer.parseInt(event.getStringExtra("eventId")) > 0);

		// "Ver más" of last tracks, top users, popular events; then the news screen
		List<Button> more = buttons(home.getWindow().getDecorView(), "Ver más", new ArrayList<Button>());
		assertEquals(3, more.size());
		Class<?>[] screens = { LastTrackActivity.class, TopUserActivity.class, PopularEventActivity.class };
		for (int i = 0; i < 3; i++) {
			more.get(i).performClick();
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
		buttons(home.getWindow().getDecorView(), "Actualidad", new ArrayList<Button>()).get(0).performClick();
		assertEquals(ActualidadActivity.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void listScreensShowWhatTheBackendAnswers() throws Exception {
		ensureTrackPhoto();
		Backend.openCache(RuntimeEnvironment.getApplication());
		@SuppressWarnings("unchecked")
		Class<? extends ActivityBribedex>[] screens = new Class[] { LastTrackActivity.class, TopUserActivity.class,
				PopularEventActivity.class };
		String[] expected = { "JACA - PEÑA OROEL - JACA", "CLUB MONTAÑA PIRINEO", "MEDIA MARATÓN DE MONTAÑA DE JACA" };
		// Each count is what the static service returns for the same call the screen makes, so the
		// screen's grid must end up with exactly that many cells.
		int[] answered = { ActivityBribedex.photoService.getPhotosLast().size(),
				ActivityBribedex.userService.geTopUsers(0, 34).size(),
				ActivityBribedex.eventService.getPopularEventLast(30).size() };
		for (int i = 0; i < screens.length; i++) {
			final ActivityBribedex screen = Robolectric.buildActivity(screens[i]).setup().get();
			// The screen shows its scroll view once the answer is laid out.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return screen.findViewById(R.id.scrollPhotos).getVisibility() == View.VISIBLE;
				}
			});
			ViewGroup grid = (ViewGroup) screen.findViewById(R.id.grid_view);
			assertTrue(screens[i].getSimpleName(), texts(grid).contains(expected[i]));
			// two cells a row, the last row may hold one
			int cells = 0;
			// Rows are ViewGroups of cells; for example 5 answers give rows of 2, 2 and 1, and
			// cells sums to 5.
			for (int row = 0; row < grid.getChildCount(); row++) {
				cells += ((ViewGroup) grid.getChildAt(row)).getChildCount();
			}
			assertEquals(screens[i].getSimpleName(), answered[i], cells);
		}

		final ActualidadActivity news = Robolectric.buildActivity(ActualidadActivity.class).setup().get();
		final ListView list = (ListView) news.findViewById(R.id.listActualidad);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The news list must be both visible and holding rows, since visibility alone can
				// come before the adapter fills it.
				return list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
			}
		});
		assertTrue(texts(list).contains(firstNewsAuthor()));
	}

	@Test
	public void optionsMenuAddsAccountAndShowsHelpAndAbout() throws Exception {
		MainBribedexActivity home = launch();
		// The options button is found by its label; each click opens the menu dialog, whose rows
		// menuItem picks by index.
		Button options = buttons(home.getWindow().getDecorView(), "Opciones", new ArrayList<Button>()).get(0);

		options.performClick();
		menuItem(0);
		// Row 0 adds an account by opening the login screen.
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());

		options.performClick();
		menuItem(1);
		// Row 1 shows the help text in a dialog, compared after trimming.
		assertEquals(home.getString(R.string.helpBribeDex), trimmedText(ShadowDialog.getLatestDialog(), R.id.text));

		options.performClick();
		menuItem(2);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.aboutOfDescription), trimmedText(about, R.id.text));
		// Row 2 is the about dialog, and its positive button must close it.
		about.findViewById(R.id.buttonactionPositive).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void slideMenuRowsOpenTheUsersScreens() throws Exception {
		ActivityController<MainBribedexActivity> c = Robolectric.buildActivity(MainBribedexActivity.class, LAUNCH);
		saveAccount(c.get(), "clubpirineo", "pirineo");
		// Called on the unstarted activity before setup runs onCreate, as in the other slide-menu
		// and session tests.
		c.get().guardarInicialice(0);
		final MainBribedexActivity home = c.setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the background sign-in has set the static user, before any touch
				// reaches the menu.
				return MainBribedexActivity.USER != null;
			}
		});

		// a touch near the left edge of the home opens the slide menu
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN with down time and event time both set to now is enough; x=3 sits
		// at the edge, and y=300 is just a height on the screen.
		home.findViewById(R.id.scroll_options_main)
				.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 3, 300, 0));
		idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		ListView rows = (ListView) menu.findViewById(R.id.listOptionMenu);
		// Six rows: the profile header plus the five screens listed below.
		assertEquals(6, rows.getChildCount());

		// "Mi Perfil" is the header row: the user's profile, with the id as Profile reads it
		rows.getChildAt(0).findViewById(R.id.row_user_login).performClick();
		Intent profile = next(home);
		assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
		// The id arrives as the string "1", the seeded account's id checked in the sign-in test.
		assertEquals("1", profile.getExtras().getString("userId"));

		Class<?>[] screens = { Search.class, MyTrack.class, MyEvent.class, TrainersActivity.class,
				StartTrackerMainActivity.class };
		// Rows 1 to 5 map to screens[0] to screens[4], hence the i - 1.
		for (int i = 1; i < 6; i++) {
			rows.getChildAt(i).findViewById(R.id.row_simple).performClick();
			assertEquals(screens[i - 1].getName(), next(home).getComponent().getClassName());
		}
	}

	@Test
	public void slideMenuStartsTheTrackerWithoutAnAccount() throws Exception {
		ActivityController<MainBribedexActivity> c = Robolectric.buildActivity(MainBribedexActivity.class, LAUNCH);
		c.get().guardarInicialice(0);
		MainBribedexActivity home = c.setup().get();
		long t = SystemClock.uptimeMillis();
		home.findViewById(R.id.scroll_options_main)
				.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 3, 300, 0));
		idle();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listOptionMenu);
		// Row 5 is the tracker, started here with no account signed in.
		rows.getChildAt(5).findViewById(R.id.row_simple).performClick();
		Intent tracker = next(home);
		assertEquals(StartTrackerMainActivity.class.getName(), tracker.getComponent().getClassName());
		// With no signed-in user, the tracker gets no userId extra.
		assertFalse(tracker.hasExtra("userId"));
	}

	@Test
	public void storedSessionToSyncOffersTheSessionsScreen() throws Exception {
		ActivityController<MainBribedexActivity> c = Robolectric.buildActivity(MainBribedexActivity.class, LAUNCH);
		c.get().guardarInicialice(0);
		// The database is opened through the unstarted activity, and the row is written before
		// setup, so the activity finds it during start.
		SQLiteDatabase db = c.get().openOrCreateDatabase("BRIBEDEX_DB", 0, null);
		DataBaseHelper.openDB(db);
		// A session started now, with SYNC at DataBaseHelper.DATA_COMPLETE_SYNC and DISCARDED 0;
		// with it present, the start shows the pending-sync dialog asserted below.
		db.execSQL("INSERT INTO Sessions (ID_SESSION, ID_MODALITY, START_DATE, SYNC, DISCARDED) VALUES (7, 1, "
				+ System.currentTimeMillis() + ", " + DataBaseHelper.DATA_COMPLETE_SYNC + ", 0)");
		final MainBribedexActivity home = c.setup().get();

		// Read right after setup with no polling, so the dialog is expected to be up by the end of
		// setup.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(trimmedText(dialog, R.id.text).startsWith("Tiene sesiones pendientes de sincronizar"));
		dialog.findViewById(R.id.buttonactionPositive).performClick();
		// One-element array, so the anonymous Callable can hand the intent back; the screen starts
		// only after the accept, hence the polling.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = next(home);
				return started[0] != null;
			}
		});
		assertEquals(SessionsActivity.class.getName(), started[0].getComponent().getClassName());
	}

	// ------------------------------------------------------------------ helpers

	private static MainBribedexActivity launch() {
		// setup creates, starts, resumes and shows the activity in one call, without waiting for
		// any background answer.
		return Robolectric.buildActivity(MainBribedexActivity.class, LAUNCH).setup().get();
	}

	private static void saveAccount(ActivityBribedex activity, String login, String password) {
		Login user = new Login();
		user.setLogin(login);
		user.setPassword(password);
		// The id is left empty; the sign-in test later finds IDUSER 1, which comes from the
		// backend, not from this record.
		user.setId("");
		activity.guardarSettings(user, 0);
	}

	/** Runs the main looper until the condition holds (the worker threads answered), at most 15 s. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline uses wall-clock time because the worker threads run in real time while the
		// paused looper does not.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// a frame's worth of main looper time, so that layout passes run too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("no answer in time");
			}
			// 50 ms of real sleep lets the worker threads progress between looper steps; with the
			// 20 ms idle, each round takes about 70 ms, so roughly 210 rounds fit before the
			// deadline.
			Thread.sleep(50);
		}
	}

	private static Intent next(MainBribedexActivity home) {
		// Returns and removes the oldest recorded start, or null when none is pending.
		return shadowOf(home).getNextStartedActivity();
	}

	/** The picture of the first tile of a home feed; the picture's frame is child pictureAt. */
	private static View tile(MainBribedexActivity home, int list, int pictureAt) {
		// Child 0 of the feed is its first row; the row's child pictureAt is the frame, whose
		// child 0 is the picture that gets clicked.
		ViewGroup first = (ViewGroup) ((ViewGroup) home.findViewById(list)).getChildAt(0);
		return ((ViewGroup) first.getChildAt(pictureAt)).getChildAt(0);
	}

	private static void menuItem(int index) {
		idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listOptionMenu);
		// The row view is made fresh from the adapter, so the click does not depend on the
		// ListView having laid that row out.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		idle();
	}

	/** Author of the first news near the default position (no device location under the test). */
	private static String firstNewsAuthor() {
		// Asks the backend directly for the news near 40.396764, -3.713379, with 0 and 10 as the
		// last two arguments, and takes the first author.
		return ActivityBribedex.userService.getActualidadUserNear(40.396764, -3.713379, 0, 10).get(0).getAutor();
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	/**
	 * Depth-first walk that collects every TextView's text in layout order; Buttons are TextViews,
	 * so their labels count too.
	 */
	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/**
	 * The same walk for buttons; out is filled in place and also returned, so callers can chain
	 * get(0).
	 */
	private static List<Button> buttons(View v, String text, List<Button> out) {
		if (v instanceof Button && text.equalsIgnoreCase(((Button) v).getText().toString())) {
			out.add((Button) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				buttons(((ViewGroup) v).getChildAt(i), text, out);
			}
		}
		return out;
	}

	/** A photo on the route of the first seeded event, uploaded once through the app's photo service. */
	private void ensureTrackPhoto() throws Exception {
		if (photoUploaded) {
			return;
		}
		// Signs in as the seeded account, which the upload below relies on for
		// SessionData.jSessionId.
		ActivityBribedex.userService.getIdUser("clubpirineo", "pirineo");
		File png = File.createTempFile("foto", ".png");
		FileOutputStream out = new FileOutputStream(png);
		// Writes the embedded image bytes to a temporary file for the upload.
		out.write(Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		out.close();
		// 0 is the result expected from a successful upload; the last argument is the target id
		// "1".
		assertEquals(0, ActivityBribedex.photoService.uploadPhotoFile(png.getPath(), SessionData.jSessionId, "1"));
		png.delete();
		photoUploaded = true;
		// The sign-in left session statics set, so clearing them again keeps the calling test
		// starting signed out.
		resetSession();
	}
}
