package es.vallatec.loc.droid.parser;

import es.vallatec.loc.droid.bean.Cordenada;
import es.vallatec.loc.droid.bean.DatoRuta;
import es.vallatec.loc.droid.bean.Direccion;
import es.vallatec.loc.droid.bean.PlaceMark;
import es.vallatec.loc.droid.connection.ConnectionBribedex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Classe Parser GPX
 */
public class ParserGPXtoData extends DefaultHandler {	
	// Plots
	private ArrayList<Cordenada> plots = new ArrayList<Cordenada>();
	
	// Place Mark
	private ArrayList<PlaceMark> placeMarks = new ArrayList<PlaceMark>();
	

	private DatoRuta datoRuta=new DatoRuta();
	private boolean this_name=false;
	private String name;
	private String descripcion;
	private String cmt;

	// Timing
	private long totalSeconds;	
	private int totalPoints;
	
	private int totalPlaceMark;
	private boolean dentroWpt=false;
	// Top left and bottom right boundaries of the GPX file
	private float minLat;
	private float minLon;
	private float maxLat;
	private float maxLon;
	// Distance
	private double currentDistance; // metres

	// Parsing
	private XMLReader xr = null;
	private StringStack elementNames;
	private StringBuilder contentBuffer;

	/**
	 * Parser for GPX files
	 * 
	 * @throws SAXException
	 *             SAX
	 */
	public ParserGPXtoData() throws SAXException {
		super();

		try {
			// Initialise reader
			System.setProperty("org.xml.sax.driver",
					"org.xmlpull.v1.sax2.Driver");
			// createXMLReader reads the org.xml.sax.driver property set just above. That property
			// is process-wide.
			xr = XMLReaderFactory.createXMLReader();
			xr.setContentHandler(this);
			xr.setErrorHandler(this);

			clear();
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	/**
	 * Resets the track counters, the element stack, plots and the buffer. Placemarks,
	 * totalPlaceMark, bounds, name and datoRuta are not reset, so they carry over between reads on
	 * the same instance.
	 */
	public void clear() {
		totalPoints = 0;
		currentDistance = 0.0d;
		totalSeconds = 0l;

		elementNames = new StringStack();

		plots.clear();

		contentBuffer = new StringBuilder();
	}

	public int leer(File file) {
		int result = 0;

		InputStream is;
		try {
			is = new FileInputStream(file);
			result = this.leer(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The result is 0 on every path; failures are only printed.
	 */
	public int leer(InputStream is) {
		int result = 0;
		clear();
		try {
            InputSource xml=getStringSinSaltos(is);
            if (xml == null) {
            	return result;
            }
            xr.parse(xml);
            if (totalPoints > 0) {
            	acumularPunto(totalPoints-1);
            }
            // Runs only if parsing did not throw, so a failed parse leaves datoRuta without the
            // new list.
            this.setDatoRuta();
            is.close();
		}  catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Fast load of the plots; the bounds are not used
	 * 
	 * @param arrayList
	 *            plots
	 * @param topLeft
	 *            top left bound
	 * @param bottomRight
	 *            bottom right bound
	 */
	public void load(ArrayList<Cordenada> arrayList, Cordenada topLeft, Cordenada bottomRight) {
		// Matching the javadoc, the bounds arguments are ignored.
		clear();
		plots.addAll(arrayList);
		totalPoints = plots.size();
	}

	/**
	 * 
	 * @param uri
	 *            uri
	 * @param localName
	 *            localName
	 * @param qName
	 *            qName
	 * @param attributes
	 *            attributes
	 * @throws SAXException
	 *             SAX
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// Any name element arms the flag, and only the first text chunk after it becomes the
		// title. A later name element overwrites an earlier one.
		if (localName.compareToIgnoreCase("name") == 0) this_name=true;
		// Bounds
		if (localName.compareToIgnoreCase("bounds") == 0) {

			minLat = new Float(attributes.getValue("minlat"));
			maxLat = new Float(attributes.getValue("maxlat"));
			minLon = new Float(attributes.getValue("minlon"));
			maxLon = new Float(attributes.getValue("maxlon"));
		}else // way points
			if (localName.compareToIgnoreCase("wpt") == 0) {
			totalPlaceMark++;
			dentroWpt=true;
			PlaceMark placeMark=new PlaceMark();
			Cordenada cordenada=new Cordenada();
			
			String lat=attributes.getValue("lat");
			String lon=attributes.getValue("lon");
			
			double dlat=Double.parseDouble(lat);
			double dlon=Double.parseDouble(lon);
			cordenada.setLat(dlat);
			cordenada.setLon(dlon);
			placeMark.setCordenada(cordenada);
			placeMarks.add(placeMark);
			
		}else if ((localName.compareToIgnoreCase("trkpt") == 0)
				&& (attributes.getValue("lon") != null)
				&& (!attributes.getValue("lon").equals(""))
				&& (!attributes.getValue("lon").equals("0"))
				&& (!attributes.getValue("lon").equals("0.0"))
				&& (!attributes.getValue("lon").equals("0,0"))
				&& (attributes.getValue("lat") != null)
				&& (!attributes.getValue("lat").equals(""))
				&& (!attributes.getValue("lat").equals("0"))
				&& (!attributes.getValue("lat").equals("0.0"))
				&& (!attributes.getValue("lat").equals("0,0"))) {
			// The counter is incremented before the new point is added to plots, so here
			// totalPoints-2 is the previous point, whose ele, time and distance endElement has
			// already filled. leer does the same for the last point once the document is read.
			totalPoints++;
			if ((totalPoints-2) >= 0) {
				acumularPunto(totalPoints-2);
			}

				// Cargando los puntos en ArrayList
				plots.add(new Cordenada(Double.parseDouble(attributes
						.getValue("lon")), Double.parseDouble(attributes
						.getValue("lat"))));
			
		}

		// Clear the buffer
		contentBuffer.delete(0, contentBuffer.length());

		// Push the element name
		elementNames.push(qName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Append the data
		contentBuffer.append(String.copyValueOf(ch, start, length));
		// SAX may deliver one text node in several chunks; only the first is kept as the title.
		if (this_name)
		{
			name = new String(ch,start,length);
			datoRuta.setTitulo(name);
			this_name=false;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String currentElement;

		// Pops the name pushed in startElement, so the stack stays in step with the document
		// nesting.
		currentElement = elementNames.pop();
		if ("wpt".equalsIgnoreCase(currentElement)) {
			dentroWpt=false;
		}

		// Depending what we are looking at
		if ((totalPoints > 0) && (currentElement!=null)) {

			// Elevation
			if (currentElement.compareToIgnoreCase("ele") == 0) {
				// Commas are accepted as decimal separators for track elevations only; waypoint
				// elevations are parsed as they are.
				plots.get(totalPoints - 1).setEle(
						Float.parseFloat(contentBuffer.toString()
								.replace(",", ".")));
			}
			// Time
			else if (currentElement.compareToIgnoreCase("time") == 0) {

				try {

					plots.get(totalPoints - 1).setTime(
							getDateTimeGPS(contentBuffer.toString()));

				} catch (Exception e) {
					System.out.println("Bad date: "
							+ contentBuffer.toString());
				}
			}
			// Running Distance
			else if (currentElement.compareToIgnoreCase("trkpt") == 0) {

				// Distance and duration accumulate from the second point on; the first point keeps
				// its defaults.
				if (totalPoints > 1) {
					// Distance
					currentDistance += plots.get(
							totalPoints -1).metresTo(
							plots.get(totalPoints -2));
					plots.get(totalPoints -1).setDistance(
							currentDistance);

					// Timing
					totalSeconds += plots.get(
							totalPoints -1).secondsTo(
							plots.get(totalPoints -2));

					plots.get(totalPoints -1).setDuration(
							totalSeconds);

				}

			}

			// PlaceMark.
		}else if ((totalPlaceMark > 0) && (currentElement!=null)){
			if (currentElement.compareToIgnoreCase("ele") == 0) {
				placeMarks.get(totalPlaceMark-1).getCordenada().setEle(Float.parseFloat(contentBuffer.toString()));				
			}else if (currentElement.compareToIgnoreCase("time") == 0) {
				try {
					placeMarks.get(totalPlaceMark-1).getCordenada().setTime(contentBuffer.toString());

				} catch (Exception e) {
					System.out.println("Bad date: "
							+ contentBuffer.toString());
				}
			}else if (dentroWpt && currentElement.compareToIgnoreCase("name") == 0) {
				placeMarks.get(totalPlaceMark-1).setNombre(contentBuffer.toString());
			}
		}

	}
	
	/**
	 * CALCULO DE METROS DE SUBIDA, BAJADA Y COTA MAX Y MIN del punto i frente al punto i-1.
	 */
	private void acumularPunto(int i) {
		// The first point seeds both altitude bounds with its elevation.
		if (i==0) {
			datoRuta.setAltitudMax(plots.get(i).getEle());
			datoRuta.setAltitudMin(plots.get(i).getEle());
		}
		// With else-if, a single point updates at most one of the two bounds.
		if (i>0) {
			if (plots.get(i).getEle()>datoRuta.getAltitudMax()) {
				datoRuta.setAltitudMax(plots.get(i).getEle());
			}else if (plots.get(i).getEle()<datoRuta.getAltitudMin()) {
				datoRuta.setAltitudMin(plots.get(i).getEle());
			}
		}

		if (i > 0) {
			// Equal elevations fall into the descent branch and add zero.
			if (plots.get(i).getEle() >plots.get(i-1).getEle()) {

				datoRuta.setMetrosSubidaTotales(
						datoRuta.getMetrosSubidaTotales()
								+ plots.get(i).getEle()
								- plots.get(i-1).getEle());

			} else {

				datoRuta.setMetrosBajadaTotales(
						datoRuta.getMetrosBajadaTotales()
								+ plots.get(i-1).getEle()
								- plots.get(i).getEle());
			}
		}
		// Calculo de la maxima velocidad (En KM)
		if (i > 0) {

			double metros = plots.get(i-1).getDistance()
					- plots.get(i).getDistance();

			// Both differences are earlier minus later, so the signs cancel. Times are
			// divided by 1000 as if they were milliseconds. For example, distances 100
			// and 150 m at times 10000 and 20000 give (-50 / -10) * 3.6 = 18 km/h.
			double velocidad = (metros / ((double) (plots
					.get(i-1).getTime() - plots
					.get(i).getTime()) / 1000f)) * 3.6; // Pasandolos
																// a
																// Km/h

			plots.get(i).setVelocidad(velocidad);

			if (datoRuta.getVelocidadMaxima()<velocidad) {
				datoRuta.setVelocidadMaxima(velocidad);
			}

		}
		// Overwritten on every point, so at the end it holds the values of the last point.
		datoRuta.setDistanciaTotal(plots.get(i).getDistance()); //Despues de toda la vuelta tendremos la
													//distancia total.
		datoRuta.setTiempoTotal(plots.get(i).getTime()); //Despues de la vuelta tendremos el tiempo
													//del ultimo punto.
	}

	/**
	 * Reads the whole stream into memory, replacing each line-break byte with a space. The other
	 * bytes are kept as they are, so the parser applies the declared encoding. Any failure is
	 * printed and returns null.
	 */
	private InputSource getStringSinSaltos(InputStream is){
		
		InputSource xml = null;
        byte[] gpxBytes;
        try {
          //create output   
             ByteArrayOutputStream out = new ByteArrayOutputStream();
             byte[] buffer = new byte[4096];
             int leidos;
             while ((leidos = is.read(buffer)) != -1) {
                  out.write(buffer, 0, leidos);
             }
             is.close();
             gpxBytes = out.toByteArray();
             //replace line breaks with spaces, keeping the original encoding
             for (int i = 0; i < gpxBytes.length; i++) {
                  if (gpxBytes[i] == '\n' || gpxBytes[i] == '\r') {
                       gpxBytes[i] = ' ';
                  }
             }
             System.out.println(new String(gpxBytes));
             //creates new input stream with the original bytes
             ByteArrayInputStream bArrayIS = new ByteArrayInputStream(gpxBytes);
             xml = new InputSource(bArrayIS);
        } catch (Exception e) {
        	e.printStackTrace();
        	xml=null;
        }
        
	    return xml;
	}

	private void setDatoRuta(){
		datoRuta.setTitulo(name);
		datoRuta.setDescripcion(descripcion);
		datoRuta.setCmt(cmt);
		datoRuta.setLonMax(maxLon);
		datoRuta.setLonMin(minLon);
		datoRuta.setLatMax(maxLat);
		datoRuta.setLatMin(minLat);
		datoRuta.setListaCodenadas(getPlots());
		datoRuta.setListaPlaceMark(placeMarks);
		
	}
	
	
	
	public Direccion getDireccionFull(String respuesta){
		Direccion direccion=new Direccion();
		direccion.setLocalidad(this.getLocalidad(respuesta));
		direccion.setProvincia(this.getProvincia(respuesta));
		direccion.setDireccion(this.getDireccion(respuesta));
		return direccion;
	}
	
	/**
	 * Returns null when the reverse lookup gives no entity or when any step throws.
	 */
	public Direccion getLocationForCoordenadasStreetMap(double lat,double lng){
		Direccion direccion=null;
		try {		 
		HttpEntity resEntity=this.PeticionHttpRequest(ConnectionBribedex.NOMINATIM_HOST+"/reverse?format=json&lat="+lat+"&lon="+lng+"&zoom=18&addressdetails=1");
	           
			if (resEntity != null) {  
				// you can get the entity content as a String
	            String respuesta = EntityUtils.toString(resEntity);
				// mapper object
				ObjectMapper mapper = new ObjectMapper();
				// read the result from mapper as tree structure
				JsonNode rootNode = mapper.readValue(respuesta, JsonNode.class);
				String addressFull = rootNode.path("display_name").getTextValue();
				JsonNode addressNode=rootNode.path("address");
				String road=null;
				if (addressNode.getPath("road")!=null)
				road=addressNode.getPath("road").asText();
				String butcher=null;
				if (addressNode.getPath("butcher")!=null)
				butcher=addressNode.getPath("butcher").asText();		                
				String industrial=null;
				if (addressNode.getPath("industrial")!=null)
				industrial=addressNode.getPath("industrial").asText();
				String suburb=null;
				if (addressNode.getPath("suburb")!=null)
				suburb=addressNode.getPath("suburb").asText();
				String city=null;
				if (addressNode.getPath("city")!=null)
				city=addressNode.getPath("city").asText();
				String county=null;
				if (addressNode.getPath("state")!=null)
				county=addressNode.getPath("county").asText();
				if (addressNode.getPath("postcode")!=null)
				addressNode.getPath("postcode").asText();
				if (addressNode.getPath("country")!=null)
				addressNode.getPath("country").asText();
				
				// Road and butcher are joined with no separator; industrial and suburb are each
				// prefixed with ", ". For example, road "Calle A" and suburb "Centro" give "Calle
				// A, Centro", and suburb alone gives ", Centro".
				String address="";
				if (road!=null && !"".equals(road)){
					address=road;
				}
				if (butcher!=null && !"".equals(butcher)){
					address=address+butcher;
				}
				if (industrial!=null && !"".equals(industrial)){
					address=address+", "+industrial;
				}
				
				if (suburb!=null && !"".equals(suburb)){
					address=address+", "+suburb;
				}
				
				direccion=new Direccion();
				direccion.setDireccion(addressFull);
				direccion.setProvincia(county);
				direccion.setLocalidad(city);
				direccion.setCalle(address);
				direccion.setAdministrativeProvince(suburb);
	        }  

		
		
		} catch (Exception e) {
				e.printStackTrace();
		} 
		return direccion;
	}
	
	public Direccion getLocationForCoordenadasGoogle(double lat,double lng) {

		Direccion direccion = null;
		try {
			

			HttpEntity resEntity = this
					.PeticionHttpRequest(ConnectionBribedex.GOOGLEAPIS_HOST+"/maps/api/geocode/json?latlng="
							+ lat + "," + lng + "&sensor=true");

			if (resEntity != null) {
				
				// you can get the entity content as a String
				String respuesta = EntityUtils.toString(resEntity);

				// mapper object
				ObjectMapper mapper = new ObjectMapper();
				// read the result from mapper as tree structure
				JsonNode rootNode = mapper.readValue(respuesta, JsonNode.class);
				
				//obtenemos el codigo de la respuesta del servidor en formato numerico
				JsonNode status = rootNode.path("Status");
                int intCode = status.path("code").getIntValue();
                // A Direccion is built only when Status.code is 200 and Placemark holds at least
                // one entry; otherwise null is returned.
                if(intCode == 200)
                {
	                
                	JsonNode placemark=rootNode.path("Placemark");
	                String addressFull=placemark.get(0).path("address").getTextValue();
	                JsonNode addressDetails=placemark.get(0).path("AddressDetails");
	                JsonNode country = addressDetails.path("Country");		                
	                JsonNode subAdministrativeArea = country.path("SubAdministrativeArea");
	                String administrativeAreaName = subAdministrativeArea.path("AdministrativeAreaName").getTextValue();
	                JsonNode locality = subAdministrativeArea.path("Locality");
	                String localityName = locality.path("LocalityName").getTextValue();
	                String throughfare = locality.path("Thoroughfare").path("ThoroughfareName").getTextValue();
	                String subAdministrativeAreaName = subAdministrativeArea.path("SubAdministrativeAreaName").getTextValue();
	                country.path("CountryName").getTextValue();
	                
	                direccion=new Direccion();
	                direccion.setDireccion(addressFull);
	                direccion.setProvincia(subAdministrativeAreaName);
	                direccion.setLocalidad(localityName);
	                direccion.setCalle(throughfare);
	                direccion.setAdministrativeProvince(administrativeAreaName);	
                }
            }

		} catch (Exception e) {
			e.printStackTrace();
			
		}

		return direccion;
	}

	private String getProvincia(String respuesta) {

		String provicia = null;

		String marcador = "\"SubAdministrativeAreaName\" :";
		try {
			// Cuts the text between the marker plus one character and the first closing brace of
			// the whole response. A missing marker makes indexOf return -1, the substring throws,
			// and null is returned.
			provicia = respuesta.substring(
					respuesta.indexOf(marcador) + marcador.length() + 1,
					respuesta.indexOf("}") - 1);
		} catch (Exception ioe) {

			ioe.printStackTrace();
		}
		return provicia;
	}

	private String getLocalidad(String respuesta) {

		String localidad = null;
		String marcador = "\"LocalityName\" :";
		String marcador2 = "\"PostalCode\" :";
		try {
			localidad = respuesta.substring(
					respuesta.indexOf(marcador) + marcador.length() + 1,
					respuesta.indexOf(marcador2) - 1);
		} catch (Exception ioe) {

			ioe.printStackTrace();
		}
		return localidad;
	}

	private String getDireccion(String respuesta) {

		String location = null;
		String marcador = "\"address\":";
		String marcador2 = "\"AddressDetails\":";
		try {
			location = respuesta.substring(
					respuesta.indexOf(marcador) + marcador.length() + 1,
					respuesta.indexOf(marcador2) - 1);
		} catch (Exception ioe) {

			ioe.printStackTrace();
		}
		return location;
	}

	/**
	 * Uses a new client per call, shut down before returning, and returns the entity buffered in
	 * memory; the HTTP status is not checked.
	 */
	private HttpEntity PeticionHttpRequest(String getURL) throws IOException,
			ClientProtocolException {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(getURL);
			HttpResponse responseGET = client.execute(get);

			HttpEntity resEntity = responseGET.getEntity();
			if (resEntity != null) {
				resEntity = new BufferedHttpEntity(resEntity);
			}
			return resEntity;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public DatoRuta getDatoRuta() {
		return datoRuta;
	}

	public void setDatoRuta(DatoRuta datoRuta) {
		this.datoRuta = datoRuta;
	}

	/**
	 * @return the totalPoints
	 */
	public int getTotalPoints() {
		return totalPoints;
	}

	/**
	 * @return the plots
	 */
	public ArrayList<Cordenada> getPlots() {
		return plots;
	}

	/**
	 * @return the top left bound
	 */
	public Cordenada getTopLeft() {
		return new Cordenada(minLon, minLat);
	}

	/**
	 * @return the bottom right bound
	 */
	public Cordenada getBottomRight() {
		return new Cordenada(maxLon, maxLat);
	}
	
	/**
	 * The first attempt reads contentBuffer, not the time parameter; endElement passes the same
	 * text, so both agree there. The formats are then tried in order. 'Z' is matched as a literal,
	 * and the clock time is read as UTC. Returns null when no format matches.
	 */
	public Date getDateTimeGPS(String time)
	{
		Date fecha = null;
		try { // UNIX DATE: 1260792985000
			fecha = new Date(Long.valueOf(contentBuffer.toString()));
		} catch (Exception e) {

			try { // GMT DATE: 2009-12-14T13:29:45Z
				DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				dfm.setTimeZone(TimeZone.getTimeZone("UTC"));
				fecha = new Date(dfm.parse(time).getTime());
			} catch (Exception e1) {

				try { // GMT DATE MILISECONDS: 2013-02-27T03:35:49.000Z
					DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					dfm.setTimeZone(TimeZone.getTimeZone("UTC"));
					fecha = new Date(dfm.parse(time).getTime());
				} catch (Exception e2) {

					try { // GMT DATE MILISECONDS: 2013-02-27T03:35:49.000+01:00
						DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
						dfm.setTimeZone(TimeZone.getTimeZone("Europe/London"));
						String sinDosPuntos = time.substring(0, time.length() - 3) + time.substring(time.length() - 2);
						fecha = new Date(dfm.parse(sinDosPuntos).getTime());
					} catch (Exception e3) {	
						System.out.println("Bad date: " + contentBuffer.toString());
					}
				}
			}
		}
		return fecha;
	}
}
