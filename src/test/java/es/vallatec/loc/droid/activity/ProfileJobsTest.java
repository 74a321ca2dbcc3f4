/*
 * Runs the profile screens, and the screens they open, against the backend replacement. These are
 * followers, followings, wall and replies, a user's tracks, statistics, badges, photos and account
 * deletion. The first setUp in a JVM builds one shared world, guarded by otherId. It has a viewer
 * account "me" and another account with an avatar and a track with a photo. That account has 11
 * followers, follows each back, and carries 11 wall posts from me. Every test then logs in as me.
 * Inline profile lists show 10 rows, so the 11-item seeds push the full screens onto a second
 * page.
 */
package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Accounts.logInAsLoginActivityDoes;
import static testsupport.Ui.allTexts;
import static testsupport.Ui.chooseMenuOption;
import static testsupport.Ui.chooseOption;
import static testsupport.Ui.clickText;
import static testsupport.Ui.dialogContainsText;
import static testsupport.Ui.idle;
import static testsupport.Ui.latestDialogView;
import static testsupport.Ui.postListed;
import static testsupport.Ui.text;
import static testsupport.Ui.waitForStartedActivity;
import static testsupport.Ui.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.Post;
import es.vallatec.loc.droid.bean.User;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Accounts;
import testsupport.Backend;

