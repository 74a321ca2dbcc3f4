package es.vallatec.loc.droid.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.DatosSubcription;
import es.vallatec.loc.droid.bean.Direccion;
import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.bean.User;
import testsupport.Accounts;
import testsupport.Backend;

/** The app's services against the backend replacement (stub.backend.BackendServer). */
@RunWith(RobolectricTestRunner.class)
public class BackendServicesTest {

	private final ProfileService profile = new ProfileService();
	private final TrackService tracks = new TrackService();
	private String uid;

	@Before
	public void setUp() {
		Backend.startWithRequestCache();
		Accounts.logout();
	}

	private static User user(String login, String mail) {
		User u = Accounts.user(login, "secreto", "Ana", "Prueba");
		u.setMail(mail);
		return u;
	}

	/** Registers a new account and logs it in, as AltaUserActivity does; answers its id. */
	private int signUp() {
		uid = "u" + System.nanoTime();
		return Accounts.registerAndLogIn(uid, "secreto", "Ana", "Prueba");
	}

	private int newTrack(String title) {
		int id = tracks.saveTrackBasicData(SessionData.jSessionId, title, "Por el monte", 1, 1, 0);
		assertTrue(id > 0);
		return id;
	}

	private static List<String> ids(Collection<User> users) {
		List<String> l = new ArrayList<String>();
		for (User u : users) l.add(u.getIdUsuario());
		return l;
	}

	@Test
	public void registerTakenLoginThenLoginAndMyTracks() {
		int id = signUp();
		assertEquals(-4, profile.registarCuenta(user(uid, "otro" + uid + "@correo.example"), new Direccion()));
		assertEquals(-2, profile.registarCuenta(user("otro" + uid, uid + "@correo.example"), new Direccion()));

		profile.login(uid, "mala");
		assertEquals(Integer.valueOf(-1), SessionData.IDUSER);
		profile.login(uid, "secreto");
		assertEquals(Integer.valueOf(id), SessionData.IDUSER);

		int track = newTrack("Subida al pico");
		List<Track> mine = tracks.getTrackForUser(String.valueOf(id), new FilterTrack(), 0, 10);
		assertEquals(1, mine.size());
		assertEquals(String.valueOf(track), mine.get(0).getId());
		assertEquals("Subida Al Pico", mine.get(0).getTitle());
	}

	@Test
	public void uploadGpxThenGetTrackReadsItsJson() {
		int me = signUp();
		int track = newTrack("Vuelta corta");
		assertEquals(0, tracks.uploadTrackFile("src/test/resources/ruta-gpx.xml", SessionData.jSessionId, String.valueOf(track)));

		Track t = tracks.getTrackData(String.valueOf(track));
		assertEquals(String.valueOf(track), t.getId());
		assertEquals(1.19, Double.parseDouble(t.getDistanciaTotal().replace(',', '.')), 0.03);
		assertEquals("33", t.getDesnivelSubiendo());
		assertEquals("681", t.getAltitudMax());
		assertEquals(String.valueOf(me), t.getUser().getIdUsuario());
		assertTrue(t.getElevation(), t.getElevation().startsWith(ConnectionBribedex.HOSTNAME + "/gestorDoc/"));
	}

	@Test
	public void favouriteAddThenIsFavoriteThenRemove() {
		signUp();
		String track = String.valueOf(newTrack("Favorita"));
		assertFalse(tracks.isFavorite(track));
		assertEquals(0, tracks.addFavoriteTrack(SessionData.jSessionId, track));
		assertTrue(tracks.isFavorite(track));
		tracks.delFavoriteTrack(SessionData.jSessionId, track);
		assertFalse(tracks.isFavorite(track));
	}

	@Test
	public void subscribeToSeededEventThenParticipantsHoldUser() {
		String me = String.valueOf(signUp());
		EventService events = new EventService();
		DatosSubcription d = new DatosSubcription();
		d.setEstadoSubcripcion("ASISTENTE");
		events.updateEventSubscription("1", d);
		assertTrue(ids(events.getEventUserAttach("1")).contains(me));

		d.setEstadoSubcripcion("NO_INSCRITO");
		events.updateEventSubscription("1", d);
		assertFalse(ids(events.getEventUserAttach("1")).contains(me));
	}

	@Test
	public void followTogglesWithTheSameRequest() {
		String other = String.valueOf(signUp());
		String me = String.valueOf(signUp());
		UserService users = new UserService();
		assertEquals(0, profile.seguirUsuario(other));
		assertEquals(List.of(me), ids(users.getSeguidores(other, 0, 10)));
		assertEquals(0, profile.noSeguirUsuario(other));
		assertTrue(users.getSeguidores(other, 0, 10).isEmpty());
	}
}
