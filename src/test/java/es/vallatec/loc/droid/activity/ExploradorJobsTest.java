package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Ui.waitUntil;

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
import org.robolectric.shadows.ShadowToast;

import es.vallatec.loc.droid.bean.Archivo;
import es.vallatec.loc.droid.parser.ParserGPXtoData;

@RunWith(RobolectricTestRunner.class)
public class ExploradorJobsTest {

	private void convert(final Explorador explorer, String name) throws Exception {
		ListView list = (ListView) explorer.findViewById(R.id.listExplorer);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Archivo) list.getAdapter().getItem(i)).getNombre())) {
				shadowOf(list).performItemClick(i);
			}
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowToast.reset();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return explorer.getString(R.string.exitoconversion).equals(ShadowToast.getTextOfLatestToast());
			}
		});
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
		assertTrue(new String(Files.readAllBytes(kml.toPath()), "UTF-8").contains("-3.7038,40.4168"));
		assertEquals(before + 1, list.getAdapter().getCount());

		gpx.delete();
		convert(explorer, "ruta.kml");
		ParserGPXtoData back = new ParserGPXtoData();
		back.leer(gpx);
		assertEquals(11, back.getDatoRuta().getListaCodenadas().size());
	}
}