/** Jobs of the profile screens and the social screens they open, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * One password shared by every account registered here.
	 */
	private static final String PW = "clave1";
	/**
	 * Filled by the first setUp and kept in statics for later tests; fanId ends as the last fan
	 * made.
	 */
	private static String me, other, meId, otherId, trackId, fanId;
	/**
	 * Eleven fans, one more than an inline page of 10.
	 */
	private static String[] fans = new String[11];

	@Before
	public void setUp() throws Exception {
		Backend.startWithRequestCache();
		// otherId stays null until seeding completes, so the seeding runs once per JVM.
		if (otherId == null) {
			// other: avatar, one track with a photo, 11 followers, 11 followings and 11 posts on the wall from me
			String tag = Long.toString(System.nanoTime(), 36);
			File png = File.createTempFile("foto", ".png");
			// A blank 64×48 PNG serves as both avatar and track photo; the full-photo test checks
			// its width of 64.
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
			me = register("yo" + tag, null);
			// The avatar is uploaded with no session, and its answer is stored as the account's
			// photo source.
			other = register("otra" + tag, ActivityBribedex.profileService.uploadUserAvatar(png.getPath(), null));
			meId = String.valueOf(logInAsLoginActivityDoes(me, PW));
			otherId = String.valueOf(logInAsLoginActivityDoes(other, PW));
			File gpx = File.createTempFile("ruta", ".gpx");
			Files.copy(Paths.get("src/test/resources/ruta-gpx.xml"), gpx.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// other logged in last, so the track is saved under other's session from the GPX in
			// test resources.
			trackId = String.valueOf(ActivityBribedex.trackService.guardarGpxGenerateAppRuta(SessionData.jSessionId, "Ruta de " + other,
					"Por el monte", 1, 2, 0, gpx.getPath()));
			assertEquals(0, ActivityBribedex.photoService.uploadPhotoFile(png.getPath(), SessionData.jSessionId, trackId));
			for (int i = 0; i < fans.length; i++) {
				// Each fan registers, logs in and follows other; fanId ends as fan 10, the newest
				// follower.
				fanId = fans[i] = String.valueOf(logInAsLoginActivityDoes(register("fan" + i + tag, null), PW));
				assertEquals(0, ActivityBribedex.profileService.seguirUsuario(otherId));
			}
			logInAsLoginActivityDoes(other, PW);
			// other follows every fan back, which gives 11 followings.
			for (String f : fans) ActivityBribedex.profileService.seguirUsuario(f);
			logInAsLoginActivityDoes(me, PW);
			// Posts "Saludo 0" to "Saludo 10" on other's wall, written by me.
			for (int i = 0; i < 11; i++) ActivityBribedex.commentService.sendCommentoToPost(otherId, meId, "Saludo " + i);
		}
		logInAsLoginActivityDoes(me, PW);
	}

	private static String register(String uid, String avatar) {
		User u = Accounts.user(uid, PW, "Nombre " + uid, null);
		u.setSrcMiFoto(avatar);
		Accounts.register(u, Accounts.address("Huesca"));
		return uid;
	}

	private static Callable<Boolean> childCount(Activity a, int id, int count) {
		// For the profile's inline lists, whose direct child count reaches exactly count once
		// loaded.
		return () -> ((ViewGroup) a.findViewById(id)).getChildCount() == count;
	}

	private static Callable<Boolean> listCount(Activity a, int id, int count) {
		return () -> {
			ListView l = (ListView) a.findViewById(id);
			// A list counts as loaded only when it is visible, has an adapter and holds exactly
			// count items.
			return l.getVisibility() == View.VISIBLE && l.getAdapter() != null && l.getAdapter().getCount() == count;
		};
	}

	/** Scrolls the list to its last row (the paginator), which asks for the next page. */
	private static void scrollToEnd(ListView list, int count) throws Exception {
		// With 10 users plus the paginator the count is already 11, so the count alone would pass
		// at once; the wait also needs the last item to change from the paginator.
		Object paginator = list.getAdapter().getItem(list.getAdapter().getCount() - 1);
		list.setSelection(list.getAdapter().getCount() - 1);
		waitUntil(() -> list.getAdapter().getCount() == count && list.getAdapter().getItem(count - 1) != paginator);
	}

	private static Intent next(Activity a, Class<?> expected) throws Exception {
		idle();
		// Lets pending work run, then takes the next started activity and checks that it exists
		// and is of the expected class.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Profile opened by id, as the main screen's "my account" and the followers lists do. */
	private static Profile profile(String id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Profile.class).putExtra("userId", id);
		Profile p = Robolectric.buildActivity(Profile.class, i).setup().get();
		// basic_data_section turns visible once the profile data has loaded.
		waitUntil(() -> p.findViewById(R.id.basic_data_section).getVisibility() == View.VISIBLE);
		return p;
	}

	@Test
	public void viewMyProfileAndAnotherWithTabsAndPhotos() throws Exception {
		Profile mine = profile(meId);
		// Own profile: the follow actions are hidden and the owner actions shown instead.
		assertEquals(View.GONE, mine.findViewById(R.id.infoActionFollowing).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.action_owner).getVisibility());
		assertEquals(me, text(mine, R.id.login_name));
		assertEquals("no indicado", text(mine, R.id.address));
		assertEquals(me + "@correo.example", text(mine, R.id.contact));

		// another user's profile, with the preview data its callers pass
		User u = ActivityBribedex.userService.getUserDataBasic(otherId);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Profile.class).putExtra("user", u);
		// With the User object passed in, the counts show at once, so 11 followers is asserted
		// right after setup with no wait.
		Profile p = Robolectric.buildActivity(Profile.class, i).setup().get();
		assertEquals("11", text(p, R.id.num_followers));
		assertEquals(View.VISIBLE, p.findViewById(R.id.infoActionFollowing).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.action_owner).getVisibility());
		waitUntil(childCount(p, R.id.listAlbumImagen, 1));
		ImageView thumb = (ImageView) ((ViewGroup) p.findViewById(R.id.listAlbumImagen)).getChildAt(0);
		// The album thumbnail loads asynchronously, so its drawable is awaited.
		waitUntil(() -> thumb.getDrawable() != null);
		assertEquals("1", text(p, R.id.num_tracks));

		p.findViewById(R.id.btn_followers).performClick();
		// 11 followers: 10 shown inline, with the show-more control visible.
		waitUntil(childCount(p, R.id.listFollowers, 10));
		assertEquals(View.VISIBLE, p.findViewById(R.id.showMore).getVisibility());
		p.findViewById(R.id.btn_followings).performClick();
		waitUntil(childCount(p, R.id.listFollowings, 10));
		assertTrue(allTexts(p.findViewById(R.id.listFollowings)).contains("Nombre fan"));
		// a row opens that user's profile
		((ViewGroup) p.findViewById(R.id.listFollowings)).getChildAt(0).findViewById(R.id.layoutUsuario).performClick();
		// Rows start the profile for a result and carry the User object; other followed the fans
		// in order, so row 0 is fanId, the newest.
		assertEquals(fanId, ((User) shadowOf(p).getNextStartedActivityForResult().intent.getSerializableExtra("user")).getIdUsuario());
		p.findViewById(R.id.btn_post).performClick();
		waitUntil(childCount(p, R.id.listWalls, 10));
		// Saludo 10, the newest of the 11 posts, is among the 10 shown.
		assertTrue(allTexts(p.findViewById(R.id.listWalls)).contains("Saludo 10"));
	}

	private static String followersOfOther() throws Exception {
		// Reads the followers straight from the backend's REST path, independent of the UI.
		return Backend.fetch("/action/rest/getSeguidores?idUser=" + otherId);
	}

	@Test
	public void followAndUnfollow() throws Exception {
		Profile p = profile(otherId);
		assertEquals("Seguir", text(p, R.id.button_action_seguir));
		p.findViewById(R.id.button_action_seguir).performClick();
		waitUntil(dialogContainsText("Has empezado a seguir a este usuario"));
		clickText(latestDialogView(), "Aceptar");
		// The JSON must hold an entry "uid":"<me>" after following.
		assertTrue(followersOfOther().contains("\"uid\":\"" + me + "\""));

		p = profile(otherId);
		assertEquals("No seguir", text(p, R.id.button_action_seguir));
		// Unfollowing is reached through the options menu, not through the follow button.
		chooseMenuOption(p, "No seguir");
		waitUntil(dialogContainsText("Has dejado de seguir a este usuario"));
		assertTrue(!followersOfOther().contains("\"uid\":\"" + me + "\""));
	}

	@Test
	public void allFollowersAndFollowingsRowsOpenProfile() throws Exception {
		Profile p = profile(otherId);
		p.findViewById(R.id.btn_followers).performClick();
		waitUntil(childCount(p, R.id.listFollowers, 10));
		p.findViewById(R.id.showMore).performClick();
		FollowersActivity f = Robolectric.buildActivity(FollowersActivity.class, next(p, FollowersActivity.class)).setup().get();
		waitUntil(listCount(f, R.id.listSeguidosEncontradas, 11));
		ListView list = (ListView) f.findViewById(R.id.listSeguidosEncontradas);
		list.performItemClick(null, 0, 0);
		// Row 0 is the newest follower, fanId, and the profile opens by id string.
		assertEquals(fanId, next(f, Profile.class).getStringExtra("userId"));
		scrollToEnd(list, 11);
		// The second page brings the oldest follower, fans[0], into index 10.
		assertEquals(fans[0], ((User) list.getAdapter().getItem(10)).getIdUsuario());

		p.findViewById(R.id.btn_followings).performClick();
		waitUntil(childCount(p, R.id.listFollowings, 10));
		p.findViewById(R.id.showMoreFollowings).performClick();
		FollowedActivity d = Robolectric.buildActivity(FollowedActivity.class, next(p, FollowedActivity.class)).setup().get();
		waitUntil(listCount(d, R.id.listSeguidosEncontradas, 11));
		list = (ListView) d.findViewById(R.id.listSeguidosEncontradas);
		assertEquals(fanId, ((User) list.getAdapter().getItem(0)).getIdUsuario());
		list.performItemClick(null, 0, 0);
		assertEquals(fanId, next(d, Profile.class).getStringExtra("userId"));
		// scrolling to the end brings the second page
		scrollToEnd(list, 11);
		assertEquals(fans[0], ((User) list.getAdapter().getItem(10)).getIdUsuario());
	}

	@Test
	public void readWallPostAndReply() throws Exception {
		Profile p = profile(otherId);
		p.findViewById(R.id.btn_post).performClick();
		waitUntil(childCount(p, R.id.listWalls, 10));
		p.findViewById(R.id.showMoreWalls).performClick();
		WallActivity w = Robolectric.buildActivity(WallActivity.class, next(p, WallActivity.class)).setup().get();
		// 11 rows: a first page of 10 posts and the paginator.
		waitUntil(listCount(w, R.id.listComentarios, 11));
		ListView list = (ListView) w.findViewById(R.id.listComentarios);
		// the second page: the oldest greeting and the post of the track
		scrollToEnd(list, 12);
		// Index 10 holds the oldest greeting, ahead of the track's post.
		assertEquals("Saludo 0", ((Post) list.getAdapter().getItem(10)).getTexto());

		// nanoTime makes the text unique, so postListed finds this post and no earlier one.
		String text = "Hola " + System.nanoTime();
		((EditText) w.findViewById(R.id.editTextTextoMensaje)).setText(text);
		clickText(w.getWindow().getDecorView(), "Enviar");
		waitUntil(postListed(w, text));
		Post post = (Post) list.getAdapter().getItem(0);
		// The new post is listed first.
		assertEquals(text, post.getTexto());
		list.performItemClick(null, 0, 0);
		clickText(latestDialogView(), "Responder");
		Intent i = next(w, RespuestaActivity.class);
		// Clicking a post offers Responder; the reply screen gets the post's id as idPostPadre.
		assertEquals(post.getId(), i.getStringExtra("idPostPadre"));
		RespuestaActivity r = Robolectric.buildActivity(RespuestaActivity.class, i).setup().get();
		String reply = "Respuesta " + System.nanoTime();
		((EditText) r.findViewById(R.id.editTextTextoMensaje)).setText(reply);
		clickText(r.getWindow().getDecorView(), "Enviar");
		waitUntil(postListed(r, reply));
	}

	@Test
	public void tracksOfUserWithFiltersFavouriteMapAndDetail() throws Exception {
		Profile p = profile(otherId);
		((View) p.findViewById(R.id.num_tracks).getParent()).performClick();
		// The track count's parent, clicked above, opens the user's tracks screen.
		ProfileTrackActivity a = Robolectric.buildActivity(ProfileTrackActivity.class, next(p, ProfileTrackActivity.class)).setup().get();
		waitUntil(listCount(a, R.id.listRutasEncontradas, 1));
		// the filters only search again (the user's tracks take no filter)
		String[][] filters = { { "Modalidad", "Ciclismo" }, { "Modalidad", "Senderismo" }, { "Dificultad", "Fácil" } };
		for (String[] f : filters) {
			chooseMenuOption(a, f[0]);
			clickText(latestDialogView(), f[1]);
			// Each choice must hide the no-results view at once, and the single track must come
			// back.
			assertEquals(View.GONE, a.findViewById(R.id.noFountRutas).getVisibility());
			waitUntil(listCount(a, R.id.listRutasEncontradas, 1));
		}

		ListView list = (ListView) a.findViewById(R.id.listRutasEncontradas);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.btnOptionMoreTrackRowOption).performClick();
		// The option label is matched exactly as the menu spells it.
		chooseOption("Anadir a Favoritas");
		waitUntil(dialogContainsText("La ruta se ha añadido a tus lista de rutas favoritas correctamente"));
		clickText(latestDialogView(), "Aceptar");
		assertTrue(ActivityBribedex.trackService.isFavorite(trackId));

		row.findViewById(R.id.btnOptionMoreTrackRowOption).performClick();
		chooseOption("Ver en GoogleMaps");
		Intent[] out = new Intent[1];
		// Polls started activities up to 100 times, 50 ms apart, about 5 s in all.
		for (int i = 0; i < 100 && out[0] == null; i++) {
			idle();
			out[0] = shadowOf(a).getNextStartedActivity();
			Thread.sleep(50);
		}
		// The map intent carries a non-empty route path.
		assertTrue(out[0].getStringExtra("pathRuta").length() > 0);

		row.findViewById(R.id.trackRow).performClick();
		Intent t = waitForStartedActivity(a);
		assertEquals(TrackActivity.class.getName(), t.getComponent().getClassName());
		assertEquals(trackId, ((es.vallatec.loc.droid.bean.Track) t.getSerializableExtra("track")).getId());
	}

	private static Callable<Boolean> shows(Activity a, int id, String value) {
		return () -> value.equals(text(a, id));
	}

	@Test
	public void statisticsByPeriodAndSport() throws Exception {
		Profile p = profile(otherId);
		chooseMenuOption(p, "Estadísticas");
		// the route's ten minutes, as a duration even on a device away from UTC
		TimeZone zone = TimeZone.getDefault();
		// Set only while the screen is built and loaded, then restored in finally so other tests
		// keep the JVM default.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
		ProfileStadisticsActivity s;
		try {
			s = Robolectric.buildActivity(ProfileStadisticsActivity.class, next(p, ProfileStadisticsActivity.class)).setup().get();
			waitUntil(shows(s, R.id.num_session, "1"));
		} finally {
			TimeZone.setDefault(zone);
		}
		// Figures from the GPX in test resources: a distance of 1.19 and ten minutes shown as
		// 00:10.
		assertEquals("1.19", text(s, R.id.distancia_total));
		assertEquals("00:10", text(s, R.id.tiempo_total));
		s.findViewById(R.id.selected_sport4).performClick();
		// Sport 4 has no sessions, and sport 1 has the single route.
		waitUntil(shows(s, R.id.num_session, "0"));
		s.findViewById(R.id.selected_sport1).performClick();
		waitUntil(shows(s, R.id.num_session, "1"));
		// the count does not change with the period: blank it so that the wait sees this answer
		((android.widget.TextView) s.findViewById(R.id.num_session)).setText("");
		// The count was blanked first, so this wait passes only on a new answer for the period.
		s.findViewById(R.id.selected_time1).performClick();
		waitUntil(shows(s, R.id.num_session, "1"));
		clickText(s.getWindow().getDecorView(), "Entrenamientos");
		// The route is not a training, so sessions and distance both drop to 0.
		waitUntil(shows(s, R.id.num_session, "0"));
		assertEquals("0", text(s, R.id.distancia_total));
		clickText(s.getWindow().getDecorView(), "Rutas");
		waitUntil(shows(s, R.id.num_session, "1"));
	}

	@Test
	public void badgesOfUser() throws Exception {
		Profile p = profile(otherId);
		chooseMenuOption(p, "Medallas");
		ProfileBadgeActivity b = Robolectric.buildActivity(ProfileBadgeActivity.class, next(p, ProfileBadgeActivity.class)).setup().get();
		waitUntil(childCount(b, R.id.table_gold_metal, 1));
		// One gold row, the not-yet message, with its leading spaces and newline.
		assertEquals("   no has conseguido todavia ninguna medalla\n", allTexts(b.findViewById(R.id.table_gold_metal)));
		// Silver holds the 10-followers badge, which 11 followers reach.
		assertEquals("1. Te siguen 10 usuarios\n", allTexts(b.findViewById(R.id.table_silver_metal)));
		String bronze = allTexts(b.findViewById(R.id.table_bronze_metal));
		// Bronze holds the first-route badge and at least a second numbered entry.
		assertTrue(bronze, bronze.contains("Has publicado tu primera ruta") && bronze.contains("2. "));
	}

	@Test
	public void fullProfilePhotoAndAlbum() throws Exception {
		Profile p = profile(otherId);
		p.findViewById(R.id.user_pic).performClick();
		FullProfilePhotoActivity f = Robolectric.buildActivity(FullProfilePhotoActivity.class, next(p, FullProfilePhotoActivity.class))
				.setup().get();
		ImageView v = (ImageView) f.findViewById(R.id.viewer_img);
		// An intrinsic width of 64 matches the 64×48 avatar, so the avatar itself is shown and not
		// some other image.
		waitUntil(() -> v.getVisibility() == View.VISIBLE && v.getDrawable() != null && v.getDrawable().getIntrinsicWidth() == 64);

		waitUntil(childCount(p, R.id.listAlbumImagen, 1));
		((ViewGroup) p.findViewById(R.id.listAlbumImagen)).getChildAt(0).performClick();
		Intent viewer = next(p, AlbumViewerActivity.class);
		assertEquals(otherId, viewer.getExtras().get("idUsuario"));
		// Extras are compared as stored objects: the id as a String and the index as an int.
		assertEquals(0, viewer.getExtras().get("indexPhoto"));
		clickText(p.findViewById(R.id.tableAlbum), "Ver todas");
		assertEquals(otherId, next(p, AlbumPreviewActivity.class).getStringExtra("idUsuario"));
	}

	@Test
	public void deleteMyAccountFromOptions() throws Exception {
		Profile p = profile(meId);
		chooseMenuOption(p, "Eliminar cuenta");
		waitUntil(dialogContainsText("¿Estas seguro que deseas eliminar la cuenta?"));
		clickText(latestDialogView(), "Aceptar");
		// Deletion takes two dialogs, a confirmation and then a notice, each accepted.
		waitUntil(dialogContainsText("Se han borrado los datos de acceso de la cuenta"));
		clickText(latestDialogView(), "Aceptar");
		assertTrue(p.isFinishing());
		// The saved settings file must no longer mention me.
		String saved = new String(Files.readAllBytes(new File(p.getFilesDir(), "setting.txt").toPath()), "UTF-8");
		assertTrue(saved, !saved.contains(me));
	}

	@Test
	public void mainProfileShowsTheSessionUser() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainProfile.class).putExtra("userId", meId);
		MainProfile m = Robolectric.buildActivity(MainProfile.class, i).setup().get();
		// scrollProfileData turns visible once MainProfile has loaded the user given as userId.
		waitUntil(() -> m.findViewById(R.id.scrollProfileData).getVisibility() == View.VISIBLE);
		assertEquals(me, text(m, R.id.loginName));
		assertEquals(me + "@correo.example", text(m, R.id.contact));
		// The tab indicator must include MURO.
		assertTrue(allTexts(m.findViewById(R.id.indicator)).contains("MURO"));
	}
}
