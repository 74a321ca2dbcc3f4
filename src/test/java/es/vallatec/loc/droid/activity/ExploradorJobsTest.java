/*
 * Robolectric tests for the Explorador file browser on emulated external storage: which files it
 * lists, converting GPX to KML and back, a failed conversion of a broken KML, and starting an
 * upload with a session. Each test writes files to external storage, builds the activity, and uses
 * choose to click a row and pick an item from the alert dialog that opens (4 converts, 0 uploads).
 * Results are read from toasts, the adapter's count, the files written and the latest dialog.
 */
package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.waitUntil;

import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.vallatec.loc.droid.bean.Archivo;
import es.vallatec.loc.droid.parser.ParserGPXtoData;
import testsupport.Accounts;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class ExploradorJobsTest {

	private void convert(final Explorador explorer, String name) throws Exception {
		// Waits until the latest toast shows the conversion success text.
		choose(explorer, name, 4);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return explorer.getString(R.string.exitoconversion).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Clicks a listed file and picks an option of its menu. */
	private void choose(Explorador explorer, String name, int option) {
		ListView list = (ListView) explorer.findViewById(R.id.listExplorer);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Archivo) list.getAdapter().getItem(i)).getNombre())) {
				// Every row whose file name matches gets clicked.
				shadowOf(list).performItemClick(i);
			}
		}
		// Running the main looper lets the click's dialog appear before it is used.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Clearing toasts means the later waits only see toasts raised by the chosen option.
		ShadowToast.reset();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	@Test
	public void listsOnlyTrackFilesAndReportsOneThatCannotBeConverted() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		// A folder, a text file and a malformed KML are created, but only one entry is listed, and
		// the next steps pick rota.kml.
		new File(sd, "fotos").mkdirs();
		Files.write(new File(sd, "notas.txt").toPath(), "hola".getBytes("UTF-8"));
		Files.write(new File(sd, "rota.kml").toPath(), "no es un kml".getBytes("UTF-8"));
		final Explorador explorer = Robolectric.buildActivity(Explorador.class).setup().get();
		ListView list = (ListView) explorer.findViewById(R.id.listExplorer);
		assertEquals(1, list.getAdapter().getCount());

		choose(explorer, "rota.kml", 4);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// The conversion must fail with its failure toast and add no entry to the list.
		assertEquals(explorer.getString(R.string.falloconversion), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aValidSessionStartsTheUpload() throws Exception {
		Backend.startWithRequestCache();
		// A logged-in session against the cached backend is what lets the upload start.
		Accounts.logInAsLoginActivityDoes("clubpirineo", "pirineo");
		File sd = Environment.getExternalStorageDirectory();
		sd.mkdirs();
		Files.copy(new File("src/test/resources/ruta-gpx.xml").toPath(), new File(sd, "ruta.gpx").toPath(), StandardCopyOption.REPLACE_EXISTING);
		Explorador explorer = Robolectric.buildActivity(Explorador.class).setup().get();

		choose(explorer, "ruta.gpx", 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof ProgressDialog;
			}
		});
		// The upload's progress dialog must appear without any error toast.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void convertsGpxToKmlAndBack() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		sd.mkdirs();
		File gpx = new File(sd, "ruta.gpx");
		Files.copy(new File("src/test/resources/ruta-gpx.xml").toPath(), gpx.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Explorador explorer = Robolectric.buildActivity(Explorador.class).setup().get();
		ListView list = (ListView) explorer.findViewById(R.id.listExplorer);
		int before = list.getAdapter().getCount();

		convert(explorer, "ruta.gpx");
		File kml = new File(sd, "ruta.kml");
		// KML writes coordinates as longitude,latitude, so the first point shows up as
		// "-3.7038,40.4168".
		assertTrue(new String(Files.readAllBytes(kml.toPath()), "UTF-8").contains("-3.7038,40.4168"));
		assertEquals(before + 1, list.getAdapter().getCount());

		// The GPX is deleted so that converting the KML back must recreate it; parsing it again
		// must yield 11 coordinates.
		gpx.delete();
		convert(explorer, "ruta.kml");
		ParserGPXtoData back = new ParserGPXtoData();
		back.leer(gpx);
		assertEquals(11, back.getDatoRuta().getListaCodenadas().size());
	}
}
