/*
 * Converts routes between formats and checks the results. GPX is read into a DatoRuta and written
 * as KML, and KML is read, written as GPX and read back. The tests also check the altitude and
 * climb figures, waypoint names and UTC time parsing. ParserGPXtoData reads either a file or an
 * in-memory UTF-8 stream. Each writer hands back its text from a getter after parser(ruta).
 */
package es.vallatec.loc.droid.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.vallatec.loc.droid.bean.Cordenada;
import es.vallatec.loc.droid.bean.DatoRuta;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	@Test
	public void gpxToRouteToKml() throws Exception {
		ParserGPXtoData gpx = new ParserGPXtoData();
		gpx.leer(new File("src/test/resources/ruta-gpx.xml"));
		DatoRuta ruta = gpx.getDatoRuta();

		assertEquals(11, ruta.getListaCodenadas().size());
		assertEquals(681, ruta.getAltitudMax(), 0.01);
		assertEquals(650, ruta.getAltitudMin(), 0.01);
		assertEquals(33, ruta.getMetrosSubidaTotales(), 0.01);
		Cordenada last = ruta.getListaCodenadas().get(10);
		// ten steps of 0.001 deg lat and 0.0005 deg lon: about 1.19 km
		assertEquals(1190, last.getDistance(), 30);

		ParserDataToKML kml = new ParserDataToKML();
		kml.parser(ruta);
		assertTrue(kml.getKml().contains("-3.7038,40.4168"));
	}

	/** The last point counts as the others: here it is the highest and ends a climb. */
	@Test
	public void gpxStatisticsIncludeTheLastPoint() throws Exception {
		// The climbs are 100 to 110, 105 to 120 and 118 to 130, so 10 + 15 + 12 = 37 metres up.
		// The last point, 130, is also the maximum, so both asserts fail if the parser drops it.
		int[] ele = { 100, 110, 105, 120, 118, 130 };
		StringBuilder gpx = new StringBuilder("<gpx><trk><trkseg>");
		for (int i = 0; i < ele.length; i++) {
			// Each point lies 500 m further north, taking one degree of latitude as 111195 m, and
			// minute i gives the times 10:00 to 10:05.
			gpx.append("<trkpt lat=\"").append(40 + i * 500 / 111195d).append("\" lon=\"-3.7\"><ele>").append(ele[i])
					.append("</ele><time>2026-05-01T10:0").append(i).append(":00Z</time></trkpt>");
		}
		ParserGPXtoData parser = new ParserGPXtoData();
		parser.leer(new java.io.ByteArrayInputStream(gpx.append("</trkseg></trk></gpx>").toString().getBytes("UTF-8")));
		DatoRuta ruta = parser.getDatoRuta();
		assertEquals(130, ruta.getAltitudMax(), 0.01);
		assertEquals(37, ruta.getMetrosSubidaTotales(), 0.01);
	}

	/** A waypoint keeps its own name after the track's, and a time ending in Z is UTC. */
	@Test
	public void gpxWaypointNameAndUtcTimes() throws Exception {
		String gpx = "<gpx><wpt lat=\"40.41\" lon=\"-3.70\"><name>Fuente</name></wpt><trk><name>Ruta</name><trkseg>"
				+ "<trkpt lat=\"40.41\" lon=\"-3.70\"><time>2026-07-01T10:00:00Z</time></trkpt>"
				+ "<trkpt lat=\"40.42\" lon=\"-3.69\"><time>2026-07-01T10:05:00Z</time></trkpt></trkseg></trk></gpx>";
		ParserGPXtoData parser = new ParserGPXtoData();
		parser.leer(new java.io.ByteArrayInputStream(gpx.getBytes("UTF-8")));
		assertEquals("Fuente", parser.getDatoRuta().getListaPlaceMark().get(0).getNombre());
		// Comparing with Instant.parse keeps the expected value independent of the JVM's default
		// time zone.
		assertEquals(java.time.Instant.parse("2026-07-01T10:00:00Z").toEpochMilli(),
				parser.getDateTimeGPS("2026-07-01T10:00:00Z").getTime());
	}

	@Test
	public void kmlToRouteToGpx() throws Exception {
		File f = File.createTempFile("ruta", ".kml");
		FileWriter w = new FileWriter(f);
		// KML gives each point as lon,lat,ele, with points separated by spaces.
		w.write("<kml xmlns=\"http://earth.google.com/kml/2.0\"><Document><Placemark><name>Ruta KML</name>"
				+ "<LineString><coordinates>-3.70,40.41,650 -3.69,40.42,700</coordinates></LineString>"
				+ "</Placemark></Document></kml>");
		w.close();
		ParserKMLtoData kml = new ParserKMLtoData();
		kml.leer(f.getPath());
		DatoRuta ruta = kml.getDatoRuta();
		assertEquals(2, ruta.getListaCodenadas().size());

		ParserDataToGPX toGpx = new ParserDataToGPX();
		toGpx.parser(ruta);
		String gpx = toGpx.getGpx();
		// The second point must come out with its KML longitude and latitude put back into GPX's
		// separate lat and lon attributes.
		assertTrue(gpx, gpx.contains("lat=\"40.42\"") && gpx.contains("lon=\"-3.69\""));

		ParserGPXtoData back = new ParserGPXtoData();
		back.leer(new java.io.ByteArrayInputStream(gpx.getBytes("UTF-8")));
		assertEquals(2, back.getDatoRuta().getListaCodenadas().size());
		// The 700 m height of the KML point carries through to GPX and back.
		assertEquals(700, back.getDatoRuta().getListaCodenadas().get(1).getEle(), 0.01);
	}
}
