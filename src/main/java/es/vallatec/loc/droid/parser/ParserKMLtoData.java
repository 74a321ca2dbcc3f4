/*
 * Reads a KML file into a DatoRuta using SAX callbacks: leer joins the file's lines with spaces
 * and feeds the result to the reader this handler is registered on. startElement and endElement
 * keep one flag per tracked tag, and characters uses those flags to take the route title and to
 * collect coordinates text. When a coordinates element closes, its text becomes the route's
 * inPoint if it was inside a Point, or is appended to the shared point list otherwise. The flags,
 * buffer, listCord and datoRuta live on the instance, so results build up across every element and
 * every call to leer.
 */
package es.vallatec.loc.droid.parser;

import es.vallatec.loc.droid.bean.Cordenada;
import es.vallatec.loc.droid.bean.DatoRuta;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Lector de ficheros KML y los convierte en objetos Java
 */
public class ParserKMLtoData extends DefaultHandler {

	/**
	 * Created fresh at each coordinates start tag, then filled by characters until the end tag.
	 */
	private StringBuffer buffer;
	private boolean in_kmltag = false;
	private boolean in_placemarktag = false;
	private boolean in_nametag = false;
	private boolean in_descriptiontag = false;
	private boolean in_geometrycollectiontag = false;
	private boolean in_linestringtag = false;
	private boolean in_pointtag = false;
	private boolean in_coordinatestag = false;
	/**
	 * Marks a Point element; cleared when the next coordinates element ends rather than at the
	 * Point end tag.
	 */
	private boolean in_point = false;

	/**
	 * Never cleared, so points from every non-Point coordinates element are appended here, and the
	 * same list object is handed to datoRuta each time.
	 */
	private List<Cordenada> listCord = new ArrayList<Cordenada>();
	private DatoRuta datoRuta = new DatoRuta();

	private final XMLReader xr;

	public ParserKMLtoData() throws SAXException {
		// The property is JVM-wide and must be set before createXMLReader so that the factory
		// picks the xmlpull SAX2 driver.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
		xr = XMLReaderFactory.createXMLReader();
		xr.setContentHandler(this);
		xr.setErrorHandler(this);
	}

	public void leer(String archivoXML) throws FileNotFoundException, IOException, SAXException {
		FileInputStream is = new FileInputStream(archivoXML);

		 InputSource xml = getStringSinSaltos(is);
		 
		xr.parse(xml);

		is.close();
	}

	/**
	 * Lines are joined with a space so that line breaks inside coordinates text act as separators
	 * for getListCordenadas. For example, "1,2,3\n4,5,6" becomes "1,2,3 4,5,6 ". Returns null if
	 * reading fails. The file is read and re-encoded as UTF-8.
	 */
	private InputSource getStringSinSaltos(InputStream is) {
		InputSource source=null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + " ");
			}

			is.close();

			String xml = sb.toString();
			System.out.println(xml);
			
			byte[] bytes = xml.getBytes("UTF-8"); // Nota: Esta línea puede cambiar según la codificación utilizada en el documento XML
			ByteArrayInputStream bArrayIS = new ByteArrayInputStream(bytes);
			source = new InputSource(bArrayIS);
		} catch (Exception e) {
		}
		return source;
	}

	public void startDocument()throws SAXException {
	
	}

	public void endDocument()throws SAXException {
	
	}

	/**
	 * Matches on localName only, so tags are recognised whatever their namespace prefix.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		if (localName.equals("kml")) {
			in_kmltag = true;
		} else if (localName.equals("Placemark")) {
			in_placemarktag = true;
		} else if (localName.equals("name")) {
			in_nametag = true;
		} else if (localName.equals("description")) {
			in_descriptiontag = true;
		} else if (localName.equals("GeometryCollection")) {
			in_geometrycollectiontag = true;
		} else if (localName.equals("LineString")) {
			in_linestringtag = true;
		} else if (localName.equals("point")) {
			in_pointtag = true;
		} else if (localName.equals("coordinates")) {
			in_coordinatestag = true;
			buffer = new StringBuffer();
		} else if (localName.equals("Point")) {
			in_point = true;
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		if (localName.equals("kml")) {
			in_kmltag = false;
		} else if (localName.equals("Placemark")) {
			in_placemarktag = false;
		} else if (localName.equals("name")) {
			in_nametag = false;
		} else if (localName.equals("description")) {
			in_descriptiontag = false;
		} else if (localName.equals("GeometryCollection")) {
			in_geometrycollectiontag = false;
		} else if (localName.equals("LineString")) {
			in_linestringtag = false;
		} else if (localName.equals("point")) {
			in_pointtag = false;
		} else if (localName.equals("coordinates")) {
			in_coordinatestag = false;
			// Holds the text of all characters calls for this element, since SAX may deliver it in
			// several chunks.
			String strCodenadas = buffer.toString();
			if (in_point) {
				Cordenada inPoint = getCordenadas(strCodenadas);
				datoRuta.setInPoint(inPoint);
			} else {
				datoRuta.setListaCodenadas(getListCordenadas(strCodenadas));
			}
			in_point = false;
		}
	}

	public void characters(char ch[], int start, int length) {

		if (in_nametag) {
			// Only the first name text seen is kept, from whatever element encloses it; later
			// chunks or later name tags leave the title unchanged.
			if (datoRuta.getTitulo() == null || "".equals(datoRuta.getTitulo())) {
				String titulo = new String(ch, start, length);
				if (datoRuta.getTitulo() == null || "".equals(datoRuta.getTitulo())) {
					datoRuta.setTitulo(titulo);
				}
			}
		} else if (in_descriptiontag) {
			// La descripcion se ignora
		} else if (in_coordinatestag) {
			buffer.append(ch, start, length);
		}
	}

	private List<Cordenada> getListCordenadas(String strCodenadas) {
		// Consecutive spaces give empty tokens; these have no second field, so getCordenadas
		// returns null and they are skipped.
		String[] arrayCodenada = strCodenadas.split(" ");
		for (int i = 0; i < arrayCodenada.length; i++) {
			Cordenada cordenada = getCordenadas(arrayCodenada[i]);
			if (cordenada != null) {
				this.listCord.add(cordenada);
			}
		}
		return this.listCord;
	}

	/**
	 * Parses "lon,lat,ele", for example "-3.7,40.4,650" gives lon -3.7, lat 40.4, ele 650. Fewer
	 * than three fields gives null, while a non-numeric field throws NumberFormatException out of
	 * the parse.
	 */
	private Cordenada getCordenadas(String strCodenadas) {

		boolean saltaCordenada = false;
		String[] arrayCodenada = strCodenadas.split(",");

		String lon = "";
		String lat = "";
		String ele = "";

		try {
			lon = arrayCodenada[0].trim();
			lat = arrayCodenada[1].trim();
			ele = arrayCodenada[2].trim();
		} catch (Exception e) {
			saltaCordenada = true;
		}

		Cordenada cordenada = null;
		if (!saltaCordenada) {
			cordenada = new Cordenada();
			cordenada.setLon(new Double(lon));
			cordenada.setLat(new Double(lat));
			cordenada.setEle(new Double(ele));
		}

		return cordenada;
	}

	public DatoRuta getDatoRuta() {
		return datoRuta;
	}

	public void setDatoRuta(DatoRuta datoRuta) {
		this.datoRuta = datoRuta;
	}

}
