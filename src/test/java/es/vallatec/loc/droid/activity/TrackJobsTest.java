package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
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

import es.vallatec.loc.droid.bean.Direccion;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.bean.User;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.Backend;

/** Jobs of the track detail screen and the screens it opens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {

	private static final String PW = "clave1";
	private static int ownerId;
	private static String host, owner, other, trackId, trackName, longText;

	@Before
	public void setUp() throws Exception {
		host = Backend.start();
		Backend.openCache(RuntimeEnvironment.getApplication());
		if (trackId == null) {
			// two users, the owner's track (long description) and one photo, through the app's services
			String tag = Long.toString(System.nanoTime(), 36);
			owner = register("autor" + tag);
			other = register("otro" + tag);
			ownerId = login(owner);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 120; i++) sb.append("Subida por la pista forestal hasta la fuente. ");
			longText = sb.toString().trim();
			trackName = "Ruta " + System.nanoTime() % 100000;
			File gpx = File.createTempFile("ruta", ".gpx");
			Files.copy(Paths.get("src/test/resources/ruta-gpx.xml"), gpx.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			trackId = String.valueOf(ActivityBribedex.trackService.guardarGpxGenerateAppRuta(SessionData.jSessionId, trackName,
					longText, 1, 2, 0, gpx.getPath()));
			File png = File.createTempFile("foto", ".png");
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
			assertEquals(0, ActivityBribedex.photoService.uploadPhotoFile(png.getPath(), SessionData.jSessionId, trackId));
		}
		login(other);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static String register(String uid) {
		User u = new User();
		u.setLoginName(uid);
		u.setPassword(PW);
		u.setNameUser("Nombre " + uid);
		u.setMail(uid + "@correo.example");
		Direccion d = new Direccion();
		d.setLocalidad("Teruel");
		assertTrue(ActivityBribedex.profileService.registarCuenta(u, d) > 0);
		return uid;
	}

	/** Logs in through the app's service and stores the login as LoginActivity does. */
	private static int login(String uid) throws Exception {
		PrintStream ps = new PrintStream(RuntimeEnvironment.getApplication().openFileOutput("setting.txt", 0));
		ps.print("<Properties><login>" + uid + "</login><password>" + PW + "</password><validada>true</validada></Properties>");
		ps.close();
		SessionData.COOKIESession = null;
		SessionData.jSessionId = null;
		SessionData.IDUSER = null;
		int id = ActivityBribedex.userService.getIdUser(uid, PW);
		MainBribedexActivity.USER = ActivityBribedex.userService.getUserDataBasic(String.valueOf(id));
		return id;
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("Condition not met in time");
	}

	private static String backend(String path) throws Exception {
		InputStream in = new URL(host + path).openStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/** All texts under the view, joined. */
	private static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** Clicks the clickable view that shows the text (or holds a view showing it). */
	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			View c = v;
			while (!c.isClickable()) c = (View) c.getParent();
			return c.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	private static View dialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static Callable<Boolean> dialogShows(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
			}
		};
	}

	private static Callable<Boolean> started(final Activity a, final Intent[] out) {
		return new Callable<Boolean>() {
			public Boolean call() {
				out[0] = shadowOf(a).getNextStartedActivity();
				return out[0] != null;
			}
		};
	}

	private TrackActivity openTrack() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TrackActivity.class).putExtra("idRuta", trackId);
		final TrackActivity a = Robolectric.buildActivity(TrackActivity.class, i).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((LinearLayout) a.findViewById(R.id.listAlbumImagen)).getChildCount() > 0;
			}
		});
		return a;
	}

	@Test
	public void viewTrackWithTabsMapPhotosAndDescription() throws Exception {
		String before = backend("/action/rest/getTrack?idTrack=" + trackId);
		final TrackActivity a = openTrack();
		assertEquals(trackName, ((TextView) a.findViewById(R.id.nameRuta)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.action_owner).getVisibility());
		assertTrue(((TextView) a.findViewById(R.id.nameAutor)).getText().toString().startsWith("Nombre autor"));
		MapView preview = (MapView) a.findViewById(R.id.mapviewPreview);
		assertTrue(preview.getOverlays().size() > 5);
		assertTrue(preview.getOverlays().get(1) instanceof MyOverLay);
		final ViewGroup strip = (ViewGroup) a.findViewById(R.id.listAlbumImagen);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getDrawable() != null;
			}
		});

		a.findViewById(R.id.btnEstadisticas).performClick();
		assertEquals("1.19", ((TextView) a.findViewById(R.id.distanciaTotal2)).getText().toString());
		a.findViewById(R.id.btnPerfil).performClick();
		assertEquals("681", ((TextView) a.findViewById(R.id.altitudMax)).getText().toString());
		ImageView elevation = (ImageView) a.findViewById(R.id.elevation);
		assertTrue(elevation.getDrawable() instanceof PictureDrawable);
		assertTrue(((PictureDrawable) elevation.getDrawable()).getPicture().getWidth() > 0);

		assertEquals(View.VISIBLE, a.findViewById(R.id.buttonShowFullDescription).getVisibility());
		a.findViewById(R.id.buttonShowFullDescription).performClick();
		assertTrue(texts(dialogView()).contains(longText));

		final int visits = Integer.parseInt(before.replaceAll(".*\"numVisites\":(\\d+).*", "$1"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return backend("/action/rest/getTrack?idTrack=" + trackId).contains("\"numVisites\":" + (visits + 1));
			}
		});
	}

	/** The start mark and one segment per pair of points read. */
	private static Callable<Boolean> overlays(final MapView map, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return map.getOverlays().size() == count && map.getOverlays().get(count - 1) instanceof MyOverLay;
			}
		};
	}

	@Test
	public void fullMapFromDetailAndFromListRow() throws Exception {
		TrackActivity a = openTrack();
		click(a.getWindow().getDecorView(), "Ver mapa");
		Intent[] out = new Intent[1];
		waitFor(started(a, out));
		assertEquals(trackId, out[0].getStringExtra("trackId"));
		MiMapActivity m = Robolectric.buildActivity(MiMapActivity.class, out[0]).setup().get();
		waitFor(overlays((MapView) m.findViewById(R.id.mapview), 11));

		// a list row passes the preview points instead (RutasActivity.abrirConGoogleMaps)
		Track t = ActivityBribedex.trackService.getTrackData(trackId);
		Intent row = new Intent(RuntimeEnvironment.getApplication(), MiMapActivity.class).putExtra("pathRuta", t.getPointKMLPreview());
		m = Robolectric.buildActivity(MiMapActivity.class, row).setup().get();
		waitFor(overlays((MapView) m.findViewById(R.id.mapview), 12));
	}

	@Test
	public void downloadGpxToStorage() throws Exception {
		final String path = "/action/rest/getTrack?idTrack=" + trackId;
		final String downloads = backend(path).replaceAll(".*\"numDownloads\":(\\d+).*", "$1");
		TrackActivity a = openTrack();
		click(a.getWindow().getDecorView(), "Descargar");
		click(dialogView(), "Guardar en la tarjeta SD");
		waitFor(dialogShows("Ruta descargada"));
		File f = new File(a.getDirectoryImport(a, "bribedex"), trackName + ".gpx");
		assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("<trkpt"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return backend(path).contains("\"numDownloads\":" + (Integer.parseInt(downloads) + 1));
			}
		});
	}

	@Test
	public void importIntoOruxMapsFolder() throws Exception {
		TrackActivity a = openTrack();
		click(a.getWindow().getDecorView(), "Descargar");
		click(dialogView(), "Importar en OruxMaps");
		waitFor(dialogShows("La ruta se ha importado en OruxMaps"));
		File f = new File(a.getDirectoryImport(a, "/oruxmaps/tracklogs"), trackName + ".gpx");
		assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("<trkpt"));
	}

	@Test
	public void openInOruxMapsOrItsMarketPage() throws Exception {
		TrackActivity a = openTrack();
		click(a.getWindow().getDecorView(), "OruxMaps");
		Intent[] out = new Intent[1];
		waitFor(started(a, out));
		assertEquals(Uri.parse("market://details?id=com.orux.oruxmaps"), out[0].getData());

		PackageInfo orux = new PackageInfo();
		orux.packageName = "com.orux.oruxmaps";
		shadowOf(a.getPackageManager()).installPackage(orux);
		click(a.getWindow().getDecorView(), "OruxMaps");
		waitFor(started(a, out));
		assertEquals(Intent.ACTION_VIEW, out[0].getAction());
		assertEquals("text/xml", out[0].getType());
		File f = new File(out[0].getData().getPath());
		assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("<trkpt"));
	}

	@Test
	public void sendGpxByMail() throws Exception {
		TrackActivity a = openTrack();
		click(a.getWindow().getDecorView(), "Enviar por correo");
		Intent[] out = new Intent[1];
		waitFor(started(a, out));
		Intent send = (Intent) out[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File f = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("<trkpt"));
	}

	@Test
	public void sendLink() throws Exception {
		TrackActivity a = openTrack();
		click(a.getWindow().getDecorView(), "Enviar enlace");
		Intent[] out = new Intent[1];
		waitFor(started(a, out));
		Intent send = (Intent) out[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/action/rutas/" + trackId));
	}

	private static void menu(Activity a, String option) {
		click(a.getWindow().getDecorView(), "Opciones");
		ListView list = (ListView) dialogView().findViewById(R.id.listOptionMenu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(option)) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("No option " + option);
	}

	@Test
	public void addAndRemoveFavourite() throws Exception {
		TrackActivity a = openTrack();
		menu(a, "Añadir a favoritas");
		waitFor(dialogShows("La ruta se ha añadido a tus favoritas"));
		click(dialogView(), "Aceptar");
		assertTrue(ActivityBribedex.trackService.isFavorite(trackId));
		menu(a, "Quitar de favoritas");
		waitFor(dialogShows("La ruta se ha quitado de tus favoritas"));
		click(dialogView(), "Aceptar");
		assertTrue(!ActivityBribedex.trackService.isFavorite(trackId));
		a.onBackPressed();
		assertEquals(22, shadowOf(a).getResultIntent().getIntExtra("result", 0));
	}

	@Test
	public void rateWithStarsAndComment() throws Exception {
		final TrackActivity a = openTrack();
		menu(a, "Valorar");
		((RatingBar) dialogView().findViewById(R.id.ratingBar)).setRating(4);
		((EditText) dialogView().findViewById(R.id.comentario)).setText("Buenas vistas");
		click(dialogView(), "Enviar");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((RatingBar) a.findViewById(R.id.ratingBar)).getRating() == 4f;
			}
		});
		assertEquals("1", ((TextView) a.findViewById(R.id.numValoraciones)).getText().toString());
		assertTrue(backend("/action/rest/getTrack?idTrack=" + trackId).contains("\"valoracionMedia\":4"));
		assertTrue(backend("/action/rest/getCommentsForTrack?idTrack=" + trackId).contains("Buenas vistas"));
	}

	private static Callable<Boolean> listed(final Activity a, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) a.findViewById(R.id.listComentarios);
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					if (text.equals(((es.vallatec.loc.droid.bean.Post) list.getAdapter().getItem(i)).getTexto())) return true;
				}
				return false;
			}
		};
	}

	@Test
	public void readWriteCommentsAndReplies() throws Exception {
		TrackActivity a = openTrack();
		menu(a, "Ver comentarios");
		Intent[] out = new Intent[1];
		waitFor(started(a, out));
		ComentariosActivity c = Robolectric.buildActivity(ComentariosActivity.class, out[0]).setup().get();
		String text = "Comentario " + System.nanoTime();
		((EditText) c.findViewById(R.id.editTextTextoMensaje)).setText(text);
		click(c.getWindow().getDecorView(), "Enviar");
		waitFor(listed(c, text));
		assertEquals(View.VISIBLE, c.findViewById(R.id.listComentarios).getVisibility());

		ListView list = (ListView) c.findViewById(R.id.listComentarios);
		list.performItemClick(null, 0, 0);
		click(dialogView(), "Responder");
		waitFor(started(c, out));
		RespuestaActivity r = Robolectric.buildActivity(RespuestaActivity.class, out[0]).setup().get();
		String reply = "Respuesta " + System.nanoTime();
		((EditText) r.findViewById(R.id.editTextTextoMensaje)).setText(reply);
		click(r.getWindow().getDecorView(), "Enviar");
		waitFor(listed(r, reply));
		assertEquals(View.VISIBLE, r.findViewById(R.id.listComentarios).getVisibility());
	}

	@Test
	public void openAuthorProfile() throws Exception {
		TrackActivity a = openTrack();
		a.findViewById(R.id.nameAutor).performClick();
		Intent[] out = new Intent[1];
		waitFor(started(a, out));
		assertEquals(Profile.class.getName(), out[0].getComponent().getClassName());
		assertEquals(String.valueOf(ownerId), ((User) out[0].getSerializableExtra("user")).getIdUsuario());
	}

	@Test
	public void editMyTrackBasicData() throws Exception {
		login(owner);
		final TrackActivity a = openTrack();
		assertEquals(View.VISIBLE, a.findViewById(R.id.action_owner).getVisibility());
		click(a.getWindow().getDecorView(), "Editar ruta");
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		EditBasicDataTrack e = Robolectric.buildActivity(EditBasicDataTrack.class, edit).setup().get();
		final String name = "Ruta " + System.nanoTime() % 100000;
		((EditText) e.findViewById(R.id.EditTextTitulo)).setText(name);
		click(e.getWindow().getDecorView(), "Guardar");
		waitFor(dialogShows("Se ha modificado los datos de la ruta"));
		click(dialogView(), "Aceptar");
		assertTrue(e.isFinishing());
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		assertEquals(name, ((TextView) a.findViewById(R.id.nameRuta)).getText().toString());
		assertTrue(backend("/action/rest/getTrack?idTrack=" + trackId).contains("\"nombre\":\"" + name + "\""));
		trackName = name;
	}

	@Test
	public void photoAlbumAndOnePhoto() throws Exception {
		TrackActivity a = openTrack();
		ViewGroup strip = (ViewGroup) a.findViewById(R.id.listAlbumImagen);
		((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
		Intent[] out = new Intent[1];
		assertTrue(started(a, out).call());
		assertEquals(AlbumViewerActivity.class.getName(), out[0].getComponent().getClassName());
		assertEquals(0, out[0].getExtras().get("indexPhoto"));

		menu(a, "Ver fotos");
		waitFor(started(a, out));
		final AlbumPreviewActivity p = Robolectric.buildActivity(AlbumPreviewActivity.class, out[0]).setup().get();
		final android.widget.GridView grid = (android.widget.GridView) p.findViewById(R.id.gridAlbum);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
			}
		});
		grid.performItemClick(null, 0, 0);
		assertTrue(started(p, out).call());
		final AlbumViewerActivity v = Robolectric.buildActivity(AlbumViewerActivity.class, out[0]).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) v.findViewById(R.id.albumViewerImage)).getDrawable() != null;
			}
		});
		assertEquals("Foto 1 de 1", ((TextView) v.findViewById(R.id.albumViewerCounter)).getText().toString());

		// the album of a user, as Profile.onClickShowAlbum opens it
		Intent user = new Intent(RuntimeEnvironment.getApplication(), AlbumPreviewActivity.class).putExtra("idUsuario", String.valueOf(ownerId));
		final android.widget.GridView userGrid = (android.widget.GridView) Robolectric.buildActivity(AlbumPreviewActivity.class, user).setup()
				.get().findViewById(R.id.gridAlbum);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return userGrid.getAdapter() != null && userGrid.getAdapter().getCount() == 1;
			}
		});
	}
}
