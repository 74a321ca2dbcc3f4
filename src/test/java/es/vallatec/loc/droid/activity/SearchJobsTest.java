/*
 * Robolectric tests drive the search screen and the track, event and user result activities
 * through their views, dialogs and started intents, against a backend started with a request
 * cache. Most tests fill a tab of Search, call onclickSearch, take the started intent and build
 * the result activity from it, then read its rows with results(), which waits for the loading
 * panel to close. Sign-in state lives in Accounts and SessionData, so each test starts and ends
 * signed out, and the signed-in tests log in partway through. pickRow and pickRange choose values
 * in list-based dialogs by scrolling the list and reporting a fling followed by an idle scroll
 * state.
 */
package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.clickText;
import static testsupport.Ui.findByText;
import static testsupport.Ui.idle;
import static testsupport.Ui.text;
import static testsupport.Ui.type;
import static testsupport.Ui.waitForStartedActivity;
import static testsupport.Ui.waitUntil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.fragment.EventSearchFormFragment;
import com.bribedex.activity.fragment.UserSearchForm;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.bean.FilterEvento;
import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.bean.FilterUser;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;
import testsupport.Accounts;
import testsupport.Backend;

/**
 * Robolectric runs the activities on the JVM, so started activities and open dialogs are inspected
 * through shadows rather than launched on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@Before
	public void setUp() {
		// The backend is started before any account call, and each test then begins signed out, so
		// row menus show their signed-out entries unless the test logs in.
		Backend.startWithRequestCache();
		Accounts.logout();
	}

	@After
	public void tearDown() {
		// Logging out again keeps a login made inside a test from carrying into the next one,
		// because the session id is held in static SessionData.
		Accounts.logout();
	}

	// ------------------------------------------------------------------ tracks

	@Test
	public void searchTracksByFormFilters() throws Exception {
		Search s = Robolectric.buildActivity(Search.class).setup().get();
		// setup() has run the activity through create, start and resume; idle() then lets queued
		// UI work finish so the form fields exist before typing.
		idle();
		type(s, R.id.nameTrackRoute, "oroel");
		type(s, R.id.authorTrackRoute, "pirineo");
		type(s, R.id.origenTrack, "Jaca");
		type(s, R.id.destinoTrack, "Jaca");
		type(s, R.id.puntointermedio1Track, "Jaca");
		s.findViewById(R.id.tipoDeporte).performClick();
		// Each selector opens a dialog, and the option is clicked by its visible text in the most
		// recent dialog.
		clickText(ShadowDialog.getLatestDialog(), "Running");
		s.findViewById(R.id.tipoDificultad).performClick();
		clickText(ShadowDialog.getLatestDialog(), "Difícil");
		pickRange(s, R.id.distanciaminimaTrack, 5);
		pickRange(s, R.id.distanciamaximaTrack, 30);
		// The label shows the picked value with its unit, which confirms that pickRange's row
		// arithmetic landed on 30.
		assertEquals("30 km", text(s, R.id.distanciamaximaTrack));

		// The click handler is called directly with a null view, and the shadow records the intent
		// it starts instead of launching the activity.
		s.onclickSearch(null);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(RutasActivity.class.getName(), i.getComponent().getClassName());
		// Building RutasActivity from that same intent runs the search with the filter the form
		// produced.
		List<Object> found = results(Robolectric.buildActivity(RutasActivity.class, i).setup().get(), R.id.listRutasEncontradas);
		assertEquals(1, found.size());
		assertEquals("Jaca - Peña Oroel - Jaca", ((Track) found.get(0)).getName());
	}

	@Test
	public void trackResultsPageOnScrollAndAreRefinedAndOrdered() throws Exception {
		// pagingTracks makes the eleven routes only on the first run and reuses them afterwards.
		List<Track> mine = pagingTracks();
		RutasActivity r = rutas("Pag7");
		ListView list = (ListView) r.findViewById(R.id.listRutasEncontradas);
		// Ten tracks plus a paginator row at index 10 make eleven rows, so a page holds ten
		// results.
		assertEquals(11, results(r, R.id.listRutasEncontradas).size());
		assertTrue(((Track) list.getAdapter().getItem(10)).isPaginator());
		// Selecting the paginator row loads the next page. Only one route remains, so it takes the
		// paginator's slot and the count stays at 11, with no paginator left.
		list.setSelection(10);
		idle();
		waitUntil(() -> list.getAdapter().getCount() == 11 && !((Track) list.getAdapter().getItem(10)).isPaginator());

		// options: order by ranking puts the visited track first, by date the newest
		clickText(r, "Opciones");
		((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions().performItemClick(null, 2, 0);
		// mine.get(3) is "Pag7 3", the route pagingTracks gave a visit, so ranking order puts it
		// first.
		clickText(ShadowDialog.getLatestDialog(), "Ranking");
		assertEquals(mine.get(3).getId(), ((Track) results(r, R.id.listRutasEncontradas).get(0)).getId());
		clickText(r, "Opciones");
		((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions().performItemClick(null, 2, 0);
		clickText(ShadowDialog.getLatestDialog(), "Fecha");
		// mine.get(10) is "Pag7 10", the last route created, so date order puts it first.
		assertEquals(mine.get(10).getId(), ((Track) results(r, R.id.listRutasEncontradas).get(0)).getId());
		// refine by sport: only the MTB one
		clickText(r, "Opciones");
		((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions().performItemClick(null, 0, 0);
		// "Pag7 0" is the only route saved with 1 rather than 3 as the fourth argument of
		// saveTrackBasicData, so it is the single MTB row.
		clickText(ShadowDialog.getLatestDialog(), "MTB");
		List<Object> mtb = results(r, R.id.listRutasEncontradas);
		assertEquals(1, mtb.size());
		assertEquals(mine.get(0).getId(), ((Track) mtb.get(0)).getId());
	}

	@Test
	public void trackRowOpensTrackAndItsOptionsShowMapAndAddFavourite() throws Exception {
		RutasActivity r = rutas("oroel");
		ListView list = (ListView) r.findViewById(R.id.listRutasEncontradas);
		assertEquals(1, results(r, R.id.listRutasEncontradas).size());
		Track t = (Track) list.getAdapter().getItem(0);
		// getView with no recycled view builds a row for item 0, which gives access to the row's
		// child views and their click handlers.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.trackRow).performClick();
		// waitForStartedActivity is used because the row click may start TrackActivity after other
		// queued work.
		Intent i = waitForStartedActivity(r);
		assertEquals(TrackActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(t.getId(), ((Track) i.getSerializableExtra("track")).getId());

		// signed out: the map only
		row.findViewById(R.id.btnOptionMoreTrackRowOption).performClick();
		ListView menu = ((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions();
		// Signed out, the row menu offers only one entry, the map.
		assertEquals(1, menu.getAdapter().getCount());
		menu.performItemClick(null, 0, 0);
		// peek waits for the intent without consuming it, and getNextStartedActivity then takes
		// it.
		waitUntil(() -> shadowOf(r).peekNextStartedActivity() != null);
		i = shadowOf(r).getNextStartedActivity();
		assertEquals(MiMapActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(t.getPointKMLPreview(), i.getStringExtra("pathRuta"));

		// The same row is reused after login. Its menu now has more than one entry, and index 1
		// adds the track to favourites.
		Accounts.logIn("senderosgranada", "senderos");
		row.findViewById(R.id.btnOptionMoreTrackRowOption).performClick();
		((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions().performItemClick(null, 1, 0);
		waitUntil(() -> findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ruta Añadido") != null);
		// The favourite is checked through the service rather than the UI, after the dialog
		// reports "Ruta Añadido".
		assertTrue(ActivityBribedex.trackService.isFavorite(t.getId()));
	}

	@Test
	public void uploadFromTrackResultsNeedsSignIn() throws Exception {
		RutasActivity r = rutas("oroel");
		// The search must finish before "Subir" is pressed, so results() is called only for its
		// wait.
		results(r, R.id.listRutasEncontradas);
		clickText(r, "Subir");
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// Signed out, the upload button shows the noValitateToTrack message, and its positive
		// button sends the user to LoginActivity.
		assertNotNull(findByText(d.getWindow().getDecorView(), r.getString(R.string.noValitateToTrack)));
		d.findViewById(R.id.buttonactionPositive).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());

		// logIn returns the user's numeric id. The upload form receives it as a string, which is
		// why the assertion uses String.valueOf.
		int id = Accounts.logIn("senderosgranada", "senderos");
		clickText(r, "Subir");
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals(AltaDatosBasicosTrackActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(String.valueOf(id), i.getStringExtra("idUsuario"));
	}

	// ------------------------------------------------------------------ events

	@Test
	public void searchEventsByFormFilters() throws Exception {
		Search s = Robolectric.buildActivity(Search.class).setup().get();
		// The event form is pager page 1, and idle() lets its fragment view be created before it
		// is looked up.
		pager(s).setCurrentItem(1);
		idle();
		// page() is needed because the tabs reuse ids such as tipoDeporte, so a lookup on the
		// activity could find another tab's field.
		View form = page(s, 1);
		type(form, R.id.nameEvent, "maratón");
		type(form, R.id.authorEvent, "pirineo");
		type(form, R.id.localizadEvent, "Jaca");
		type(form, R.id.provinciaEvent, "Huesca");
		form.findViewById(R.id.tipoDeporte).performClick();
		clickText(ShadowDialog.getLatestDialog(), "Running");
		form.findViewById(R.id.tipoDificultad).performClick();
		clickText(ShadowDialog.getLatestDialog(), "Difícil");
		form.findViewById(R.id.tipoEvento).performClick();
		clickText(ShadowDialog.getLatestDialog(), "Competición");
		assertEquals("Competición", text(form, R.id.tipoEvento));
		// the date of the event, picked on the three lists of the date dialog
		FilterEvento byName = new FilterEvento();
		byName.setName("maratón");
		Calendar day = Calendar.getInstance();
		// The expected date is taken from the backend's first event matching "maratón", so the
		// test does not hard-code it.
		day.setTime(ActivityBribedex.eventService.buscarEventos(byName, 1, 10).get(0).getFechaEncuentro());
		form.findViewById(R.id.textFechaEvento).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		idle();
		// pickRow puts the given index just below the top row of each list. The offsets here are
		// 1899 for the year and one for the zero-based Calendar month, so March (MONTH 2) goes to
		// row 3, and the day goes to its own number.
		pickRow((ListView) d.findViewById(R.id.listYear), day.get(Calendar.YEAR) - 1899);
		pickRow((ListView) d.findViewById(R.id.listMonth), day.get(Calendar.MONTH) + 1);
		pickRow((ListView) d.findViewById(R.id.listDay), day.get(Calendar.DAY_OF_MONTH));
		d.findViewById(R.id.buttonactionPositive).performClick();

		s.onclickSearch(null);
		Intent i = shadowOf(s).getNextStartedActivity();
		FilterEvento f = (FilterEvento) i.getSerializableExtra("filterEvento");
		assertEquals("maratón", f.getName());
		assertEquals("pirineo", f.getAuthor());
		// Only day and month are compared, using "d/M", so the ninth of March gives "9/3".
		assertEquals(day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1), new java.text.SimpleDateFormat("d/M").format(f.getFecha()));
		List<Object> found = results(Robolectric.buildActivity(EventosActivity.class, i).setup().get(), R.id.listEventosEncontradas);
		assertEquals(1, found.size());
		assertEquals("Media Maratón de Montaña de Jaca", ((Evento) found.get(0)).getName());
	}

	@Test
	public void eventAuthorIsSearchedAsAuthorNotName() throws Exception {
		Search s = Robolectric.buildActivity(Search.class).setup().get();
		pager(s).setCurrentItem(1);
		idle();
		type(page(s, 1), R.id.nameEvent, "benasque");
		type(page(s, 1), R.id.authorEvent, "pirineo");
		s.onclickSearch(null);
		Intent i = shadowOf(s).getNextStartedActivity();
		FilterEvento f = (FilterEvento) i.getSerializableExtra("filterEvento");
		assertEquals("benasque", f.getName());
		assertEquals("pirineo", f.getAuthor());
		List<Object> found = results(Robolectric.buildActivity(EventosActivity.class, i).setup().get(), R.id.listEventosEncontradas);
		assertEquals(1, found.size());
		assertEquals("Ruta BTT Valle de Benasque", ((Evento) found.get(0)).getName());
	}

	@Test
	public void eventResultsAreRefinedAndARowOpensTheEvent() throws Exception {
		EventosActivity e = eventos(new FilterEvento());
		// An empty FilterEvento matches every event, and at least four are expected.
		assertTrue(results(e, R.id.listEventosEncontradas).size() >= 4);
		clickText(e, "Filtrar");
		// "Filtrar" opens an AlertDialog whose item 0 opens the sport choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		clickText(ShadowDialog.getLatestDialog(), "MTB");
		ListView list = (ListView) e.findViewById(R.id.listEventosEncontradas);
		List<Object> mtb = results(e, R.id.listEventosEncontradas);
		assertEquals(1, mtb.size());
		assertEquals("Ruta BTT Valle de Benasque", ((Evento) mtb.get(0)).getName());
		list.getAdapter().getView(0, null, list).findViewById(R.id.trackRow).performClick();
		Intent i = shadowOf(e).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), i.getComponent().getClassName());
		// The event row passes the event's id as the string extra "eventId".
		assertEquals(((Evento) mtb.get(0)).getId(), i.getStringExtra("eventId"));
	}

	@Test
	public void attendanceFromAnEventRow() throws Exception {
		// The id returned by logIn is the one later looked for among the event's attendees.
		int me = Accounts.logIn("clubguadarrama", "guadarrama");
		FilterEvento f = new FilterEvento();
		f.setName("Vereda");
		EventosActivity e = eventos(f);
		ListView list = (ListView) e.findViewById(R.id.listEventosEncontradas);
		Evento ev = (Evento) results(e, R.id.listEventosEncontradas).get(0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnOptionMoreTrackRowOption).performClick();
		((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions().performItemClick(null, 0, 0);
		// Menu entry 0 on an event row confirms attendance, and "Confirmado" in the latest dialog
		// marks the end of the call.
		waitUntil(() -> findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirmado") != null);
		boolean in = false;
		// The flag is OR-ed over every attendee, so a single matching id passes. Ids are compared
		// as strings because getIdUsuario is compared with String.valueOf(me).
		for (User u : ActivityBribedex.eventService.getEventUserAttach(ev.getId())) in |= String.valueOf(me).equals(u.getIdUsuario());
		assertTrue(in);
	}

	// ------------------------------------------------------------------ users

	/** The event and user form factories each hand a new form of their own kind. */
	@Test
	public void theFormFactoriesGiveANewFormOfTheirOwnKind() {
		assertEquals(UserSearchForm.class, UserSearchForm.newInstance(null).getClass());
		assertEquals(EventSearchFormFragment.class, EventSearchFormFragment.newInstance(null).getClass());
		// Two calls give distinct objects, so the factory builds a new form each time rather than
		// returning a shared one.
		assertNotSame(EventSearchFormFragment.newInstance(null), EventSearchFormFragment.newInstance(null));
	}

	@Test
	public void searchUsersByForm() throws Exception {
		Search s = Robolectric.buildActivity(Search.class).setup().get();
		// The user form is pager page 2.
		pager(s).setCurrentItem(2);
		idle();
		type(page(s, 2), R.id.nameUser, "club");
		type(page(s, 2), R.id.localidadUser, "Jaca");
		s.onclickSearch(null);
		Intent i = shadowOf(s).getNextStartedActivity();
		List<Object> found = results(Robolectric.buildActivity(UsuariosActivity.class, i).setup().get(), R.id.listUsuariosEncontrados);
		assertEquals(1, found.size());
		assertEquals("clubpirineo", ((User) found.get(0)).getLoginName());
	}

	@Test
	public void userResultsAreOrderedARowOpensProfileAndFollows() throws Exception {
		Accounts.logIn("senderosgranada", "senderos");
		FilterUser f = new FilterUser();
		f.setName("club");
		// The filter goes straight into the intent as "filterUser", which bypasses the form.
		UsuariosActivity u = Robolectric.buildActivity(UsuariosActivity.class, new Intent().putExtra("filterUser", f)).setup().get();
		ListView list = (ListView) u.findViewById(R.id.listUsuariosEncontrados);
		assertTrue(results(u, R.id.listUsuariosEncontrados).size() >= 2);
		// Each order is applied through options menu entry 0, and the list is read again
		// afterwards. The loop ends on "Ranking", so the list is left in ranking order.
		for (String order : new String[] { "Fecha", "Ranking" }) {
			clickText(u, "Opciones");
			((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions().performItemClick(null, 0, 0);
			clickText(ShadowDialog.getLatestDialog(), order);
			List<Object> l = results(u, R.id.listUsuariosEncontrados);
			// both clubs were created together: by date the later one first; by ranking the better placed first
			if (order.equals("Fecha")) assertEquals("clubguadarrama", ((User) l.get(0)).getLoginName());
			else assertTrue(((User) l.get(0)).getPosition() < ((User) l.get(1)).getPosition());
		}
		// After the loop, row 0 is the best-placed user by ranking.
		User first = (User) list.getAdapter().getItem(0);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.layoutUsuario).performClick();
		Intent i = shadowOf(u).getNextStartedActivity();
		assertEquals(Profile.class.getName(), i.getComponent().getClassName());
		assertEquals(first.getIdUsuario(), i.getStringExtra("userId"));

		// The follow state is read before toggling, so the test holds whichever state earlier runs
		// left in the backend.
		boolean followed = first.isSeguido();
		row.findViewById(R.id.btnOptionMoreTrackRowOption).performClick();
		((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions().performItemClick(null, 0, 0);
		waitUntil(() -> findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), followed ? "Has dejado de seguirlo" : "Has empezado a seguirlo") != null);
		f.setName(first.getLoginName());
		// The user is fetched again by login name, and the follow flag is expected to have
		// flipped.
		assertTrue(followed != ActivityBribedex.userService.getBusquedaUsuario(f, 0, 5).get(0).isSeguido());
		// the row's menu now offers the other choice
		row.findViewById(R.id.btnOptionMoreTrackRowOption).performClick();
		// Entry 0 of the menu now offers the opposite action: "Seguir" if the user was followed
		// before the toggle, and "No Seguir" otherwise.
		assertEquals(followed ? "Seguir" : "No Seguir", ((DialogHolo) ShadowDialog.getLatestDialog()).getListMenuOptions().getAdapter().getItem(0));
	}

	// ------------------------------------------------------------------ helpers

	private static RutasActivity rutas(String name) {
		// Builds the track filter by name and estado 1 and starts RutasActivity with it under
		// "filterTrack".
		FilterTrack f = new FilterTrack();
		f.setName(name);
		f.setEstado(1);
		return Robolectric.buildActivity(RutasActivity.class, new Intent().putExtra("filterTrack", f)).setup().get();
	}

	private static EventosActivity eventos(FilterEvento f) {
		return Robolectric.buildActivity(EventosActivity.class, new Intent().putExtra("filterEvento", f)).setup().get();
	}

	/** Eleven published routes named "Pag7 n" (the first one MTB, "Pag7 3" visited), made once. */
	private static List<Track> pagingTracks() throws Exception {
		FilterTrack f = new FilterTrack();
		f.setName("Pag7");
		// The routes persist in the backend, so they are created only when this search comes back
		// empty. Twenty rows leaves room for all eleven.
		List<Track> l = ActivityBribedex.trackService.buscarRutas(f, 0, 20);
		if (l.isEmpty()) {
			Accounts.logIn("senderosgranada", "senderos");
			java.io.File gpx = new java.io.File("src/test/resources/ruta-gpx.xml");
			// n runs from 0 to 10 inclusive, which gives eleven routes.
			for (int n = 0; n <= 10; n++) {
				// The id returned for each new route is used to upload the same GPX file to it.
				int id = ActivityBribedex.trackService.saveTrackBasicData(SessionData.jSessionId, "Pag7 " + n, "", n == 0 ? 1 : 3, 1, 0);
				ActivityBribedex.trackService.uploadTrackFile(gpx.getPath(), SessionData.jSessionId, String.valueOf(id));
			}
			// Logging out restores the signed-out state that setUp established before the routes
			// are searched again.
			Accounts.logout();
			l = ActivityBribedex.trackService.buscarRutas(f, 0, 20);
			// Per the helper's description, the route at search index 7 is "Pag7 3", which is the
			// one given a visit.
			ActivityBribedex.trackService.actualizarNuevaVisitaTrack(l.get(7).getId());
		}
		// newest first: "Pag7 10" .. "Pag7 0"
		java.util.Collections.sort(l, (a, b) -> Integer.valueOf(a.getName().substring(5)) - Integer.valueOf(b.getName().substring(5)));
		return l;
	}

	/** The rows of the list once the search has answered (the loading panel gone). */
	private static List<Object> results(final Activity a, int listId) throws Exception {
		final ListView list = (ListView) a.findViewById(listId);
		// The loading panel with id layoutSearchingData turns GONE once the search has answered,
		// so the rows are read only after that.
		waitUntil(() -> a.findViewById(R.id.layoutSearchingData).getVisibility() == View.GONE);
		List<Object> l = new ArrayList<Object>();
		// A list with no adapter yet yields an empty result instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			l.add(list.getAdapter().getItem(i));
		}
		return l;
	}

	private static ViewPager pager(Search s) {
		return (ViewPager) s.findViewById(R.id.pager);
	}

	/** The form of a tab (the forms share some ids, so they are looked up in their page). */
	private static View page(Search s, int n) {
		// The fragment tag follows the "android:switcher:<pagerId>:<position>" form that
		// FragmentPagerAdapter gives its pages.
		return s.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n).getView();
	}

	/** Picks a value in the range dialog the label opens. */
	private static void pickRange(Activity a, int label, int value) throws Exception {
		a.findViewById(label).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView l = (ListView) d.findViewById(R.id.listRange);
		idle();
		// The arithmetic takes item 1 as the first value, with one row per step. If item 1 is "1",
		// value 5 maps to row 5, and value 30 maps to row 30.
		pickRow(l, value - Integer.valueOf((String) l.getAdapter().getItem(1)) + 1);
		d.findViewById(R.id.buttonactionPositive).performClick();
	}

	/** Scrolls the list so the row sits below the top one, and stops, as a user's scroll does. */
	private static void pickRow(ListView l, int row) throws Exception {
		// Selecting row - 1 places that item at the top, which leaves the requested row just below
		// it.
		l.setSelection(row - 1);
		idle();
		// reportScrollStateChange is reached by reflection, and calling it with a fling and then
		// idle makes the list's scroll listener see a scroll come to rest.
		java.lang.reflect.Method m = android.widget.AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
		m.setAccessible(true);
		m.invoke(l, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		m.invoke(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
