/*
 * Exercises the four tabs of the track screen against the backend replacement, each test
 * registering a fresh user so only its own data shows. Tracks are made directly through the static
 * track service. The activity is then built with the session's user id and its pager moved to a
 * tab. list() polls until that tab's list has the expected row count. Rows are driven through
 * their adapter views: open() clicks a row, option() picks from a row's menu, and menu() picks a
 * filter from the screen's options. The four fragments' static filters are cleared before each
 * test, since they outlive activity instances.
 */
package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.chooseInLatestDialog;
import static testsupport.Ui.idle;
import static testsupport.Ui.waitForDialogShowing;
import static testsupport.Ui.waitForStartedActivity;
import static testsupport.Ui.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.FragmentBribedex;
import com.bribedex.activity.fragment.FollowingTracksFragment;
import com.bribedex.activity.fragment.MyFavoritesFragment;
import com.bribedex.activity.fragment.MyTrackOwnerFragment;
import com.bribedex.activity.fragment.NearTrackFragment;
import com.bribedex.session.SessionData;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.componets.DialogHolo;
import testsupport.Accounts;
import testsupport.Backend;

/** MyTrack's four tabs (mine, favourites, near me, followed users) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MyTrackJobsTest {

	/**
	 * Count of users made in this JVM; joined with nanoTime in each login, so logins differ
	 * between calls.
	 */
	static int users;
	/**
	 * Login of the latest user from newUser; tracksOfFollowedUsers keeps it to log back in.
	 */
	static String uid;
	MyTrack activity;

	@Before
	public void setUp() {
		Backend.startWithRequestCache();
		// The tab filters are static, so a filter chosen in one test would still apply in the next
		// without this.
		MyTrackOwnerFragment.mFilterTrack = null;
		MyFavoritesFragment.mFilterTrack = null;
		NearTrackFragment.mFilterTrack = null;
		FollowingTracksFragment.mFilterTrack = null;
		newUser();
	}

	/** Registers and logs in a new user, so each test sees only its own tracks. */
	static String newUser() {
		uid = "mytrack" + (++users) + "x" + System.nanoTime();
		Accounts.register(uid, "clave", "Prueba", null);
		login(uid);
		return uid;
	}

	static void login(String uid) {
		SessionData.COOKIESession = null;
		// The cookie is cleared first, so the session after the login belongs to this uid.
		ActivityBribedex.profileService.login(uid, "clave");
	}

	static String track(String name, int sport, int level, boolean withFile) throws Exception {
		// Saves the basic data only: an empty description, the given sport and level, and 0.
		// Tracks made without a file are what the temporary-track test opens as "Ruta Temporal".
		String id = String.valueOf(ActivityBribedex.trackService.saveTrackBasicData(SessionData.jSessionId, name, "", sport, level, 0));
		if (withFile) {
			File f = File.createTempFile("ruta", ".gpx");
			// Content is the GPX text shared with AltaTrackJobsTest, written as UTF-8 before the
			// upload.
			Files.write(f.toPath(), AltaTrackJobsTest.GPX.getBytes("UTF-8"));
			ActivityBribedex.trackService.uploadTrackFile(f.getPath(), SessionData.jSessionId, id);
		}
		return id;
	}

	void start(int tab) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyTrack.class);
		// The user id goes as a string taken from the session's current user.
		i.putExtra("userId", String.valueOf(SessionData.IDUSER));
		activity = Robolectric.buildActivity(MyTrack.class, i).setup().get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
	}

	FragmentBribedex tab(int i) {
		// Finds a pager page by the "android:switcher:<pager id>:<position>" tag that
		// FragmentPagerAdapter gives it; returns null while the page has not been made.
		return (FragmentBribedex) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
	}

	ListView list(final int tab, final int rows) throws Exception {
		// Tab 0 has its own list id, and the other three tabs share listRutasEncontradas.
		final int listId = tab == 0 ? R.id.listRutasMyTrackOwner : R.id.listRutasEncontradas;
		final ListView[] l = new ListView[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = tab(tab);
				// The fragment or its view may not exist yet while the pager builds pages, so both
				// are checked before the lookup.
				l[0] = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(listId);
				// rows < 0 accepts any non-empty list; otherwise the count must match exactly,
				// paginator included, for example 13 rows for 12 tracks plus the paginator.
				return l[0] != null && l[0].getVisibility() == View.VISIBLE && l[0].getAdapter() != null
						&& (rows < 0 ? l[0].getAdapter().getCount() > 0 : l[0].getAdapter().getCount() == rows);
			}
		});
		return l[0];
	}

	static Track item(ListView l, int row) {
		return (Track) l.getAdapter().getItem(row);
	}

	static void open(ListView l, int row) {
		// A new row view is made from the adapter and its trackRow clicked, so the row need not be
		// on screen.
		l.getAdapter().getView(row, null, l).findViewById(R.id.trackRow).performClick();
		idle();
	}

	static void option(ListView l, int row, int option) {
		l.getAdapter().getView(row, null, l).findViewById(R.id.btnOptionMoreTrackRowOption).performClick();
		ListView menu = ((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions();
		// Null view: only the position reaches the menu's listener. In the tests, 0 deletes or
		// removes, 1 imports, 2 downloads and 3 opens the map.
		menu.performItemClick(null, option, option);
	}

	void menu(int option, String choice) {
		// Opens the screen's options; in the tests option 0 is sport, 1 difficulty and 2 order,
		// and choice names the entry in the dialog that follows.
		activity.onclickOptions(activity.findViewById(R.id.pager));
		((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions().performItemClick(null, option, option);
		chooseInLatestDialog(choice);
	}

	Intent opened(String className) throws Exception {
		Intent i = waitForStartedActivity(activity);
		assertEquals(className, i.getComponent().getClassName());
		return i;
	}

	/** Download, import and map from a row's menu, for the tabs that offer them. */
	void downloadImportMap(FragmentBribedex f, ListView l, int row) throws Exception {
		// The name is read first because both files are saved as <name>.gpx.
		String name = item(l, row).getName();
		option(l, row, 2);
		waitForDialogShowing("La ruta se ha descargado").getButtonPositive().performClick();
		String gpx = new String(Files.readAllBytes(new File(f.getDirectoryImport(activity, "bribedex"), name + ".gpx").toPath()), "UTF-8");
		assertTrue(gpx, gpx.contains("<gpx"));
		option(l, row, 1);
		waitForDialogShowing("La ruta se ha importado").getButtonPositive().performClick();
		// The import lands under the tracklogs folder that getDirectoryImport resolves, and must
		// not be empty.
		assertTrue(new File(f.getDirectoryImport(activity, "/oruxmaps/tracklogs"), name + ".gpx").length() > 0);
		option(l, row, 3);
		Intent map = waitForStartedActivity(activity);
		assertEquals(MiMapActivity.class.getName(), map.getComponent().getClassName());
		// The map screen gets the row's KML preview path as "pathRuta".
		assertEquals(item(l, row).getPointKMLPreview(), map.getStringExtra("pathRuta"));
	}

	/** A scroll that comes while a fetched page waits to be shown fetches nothing more. */
	@Test
	public void aPageWaitingToBeShownIsNotFetchedTwice() throws Exception {
		// 24 tracks make two pages of 12, so the first list holds 12 rows plus the paginator, 13
		// in all.
		for (int i = 0; i < 24; i++) {
			track("Ruta " + i, 1, 1, false);
		}
		start(0);
		ListView l = list(0, 13);
		// The scroll listener is a private field of AbsListView, read by reflection so that
		// onScroll can be called directly.
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field(l, AbsListView.class, "mOnScrollListener");
		Object owner = tab(0);
		// First visible 1, 12 visible, 13 total: the last row is in view, which asks for page 2.
		scroll.onScroll(l, 1, 12, 13);
		// Polls the fragment's private page counter for up to 100 × 50 ms, about 5 s, until it
		// reads 2, showing the second fetch has begun.
		for (int i = 0; i < 100 && !Integer.valueOf(2).equals(field(owner, MyTrackOwnerFragment.class, "mActualPage")); i++) {
			Thread.sleep(50);
		}
		// the second page is fetched, and its rows are not shown yet
		scroll.onScroll(l, 1, 12, 13);
		// Gives a duplicate fetch time to happen before idle lets the pending rows be shown.
		Thread.sleep(300);
		idle();
		// 24 tracks plus one more row give 25; fetching the same page twice would add 12 more.
		assertEquals(25, l.getAdapter().getCount());
	}

	static Object field(Object o, Class<?> c, String name) throws Exception {
		// getDeclaredField searches only class c, so c must be the class that declares the field.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void myTracksFilterOrderPagesAndRowActions() throws Exception {
		// Sport 4 at level 3 is the only track matched by the Running and Difícil filters below.
		String running = track("Carrera", 4, 3, true);
		for (int i = 0; i < 11; i++) track("Ruta " + (char) ('a' + i), 1, 1, true);
		String newest = track("Nueva", 1, 2, true);
		// One visit puts this track first when the list is ordered by ranking.
		ActivityBribedex.trackService.actualizarNuevaVisitaTrack(running);
		start(0);
		ListView l = list(0, 13);
		// The default order is newest first, so the track made last is row 0.
		assertEquals(newest, item(l, 0).getId());
		assertTrue(item(l, 12).isPaginator());

		menu(0, "Running");
		l = list(0, 1);
		assertEquals(running, item(l, 0).getId());
		menu(1, "Difícil");
		// With difficulty Difícil and sport Cualquiera, only the level-3 track is left.
		menu(0, "Cualquiera");
		l = list(0, 1);
		assertEquals(running, item(l, 0).getId());
		menu(1, "Cualquiera");
		menu(2, "Ranking");
		l = list(0, 13);
		assertEquals(running, item(l, 0).getId());

		// A 14th track; selecting the paginator row loads it, giving 14 rows with no paginator at
		// the end.
		track("Ultima", 1, 1, true);
		l.setSelection(12);
		idle();
		l = list(0, 14);
		assertTrue(!item(l, 13).isPaginator());

		open(l, 1);
		Intent trackIntent = opened(TrackActivity.class.getName());
		assertEquals(item(l, 1).getId(), ((Track) trackIntent.getSerializableExtra("track")).getId());

		downloadImportMap(tab(0), l, 1);

		String deleted = item(l, 0).getId();
		// On the owner tab option 0 deletes; the list reloads to 13 rows, 12 tracks plus the
		// paginator.
		option(l, 0, 0);
		waitForDialogShowing("La ruta se ha borrado correctamente").getButtonPositive().performClick();
		l = list(0, 13);
		assertTrue(!deleted.equals(item(l, 0).getId()));
		// After deletion the backend's lookup gives a track with a null id.
		assertEquals(null, ActivityBribedex.trackService.getTrackData(deleted).getId());
	}

	/** Back from "Nueva", the owner tab gains the user's newest own route, not their newest favourite. */
	@Test
	public void routeMadeFromNuevaJoinsMyTracks() throws Exception {
		// Made by the first user, who is then replaced; it becomes the favourite added while
		// "Nueva" is open.
		String others = track("De otro usuario", 1, 1, true);
		newUser();
		track("Primera", 1, 1, true);
		start(0);
		list(0, 1);
		activity.onSubirRutas(null);
		Intent nueva = opened(AltaDatosBasicosTrackActivity.class.getName());
		// The favourite and the new own track both appear while the creation screen is open, so
		// only the reload on RESULT_OK can show them.
		ActivityBribedex.trackService.addFavoriteTrack(String.valueOf(SessionData.IDUSER), others);
		String mine = track("Mia", 1, 1, true);
		shadowOf(activity).receiveResult(nueva, Activity.RESULT_OK, null);
		// The owner tab must reload to two rows, with the own track "Mia" first and not the
		// favourite.
		assertEquals(mine, item(list(0, 2), 0).getId());
	}

	@Test
	public void temporaryTrackIsCompletedWithAFileOrDeleted() throws Exception {
		String temporal = track("Temporal", 1, 1, false);
		String other = track("Otra temporal", 1, 1, false);
		start(0);
		ListView l = list(0, 2);
		// Both tracks are temporary because they have no file; the newer one is row 0.
		assertEquals(other, item(l, 0).getId());
		open(l, 1);
		// Row 1 is "Temporal"; its dialog's positive button leads to the screen that completes the
		// track.
		waitForDialogShowing("Ruta Temporal").getButtonPositive().performClick();
		Intent alta = opened(AltaTrackActivity.class.getName());
		assertEquals(temporal, alta.getStringExtra("idTrack"));
		AltaTrackActivity altaActivity = Robolectric.buildActivity(AltaTrackActivity.class, alta).setup().get();
		AltaTrackJobsTest.write("rutas/temporal.gpx", AltaTrackJobsTest.GPX.getBytes());
		// Picks a GPX file with AltaTrackJobsTest's helpers, and the next step uploads it for this
		// track.
		AltaTrackJobsTest.pick(altaActivity, "rutas", "temporal.gpx");
		altaActivity.onButtonSiguiente(null);
		waitForDialogShowing("La ruta se ha grabado con exito, ahora puede asociar fotos a la ruta o terminar");
		// Estado "1" marks the track as completed with its file.
		assertEquals("1", ActivityBribedex.trackService.getTrackData(temporal).getEstado());

		open(l, 0);
		// Row 0, "Otra temporal", is deleted through the negative button, leaving only the
		// completed track.
		waitForDialogShowing("Ruta Temporal").getButtonNegative().performClick();
		waitForDialogShowing("La ruta se ha borrado correctamente").getButtonPositive().performClick();
		assertEquals(1, l.getAdapter().getCount());
		assertEquals(temporal, item(l, 0).getId());
	}

	@Test
	public void favouritesFilterRemoveDownloadImportMap() throws Exception {
		String a = track("Favorita uno", 1, 1, true);
		String b = track("Favorita dos", 4, 1, true);
		String c = track("Favorita tres", 1, 2, true);
		// b is the only Running (sport 4) favourite, and c, made last, heads the list.
		for (String id : new String[] { a, b, c }) ActivityBribedex.trackService.addFavoriteTrack(SessionData.jSessionId, id);
		start(1);
		ListView l = list(1, 3);
		assertEquals(c, item(l, 0).getId());

		// the favourites tab filters its own list
		menu(0, "Running");
		l = list(1, 1);
		assertEquals(b, item(l, 0).getId());
		// Filtering on this tab leaves the near-me tab's static filter untouched.
		assertNull(NearTrackFragment.mFilterTrack);
		menu(0, "Cualquiera");
		l = list(1, 3);

		open(l, 1);
		assertEquals(b, ((Track) opened(TrackActivity.class.getName()).getSerializableExtra("track")).getId());
		downloadImportMap(tab(1), l, 0);

		// Option 0 on the favourites tab removes the favourite; row 2 is a, the oldest, which
		// leaves c and then b.
		option(l, 2, 0);
		waitForDialogShowing("La ruta se ha borrado de tus favoritas correctamente").getButtonPositive().performClick();
		l = list(1, 2);
		assertEquals(b, item(l, 1).getId());
		// The backend holds two favourites too, asked for 12 from position 0.
		assertEquals(2, ActivityBribedex.trackService.getUserFavoritesTrack(String.valueOf(SessionData.IDUSER), null, 0, 12).size());
	}

	@Test
	public void favouriteRemovedInTrackActivityLeavesTheList() throws Exception {
		String a = track("Quitada", 1, 1, true);
		String b = track("Queda", 1, 1, true);
		ActivityBribedex.trackService.addFavoriteTrack(SessionData.jSessionId, a);
		ActivityBribedex.trackService.addFavoriteTrack(SessionData.jSessionId, b);
		start(1);
		ListView l = list(1, 2);
		open(l, 1);
		Intent trackIntent = opened(TrackActivity.class.getName());
		// Result code 22 with the row's track and position is sent back as if TrackActivity
		// returned it; favourites run newest first, so row 1 is a and b must remain.
		Intent result = new Intent().putExtra("result", 22).putExtra("track", item(l, 1)).putExtra("rowPosition", 1);
		shadowOf(activity).receiveResult(trackIntent, Activity.RESULT_OK, result);
		l = list(1, 1);
		assertEquals(b, item(l, 0).getId());
	}

	@Test
	public void nearTracksFollowTheDevicesLocation() throws Exception {
		String id = track("Teide", 3, 3, false);
		File f = File.createTempFile("teide", ".gpx");
		// Moves the shared GPX from latitude 40.4 to 28.2 and longitudes -3. to -16., near the
		// simulated location 28.27, -16.64.
		Files.write(f.toPath(), AltaTrackJobsTest.GPX.replace("40.4", "28.2").replace("-3.", "-16.").getBytes("UTF-8"));
		ActivityBribedex.trackService.uploadTrackFile(f.getPath(), SessionData.jSessionId, id);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(28.27);
		here.setLongitude(-16.64);
		// The provider is enabled and the location fed before the activity starts, so the near tab
		// has a position when it asks.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		start(2);
		// -1 accepts any non-empty list; only row 0 is checked.
		ListView l = list(2, -1);
		assertEquals(id, item(l, 0).getId());
		open(l, 0);
		assertEquals(id, ((Track) opened(TrackActivity.class.getName()).getSerializableExtra("track")).getId());
	}

	@Test
	public void tracksOfFollowedUsers() throws Exception {
		String me = uid;
		newUser();
		int other = SessionData.IDUSER;
		String followed = track("De un amigo", 1, 1, true);
		// The second user made the track; the first logs back in and follows that user.
		login(me);
		ActivityBribedex.profileService.seguirUsuario(String.valueOf(other));
		start(3);
		ListView l = list(3, 1);
		assertEquals(followed, item(l, 0).getId());
		open(l, 0);
		assertEquals(followed, ((Track) opened(TrackActivity.class.getName()).getSerializableExtra("track")).getId());

		// the fourth tab has its own filter: choosing a sport there sets only that tab's filter
		menu(0, "MTB");
		// In the following tab's filter, MTB is stored as sport type 1.
		assertEquals(1, FollowingTracksFragment.mFilterTrack.getTipoModalidad());
		assertNull(MyFavoritesFragment.mFilterTrack);
	}
}
