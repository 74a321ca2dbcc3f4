/*
 * Walks through creating a route against the backend replacement: the basic-data form, choosing a
 * GPX or KML file with the AltaExploradorTrack file browser, and attaching photos picked from a
 * faked gallery. Files are written under external storage before a screen looks for them. Each
 * activity that another one starts is built by hand from the intent shadowOf reports, and its
 * result is fed back through receiveResult. setUp signs the shared club account in before each
 * test, and the route's state is then checked through ActivityBribedex.trackService and
 * photoService.
 */
package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.chooseInLatestDialog;
import static testsupport.Ui.idle;
import static testsupport.Ui.waitForDialogShowing;
import static testsupport.Ui.waitForStartedActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.session.SessionData;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import es.vallatec.loc.droid.bean.Archivo;
import es.vallatec.loc.droid.bean.Track;
import testsupport.Backend;

/** Creating a route (basic data, GPX/KML file from storage) and adding photos, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AltaTrackJobsTest {

	/**
	 * One named track with a single segment of two points.
	 */
	static final String GPX = "<gpx version=\"1.1\"><trk><name>Vuelta</name><trkseg>"
			+ "<trkpt lat=\"40.41\" lon=\"-3.70\"><ele>650</ele></trkpt><trkpt lat=\"40.42\" lon=\"-3.69\"><ele>700</ele></trkpt>"
			+ "</trkseg></trk></gpx>";
	/**
	 * The same two points as KML, where each coordinate runs longitude, latitude, altitude.
	 */
	static final String KML = "<kml xmlns=\"http://earth.google.com/kml/2.0\"><Document><Placemark><name>Subida</name>"
			+ "<LineString><coordinates>-3.70,40.41,650 -3.69,40.42,700</coordinates></LineString></Placemark></Document></kml>";

	@Before
	public void setUp() {
		// The club account is signed in before every test, so SessionData holds its id and session
		// for the requests.
		Backend.startWithRequestCache();
		ActivityBribedex.profileService.login("clubguadarrama", "guadarrama");
	}

	static void clickItem(ListView list, String name) {
		Adapter a = list.getAdapter();
		// Finds the row by its Archivo name, not by position. The looper is idled after the click
		// so the list updates before the next lookup, and the test fails when no row has that
		// name.
		for (int i = 0; i < a.getCount(); i++) {
			if (name.equals(((Archivo) a.getItem(i)).getNombre())) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	static void write(String path, byte[] content) throws Exception {
		// Paths are relative to the external storage root, the same root the browser shows.
		File f = new File(Environment.getExternalStorageDirectory(), path);
		// Parent folders are created so nested paths such as rutas/sub/subida.kml can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
	}

	/** Picks a file through AltaExploradorTrack, as the "select file" button does, and hands its result back. */
	static void pick(AltaTrackActivity alta, String dir, String name) {
		alta.onButtonSeleccionarFichero(null);
		Intent started = shadowOf(alta).getNextStartedActivity();
		// The browser is built from the intent alta started, so it gets the same extras.
		AltaExploradorTrack explorer = Robolectric.buildActivity(AltaExploradorTrack.class, started).setup().get();
		ListView list = (ListView) explorer.findViewById(R.id.listExplorer);
		// Goes down only one folder level, so dir must sit directly under the root.
		clickItem(list, dir);
		clickItem(list, name);
		// Choosing a file finishes the browser, and its result code and intent are then handed to
		// alta as the answer to the started intent.
		assertTrue(explorer.isFinishing());
		shadowOf(alta).receiveResult(started, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
	}

	@Test
	public void createRouteWithBasicDataAndGpxThenFinish() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AltaDatosBasicosTrackActivity.class);
		i.putExtra("idUsuario", String.valueOf(SessionData.IDUSER));
		AltaDatosBasicosTrackActivity datos = Robolectric.buildActivity(AltaDatosBasicosTrackActivity.class, i).setup().get();
		((TextView) datos.findViewById(R.id.EditTextTitulo)).setText("Vuelta al pantano");
		// With only the title filled, saving is refused with a toast.
		datos.onButtonGuardarDatosBasicosClick(null);
		assertEquals("Es necesario que rellene los campos del formulario para dar de alta la ruta", ShadowToast.getTextOfLatestToast());

		datos.findViewById(R.id.tipoDeporte).performClick();
		chooseInLatestDialog("MTB");
		datos.findViewById(R.id.tipoDificultad).performClick();
		chooseInLatestDialog("Media");
		datos.findViewById(R.id.circular).performClick();
		// Each choice opens a dialog, and the option with that label is chosen in it.
		chooseInLatestDialog("Sí");
		((TextView) datos.findViewById(R.id.EditTextDescripcion)).setText("Por la orilla");
		datos.onButtonGuardarDatosBasicosClick(null);
		// Saving starts AltaTrackActivity with the new route's id and closes the form.
		Intent next = waitForStartedActivity(datos);
		assertEquals(AltaTrackActivity.class.getName(), next.getComponent().getClassName());
		String idTrack = next.getStringExtra("idTrack");
		assertTrue(datos.isFinishing());

		// The file has to exist before the browser lists the folder.
		write("rutas/vuelta.gpx", GPX.getBytes());
		AltaTrackActivity alta = Robolectric.buildActivity(AltaTrackActivity.class, next).setup().get();
		// Pressing next before choosing a file only shows the not-selected toast.
		alta.onButtonSiguiente(null);
		assertEquals(alta.getString(R.string.notfileselected), ShadowToast.getTextOfLatestToast());
		pick(alta, "rutas", "vuelta.gpx");
		assertEquals("vuelta.gpx", ((TextView) alta.findViewById(R.id.textArchivoSeleccionado)).getText().toString());
		alta.onButtonSiguiente(null);
		// The negative answer skips photos and opens the route.
		waitForDialogShowing("La ruta se ha grabado con exito, ahora puede asociar fotos a la ruta o terminar").getButtonNegative().performClick();
		Intent opened = shadowOf(alta).getNextStartedActivity();
		assertEquals(TrackActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(idTrack, opened.getStringExtra("idRuta"));

		Track track = ActivityBribedex.trackService.getTrackData(idTrack);
		// Case is ignored when comparing the name.
		assertEquals("vuelta al pantano", track.getName().toLowerCase());
		// estado 1 is expected once the file is uploaded, and circular 1 matches the Sí chosen
		// above.
		assertEquals("1", track.getEstado());
		assertEquals("Por la orilla", track.getDescripcion());
		assertEquals("1", track.getCircular());
	}

	@Test
	public void kmlPickedAfterRejectedFileAndBrowsingUpThenAssociatePhotos() throws Exception {
		// The route is created straight through the service, skipping the form, and its id is
		// passed to AltaTrackActivity.
		String idTrack = String.valueOf(ActivityBribedex.trackService.saveTrackBasicData(SessionData.jSessionId, "Subida", "", 3, 1, 0));
		write("rutas/notas.txt", "nada".getBytes());
		write("rutas/sub/subida.kml", KML.getBytes());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AltaTrackActivity.class).putExtra("idTrack", idTrack);
		AltaTrackActivity alta = Robolectric.buildActivity(AltaTrackActivity.class, i.putExtra("idUsuario", "" + SessionData.IDUSER)).setup().get();
		// A .txt file is refused with a toast, and the label stays at the not-selected text.
		pick(alta, "rutas", "notas.txt");
		assertEquals(alta.getString(R.string.notExtensionTrackAllow), ShadowToast.getTextOfLatestToast());
		assertEquals(alta.getString(R.string.notfileselected), ((TextView) alta.findViewById(R.id.textArchivoSeleccionado)).getText().toString());

		// This time the browser is driven by hand to check its folder navigation.
		alta.onButtonSeleccionarFichero(null);
		Intent started = shadowOf(alta).getNextStartedActivity();
		AltaExploradorTrack explorer = Robolectric.buildActivity(AltaExploradorTrack.class, started).setup().get();
		ListView list = (ListView) explorer.findViewById(R.id.listExplorer);
		TextView path = (TextView) explorer.findViewById(R.id.namepath);
		String root = Environment.getExternalStorageDirectory().getPath();
		clickItem(list, "rutas");
		clickItem(list, "sub");
		assertEquals(root + "/rutas/sub", path.getText().toString());
		// "..." is the row that goes up one folder; two of them lead from rutas/sub back to the
		// root.
		clickItem(list, "...");
		clickItem(list, "...");
		assertEquals(root, path.getText().toString());
		clickItem(list, "rutas");
		clickItem(list, "sub");
		clickItem(list, "subida.kml");
		shadowOf(alta).receiveResult(started, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());

		alta.onButtonSiguiente(null);
		// The positive answer goes on to attach photos to the same route.
		waitForDialogShowing("La ruta se ha grabado con exito, ahora puede asociar fotos a la ruta o terminar").getButtonPositive().performClick();
		Intent photos = shadowOf(alta).getNextStartedActivity();
		assertEquals(AltaPhotoActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(idTrack, photos.getStringExtra("idTrack"));
		assertEquals("1", ActivityBribedex.trackService.getTrackData(idTrack).getEstado());
	}

	/**
	 * Decoded once when the class loads and written as the content of every picked picture.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	/** What the gallery's MediaStore answers for a picked picture: its DATA column. */
	static class PathCursor extends BaseCursor {
		/**
		 * Returned for every column the app asks for.
		 */
		final String path;
		PathCursor(String path) { this.path = path; }
		@Override public boolean moveToFirst() { return true; }
		@Override public String getString(int column) { return path; }
		@Override public void close() { }
	}

	/**
	 * Writes the picture, maps a gallery Uri to its path and answers the select button's chooser
	 * with that Uri; the chooser must wrap a GET_CONTENT intent in EXTRA_INTENT.
	 */
	static void pickPicture(AltaPhotoActivity activity, String name) throws Exception {
		write(name, PNG);
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Uri uri = Uri.parse("content://galeria/images/" + name);
		shadowOf(activity.getContentResolver()).setCursor(uri, new PathCursor(f.getPath()));
		activity.onButtonSeleccionarFichero(null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The result is handed back for the chooser intent, carrying the Uri the cursor above
		// answers for.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void addPhotosSelectDeleteUploadAndFinish() throws Exception {
		final String idTrack = String.valueOf(ActivityBribedex.trackService.saveTrackBasicData(SessionData.jSessionId, "Fotos", "", 1, 1, 0));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AltaPhotoActivity.class);
		i.putExtra("idTrack", idTrack);
		AltaPhotoActivity activity = Robolectric.buildActivity(AltaPhotoActivity.class, i).setup().get();
		// Associating with no picture picked only shows the not-selected toast.
		activity.onButtonAsociar(null);
		assertEquals(activity.getString(R.string.notfileselected), ShadowToast.getTextOfLatestToast());

		pickPicture(activity, "uno.png");
		pickPicture(activity, "dos.png");
		GridView grid = (GridView) activity.findViewById(R.id.grid_view);
		assertEquals(2, grid.getAdapter().getCount());
		// A tap on a picture enters selection mode: the action toolbar shows with a count of 1.
		grid.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_action).getVisibility());
		assertEquals("1", ((TextView) activity.findViewById(R.id.numSelectElements)).getText().toString());
		// Back leaves selection mode and restores the normal toolbar instead of closing the
		// screen.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_view).getVisibility());
		assertFalse(activity.isFinishing());
		grid.performItemClick(null, 0, 0);
		// Deleting the selected picture leaves one in the grid and hides the action toolbar.
		activity.onClickOptionDelete(null);
		grid = (GridView) activity.findViewById(R.id.grid_view);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.toolbar_action).getVisibility());

		activity.onButtonAsociar(null);
		// Associating uploads the remaining picture, and accepting the dialog opens the route,
		// which then has exactly one photo.
		waitForDialogShowing("La fotos se ha aosciado con exito").getButtonPositive().performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(TrackActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(idTrack, opened.getStringExtra("idRuta"));
		assertEquals(1, ActivityBribedex.photoService.getPhotosRutas(idTrack).size());
	}
}
