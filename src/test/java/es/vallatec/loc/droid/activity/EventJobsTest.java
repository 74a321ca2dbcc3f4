/*
 * Robolectric tests that drive the event screens (EventActivity, MapLocationPointActivity,
 * ProfileEventActivity and MyEvent) against the local backend replacement. Before each test the
 * backend starts with its request cache and any session is logged out. Helpers open an activity,
 * then poll with waitUntil until a view reaches a given visibility or a newer dialog is showing.
 * Tests then read texts, click views and dialog items, and check the intents started. Attendance
 * set through the options menu is checked on the backend itself through the shared EventService;
 * tests that need a session call signUp first.
 */
package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.text;
import static testsupport.Ui.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.bribedex.session.SessionData;
import com.google.android.maps.MapView;

import es.vallatec.loc.droid.bean.DatosSubcription;
import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;
import es.vallatec.loc.droid.connection.ConnectionBribedex;
import es.vallatec.loc.droid.connection.EventService;
import es.vallatec.loc.droid.connection.ParserJsonResult;
import es.vallatec.loc.droid.connection.ProfileService;
import testsupport.Accounts;
import testsupport.Backend;

/** An event, attending it, its meeting point, and a user's events, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

	/**
	 * Shared by the helpers to set and read subscription states on the backend directly, without
	 * going through any screen.
	 */
	static final EventService EVENTS = new EventService();

	@Before
	public void setUp() {
		Backend.startWithRequestCache();
		// Logging out here means a test that never calls signUp runs with no session, which
		// attendingWithoutSessionOffersLogin depends on.
		Accounts.logout();
	}

	static void awaitVisible(final Activity a, final int id, final int visibility) throws Exception {
		// Used to wait for asynchronous loads, for example until an event's scroll view turns
		// visible, before any text is read.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).getVisibility() == visibility;
			}
		});
	}

	/** Waits for a dialog newer than the given one and answers it. */
	static Dialog awaitDialog(final Dialog old) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The reference comparison with old keeps the dialog passed in from counting;
				// isShowing rules out a newer dialog that was already dismissed.
				return ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Registers a fresh account and logs it in; answers its id. */
	static int signUp() {
		// The nanoTime suffix gives each call a new user name, so repeated calls and runs never
		// reuse an existing account.
		return Accounts.registerAndLogIn("e" + System.nanoTime(), "secreto", "Eva", "Prueba");
	}

	/** The attendance state the backend holds for this user: null (none), true (attends), false (maybe). */
	static Boolean attends(String event, int user) {
		// Goes through the attendee list the backend returns and compares each id string with the
		// decimal form of user; the first match decides the result.
		for (User u : EVENTS.getEventUserAttach(event)) {
			if (u.getIdUsuario().equals(String.valueOf(user))) return u.isActivo();
		}
		return null;
	}

	static EventActivity open(Intent i) throws Exception {
		// setup() takes the activity through create, start and resume; the wait on scrollEvento
		// means callers only read fields once that view is shown.
		EventActivity a = Robolectric.buildActivity(EventActivity.class, i).setup().get();
		awaitVisible(a, R.id.scrollEvento, View.VISIBLE);
		return a;
	}

	static EventActivity open(String id) throws Exception {
		// The event id travels as a String extra named "eventId".
		return open(new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("eventId", id));
	}

	/** An afternoon meeting time keeps its hour on the 24-hour clock. */
	@Test
	public void anAfternoonMeetingTimeKeepsItsHour() throws Exception {
		// The single event from getEvent is wrapped in an array because the parser reads an array
		// at an index.
		JSONArray events = new JSONArray("[" + Backend.fetch("/action/rest/getEvent?idEvento=1") + "]");
		// Overwrites "hora" with milliseconds since midnight: (14*60+30)*60000 = 870*60000 =
		// 52,200,000, which must come back as "14:30" and not as a 12-hour value.
		events.getJSONObject(0).put("hora", String.valueOf((14 * 60 + 30) * 60000L));
		assertEquals("14:30", ParserJsonResult.getEventFromRequestJSon(events, 0).getHoraEncuentro());
	}

	@Test
	public void viewEventInfoTrackAndParticipantsEachOpeningProfile() throws Exception {
		int me = signUp();
		DatosSubcription maybe = new DatosSubcription();
		maybe.setEstadoSubcripcion("OBSERVADOR");
		// Setting OBSERVADOR before the screen opens is what makes this user appear later as
		// "Dudoso" in the participants tab.
		EVENTS.updateEventSubscription("1", maybe);
		final EventActivity a = open("1");
		assertEquals("Media Maratón de Montaña de Jaca", text(a, R.id.nameEvento));
		assertEquals("Plaza de la Catedral,Jaca", text(a, R.id.puntoEncuentro));
		// The distance rows are the children of the first child of distanciaTotalBasic; of the
		// three, only the first and third are checked.
		ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(R.id.distanciaTotalBasic)).getChildAt(0);
		assertEquals(3, rows.getChildCount());
		assertTrue(((TextView) rows.getChildAt(0)).getText().toString().startsWith("21.1 km - 15.0\u20ac ( "));
		assertTrue(((TextView) rows.getChildAt(2)).getText().toString().startsWith("10.5 km - 10.0\u20ac ( "));
		assertEquals("Competición", text(a, R.id.tipoEventDes));
		assertEquals("Dificil", text(a, R.id.dicultadbase));
		assertEquals("09:30", text(a, R.id.horaEncuentro));
		assertEquals(text(a, R.id.fecha), text(a, R.id.fechaEncuentro));
		assertEquals("Club Montaña Pirineo", text(a, R.id.nameAutor));
		// Clicking the author name must start Profile for user "1".
		a.findViewById(R.id.nameAutor).performClick();
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
		assertEquals("1", profile.getStringExtra("userId"));

		// The track button swaps the preview area to the map tab and hides the info tab; the map
		// must then carry more than ten overlays.
		a.findViewById(R.id.btn_track).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.container_tab_map_preview).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.container_tab_preview).getVisibility());
		assertTrue(((MapView) a.findViewById(R.id.mapviewPreview)).getOverlays().size() > 10);

		a.findViewById(R.id.btn_participants).performClick();
		// The participants table is read only after its progress marker is gone.
		awaitVisible(a, R.id.marker_progress_participants, View.GONE);
		TableLayout table = (TableLayout) a.findViewById(R.id.listParticipants);
		TableRow mine = null;
		// The row whose iduser text equals this account's id is kept; if none matches, mine stays
		// null and the next assertion fails.
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow r = (TableRow) table.getChildAt(i);
			if (text(r, R.id.iduser).equals(String.valueOf(me))) mine = r;
		}
		assertEquals("Eva Prueba", text(mine, R.id.idUsario));
		assertEquals("Dudoso", text(mine, R.id.estado));
		mine.performClick();
		profile = shadowOf(a).getNextStartedActivity();
		assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
		assertEquals(String.valueOf(me), profile.getStringExtra("userId"));
	}

	/** Picks an entry of the event's options menu (0 not attending, 1 maybe, 2 attending); answers the dialog it opens. */
	static Dialog choose(EventActivity a, int item) throws Exception {
		// Calls the menu handler directly, passing nameEvento as the clicked view.
		a.onclickOptionEvento(a.findViewById(R.id.nameEvento));
		DialogHolo menu = (DialogHolo) ShadowDialog.getLatestDialog();
		// Position and id are both the item index; the data dialog or the result message that
		// follows is what gets returned.
		menu.getListMenuOptions().performItemClick(null, item, item);
		return awaitDialog(menu);
	}

	static String message(Dialog d) {
		// Trimmed so surrounding whitespace in the dialog text does not affect the comparisons.
		return ((TextView) d.findViewById(R.id.text)).getText().toString().trim();
	}

	@Test
	public void attendMaybeAndCancelWithTheDataTheEventAsks() throws Exception {
		int me = signUp();
		// event 1 asks for DNI and phone
		EventActivity a = open("1");
		// Event 1 asks for DNI and phone, so choosing to attend opens the data dialog first.
		DialogHolo data = (DialogHolo) choose(a, 2);
		assertEquals(View.VISIBLE, data.getTextDni().getVisibility());
		assertEquals(View.VISIBLE, data.getTextPhone().getVisibility());
		data.getTextDni().setText("12345678Z");
		data.getTextPhone().setText("600111222");
		data.getButtonPositive().performClick();
		// After the positive button the next dialog carries the result, and the backend must then
		// report this user as attending.
		assertEquals("Has confirmado tu participacion en el evento", message(awaitDialog(data)));
		assertEquals(Boolean.TRUE, attends("1", me));

		// event 2 asks for the phone only: maybe attending
		a = open("2");
		data = (DialogHolo) choose(a, 1);
		assertEquals(View.GONE, data.getTextDni().getVisibility());
		assertEquals(View.VISIBLE, data.getTextPhone().getVisibility());
		data.getTextPhone().setText("600111222");
		data.getButtonPositive().performClick();
		assertEquals("Has confirmado tu posbile participacion en el evento", message(awaitDialog(data)));
		assertEquals(Boolean.FALSE, attends("2", me));

		// event 3 asks for nothing: no data dialog; then cancelling
		a = open("3");
		// With no data to ask for, choose returns the result message directly.
		assertEquals("Has confirmado tu participacion en el evento", message(choose(a, 2)));
		assertEquals(Boolean.TRUE, attends("3", me));
		DialogHolo done = (DialogHolo) choose(a, 0);
		assertEquals("Has eliminado tu participacion en el evento", message(done));
		// Cancelling removes the attendance row altogether, so attends finds no match and answers
		// null.
		assertEquals(null, attends("3", me));
	}

	@Test
	public void aChangeThatDoesNotReachTheBackendIsReportedAsAFailure() throws Exception {
		signUp();
		EventActivity a = open("3");
		// Port 1 on the loopback address is used so that the update request cannot reach a
		// backend; applyHostSetting makes the changed property take effect.
		System.setProperty(ConnectionBribedex.HOST_SETTING, "http://127.0.0.1:1");
		ConnectionBribedex.applyHostSetting();
		try {
			assertEquals("No se ha podido actualizar tu participacion en el evento", message(choose(a, 2)));
		} finally {
			// Restarting the backend in finally points the host setting back at it even when the
			// assertion fails.
			Backend.start();
		}
	}

	@Test
	public void attendingWithoutSessionOffersLogin() throws Exception {
		EventActivity a = open("3");
		DialogHolo d = (DialogHolo) choose(a, 2);
		d.getButtonPositive().performClick();
		// With no session the positive button must lead to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void meetingPointOnAMap() throws Exception {
		EventActivity a = open("2");
		a.onClickViewPointStart(a.findViewById(R.id.puntoEncuentro));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MapLocationPointActivity.class.getName(), i.getComponent().getClassName());
		// Coordinates are passed as int microdegrees, degrees times 1E6 truncated by the cast;
		// 40.7395 gives about 40739500.
		assertEquals((int) (40.7395 * 1E6), i.getIntExtra("ilat", 0));
		assertEquals((int) (-4.0590 * 1E6), i.getIntExtra("ilng", 0));

		MapLocationPointActivity m = Robolectric.buildActivity(MapLocationPointActivity.class, i).setup().get();
		MapView map = (MapView) m.findViewById(R.id.mapview);
		// The map screen shows exactly one overlay holding one marker, placed at the latitude it
		// received.
		assertEquals(1, map.getOverlays().size());
		MyItemizedOverlay marker = (MyItemizedOverlay) map.getOverlays().get(0);
		assertEquals(1, marker.size());
		assertEquals(i.getIntExtra("ilat", 0), marker.getItem(0).getPoint().getLatitudeE6());
		assertEquals(View.VISIBLE, m.findViewById(R.id.mapviewPreview).getVisibility());
	}

	static ProfileEventActivity profileEvents(String userId) throws Exception {
		// as Profile.onCLickProfileEvent builds it
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProfileEventActivity.class).putExtra("userId", (java.io.Serializable) userId);
		final ProfileEventActivity p = Robolectric.buildActivity(ProfileEventActivity.class, i).setup().get();
		awaitVisible(p, R.id.listEventosEncontradas, View.VISIBLE);
		return p;
	}

	@Test
	public void aUsersEventsFromTheirProfile() throws Exception {
		// User 1's list must hold both of that user's events and leave out the one belonging to
		// another user.
		List<String> names = names((ListView) profileEvents("1").findViewById(R.id.listEventosEncontradas));
		assertTrue(names.toString(), names.contains("Media Maratón de Montaña de Jaca"));
		assertTrue(names.toString(), names.contains("Ruta BTT Valle de Benasque"));
		assertFalse(names.toString(), names.contains("Quedada Vereda de la Estrella"));
	}

	@Test
	public void aProfileEventRowOpensThatEvent() throws Exception {
		ProfileEventActivity p = profileEvents("3");
		ListView list = (ListView) p.findViewById(R.id.listEventosEncontradas);
		// The first row is clicked and the intent it starts is then opened as a real
		// EventActivity.
		list.performItemClick(null, 0, 0);
		EventActivity a = open(shadowOf(p).getNextStartedActivity());
		assertEquals("Quedada Vereda de la Estrella", text(a, R.id.nameEvento));
	}

	/** A fresh user attending events 2 and 4 and following user 3 (senderosgranada); My events opened as the menu opens it. */
	static MyEvent myEvents() throws Exception {
		signUp();
		DatosSubcription yes = new DatosSubcription();
		yes.setEstadoSubcripcion("ASISTENTE");
		EVENTS.updateEventSubscription("2", yes);
		EVENTS.updateEventSubscription("4", yes);
		new ProfileService().seguirUsuario("3");
		// The static filter is reset so a filter left by an earlier test in the same JVM does not
		// narrow the owner list.
		com.bribedex.activity.fragment.MyEventOwnerFragment.mFilterEvent = null;
		// The user id is passed as an int taken from SessionData.IDUSER, which signUp's login has
		// set.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyEvent.class).putExtra("userId", SessionData.IDUSER.intValue());
		MyEvent m = Robolectric.buildActivity(MyEvent.class, i).setup().get();
		awaitVisible(m, R.id.listMyEventOwner, View.VISIBLE);
		return m;
	}

	static List<String> names(ListView list) {
		List<String> l = new ArrayList<String>();
		// Names are read from the adapter in its order, so comparisons on toString() also check
		// the ordering.
		for (int k = 0; k < list.getAdapter().getCount(); k++) l.add(((Evento) list.getAdapter().getItem(k)).getName());
		return l;
	}

	static ListView tab(final MyEvent m, int index, final int list) throws Exception {
		((ViewPager) m.findViewById(R.id.pager)).setCurrentItem(index);
		// "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives its page
		// fragments, which is how the page view is found after switching tabs.
		final View page = m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index).getView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The tab's list is read only once its searching indicator is gone.
				return page.findViewById(R.id.layoutSearchingData).getVisibility() == View.GONE;
			}
		});
		return (ListView) page.findViewById(list);
	}

	@Test
	public void myEventsThreeTabsARowOpensTheEvent() throws Exception {
		MyEvent m = myEvents();
		ListView mine = (ListView) m.findViewById(R.id.listMyEventOwner);
		assertEquals("[Marcha cicloturista Sierra de Guadarrama, Ruta BTT Valle de Benasque]", names(mine).toString());
		// near me: every event, the nearest to the default place (Madrid) first
		List<String> near = names(tab(m, 1, R.id.listEventEncontradas));
		assertEquals("Marcha cicloturista Sierra de Guadarrama", near.get(0));
		assertEquals(4, near.size());
		assertEquals("[Quedada Vereda de la Estrella]", names(tab(m, 2, R.id.listEventEncontradas)).toString());

		((ViewPager) m.findViewById(R.id.pager)).setCurrentItem(0);
		// getView(1, ...) builds the row for the second listed event, Ruta BTT Valle de Benasque,
		// and clicks its trackRow, which must start EventActivity for it.
		mine.getAdapter().getView(1, null, mine).findViewById(R.id.trackRow).performClick();
		EventActivity a = open(shadowOf(m).getNextStartedActivity());
		assertEquals("Ruta BTT Valle de Benasque", text(a, R.id.nameEvento));
	}

	/** Picks an entry of My events' options menu (0 sport, 1 level), then the row of the dialog it opens. */
	static void filter(MyEvent m, int option, int row) throws Exception {
		m.onclickOptions(m.findViewById(R.id.pager));
		DialogHolo menu = (DialogHolo) ShadowDialog.getLatestDialog();
		menu.getListMenuOptions().performItemClick(null, option, option);
		// The rows of the second dialog are the second child of the parent of its headtext view;
		// the row index picks the sport or the level.
		ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.headtext).getParent()).getChildAt(1);
		rows.getChildAt(row).performClick();
	}

	@Test
	public void myEventsFilteredBySportAndLevel() throws Exception {
		MyEvent m = myEvents();
		// Filters accumulate: MTB keeps one event, adding level "Media" leaves none, and then
		// going back to any sport keeps "Media".
		filter(m, 0, 1); // MTB
		awaitVisible(m, R.id.layoutSearchingDataMyEventOwner, View.GONE);
		assertEquals("[Ruta BTT Valle de Benasque]", names((ListView) m.findViewById(R.id.listMyEventOwner)).toString());
		filter(m, 1, 2); // MTB and "Media": none
		awaitVisible(m, R.id.noFoundMyEventOwner, View.VISIBLE);
		filter(m, 0, 0); // any sport, "Media"
		awaitVisible(m, R.id.listMyEventOwner, View.VISIBLE);
		assertEquals("[Marcha cicloturista Sierra de Guadarrama]", names((ListView) m.findViewById(R.id.listMyEventOwner)).toString());
	}
}
