/*
 * Robolectric tests of the track detail screen, TrackActivity, and the screens it starts, run
 * against the backend started in setUp. Static fields keep one seeded owner, one other user and
 * one track of the owner, with a long description and one photo, for all tests. Each test opens
 * the track as the other user through openTrack, which waits for the photo strip, and then clicks
 * by visible text or menu option. Started intents are collected with the started callable and fed
 * into new activities. Effects on the server, such as visit and download counters, ratings and
 * edits, are checked by fetching the backend's REST endpoints directly.
 */
package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Accounts.logInAsLoginActivityDoes;
import static testsupport.Ui.allTexts;
import static testsupport.Ui.chooseMenuOption;
import static testsupport.Ui.clickText;
import static testsupport.Ui.dialogContainsText;
import static testsupport.Ui.latestDialogView;
import static testsupport.Ui.postListed;
import static testsupport.Ui.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.session.SessionData;
import com.google.android.maps.MapView;

import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.bean.User;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.Accounts;
import testsupport.Backend;

/** Jobs of the track detail screen and the screens it opens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {

	private static final String PW = "clave1";
	/**
	 * Shared by all tests and set by the first setUp. trackName is the exception:
	 * editMyTrackBasicData replaces it, so later tests look for the renamed file.
	 */
	private static int ownerId;
	private static String owner, other, trackId, trackName, longText;

	@Before
	public void setUp() throws Exception {
		Backend.startWithRequestCache();
		// Seeding runs only while trackId is null, so later tests reuse the same users, track and
		// photo.
		if (trackId == null) {
			// two users, the owner's track (long description) and one photo, through the app's services
			String tag = Long.toString(System.nanoTime(), 36);
			owner = register("autor" + tag);
			other = register("otro" + tag);
			// The owner signs in first because the track and the photo below are created with
			// SessionData.jSessionId; ownerId is later compared with the profile opened from the
			// author name.
			ownerId = logInAsLoginActivityDoes(owner, PW);
			StringBuilder sb = new StringBuilder();
			// The detail test expects the full-description button and dialog for this text of 120
			// sentences; trim drops the last space so the dialog text can be matched exactly.
			for (int i = 0; i < 120; i++) sb.append("Subida por la pista forestal hasta la fuente. ");
			longText = sb.toString().trim();
			trackName = "Ruta " + System.nanoTime() % 100000;
			File gpx = File.createTempFile("ruta", ".gpx");
			// REPLACE_EXISTING is needed because createTempFile has already created the target
			// file, and Files.copy fails on an existing target without it.
			Files.copy(Paths.get("src/test/resources/ruta-gpx.xml"), gpx.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			trackId = String.valueOf(ActivityBribedex.trackService.guardarGpxGenerateAppRuta(SessionData.jSessionId, trackName,
					longText, 1, 2, 0, gpx.getPath()));
			File png = File.createTempFile("foto", ".png");
			// A blank 64 x 48 image is enough for one album photo; the upload must return 0 for
			// setup to go on.
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
			assertEquals(0, ActivityBribedex.photoService.uploadPhotoFile(png.getPath(), SessionData.jSessionId, trackId));
		}
		// Every test starts signed in as the other user, so the owner action stays hidden unless a
		// test signs in as the owner.
		logInAsLoginActivityDoes(other, PW);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static String register(String uid) {
		Accounts.register(Accounts.user(uid, PW, "Nombre " + uid, null), Accounts.address("Teruel"));
		return uid;
	}

	/**
	 * Polls for a started activity and stores it in out[0], so the caller can read the intent
	 * after waitUntil returns; getNextStartedActivity removes the intent it returns, so each call
	 * sees a new one.
	 */
	private static Callable<Boolean> started(final Activity a, final Intent[] out) {
		return new Callable<Boolean>() {
			public Boolean call() {
				out[0] = shadowOf(a).getNextStartedActivity();
				return out[0] != null;
			}
		};
	}

	private TrackActivity openTrack() throws Exception {
		// The track is passed under the idRuta extra.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TrackActivity.class).putExtra("idRuta", trackId);
		final TrackActivity a = Robolectric.buildActivity(TrackActivity.class, i).setup().get();
		// Waits for the album strip to get a child, so each test starts with the track's data and
		// photo list loaded.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) a.findViewById(R.id.listAlbumImagen)).getChildCount() > 0;
			}
		});
		return a;
	}

	@Test
	public void viewTrackWithTabsMapPhotosAndDescription() throws Exception {
		// The track's JSON is read before the screen opens, to get the visit count that the final
		// wait compares against.
		String before = Backend.fetch("/action/rest/getTrack?idTrack=" + trackId);
		final TrackActivity a = openTrack();
		assertEquals(trackName, ((TextView) a.findViewById(R.id.nameRuta)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.action_owner).getVisibility());
		assertTrue(((TextView) a.findViewById(R.id.nameAutor)).getText().toString().startsWith("Nombre autor"));
		MapView preview = (MapView) a.findViewById(R.id.mapviewPreview);
		// The preview map must hold more than five overlays, and the one at index 1 must be a
		// MyOverLay.
		assertTrue(preview.getOverlays().size() > 5);
		assertTrue(preview.getOverlays().get(1) instanceof MyOverLay);
		final ViewGroup strip = (ViewGroup) a.findViewById(R.id.listAlbumImagen);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The first thumbnail's drawable arrives after the strip child exists, so it is
				// waited for on its own.
				return ((ImageView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getDrawable() != null;
			}
		});

		a.findViewById(R.id.btnEstadisticas).performClick();
		// 1.19 and 681 are the figures expected for the resource GPX once the statistics and
		// profile tabs are shown.
		assertEquals("1.19", ((TextView) a.findViewById(R.id.distanciaTotal2)).getText().toString());
		a.findViewById(R.id.btnPerfil).performClick();
		assertEquals("681", ((TextView) a.findViewById(R.id.altitudMax)).getText().toString());
		// the backend's elevation chart (600 x 200 PNG), shown as a bitmap
		final ImageView elevation = (ImageView) a.findViewById(R.id.elevation);
		waitUntil(() -> elevation.getDrawable() instanceof BitmapDrawable);
		assertEquals(600, ((BitmapDrawable) elevation.getDrawable()).getBitmap().getWidth());

		assertEquals(View.VISIBLE, a.findViewById(R.id.buttonShowFullDescription).getVisibility());
		a.findViewById(R.id.buttonShowFullDescription).performClick();
		assertTrue(allTexts(latestDialogView()).contains(longText));

		// The regex keeps only the digits after numVisites. For JSON holding "numVisites":7 the
		// wait below looks for "numVisites":8, so opening the screen must count one visit.
		final int visits = Integer.parseInt(before.replaceAll(".*\"numVisites\":(\\d+).*", "$1"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Backend.fetch("/action/rest/getTrack?idTrack=" + trackId).contains("\"numVisites\":" + (visits + 1));
			}
		});
	}

	/** The start mark and one segment per pair of points read. */
	private static Callable<Boolean> overlays(final MapView map, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Both the count and the type of the last overlay must match, so the check passes
				// only once drawing has finished.
				return map.getOverlays().size() == count && map.getOverlays().get(count - 1) instanceof MyOverLay;
			}
		};
	}

	@Test
	public void fullMapFromDetailAndFromListRow() throws Exception {
		TrackActivity a = openTrack();
		clickText(a.getWindow().getDecorView(), "Ver mapa");
		Intent[] out = new Intent[1];
		waitUntil(started(a, out));
		// The detail screen hands the map its track id under trackId.
		assertEquals(trackId, out[0].getStringExtra("trackId"));
		MiMapActivity m = Robolectric.buildActivity(MiMapActivity.class, out[0]).setup().get();
		waitUntil(overlays((MapView) m.findViewById(R.id.mapview), 11));

		// a list row passes the preview points instead (RutasActivity.abrirConGoogleMaps)
		Track t = ActivityBribedex.trackService.getTrackData(trackId);
		// This path sends the preview points under pathRuta and must give 12 overlays, where the
		// id path gives 11.
		Intent row = new Intent(RuntimeEnvironment.getApplication(), MiMapActivity.class).putExtra("pathRuta", t.getPointKMLPreview());
		m = Robolectric.buildActivity(MiMapActivity.class, row).setup().get();
		waitUntil(overlays((MapView) m.findViewById(R.id.mapview), 12));
	}

	@Test
	public void downloadGpxToStorage() throws Exception {
		final String path = "/action/rest/getTrack?idTrack=" + trackId;
		// The download count is read before the download, in the same way as numVisites above.
		final String downloads = Backend.fetch(path).replaceAll(".*\"numDownloads\":(\\d+).*", "$1");
		TrackActivity a = openTrack();
		clickText(a.getWindow().getDecorView(), "Descargar");
		// The storage option must write trackName.gpx into the import directory for "bribedex".
		clickText(latestDialogView(), "Guardar en la tarjeta SD");
		waitUntil(dialogContainsText("Ruta descargada"));
		File f = new File(a.getDirectoryImport(a, "bribedex"), trackName + ".gpx");
		assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("<trkpt"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The download must also raise numDownloads on the backend by one.
				return Backend.fetch(path).contains("\"numDownloads\":" + (Integer.parseInt(downloads) + 1));
			}
		});
	}

	@Test
	public void importIntoOruxMapsFolder() throws Exception {
		TrackActivity a = openTrack();
		clickText(a.getWindow().getDecorView(), "Descargar");
		clickText(latestDialogView(), "Importar en OruxMaps");
		waitUntil(dialogContainsText("La ruta se ha importado en OruxMaps"));
		// The OruxMaps option writes into its tracklogs folder under the same file name.
		File f = new File(a.getDirectoryImport(a, "/oruxmaps/tracklogs"), trackName + ".gpx");
		assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("<trkpt"));
	}

	@Test
	public void openInOruxMapsOrItsMarketPage() throws Exception {
		TrackActivity a = openTrack();
		clickText(a.getWindow().getDecorView(), "OruxMaps");
		Intent[] out = new Intent[1];
		waitUntil(started(a, out));
		// Without OruxMaps installed, the button opens the market page for its package.
		assertEquals(Uri.parse("market://details?id=com.orux.oruxmaps"), out[0].getData());

		PackageInfo orux = new PackageInfo();
		orux.packageName = "com.orux.oruxmaps";
		// Once the package manager knows the package, the same button must send a text/xml view
		// intent for a file that holds track points.
		shadowOf(a.getPackageManager()).installPackage(orux);
		clickText(a.getWindow().getDecorView(), "OruxMaps");
		waitUntil(started(a, out));
		assertEquals(Intent.ACTION_VIEW, out[0].getAction());
		assertEquals("text/xml", out[0].getType());
		File f = new File(out[0].getData().getPath());
		assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("<trkpt"));
	}

	@Test
	public void sendGpxByMail() throws Exception {
		TrackActivity a = openTrack();
		clickText(a.getWindow().getDecorView(), "Enviar por correo");
		Intent[] out = new Intent[1];
		waitUntil(started(a, out));
		// The started intent wraps the real send intent under EXTRA_INTENT, as a chooser does; the
		// GPX travels as EXTRA_STREAM.
		Intent send = (Intent) out[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File f = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("<trkpt"));
	}

	@Test
	public void sendLink() throws Exception {
		TrackActivity a = openTrack();
		clickText(a.getWindow().getDecorView(), "Enviar enlace");
		Intent[] out = new Intent[1];
		waitUntil(started(a, out));
		Intent send = (Intent) out[0].getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text must end with the track's public path.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/action/rutas/" + trackId));
	}

	@Test
	public void addAndRemoveFavourite() throws Exception {
		TrackActivity a = openTrack();
		// Adding and removing are each confirmed in a dialog that must be accepted, and the
		// service is asked for the favourite state after each step.
		chooseMenuOption(a, "Añadir a favoritas");
		waitUntil(dialogContainsText("La ruta se ha añadido a tus favoritas"));
		clickText(latestDialogView(), "Aceptar");
		assertTrue(ActivityBribedex.trackService.isFavorite(trackId));
		chooseMenuOption(a, "Quitar de favoritas");
		waitUntil(dialogContainsText("La ruta se ha quitado de tus favoritas"));
		clickText(latestDialogView(), "Aceptar");
		assertTrue(!ActivityBribedex.trackService.isFavorite(trackId));
		a.onBackPressed();
		// After the favourite changes, the screen's result carries 22 under result.
		assertEquals(22, shadowOf(a).getResultIntent().getIntExtra("result", 0));
	}

	@Test
	public void rateWithStarsAndComment() throws Exception {
		final TrackActivity a = openTrack();
		// The wait ends when the screen's own rating bar shows 4; the backend must then hold a
		// mean of 4 and the comment.
		chooseMenuOption(a, "Valorar");
		((RatingBar) latestDialogView().findViewById(R.id.ratingBar)).setRating(4);
		((EditText) latestDialogView().findViewById(R.id.comentario)).setText("Buenas vistas");
		clickText(latestDialogView(), "Enviar");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((RatingBar) a.findViewById(R.id.ratingBar)).getRating() == 4f;
			}
		});
		// "1" holds only while no other test has rated the shared track.
		assertEquals("1", ((TextView) a.findViewById(R.id.numValoraciones)).getText().toString());
		assertTrue(Backend.fetch("/action/rest/getTrack?idTrack=" + trackId).contains("\"valoracionMedia\":4"));
		assertTrue(Backend.fetch("/action/rest/getCommentsForTrack?idTrack=" + trackId).contains("Buenas vistas"));
	}

	@Test
	public void readWriteCommentsAndReplies() throws Exception {
		TrackActivity a = openTrack();
		chooseMenuOption(a, "Ver comentarios");
		Intent[] out = new Intent[1];
		waitUntil(started(a, out));
		ComentariosActivity c = Robolectric.buildActivity(ComentariosActivity.class, out[0]).setup().get();
		// nanoTime makes the text unique, so postListed finds this post and not an older one on
		// the shared track.
		String text = "Comentario " + System.nanoTime();
		((EditText) c.findViewById(R.id.editTextTextoMensaje)).setText(text);
		clickText(c.getWindow().getDecorView(), "Enviar");
		waitUntil(postListed(c, text));
		assertEquals(View.VISIBLE, c.findViewById(R.id.listComentarios).getVisibility());

		ListView list = (ListView) c.findViewById(R.id.listComentarios);
		// A click on the first comment opens a dialog whose Responder entry starts the reply
		// screen.
		list.performItemClick(null, 0, 0);
		clickText(latestDialogView(), "Responder");
		waitUntil(started(c, out));
		RespuestaActivity r = Robolectric.buildActivity(RespuestaActivity.class, out[0]).setup().get();
		String reply = "Respuesta " + System.nanoTime();
		((EditText) r.findViewById(R.id.editTextTextoMensaje)).setText(reply);
		clickText(r.getWindow().getDecorView(), "Enviar");
		waitUntil(postListed(r, reply));
		assertEquals(View.VISIBLE, r.findViewById(R.id.listComentarios).getVisibility());
	}

	@Test
	public void openAuthorProfile() throws Exception {
		TrackActivity a = openTrack();
		a.findViewById(R.id.nameAutor).performClick();
		Intent[] out = new Intent[1];
		waitUntil(started(a, out));
		assertEquals(Profile.class.getName(), out[0].getComponent().getClassName());
		assertEquals(String.valueOf(ownerId), ((User) out[0].getSerializableExtra("user")).getIdUsuario());
	}

	@Test
	public void editMyTrackBasicData() throws Exception {
		// Signs in as the owner for this test only; setUp switches back to the other user before
		// the next one.
		logInAsLoginActivityDoes(owner, PW);
		final TrackActivity a = openTrack();
		assertEquals(View.VISIBLE, a.findViewById(R.id.action_owner).getVisibility());
		clickText(a.getWindow().getDecorView(), "Editar ruta");
		// The edit screen is started for a result, so its intent comes from the for-result queue;
		// the same intent is passed back in receiveResult.
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		EditBasicDataTrack e = Robolectric.buildActivity(EditBasicDataTrack.class, edit).setup().get();
		final String name = "Ruta " + System.nanoTime() % 100000;
		((EditText) e.findViewById(R.id.EditTextTitulo)).setText(name);
		((EditText) e.findViewById(R.id.EditTextDescripcion)).setText("Por la cresta");
		clickText(e.getWindow().getDecorView(), "Guardar");
		waitUntil(dialogContainsText("Se ha modificado los datos de la ruta"));
		clickText(latestDialogView(), "Aceptar");
		assertTrue(e.isFinishing());
		// RESULT_OK with the editor's result intent must make the detail screen show the new name
		// and description.
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		assertEquals(name, ((TextView) a.findViewById(R.id.nameRuta)).getText().toString());
		assertEquals("Por la cresta", ((TextView) a.findViewById(R.id.description)).getText().toString());
		assertTrue(Backend.fetch("/action/rest/getTrack?idTrack=" + trackId).contains("\"nombre\":\"" + name + "\""));
		// Keeps trackName in step with the backend, so tests that build trackName + ".gpx" still
		// find the written file.
		trackName = name;
	}

	@Test
	public void photoAlbumAndOnePhoto() throws Exception {
		TrackActivity a = openTrack();
		ViewGroup strip = (ViewGroup) a.findViewById(R.id.listAlbumImagen);
		((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
		Intent[] out = new Intent[1];
		// The thumbnail click starts the viewer at once, so the queue is read once without
		// waiting; indexPhoto 0 is the first photo.
		assertTrue(started(a, out).call());
		assertEquals(AlbumViewerActivity.class.getName(), out[0].getComponent().getClassName());
		assertEquals(0, out[0].getExtras().get("indexPhoto"));

		chooseMenuOption(a, "Ver fotos");
		waitUntil(started(a, out));
		final AlbumPreviewActivity p = Robolectric.buildActivity(AlbumPreviewActivity.class, out[0]).setup().get();
		final android.widget.GridView grid = (android.widget.GridView) p.findViewById(R.id.gridAlbum);
		// The album grid must list exactly the one seeded photo before its item is clicked.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
			}
		});
		grid.performItemClick(null, 0, 0);
		assertTrue(started(p, out).call());
		final AlbumViewerActivity v = Robolectric.buildActivity(AlbumViewerActivity.class, out[0]).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) v.findViewById(R.id.albumViewerImage)).getDrawable() != null;
			}
		});
		// The viewer's counter shows the single photo's position.
		assertEquals("Foto 1 de 1", ((TextView) v.findViewById(R.id.albumViewerCounter)).getText().toString());

		// the album of a user, as Profile.onClickShowAlbum opens it
		Intent user = new Intent(RuntimeEnvironment.getApplication(), AlbumPreviewActivity.class).putExtra("idUsuario", String.valueOf(ownerId));
		// The owner's album, opened by user id, must show the same single photo.
		final android.widget.GridView userGrid = (android.widget.GridView) Robolectric.buildActivity(AlbumPreviewActivity.class, user).setup()
				.get().findViewById(R.id.gridAlbum);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return userGrid.getAdapter() != null && userGrid.getAdapter().getCount() == 1;
			}
		});
	}
}
