/*
 * Runs a GPX route file through ParserGPXtoData and then turns the resulting DatoRuta into KML
 * with ParserDataToKML, printing any exception's stack trace.
 */
package es.vallatec.loc.droid.parser;

import java.io.File;

import org.xml.sax.SAXException;

/**
 * Aplicación para probar los parser
 */
public class ParserTest {

	public static void main(String[] args) {
		try {
			
			ParserGPXtoData parserToData = new ParserGPXtoData();
			parserToData.leer(new File("ruta-gpx.xml"));
			parserToData.getDatoRuta();

			ParserDataToKML parserToKML = new ParserDataToKML();
			parserToKML.parser(parserToData.getDatoRuta());
			parserToKML.getKml();


		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
