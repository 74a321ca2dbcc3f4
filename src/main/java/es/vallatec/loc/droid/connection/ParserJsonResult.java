/*
 * Turns JSON returned by the web service into the app's bean objects: tracks, events, users,
 * addresses, training sessions, posts, statistics and badges. Most public methods take an array
 * and an index, read that element and copy its fields into a new bean. Nested objects are read
 * back as text and reparsed inside "[ ]", so element 0 of the new array is the nested object.
 * Events embed a track parsed by getRutaFromRequestJSon, tracks embed their creator through
 * getUserFromRequest, and users embed an address from parserJSON2Direccion. A training session
 * fetches its track by id through getTrackData, which reads ConnectionCache first and falls back
 * to an HTTP GET. Failure handling differs: some methods throw JSONException, several swallow
 * every exception and return a partly filled bean, and the badge parser returns null.
 */
package es.vallatec.loc.droid.connection;

import android.util.Log;

import es.vallatec.loc.droid.bean.Badge;
import es.vallatec.loc.droid.bean.BadgeUser;
import es.vallatec.loc.droid.bean.DatosSubcription;
import es.vallatec.loc.droid.bean.Direccion;
import es.vallatec.loc.droid.bean.EventDistance;
import es.vallatec.loc.droid.bean.EventPrice;
import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.bean.Post;
import es.vallatec.loc.droid.bean.Stadistics;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.bean.Trainer;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.util.ConnectionCache;
import es.vallatec.loc.droid.util.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJsonResult {
	
	/**
	 * Base prefix for the service. It is joined with "/gestorDoc" plus a relative path for
	 * elevation graphs and user profile images, and with the request path in getTrackData. It is
	 * package-private and not final, so other classes in this package can change it.
	 */
	static String HOSTNAME = "http://www.trailhost.example";
	
	/**
	 * Incluimos los datos de una ruta de tipo Track a partir de la respuesta en JSon del servicio
	 * 
	 * @param jsonArray
	 * @param i
	 * @return Track
	 * @throws JSONException
	 */
	public static Track getRutaFromRequestJSon(JSONArray jsonArray, int i) throws JSONException {		
        // Every key read here with getString is required, because org.json throws JSONException
        // when a key is absent, and that exception leaves this method. Non-numeric text in a
        // numeric field raises NumberFormatException from new Double or new Long instead. Only the
        // four counters checked with has() and the urlGraph inside trackOriginal are optional.
        Track ruta = new Track();
        
        // Keeps at most two decimals and drops trailing zeros, so 12.3456 becomes "12.35" and 5.0
        // becomes "5". The decimal separator follows the device locale, for example "12,35" in a
        // Spanish locale.
        DecimalFormat df = new DecimalFormat("#.##");
		SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy");
		
		// getJSONObject throws JSONException when index i is out of range or the element is not an
		// object, so the caller must pass a valid index.
		JSONObject jsonObject = jsonArray.getJSONObject(i);
        ruta.setId(jsonObject.getString("id"));
        // The name is lowercased before StringUtil.toTitleCase, and the same result is stored as
        // both name and title.
        ruta.setName(StringUtil.toTitleCase(jsonObject.getString("nombre").toLowerCase()));
        ruta.setTitle(StringUtil.toTitleCase(jsonObject.getString("nombre").toLowerCase()));
        ruta.setEstado(jsonObject.getString("estado"));
        // getString gives the text "null" for a JSON null, so each optional numeric field is
        // compared with "" and "null" before parsing. When either matches, the field stays unset.
        if (jsonObject.getString("distancia") !=null && !"".equals(jsonObject.getString("distancia")) && !"null".equals(jsonObject.getString("distancia"))) ruta.setDistanciaTotal(df.format(new Double(jsonObject.getString("distancia"))));		            
        // The creator is parsed with getUserFromRequest, so all of that method's required keys
        // must also be present here, or the whole track fails.
        String objJsonCreador = jsonObject.getString("creador");		        
        // getString returns a nested object as its JSON text. Wrapping that text in brackets and
        // parsing it yields a one-element array whose element 0 is the object; every nested object
        // in this class is read this way. A JSON null reparses as a null element, and
        // getJSONObject(0) then throws.
        JSONArray jsonArrayCreador = new JSONArray("[" + objJsonCreador + "]");
        if (jsonArrayCreador!=null && jsonArrayCreador.length()>0) {
        	ruta.setUser(getUserFromRequest(jsonArrayCreador, 0));
        }
        
        String objJsonTipo = jsonObject.getString("tipo");		        
        JSONArray jsonArrayTipo = new JSONArray("[" + objJsonTipo + "]");	        
        if (jsonArrayTipo!=null && jsonArrayTipo.length()>0) {
        	// The type id is stored both as the type and as the pictogram.
        	ruta.setType(jsonArrayTipo.getJSONObject(0).getString("id"));
        	ruta.setPicto(jsonArrayTipo.getJSONObject(0).getString("id"));
        }
        ruta.setPointKMLPreview(jsonObject.getString("pointPreviewKML"));
        
        String objJsonDificultad = jsonObject.getString("dificultad");		        
        JSONArray jsonArrayDificultad = new JSONArray("[" + objJsonDificultad + "]");	        
        if (jsonArrayDificultad!=null && jsonArrayDificultad.length()>0) {
        	ruta.setSkill(jsonArrayDificultad.getJSONObject(0).getString("id"));
        }
        
        String objJsonTrackOriginal = jsonObject.getString("trackOriginal");		        
        JSONArray jsonArrayOriginal = new JSONArray("[" + objJsonTrackOriginal + "]");	        
        if (jsonArrayOriginal!=null && jsonArrayOriginal.length()>0) {
        	// A missing urlGraph is swallowed here, so the track just has no elevation graph URL.
        	// When present, the path is prefixed with HOSTNAME and "/gestorDoc".
        	try {
	            ruta.setElevation(HOSTNAME+"/gestorDoc"+jsonArrayOriginal.getJSONObject(0).getString("urlGraph"));
            } catch (Exception e) {
            	
            }
        }
        
        if (jsonObject.getString("descripcion") !=null && !"".equals(jsonObject.getString("descripcion")) && !"null".equals(jsonObject.getString("descripcion")))ruta.setDescripcion(jsonObject.getString("descripcion"));

        if (jsonObject.getString("altitudMax") !=null && !"".equals(jsonObject.getString("altitudMax")) && !"null".equals(jsonObject.getString("altitudMax"))) ruta.setAltitudMax(df.format(new Double(jsonObject.getString("altitudMax"))));
        
        if (jsonObject.getString("altitudMin") !=null && !"".equals(jsonObject.getString("altitudMin")) && !"null".equals(jsonObject.getString("altitudMin"))) ruta.setAltitudMin(df.format(new Double(jsonObject.getString("altitudMin"))));
        
        if (jsonObject.getString("desnivelBajando") !=null && !"".equals(jsonObject.getString("desnivelBajando")) && !"null".equals(jsonObject.getString("desnivelBajando"))) ruta.setDesnivelBajando(df.format(new Double(jsonObject.getString("desnivelBajando"))));
        
        if (jsonObject.getString("desnivelSubiendo") !=null && !"".equals(jsonObject.getString("desnivelSubiendo")) && !"null".equals(jsonObject.getString("desnivelSubiendo"))) ruta.setDesnivelSubiendo(df.format(new Double(jsonObject.getString("desnivelSubiendo"))));
        
        // fechaCreacion is epoch milliseconds held as text. It is formatted as dd/MM/yyyy in the
        // device time zone.
        if (jsonObject.getString("fechaCreacion") !=null && !"".equals(jsonObject.getString("fechaCreacion")) && !"null".equals(jsonObject.getString("fechaCreacion"))) ruta.setFecha(sdf.format(new Date(new Long(jsonObject.getString("fechaCreacion")).longValue())));
        
        if (jsonObject.getString("velocidadMax") !=null && !"".equals(jsonObject.getString("velocidadMax")) && !"null".equals(jsonObject.getString("velocidadMax"))) ruta.setVelocidadMaxima(df.format(new Double(jsonObject.getString("velocidadMax"))));
        
        if (jsonObject.getString("velocidadMedia") !=null && !"".equals(jsonObject.getString("velocidadMedia")) && !"null".equals(jsonObject.getString("velocidadMedia"))) ruta.setVelocidadMedia(df.format(new Double(jsonObject.getString("velocidadMedia"))));
        
        // circular is stored as received text, so a JSON null arrives as "null".
        ruta.setCircular(jsonObject.getString("circular"));
        
        // tiempo is stored unformatted, unlike the numeric fields above.
        if (jsonObject.getString("tiempo") !=null && !"".equals(jsonObject.getString("tiempo")) && !"null".equals(jsonObject.getString("tiempo")))ruta.setHoras(jsonObject.getString("tiempo"));
        
        ruta.setLocalizacion(jsonObject.getString("strOrigen"));
        // Counters are optional, and a missing key leaves them unset. These two are not checked
        // with isNull, so a JSON null here makes getLong throw.
        if(jsonObject.has("numVisites")){
        	ruta.setNumVisites(jsonObject.getLong("numVisites"));
        }
        
        if(jsonObject.has("numDownloads")){
        	ruta.setNumDownloads(jsonObject.getLong("numDownloads"));
        }
        if(jsonObject.has("numeroValoraciones") && !jsonObject.isNull("numeroValoraciones"))
			{
			ruta.setNumValoraciones(jsonObject.getLong("numeroValoraciones"));
			}
    	    
			// getLong truncates a fractional value, so an average of 3.7 is stored as 3.
			if(jsonObject.has("valoracionMedia") && !jsonObject.isNull("valoracionMedia")){
	    	ruta.setValoracionMedia(jsonObject.getLong("valoracionMedia"));
			}
        
		// The unit labels are constant: km for distance, metres for altitudes and climbs, km/h for
		// speeds. The numbers above are not converted.
		ruta.setMedidaDistanciaTotal("km");
		ruta.setMedidaAltitudMax("metros");
		ruta.setMedidaAltitudMin("metros");
		ruta.setMedidaDesnivelBajando("metros");
		ruta.setMedidaDesnivelSubiendo("metros");
		ruta.setMedidaVelocidad("km/h");
		
        return ruta;
	}

	/**
	 * Incluimos los datos de un evento a partir de su respuesta en formato JSon del servicio
	 * 
	 * @param jsonArray
	 * @param i
	 * @return Evento
	 */
	public static Evento getPostEventFromRequestJSonPopular(JSONArray jsonArray, int i) {		
        // The Evento is created before the try so that a failure still returns whatever was filled
        // so far. Any exception is swallowed, including a bad index or a missing required key
        // inside eventFront.
        Evento evento = new Evento();
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(i);	            
           	// Without "eventFront", the result carries at most the top-level photo.
           	if (jsonObject.has("eventFront")) {
               	JSONObject jsonObjectAct = (JSONObject) jsonObject.get("eventFront");
           		evento = getEventObjectPopular(evento, jsonObjectAct);
           	}
           	// This runs after getEventObjectPopular, so a top-level urlOriginalPhoto replaces the
           	// one read from profileImg.
           	if (jsonObject.has("urlOriginalPhoto")) {
           		evento.setOriginalPhoto(jsonObject.getString("urlOriginalPhoto"));
           	}
        } catch (Exception e) {}
        
        return evento;
	}

	/**
	 * Incluimos los datos de un evento a partir del elemento indicado de la respuesta en formato JSon del servicio
	 * 
	 * @param jsonArray
	 * @param i
	 * @return Evento
	 */
	public static Evento getEventFromRequestJSon(JSONArray jsonArray, int i) {
        // getEventObject fills this same instance. When it throws partway, the fields set before
        // the failure are still returned.
        Evento evento = new Evento();
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            evento = getEventObject(evento, jsonObject);
        } catch (Exception e) {}
        
        return evento;
	}

	/**
	 * Incluimos los datos basicos de un solo evento a partir de su respuesta en formato JSon del servicio.
	 * 
	 * @param evento
	 * @param jsonObject
	 * @return Evento
	 */
	private static Evento getEventObjectPopular(Evento evento, JSONObject jsonObject) throws JSONException {
		// Reads the subset of event fields used by the popular list: id, title, profile photo,
		// meeting place and date and time. Missing required keys throw JSONException to the
		// caller, which swallows it.
		evento.setId(jsonObject.getString("id"));
		evento.setName(jsonObject.getString("titulo"));
		evento.setTitle(jsonObject.getString("titulo"));
       	// profileImg may be absent or may not be an object, for example a JSON null or a string.
       	// The instanceof check skips both cases, leaving the photo unset.
       	if (jsonObject.has("profileImg")&& jsonObject.get("profileImg") instanceof JSONObject){
       		JSONObject jsonObjectImg = (JSONObject) jsonObject.get("profileImg");
           	if (jsonObjectImg.has("urlOriginalPhoto")) {
           		evento.setOriginalPhoto(jsonObjectImg.getString("urlOriginalPhoto"));
           	}
       	}
       		
       	// location must hold provincia, pais, localidad, direccion and coordinate. The latitude
       	// and longitude are kept as text, not parsed as numbers.
       	String objJsonLocation = jsonObject.getString("location");		        
       	JSONArray jsonArrayLocation = new JSONArray("[" + objJsonLocation + "]");
       	if (jsonArrayLocation!=null && jsonArrayLocation.length()>0) {
       		evento.setProvinciaEncuentro(jsonArrayLocation.getJSONObject(0).getString("provincia"));
       		evento.setPaisEncuentro(jsonArrayLocation.getJSONObject(0).getString("pais"));
       		evento.setLocalidadEncuentro(jsonArrayLocation.getJSONObject(0).getString("localidad"));
       		evento.setDireccionEncuentro(jsonArrayLocation.getJSONObject(0).getString("direccion"));
       		
       		String objJsonCoordinate = jsonArrayLocation.getJSONObject(0).getString("coordinate");		        
            JSONArray jsonArrayCoordinate = new JSONArray("[" + objJsonCoordinate + "]");
        	if (jsonArrayCoordinate!=null && jsonArrayCoordinate.length()>0) {
        		evento.setLantitudEncuentro(jsonArrayCoordinate.getJSONObject(0).getString("latitud"));
        		evento.setLongitudEncuentro(jsonArrayCoordinate.getJSONObject(0).getString("longitud"));
        	}
       	}
       	SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy");
       	SimpleDateFormat shf= new SimpleDateFormat("HH:mm");
       		
        // fecha and hora are epoch milliseconds held as text. fecha supplies both the Date and its
        // dd/MM/yyyy string.
        evento.setFechaEncuentro(new Date(new Long(jsonObject.getString("fecha")).longValue()));
        Date date = new Date(new Long(jsonObject.getString("hora")).longValue());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getTimezoneOffset gives the minutes to add to local time to reach UTC, for example -60
        // in a zone one hour ahead. Dividing by 60 gives -1 hour, so the formatted clock reads the
        // UTC time. Integer division keeps whole hours only, so an offset of -330 shifts by -5
        // hours.
        calendar.add(Calendar.HOUR,date.getTimezoneOffset() / 60);
        // "HH" is the 24-hour clock, so 14:00 prints as "14:00".
        evento.setHoraEncuentro(shf.format(calendar.getTime()));
       	evento.setFechaEncuentroStr(sdf.format(new Date(new Long(jsonObject.getString("fecha")).longValue())));
		
		return evento;
	}
	/**
	 * Incluimos los datos de un evento a partir de su respuesta en formato JSon del servicio
	 * 
	 * @param jsonArray
	 * @param i
	 * @return Evento
	 */
	public static Evento getPostEventFromRequestJSon(JSONArray jsonArray, int i) {		
        // This follows the same flow as getPostEventFromRequestJSonPopular but runs the full
        // getEventObject parse. Any failure is swallowed and returns the partly filled event.
        Evento evento = new Evento();
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
        	if (jsonObject.has("eventFront")) {
             	JSONObject jsonObjectAct = (JSONObject) jsonObject.get("eventFront");
                evento = getEventObject(evento, jsonObjectAct);
        	}
        	// A top-level urlOriginalPhoto is applied last, so it overrides the profile photo read
        	// inside eventFront.
        	if (jsonObject.has("urlOriginalPhoto")) {
        		evento.setOriginalPhoto(jsonObject.getString("urlOriginalPhoto"));
        	}
         } catch (Exception e) {
         	
         }
        	
        return evento;
	}
	/**
	 * Incluimos los datos completos de un solo evento a partir de su respuesta en formato JSon del servicio.
	 * 
	 * @param evento
	 * @param jsonObject
	 * @return Evento
	 */
	public static Evento getEventObject(Evento evento, JSONObject jsonObject) throws JSONException {
		// Full event parse, used both directly and by the two wrappers. Keys read with getString
		// or get are required and throw JSONException. profileImg, descripcion,
		// descripcionDetallada, parametrosSuscripcion and distancias are optional. The given
		// evento is filled in place and returned.
		evento.setId(jsonObject.getString("id"));
        evento.setName(jsonObject.getString("titulo"));
        evento.setTitle(jsonObject.getString("titulo"));
        if (jsonObject.has("profileImg")&& jsonObject.get("profileImg") instanceof JSONObject){
           	JSONObject jsonObjectImg = (JSONObject) jsonObject.get("profileImg");
           	if (jsonObjectImg.has("urlOriginalPhoto")) {
           		evento.setOriginalPhoto(jsonObjectImg.getString("urlOriginalPhoto"));
           	}
        }
        
        // modalidad supplies the type and pictogram id, while tipo below supplies the event type
        // name.
        String objJsonTipo = jsonObject.getString("modalidad");		        
        JSONArray jsonArrayTipo = new JSONArray("[" + objJsonTipo + "]");	        
        if (jsonArrayTipo!=null && jsonArrayTipo.length()>0) {
        	evento.setType(jsonArrayTipo.getJSONObject(0).getString("id"));
        	evento.setPicto(jsonArrayTipo.getJSONObject(0).getString("id"));
        }
        
        String objJsonTipoEvento = jsonObject.getString("tipo");		        
        JSONArray jsonArrayTipoEvento = new JSONArray("[" + objJsonTipoEvento + "]");	        
        if (jsonArrayTipoEvento!=null && jsonArrayTipoEvento.length()>0) {
        	evento.setTipoEvento(jsonArrayTipoEvento.getJSONObject(0).getString("name"));
        }
        
        String objJsonDificultad = jsonObject.getString("dificultad");		        
        JSONArray jsonArrayDificultad = new JSONArray("[" + objJsonDificultad + "]");	        
        if (jsonArrayDificultad!=null && jsonArrayDificultad.length()>0) {
        	evento.setSkill(jsonArrayDificultad.getJSONObject(0).getString("id"));
        }
        
        String objJsonCreador = jsonObject.getString("creador");		        
        JSONArray jsonArrayCreador = new JSONArray("[" + objJsonCreador + "]");
        if (jsonArrayCreador!=null && jsonArrayCreador.length()>0) {
        	// The author is shown as "nombre apellidos" joined by one space, and the creator id
        	// becomes the author link.
        	evento.setLinkAutor(jsonArrayCreador.getJSONObject(0).getString("id"));
        	evento.setAuthor(jsonArrayCreador.getJSONObject(0).getString("nombre")+" "+jsonArrayCreador.getJSONObject(0).getString("apellidos"));
        }
        	        
        if (jsonObject.has("descripcion")) evento.setDescripcion(jsonObject.getString("descripcion"));
        
        if (jsonObject.has("descripcionDetallada")) evento.setDescripcionDetallada(jsonObject.getString("descripcionDetallada"));
       		
       	// This location block is identical to the one in getEventObjectPopular.
       	String objJsonLocation = jsonObject.getString("location");		        
       	JSONArray jsonArrayLocation = new JSONArray("[" + objJsonLocation + "]");
       	if (jsonArrayLocation!=null && jsonArrayLocation.length()>0) {
       		evento.setProvinciaEncuentro(jsonArrayLocation.getJSONObject(0).getString("provincia"));
       		evento.setPaisEncuentro(jsonArrayLocation.getJSONObject(0).getString("pais"));
       		evento.setLocalidadEncuentro(jsonArrayLocation.getJSONObject(0).getString("localidad"));
       		evento.setDireccionEncuentro(jsonArrayLocation.getJSONObject(0).getString("direccion"));
       		
       		String objJsonCoordinate = jsonArrayLocation.getJSONObject(0).getString("coordinate");		        
            JSONArray jsonArrayCoordinate = new JSONArray("[" + objJsonCoordinate + "]");
        	if (jsonArrayCoordinate!=null && jsonArrayCoordinate.length()>0) {
        		evento.setLantitudEncuentro(jsonArrayCoordinate.getJSONObject(0).getString("latitud"));
        		evento.setLongitudEncuentro(jsonArrayCoordinate.getJSONObject(0).getString("longitud"));
        	}
       	}
       	SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy");
       	SimpleDateFormat shf= new SimpleDateFormat("HH:mm");
       		
        // fecha is parsed twice: once for the Date and once for its dd/MM/yyyy text.
        evento.setFechaEncuentro(new Date(new Long(jsonObject.getString("fecha")).longValue()));
        Date date = new Date(new Long(jsonObject.getString("hora")).longValue());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // This has the same UTC shift and 24-hour format as in getEventObjectPopular.
        calendar.add(Calendar.HOUR,date.getTimezoneOffset() / 60);
        evento.setHoraEncuentro(shf.format(calendar.getTime()));
       	evento.setFechaEncuentroStr(sdf.format(new Date(new Long(jsonObject.getString("fecha")).longValue())));
		
        // The wrapper array always has one element, so the loop parses exactly one track. Any
        // failure is swallowed, including a JSON null track, and leaves the event without a route.
        String trackJson = jsonObject.getString("track");
       	JSONArray jsonArrayTrack = new JSONArray("[" + trackJson + "]");
        try {
            for (int i=0; i<jsonArrayTrack.length();i++) {
    			Track ruta = ParserJsonResult.getRutaFromRequestJSon(jsonArrayTrack,i);
    			evento.setRuta(ruta);
            }
        } catch (Exception e) {
        	
        }
        
        // Only the parameter names "NIF" and "Telefono" are recognised: they set the DNI and phone
        // flags, and other names are ignored. The cast requires the field to be an array of
        // objects, each holding a "parametro" object.
        if (jsonObject.has("parametrosSuscripcion")){
        	DatosSubcription datosSupcription = new DatosSubcription();
        	
        	String objJsonParametrosSubcripcion = jsonObject.getString("parametrosSuscripcion");
            JSONArray jsonArrayParametrosSubcripcion = new JSONArray("[" + objJsonParametrosSubcripcion + "]");
	        if (jsonArrayParametrosSubcripcion!=null && jsonArrayParametrosSubcripcion.length()>0) {
	        	
	        	if(jsonArrayParametrosSubcripcion.get(0) !=null){
	        		JSONArray jsonArrayParam = (JSONArray) jsonArrayParametrosSubcripcion.get(0);
		        	if(jsonArrayParam != null & jsonArrayParam.length()>0){
			        	// For example, entries named "NIF" and "Email" give dniRequired true and
			        	// leave phoneRequired unset. The DatosSubcription is attached only when
			        	// the list is non-empty.
			        	for( int k=0; k < jsonArrayParam.length(); k++ ) {
						    if(((JSONObject) jsonArrayParam.get(k)).getJSONObject("parametro") !=null && ((JSONObject) jsonArrayParam.get(k)).getJSONObject("parametro").has("name")){
						    	String key = ((JSONObject) jsonArrayParam.get(k)).getJSONObject("parametro").getString("name");
						    	if("NIF".equals(key)){
						    		datosSupcription.setDniRequired(true);
						    		
						    	} else if("Telefono".equals(key)){
						    		datosSupcription.setPhoneRequired(true);
						    		
						    	}
						    }
						}
						evento.setDatosSubcription(datosSupcription);
		        	}
	        	}
	        	 
	        }
        }
        
		// Each entry becomes an EventDistance with an optional id and an optional distance. A
		// distance that cannot be read as a double is logged under "TrailApp" and left unset.
		// Events without the key, or with an empty list, get no distance list.
		List<EventDistance> distancias;
		if (jsonObject.has("distancias")) {
	        JSONArray listDistanciasJson = (JSONArray) jsonObject.get("distancias");
	        
			if (listDistanciasJson != null && listDistanciasJson.length() > 0) {
				distancias = new ArrayList<EventDistance>();
				for(int k=0; k< listDistanciasJson.length(); k++){
					JSONObject distanciaJson = (JSONObject) listDistanciasJson.get(k);
					
					EventDistance eventDistance; 
					
					if(distanciaJson != null){
						eventDistance = new EventDistance();
						String id;
					    if(distanciaJson.has("id")){
					    	id = distanciaJson.getString("id");
					    	eventDistance.setId(id);
						}
					    
					    if(distanciaJson.has("distancia")){
					    	try {
						    	double distancia = distanciaJson.getDouble("distancia");
						    	eventDistance.setDistancia(distancia);
					    	} catch (Exception e) {
								Log.d("TrailApp", e.getMessage());
							}
					    }
					    
					    List<EventPrice> prices;
						// preciosInscripcion is read with get, so every distance entry must carry
						// this key, or JSONException leaves getEventObject. An empty price list
						// leaves that distance without prices.
						JSONArray listPrecioInscripcion = (JSONArray) distanciaJson.get("preciosInscripcion");
						if (listPrecioInscripcion != null && listPrecioInscripcion.length() > 0) {
							prices = new ArrayList<EventPrice>();
							for(int j =0; j < listPrecioInscripcion.length(); j++){
								JSONObject precioInscripcionJson = (JSONObject) listPrecioInscripcion.get(j);
								EventPrice eventPrice; 
								
								if(precioInscripcionJson != null){
									eventPrice = new EventPrice();
									
									// Each price keeps its amount and an optional start and end
									// date, sent as epoch milliseconds in text. A value that fails
									// to parse is logged and skipped, and the other fields of that
									// price are kept.
									if(precioInscripcionJson.has("precio")){
										try {
									    	double precio = precioInscripcionJson.getDouble("precio");
									    	eventPrice.setPrecio(precio);
								    	} catch (Exception e) {
											Log.d("TrailApp", e.getMessage());
										}
									    
									}
									
									// A JSON null arrives as the text "null", which passes the
									// null check. new Long then fails, and the catch logs the
									// error and leaves the date unset.
									if(precioInscripcionJson.has("condFechaInicio") && precioInscripcionJson.getString("condFechaInicio") != null){
										try {
											Date condFechaInicio = new Date(new Long(precioInscripcionJson.getString("condFechaInicio")).longValue());
									    	eventPrice.setCodFechaInicio(condFechaInicio);
								    	} catch (Exception e) {
											Log.d("TrailApp", e.getMessage());
										}
										
									}
									
									if(precioInscripcionJson.has("condFechaFin") && precioInscripcionJson.getString("condFechaFin") != null){
										try {
											Date condFechaFin = new Date(new Long(precioInscripcionJson.getString("condFechaFin")).longValue());
									    	eventPrice.setCodFechaFin(condFechaFin);
								    	} catch (Exception e) {
											Log.d("TrailApp", e.getMessage());
										}
										
									}
								    
									prices.add(eventPrice);
								}
							}
							eventDistance.setPrecios(prices);
						}
						// The distance is added even when it carries no prices.
						distancias.add(eventDistance);
					}
					
				}
				evento.setDistancias(distancias);
			}

        }
		return evento;
	}

	/**
	 * Incluimos los datos de un usuario a partir de su respuesta en formato JSon del servicio.
	 * 
	 * @param jsonArray
	 * @param i
	 * @return User
	 */
	public static User getUserFromRequest(JSONArray jsonArray, int i) throws JSONException {
        // Most keys here are required: the six counters, mail, mailOculto, activo, sexo, seguido
        // and fechaNacimiento all throw when absent. The counters arrive as text, and
        // Integer.valueOf raises NumberFormatException for non-integer values. The key
        // "numExcurisons" is read with that spelling.
        User usuario = new User();
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        usuario.setIdUsuario(jsonObject.getString("id"));
        // The same id is stored both as the user id and as the user link.
        usuario.setLinkUser(jsonObject.getString("id"));
        usuario.setLoginName(jsonObject.getString("uid"));
        // The display name joins nombre and apellidos with a space. Each part is also stored
        // separately below.
        usuario.setNameUser(jsonObject.getString("nombre")+" "+jsonObject.getString("apellidos"));
        
        usuario.setNumEventos(Integer.valueOf(jsonObject.getString("numEventos")));
        usuario.setNumExcursiones(Integer.valueOf(jsonObject.getString("numExcurisons")));
        usuario.setNumRutas(Integer.valueOf(jsonObject.getString("numTracks")));
        usuario.setNumEntrenamientos(Integer.valueOf(jsonObject.getString("numTrainer")));
        usuario.setNumSeguidores(Integer.valueOf(jsonObject.getString("numSeguidores")));
        usuario.setNumSeguidos(Integer.valueOf(jsonObject.getString("numSeguidos")));
        
        usuario.setMail(jsonObject.getString("mail"));
        usuario.setMailOculto(jsonObject.getBoolean("mailOculto"));
        usuario.setActivo(jsonObject.getBoolean("activo"));
        
        usuario.setFirstName(jsonObject.getString("nombre"));
        usuario.setSurnameUser(jsonObject.getString("apellidos"));
        
        usuario.setSexo(jsonObject.getString("sexo"));
        // position is optional and is skipped when absent, "null" or empty.
        if(jsonObject.has("position")){
        	if(jsonObject.getString("position") !=null && !"null".equals(jsonObject.getString("position")) && !"".equals(jsonObject.getString("position"))){
        		usuario.setPosition(jsonObject.getLong("position"));
        	}
        }
        
        // seguido is read as an int: 1 marks the user as followed, and any other value, such as 0
        // or 2, as not followed.
        if(jsonObject.getInt("seguido") == 1){
        	usuario.setSeguido(true);
        }else{
        	usuario.setSeguido(false);
        }
        
        SimpleDateFormat ddf= new SimpleDateFormat("dd/MM/yyyy");
        // A JSON null arrives as "null" and is skipped. Otherwise the epoch milliseconds are
        // formatted as dd/MM/yyyy.
        if (jsonObject.getString("fechaNacimiento") !=null && !"null".equals(jsonObject.getString("fechaNacimiento"))) {
        	String date = ddf.format(new Date(new Long(jsonObject.getString("fechaNacimiento")).longValue()));
            usuario.setFechaNacimiento(date);
        }
        
        // Address parsing is wrapped so that any failure leaves the user without direccion,
        // localizacion or the hidden flag, while the rest of the user is still returned.
        // setDireccion runs first, so an exception there skips the other two setters.
        if (jsonObject.has("localizacion")){
        	String objJsonLocalizacion = jsonObject.getString("localizacion");
    		JSONArray jsonArrayLocalizacion = new JSONArray("[" + objJsonLocalizacion + "]");
    		    
    		try {
    			usuario.setDireccion(ParserJsonResult.parserJSON2Direccion(jsonArrayLocalizacion));
    			// The street text and the hidden flag are also copied onto the user directly,
    			// alongside the Direccion object.
    			if (jsonArrayLocalizacion!=null && jsonArrayLocalizacion.length()>0 && jsonArrayLocalizacion.getJSONObject(0)!=null && jsonArrayLocalizacion.getJSONObject(0).has("direccion")) usuario.setLocalizacion(jsonArrayLocalizacion.getJSONObject(0).getString("direccion"));
    			if (jsonArrayLocalizacion!=null && jsonArrayLocalizacion.length()>0 && jsonArrayLocalizacion.getJSONObject(0)!=null && jsonArrayLocalizacion.getJSONObject(0).has("oculta")) usuario.setDireccionOculta(jsonArrayLocalizacion.getJSONObject(0).getBoolean("oculta"));
    		} catch (Exception e) {
				
			}
        }
        
        // The profile image path is prefixed with HOSTNAME and "/gestorDoc" to make a full URL.
        if (jsonObject.has("profileImg")) {
        	usuario.setSrcMiFoto(HOSTNAME+"/gestorDoc"+jsonObject.getString("profileImg"));
        }
        return usuario;
	}

	/**
	 * Reads element 0 of an array already wrapped by the caller. Each field is copied only when
	 * its key is present, so a null or empty array, or an empty object, gives a blank Direccion.
	 */
	public static Direccion parserJSON2Direccion(JSONArray jsonArrayLocalizacion) throws JSONException {
		Direccion direccion = new Direccion();
		if (jsonArrayLocalizacion!=null && jsonArrayLocalizacion.length()>0 && jsonArrayLocalizacion.getJSONObject(0)!=null && jsonArrayLocalizacion.getJSONObject(0).has("direccion")) direccion.setCalle(jsonArrayLocalizacion.getJSONObject(0).getString("direccion"));
		if (jsonArrayLocalizacion!=null && jsonArrayLocalizacion.length()>0 && jsonArrayLocalizacion.getJSONObject(0)!=null && jsonArrayLocalizacion.getJSONObject(0).has("provincia")) direccion.setProvincia(jsonArrayLocalizacion.getJSONObject(0).getString("provincia"));
		if (jsonArrayLocalizacion!=null && jsonArrayLocalizacion.length()>0 && jsonArrayLocalizacion.getJSONObject(0)!=null && jsonArrayLocalizacion.getJSONObject(0).has("pais")) direccion.setPais(jsonArrayLocalizacion.getJSONObject(0).getString("pais"));
		if (jsonArrayLocalizacion!=null && jsonArrayLocalizacion.length()>0 && jsonArrayLocalizacion.getJSONObject(0)!=null && jsonArrayLocalizacion.getJSONObject(0).has("localidad")) direccion.setLocalidad(jsonArrayLocalizacion.getJSONObject(0).getString("localidad"));
		if (jsonArrayLocalizacion!=null && jsonArrayLocalizacion.length()>0 && jsonArrayLocalizacion.getJSONObject(0)!=null && jsonArrayLocalizacion.getJSONObject(0).has("oculta")) direccion.setOculta(jsonArrayLocalizacion.getJSONObject(0).getBoolean("oculta"));
		// The combined text is "localidad provincia", so "Jaca" and "Huesca" give "Jaca Huesca".
		// Only provincia is checked, so a missing localidad makes getString throw JSONException
		// here.
		if (jsonArrayLocalizacion!=null && jsonArrayLocalizacion.length()>0 && jsonArrayLocalizacion.getJSONObject(0)!=null && jsonArrayLocalizacion.getJSONObject(0).has("provincia")) direccion.setDireccion(jsonArrayLocalizacion.getJSONObject(0).getString("localidad")+" "+jsonArrayLocalizacion.getJSONObject(0).getString("provincia"));
		
		if (jsonArrayLocalizacion!=null && jsonArrayLocalizacion.length()>0 && jsonArrayLocalizacion.getJSONObject(0)!=null && jsonArrayLocalizacion.getJSONObject(0).has("coordinate")){
       		
       		String objJsonCoordinate = jsonArrayLocalizacion.getJSONObject(0).getString("coordinate");		        
            JSONArray jsonArrayCoordinate = new JSONArray("[" + objJsonCoordinate + "]");
        	// getDouble also accepts numeric text, so "41.6" and 41.6 give the same latitude.
        	if (jsonArrayCoordinate!=null && jsonArrayCoordinate.length()>0 && jsonArrayCoordinate.getJSONObject(0)!=null && jsonArrayCoordinate.getJSONObject(0).has("latitud")) direccion.setLat(new Double(jsonArrayCoordinate.getJSONObject(0).getDouble("latitud")));
        	if (jsonArrayCoordinate!=null && jsonArrayCoordinate.length()>0 && jsonArrayCoordinate.getJSONObject(0)!=null && jsonArrayCoordinate.getJSONObject(0).has("longitud")) direccion.setLon(new Double(jsonArrayCoordinate.getJSONObject(0).getDouble("longitud")));
        }
		return direccion;
	}
	/**
	 * Incluimos los datos de un entrenamiento a partir de su respuesta en formato JSon del servicio.
	 * 
	 * @param jsonArray
	 * @param i
	 * @return Trainer
	 */
	public static Trainer getTrainerFromRequestJSon(JSONArray jsonArray, int i) {
        // Everything runs inside one try. The first missing key or bad number stops parsing, and
        // the partly filled Trainer is returned.
        Trainer trainer = new Trainer();
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
             	
            // The name is stored both as the name and as the title.
            trainer.setId(jsonObject.getString("id"));
            trainer.setName(jsonObject.getString("nombre"));
            trainer.setTitle(jsonObject.getString("nombre"));
            
            String objJsonTipo = jsonObject.getString("tipo");		        
            JSONArray jsonArrayTipo = new JSONArray("[" + objJsonTipo + "]");	        
            if (jsonArrayTipo!=null && jsonArrayTipo.length()>0) {
            	trainer.setType(jsonArrayTipo.getJSONObject(0).getString("id"));
            	trainer.setPicto(jsonArrayTipo.getJSONObject(0).getString("id"));
            }
            
            String objJsonCreador = jsonObject.getString("creador");		        
            JSONArray jsonArrayCreador = new JSONArray("[" + objJsonCreador + "]");	        
            if (jsonArrayCreador!=null && jsonArrayCreador.length()>0) {
            	trainer.setLinkAutor(jsonArrayCreador.getJSONObject(0).getString("id"));
            	trainer.setAuthor(jsonArrayCreador.getJSONObject(0).getString("nombre")+" "+jsonArrayCreador.getJSONObject(0).getString("apellidos"));
            	// The creator id is read twice: as text for the link and as an int for userId. A
            	// non-integer id therefore throws here and ends the parse.
            	trainer.setUserId(jsonArrayCreador.getJSONObject(0).getInt("id"));
            }
            
            SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy");
            // This is the 24-hour clock.
            SimpleDateFormat shf= new SimpleDateFormat("HH:mm:ss");
            DecimalFormat df = new DecimalFormat("#.##");
            
            // fechaCreacion supplies the Date, its dd/MM/yyyy text and its HH:mm:ss time, all in
            // the device time zone.
            trainer.setFechaEntreno(new Date(new Long(jsonObject.getString("fechaCreacion")).longValue()));
            trainer.setFechaEntrenoStr(sdf.format(new Date(new Long(jsonObject.getString("fechaCreacion")).longValue())));
            trainer.setHoraEntrenoStr(shf.format(new Date(new Long(jsonObject.getString("fechaCreacion")).longValue())));
            
            // These keys differ from the track's (kilometros, velocidadMed), but they use the same
            // empty and "null" checks and the same two-decimal formatting.
            if (jsonObject.getString("kilometros") !=null && !"".equals(jsonObject.getString("kilometros")) && !"null".equals(jsonObject.getString("kilometros"))) trainer.setDistanciaTotal(df.format(new Double(jsonObject.getString("kilometros"))));
		            
            if (jsonObject.getString("velocidadMed") !=null && !"".equals(jsonObject.getString("velocidadMed")) && !"null".equals(jsonObject.getString("velocidadMed"))) trainer.setVelocidadMedia(df.format(new Double(jsonObject.getString("velocidadMed"))));
            
            // "duracion" is in seconds and becomes milliseconds. The string below is built from the
            // elapsed time itself, so 3725 gives "01:02:05" in any zone and hours are not capped at 24.
            if (jsonObject.getString("duracion") !=null && !"".equals(jsonObject.getString("duracion")) && !"null".equals(jsonObject.getString("duracion"))) trainer.setDuracion(new Date(new Double(jsonObject.getLong("duracion")).longValue()*1000));
            // Only the presence of duracionStr matters; its value is not used. A response without
            // that key throws here, which leaves the altitudes, maximum speed, description and
            // route unset. The string is rebuilt from duracion, so it is set only when duracion
            // was parsed.
            if (jsonObject.getString("duracionStr") !=null && trainer.getDuracion()!=null) {
            	long segundos = trainer.getDuracion().getTime() / 1000;
            	trainer.setDuracionStr(String.format("%02d:%02d:%02d", segundos / 3600, (segundos % 3600) / 60, segundos % 60));
            }
            
            if (jsonObject.getString("altitudMax") !=null && !"".equals(jsonObject.getString("altitudMax")) && !"null".equals(jsonObject.getString("altitudMax"))) trainer.setAltitudMax(df.format(new Double(jsonObject.getString("altitudMax"))));
            
            if (jsonObject.getString("altitudMin") !=null && !"".equals(jsonObject.getString("altitudMin")) && !"null".equals(jsonObject.getString("altitudMin"))) trainer.setAltitudMin(df.format(new Double(jsonObject.getString("altitudMin"))));
            
            if (jsonObject.getString("desnivelBajando") !=null && !"".equals(jsonObject.getString("desnivelBajando")) && !"null".equals(jsonObject.getString("desnivelBajando"))) trainer.setDesnivelBajando(df.format(new Double(jsonObject.getString("desnivelBajando"))));
            
            if (jsonObject.getString("desnivelSubiendo") !=null && !"".equals(jsonObject.getString("desnivelSubiendo")) && !"null".equals(jsonObject.getString("desnivelSubiendo"))) trainer.setDesnivelSubiendo(df.format(new Double(jsonObject.getString("desnivelSubiendo"))));
            
            if (jsonObject.getString("velocidadMax") !=null && !"".equals(jsonObject.getString("velocidadMax")) && !"null".equals(jsonObject.getString("velocidadMax"))) trainer.setVelocidadMaxima(df.format(new Double(jsonObject.getString("velocidadMax"))));
		            
            // Any text is stored as is, including "null" for a JSON null.
            if (jsonObject.getString("descripcion") !=null) trainer.setDescripcion(jsonObject.getString("descripcion"));
            
            // Only the track id is read here. The full route is loaded by getTrackData, which may
            // block on an HTTP request when the track is not cached.
            String objJsonTrack = jsonObject.getString("track");		        
            JSONArray jsonArrayTrack = new JSONArray("[" + objJsonTrack + "]");	        
            if (jsonArrayTrack!=null && jsonArrayTrack.length()>0) {
            	String idRuta = jsonArrayTrack.getJSONObject(0).getString("id");
            	Track ruta = getTrackData(idRuta);
            	trainer.setRuta(ruta);
            }
        } catch (Exception e) {
        	
        }
        		
        return trainer;
	}
	/**
	 * Obtiene los datos de un Track a partir de la llamada de mediante Json 
	 * 
	 * 
	 * @param idRuta
	 * @return
	 */
	public static Track getTrackData(String idRuta) {
		// Returns a blank Track when anything fails, because all exceptions are swallowed.
		// Failures include a failed request after a cache miss, a body that is not a JSON array,
		// and a parse error.
		Track ruta = new Track();

		try {
			// The request path serves both as the cache key, together with the method "GET", and
			// as the URL suffix appended to HOSTNAME.
			String request = "/action/rest/getTrack?idTrack="+idRuta;

			// A null from the cache is treated as a miss; any other value skips the network
			// entirely.
			String json = ConnectionCache.getRequestBribeDex(request, "GET");

			if (json == null){
				// Not cached: request it from the server and cache the answer
				HttpGet httpget = new HttpGet(HOSTNAME+request);
				HttpClient client = new DefaultHttpClient();
				try {
				HttpParams params = httpget.getParams();
				params.setParameter("http.protocol.expect-continue", false);
				params.setParameter("Accept-Encoding", "gzip,deflate");
				params.setParameter("Accept-Language", "en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
				
				// execute blocks the calling thread until the response arrives.
				HttpResponse response = client.execute(httpget);
				json = EntityUtils.toString(response.getEntity());
				// 24 * 60 * 60 * 10 evaluates to 864000, which is passed as the validity value of
				// the cached entry.
				Long validTime = Long.valueOf(24 * 60 * 60 * 10);
				// The body is cached only when the response status is OK.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) ConnectionCache.saveRequestBribeDex(request, "GET", null, json, validTime);
				} finally {
					// Shutting down in finally releases the client's connections whether or not
					// the request throws. A new client is created on each cache miss.
					client.getConnectionManager().shutdown();
				}
			}
			// A body from a non-OK response is still parsed here; it is only left out of the
			// cache.
			if (json != null){
				JSONArray jsonArray = new JSONArray(json);
				// The loop keeps only the last element, so an array of three tracks returns the
				// third. An empty array returns the blank Track.
				for(int i=0; i<jsonArray.length();i++){
					ruta = getRutaFromRequestJSon(jsonArray,i);
				}
			}
		} catch (Exception e) {
			
		}
		return ruta;
	}
	
	/**
	 * Incluimos los datos de un post a partir de su respuesta en formato JSon del servicio 
	 * 
	 * @param jsonArray
	 * @param i
	 * @return Post
	 */
	public static Post getPostFromRequestJSon(JSONArray jsonArray, int i) {
        // Parsed inside one try, so a missing required key (id, texto, numRespuestas, creador or
        // fecha) stops the parse and returns the fields set so far. The other keys are checked
        // with has() first.
        Post post = new Post();
        
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            	
            post.setId(jsonObject.getString("id"));
            post.setTexto(jsonObject.getString("texto"));
            if(jsonObject.has("actualidad"))post.setActualidad(jsonObject.getString("actualidad"));
            if(jsonObject.has("idKey"))post.setIdKey(jsonObject.getString("idKey"));
            // numRespuestas arrives as text. Integer.valueOf throws on a non-integer, and that
            // ends the parse.
            post.setNumRespuestas(Integer.valueOf(jsonObject.getString("numRespuestas")));
            if(jsonObject.has("padre"))post.setIdPadre(jsonObject.getString("padre"));
            if(jsonObject.has("propietarioMuro"))post.setPropietarioMuro(jsonObject.getString("propietarioMuro"));
            if(jsonObject.has("tipoActualidad"))post.setTipoActualidad(jsonObject.getString("tipoActualidad"));
            if(jsonObject.has("tipoActualidadOperacion"))post.setTipoActualidadOperacion(jsonObject.getString("tipoActualidadOperacion"));
            
            
            if (jsonObject.has("photo")) {
	            String objJsonPhoto = jsonObject.getString("photo");		        
	            JSONArray jsonArrayPhoto = new JSONArray("[" + objJsonPhoto + "]");	        
	            if (jsonArrayPhoto!=null && jsonArrayPhoto.length()>0) {
	            	try {
		            	// The photo URL is stored only when it is neither empty nor "null". A
		            	// failure inside this nested try is ignored, and parsing continues with
		            	// the creator.
		            	if (jsonArrayPhoto.getJSONObject(0).getString("urlOriginalPhoto") !=null && !"".equals(jsonArrayPhoto.getJSONObject(0).getString("urlOriginalPhoto")) && !"null".equals(jsonArrayPhoto.getJSONObject(0).getString("urlOriginalPhoto"))) post.setUrlPhoto(jsonArrayPhoto.getJSONObject(0).getString("urlOriginalPhoto"));
	            	} catch (Exception e) {
	            		
	            	}
	            }
            }
            
            String objJsonCreador = jsonObject.getString("creador");		        
            JSONArray jsonArrayCreador = new JSONArray("[" + objJsonCreador + "]");
            if (jsonArrayCreador!=null && jsonArrayCreador.length()>0) {
            	post.setLinkAutor(jsonArrayCreador.getJSONObject(0).getString("id"));
            	post.setAutor(jsonArrayCreador.getJSONObject(0).getString("nombre")+" "+jsonArrayCreador.getJSONObject(0).getString("apellidos"));
            	// The creator's profileImg is stored as received, without the HOSTNAME prefix that
            	// getUserFromRequest adds.
            	post.setAutorImage(jsonArrayCreador.getJSONObject(0).getString("profileImg"));
            }
            
            // The post date includes hours and minutes, formatted in the device time zone.
            SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy HH:mm");
            post.setFecha(sdf.format(new Date(new Long(jsonObject.getString("fecha")).longValue())));
            
        } catch (Exception e) {
        	
        }
        
        return post;
	}

	public static Stadistics getTrackStadistiscsFromRequest(JSONArray rateTrackCountJsonObject, int i) {
		// Fields are read in this order. The first missing or non-numeric one ends parsing, the
		// exception is swallowed, and the later fields stay unset. The service key "distance"
		// feeds totalDistance and "numVisites" feeds totalViews.
		Stadistics stadistics= new Stadistics();
		
		try {
			JSONObject jsonObject = rateTrackCountJsonObject.getJSONObject(i);
			
			stadistics.setAverageSpeed(jsonObject.getDouble("averageSpeed"));
			stadistics.setTotalDistance(jsonObject.getDouble("distance"));
			stadistics.setTotalDownHill(jsonObject.getDouble("downHill"));
			stadistics.setNumRattings(jsonObject.getInt("numRatings"));
			stadistics.setNumTrackSessions(jsonObject.getInt("numSessionTracks"));
			stadistics.setNumTrainerSession(jsonObject.getInt("numSessionTrainer"));
			stadistics.setNumSessions(jsonObject.getInt("numSessions"));
			stadistics.setTotalViews(jsonObject.getInt("numVisites"));
			stadistics.setTotalUpHill(jsonObject.getDouble("upHill"));
			stadistics.setTotalTime(jsonObject.getLong("time"));
		} catch (Exception e) {
		}
		return stadistics;
	}
	
	public static BadgeUser getBadgeUserFromRequestJSon(JSONObject badgesJSONObject) {
		// GOLD, SILVER and BRONZE must all be present. getJSONArray throws when one is missing,
		// and the whole result then becomes null, even for tiers already stored. Callers have to
		// handle a null BadgeUser.
		BadgeUser badgeUser = new BadgeUser();
		try {
			List<Badge> badges;
			Badge badge;
			
			JSONArray goldJsonArray = badgesJSONObject.getJSONArray("GOLD");
			// An empty tier array is skipped, so setBadges is not called for it. The service uses
			// upper-case tier keys, while the stored keys are "golden", "silver" and "bronze".
			if (goldJsonArray != null && goldJsonArray.length() > 0) {
				badges = new ArrayList<Badge>();
				 for (int j = 0; j < goldJsonArray.length(); j++) {
					JSONObject jsonObjectGold = goldJsonArray.getJSONObject(j);
					badge = getBadge(jsonObjectGold);
					badges.add(badge);
				}
				badgeUser.setBadges("golden", badges);
			}
			
			// This is the same loop as the gold tier; only the source key and the stored key
			// differ.
			JSONArray silverJsonArray = badgesJSONObject.getJSONArray("SILVER");
			if (silverJsonArray != null && silverJsonArray.length() > 0) {
				badges = new ArrayList<Badge>();
				 for (int j = 0; j < silverJsonArray.length(); j++) {
					JSONObject jsonObjectGold = silverJsonArray.getJSONObject(j);
					badge = getBadge(jsonObjectGold);
					badges.add(badge);
				}
				badgeUser.setBadges("silver", badges);
			}
			// This bronze loop also mirrors the gold tier; its variable name is carried over from
			// that block.
			JSONArray bronzeJsonArray = badgesJSONObject.getJSONArray("BRONZE");
			if (bronzeJsonArray != null && bronzeJsonArray.length() > 0) {
				badges = new ArrayList<Badge>();
				 for (int j = 0; j < bronzeJsonArray.length(); j++) {
					JSONObject jsonObjectGold = bronzeJsonArray.getJSONObject(j);
					badge = getBadge(jsonObjectGold);
					badges.add(badge);
				}
				badgeUser.setBadges("bronze", badges);
			}

		} catch (Exception e) {
			// Unlike the other parsers here, a failure discards the partial result instead of
			// returning it.
			badgeUser = null;
		}
		return badgeUser;
	}

	/**
	 * Crea una insignia con los campos presentes en el objeto JSon.
	 * 
	 * @param jsonObjectGold
	 * @return Badge
	 * @throws JSONException
	 */
	private static Badge getBadge(JSONObject jsonObjectGold) throws JSONException {
		// Each field is optional, and a missing key leaves that field unset. The same method
		// builds badges for every tier, whatever the parameter name says.
		Badge badge;
		badge = new Badge();
		if (jsonObjectGold.has("id")) {
			badge.setId(jsonObjectGold.getInt("id"));
		}
		if (jsonObjectGold.has("code")) {
			badge.setCode(jsonObjectGold.getString("code"));
		}
		if (jsonObjectGold.has("rank")) {
			badge.setRank(jsonObjectGold.getString("rank"));
		}
		if (jsonObjectGold.has("shortName")) {
			badge.setShortName(jsonObjectGold.getString("shortName"));
		}
		if (jsonObjectGold.has("description")) {
			badge.setDescription(jsonObjectGold.getString("description"));
		}
		return badge;
	}
}
