/*
 * Turns JSON records from the trail and event backend into the app's Track, Evento, User,
 * Direccion, Trainer and Post beans. Nested values such as creador, tipo or location are read as
 * text, wrapped in "[...]" and parsed again as a one-element JSONArray, so the same (array,
 * position) readers work on them. The readers call each other: getEventObject passes its "track"
 * field to getRutaFromRequestJSon, which passes the creator to getUserFromRequest, which passes
 * the location to parserJSON2Direccion. getTrainerFromRequestJSon fetches its route by id through
 * getTrackData, which reads ConnectionCache first and falls back to an HTTP GET against HOSTNAME.
 * Most public readers catch every exception and return a partly filled bean, while
 * getRutaFromRequestJSon, getUserFromRequest, getEventObject and parserJSON2Direccion let
 * JSONException reach the caller.
 */
package es.vallatec.loc.droid.parser;

import es.vallatec.loc.droid.bean.DatosSubcription;
import es.vallatec.loc.droid.bean.Direccion;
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
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJsonResult
{
	/**
	 * Base URL shared by every method here: getTrackData puts it before REST request paths, and it
	 * is joined with "/gestorDoc" to make elevation-graph and profile-image links. The field is
	 * static and not final, so anything in the package can reassign it.
	 */
	static String HOSTNAME = "http://www.trailmaps.example";
	
	/**
	 * Reads the element at pos into a Track. Keys read with getString are required, and a missing
	 * one throws JSONException out of this method. Numeric fields are formatted with "#.##", which
	 * keeps at most two decimals, so 12.3456 becomes "12.35". The decimal separator follows the
	 * default locale. Numeric text that is not a number throws NumberFormatException, which is
	 * unchecked and is not caught here.
	 */
	public static Track getRutaFromRequestJSon(JSONArray jsonArray, int pos) throws JSONException
	{
		Track ruta = new Track();
		
		DecimalFormat df = new DecimalFormat("#.##");
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				
		JSONObject jsonObject = jsonArray.getJSONObject(pos);
		
		ruta.setId(jsonObject.getString("id"));
		
		// The name is lowercased before StringUtil.toTitleCase sees it. The same text goes to both
		// name and title.
		ruta.setName(StringUtil.toTitleCase(jsonObject.getString("nombre").toLowerCase()));
		ruta.setTitle(StringUtil.toTitleCase(jsonObject.getString("nombre").toLowerCase()));
		
		ruta.setEstado(jsonObject.getString("estado"));
		
		// A JSON null read through getString comes back as the text "null", which is why that test
		// is here next to the empty-string test. Either case leaves the distance unset instead of
		// failing in new Double.
		if(jsonObject.getString("distancia")!=null 
				&& !"".equals(jsonObject.getString("distancia")) 
				&& !"null".equals(jsonObject.getString("distancia")))
		{
			ruta.setDistanciaTotal(df.format(new Double(jsonObject.getString("distancia"))));
		}
		
		String objJsonCreador = jsonObject.getString("creador");
		// Wrapping the text in brackets makes a one-element array that getUserFromRequest reads at
		// position 0. Empty text gives "[]", whose length is 0, so no user is set.
		JSONArray jsonArrayCreador = new JSONArray("["+objJsonCreador+"]");
		if(jsonArrayCreador!=null && jsonArrayCreador.length()>0)
		{
			ruta.setUser(getUserFromRequest(jsonArrayCreador, 0));
		}
		
		
		String objJsonTipo = jsonObject.getString("tipo");
		JSONArray jsonArrayTipo = new JSONArray("["+objJsonTipo+"]");
		if(jsonArrayTipo!=null && jsonArrayTipo.length()>0)
		{
			// Type and picto both take the tipo id.
			ruta.setType(jsonArrayTipo.getJSONObject(0).getString("id"));
			ruta.setPicto(jsonArrayTipo.getJSONObject(0).getString("id"));
		}
		
		ruta.setPointKMLPreview(jsonObject.getString("pointPreviewKML"));
		
		
		String objJsonDificultad = jsonObject.getString("dificultad");
		JSONArray jsonArrayDificultad = new JSONArray("["+objJsonDificultad+"]");
		if(jsonArrayDificultad!=null && jsonArrayDificultad.length()>0)
		{
			ruta.setSkill(jsonArrayDificultad.getJSONObject(0).getString("id"));
		}
		if(jsonArrayDificultad!=null && jsonArrayDificultad.length()>0)
		{
			ruta.setSkill(jsonArrayDificultad.getJSONObject(0).getString("id"));
		}
		
		String objJsonTrackOriginal = jsonObject.getString("trackOriginal");
		JSONArray jsonArrayOriginal = new JSONArray("["+objJsonTrackOriginal+"]");
		if(jsonArrayOriginal!=null && jsonArrayOriginal.length()>0)
		{
			try {
				// The link is HOSTNAME, then "/gestorDoc", then urlGraph. If the element has no
				// urlGraph, or is not an object, the exception is swallowed and elevation stays
				// unset, while the rest of the route still parses.
				ruta.setElevation(HOSTNAME+"/gestorDoc"+jsonArrayOriginal.getJSONObject(0).getString("urlGraph"));
			} catch (Exception e) {
				
			}
		}
		
		
		
		if(jsonObject.getString("descripcion")!=null 
				&& !"".equals(jsonObject.getString("descripcion")) 
				&& !"null".equals(jsonObject.getString("descripcion")))
			ruta.setDescripcion(jsonObject.getString("descripcion"));
		
		if(jsonObject.getString("altitudMax")!=null 
				&& !"".equals(jsonObject.getString("altitudMax")) 
				&& !"null".equals(jsonObject.getString("altitudMax")))
			ruta.setAltitudMax(df.format(new Double(jsonObject.getString("altitudMax"))));
		
		if(jsonObject.getString("altitudMin")!=null 
				&& !"".equals(jsonObject.getString("altitudMin")) 
				&& !"null".equals(jsonObject.getString("altitudMin")))
			ruta.setAltitudMin(df.format(new Double(jsonObject.getString("altitudMin"))));
		
		if(jsonObject.getString("desnivelBajando")!=null 
				&& !"".equals(jsonObject.getString("desnivelBajando")) 
				&& !"null".equals(jsonObject.getString("desnivelBajando")))
			ruta.setDesnivelBajando(df.format(new Double(jsonObject.getString("desnivelBajando"))));
		
		
		if(jsonObject.getString("desnivelSubiendo")!=null 
				&& !"".equals(jsonObject.getString("desnivelSubiendo")) 
				&& !"null".equals(jsonObject.getString("desnivelSubiendo")))
			ruta.setDesnivelSubiendo(df.format(new Double(jsonObject.getString("desnivelSubiendo"))));
		
		if(jsonObject.getString("fechaCreacion")!=null 
				&& !"".equals(jsonObject.getString("fechaCreacion")) 
				&& !"null".equals(jsonObject.getString("fechaCreacion")))
		{
			// fechaCreacion is epoch milliseconds shown as dd/MM/yyyy in the default time zone.
			// For example, 0 gives "01/01/1970" in a UTC zone.
			ruta.setFecha(sdf.format((new Date(new Long(jsonObject.getString("fechaCreacion").toString())))));
		}
		
		if(jsonObject.getString("velocidadMax")!=null 
				&& !"".equals(jsonObject.getString("velocidadMax")) 
				&& !"null".equals(jsonObject.getString("velocidadMax")))
			ruta.setVelocidadMaxima(df.format(new Double(jsonObject.getString("velocidadMax"))));
		
		if(jsonObject.getString("velocidadMedia")!=null 
				&& !"".equals(jsonObject.getString("velocidadMedia")) 
				&& !"null".equals(jsonObject.getString("velocidadMedia")))
			ruta.setVelocidadMedia(df.format(new Double(jsonObject.getString("velocidadMedia"))));
		
		
		ruta.setCircular(jsonObject.getString("circular"));
		
		// Unlike the numeric fields, tiempo is stored as given, without formatting.
		if(jsonObject.getString("tiempo")!=null 
				&& !"".equals(jsonObject.getString("tiempo")) 
				&& !"null".equals(jsonObject.getString("tiempo")))
			ruta.setHoras(jsonObject.getString("tiempo"));
		
		//Stats
		if(jsonObject.has("numVisites"))
			ruta.setNumVisites(jsonObject.getLong("numVisites"));
		
		// The counters are optional and are checked with has(). getLong truncates a fractional
		// value, so a valoracionMedia of 4.7 is stored as 4.
		if(jsonObject.has("numDownloads"))
			ruta.setNumDownloads(jsonObject.getLong("numDownloads"));
		
		if(jsonObject.has("numeroValoraciones"))
			ruta.setNumValoraciones(jsonObject.getLong("numeroValoraciones"));
		
		if(jsonObject.has("valoracionMedia"))
			ruta.setValoracionMedia(jsonObject.getLong("valoracionMedia"));
		
		//Setencion Metricas
		ruta.setLocalizacion(jsonObject.getString("strOrigen"));
		// The unit labels are fixed text and do not depend on the data.
		ruta.setMedidaDistanciaTotal("km");
		ruta.setMedidaAltitudMax("metros");
		ruta.setMedidaAltitudMin("metros");
		ruta.setMedidaDesnivelBajando("metros");
		ruta.setMedidaDesnivelSubiendo("metros");
		ruta.setMedidaVelocidad("km/h");
		
		
		
		return ruta;
	}

		
	//Evento Popular de JSON a Object
	public static Evento getPostEventFromRequestJSonPopular(JSONArray jsonArrayPost, int pos)
	{
		// The record is expected to hold the event under "eventFront". A urlOriginalPhoto at the
		// outer level is applied after the event is parsed, so it replaces any profile-image photo
		// set by getEventObjectPopular. Any failure, including pos out of range, returns whatever
		// was filled so far, which may be a blank Evento.
		Evento evento = new Evento();
		try 
		{
			JSONObject jsonObjectPost = jsonArrayPost.getJSONObject(pos);
			if(jsonObjectPost.has("eventFront"))
			{
				// The cast needs eventFront to be a JSONObject. Any other value raises
				// ClassCastException, which the catch below absorbs.
				JSONObject jsonObject = (JSONObject)jsonObjectPost.get("eventFront");
				evento = getEventObjectPopular(evento, jsonObject);
			}
			if(jsonObjectPost.has("urlOriginalPhoto"))
				evento.setOriginalPhoto(jsonObjectPost.getString("urlOriginalPhoto"));
		} 
		catch (Exception e) 
		{		
			
		}
		
		return evento;
	}
	
	public static Evento getEventFromRequestJSon(JSONArray jsonArray, int pos)
	{
		// The element itself is the event and gets the full getEventObject parse. Any exception
		// leaves the Evento partly filled and it is still returned.
		Evento evento = new Evento();	
		try 
		{
			JSONObject jsonObject = jsonArray.getJSONObject(pos);
			evento = getEventObject(evento, jsonObject);	
		} 
		catch (Exception e) 
		{		
			
		}		
		return evento;
	}
	
	
	
	/**
	 * Reduced event parse for the popular list. It fills only id, title, photo, location and
	 * date/time, and skips modalidad, tipo, dificultad, creador, track, subscription data and
	 * distancia.
	 */
	private static Evento getEventObjectPopular(Evento evento, JSONObject jsonObject) throws JSONException 
	{
		evento.setId(jsonObject.getString("id"));
		evento.setName(jsonObject.getString("titulo"));
		evento.setTitle(jsonObject.getString("titulo"));
		
		
		
		// profileImg is used only when it is an object. A profileImg of any other type is ignored,
		// with no error.
		if(jsonObject.has("profileImg") && jsonObject.get("profileImg") instanceof JSONObject)
		{
			JSONObject jsonObjectImg = (JSONObject)jsonObject.get("profileImg");
			if(jsonObjectImg.has("urlOriginalPhoto"))
				evento.setOriginalPhoto(jsonObjectImg.getString("urlOriginalPhoto"));
		}
		
		
		
		
		// Localizacion
		String objJsonLocation = jsonObject.getString("location");
		// The four address keys and "coordinate" are required. A missing one throws before the
		// date fields are reached, and the caller then returns the event without dates.
		JSONArray jsonArrayLocation = new JSONArray("["+objJsonLocation+"]");
		if(jsonArrayLocation!=null && jsonArrayLocation.length()>0)
		{
			evento.setProvinciaEncuentro(jsonArrayLocation.getJSONObject(0).getString("provincia"));
			evento.setPaisEncuentro(jsonArrayLocation.getJSONObject(0).getString("pais"));
			evento.setLocalidadEncuentro(jsonArrayLocation.getJSONObject(0).getString("localidad"));
			evento.setDireccionEncuentro(jsonArrayLocation.getJSONObject(0).getString("direccion"));
			
			String objJsonCoordinate = jsonArrayLocation.getJSONObject(0).getString("coordinate");
			JSONArray jsonArrayCoordinate = new JSONArray("["+objJsonCoordinate+"]");
			if(jsonArrayCoordinate!=null && jsonArrayCoordinate.length()>0)
			{
				// Latitude and longitude are kept as text, not parsed as numbers.
				evento.setLantitudEncuentro(jsonArrayCoordinate.getJSONObject(0).getString("latitud"));
				evento.setLongitudEncuentro(jsonArrayCoordinate.getJSONObject(0).getString("longitud"));
			}	
		}
		
		
		//Fecha
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		// The pattern given here is replaced with "HH:mm" below, before shf is used.
		SimpleDateFormat shf = new SimpleDateFormat("hh:mm");
		
		// fecha supplies the day, as epoch milliseconds. hora is a separate epoch value whose time
		// of day gives the meeting hour.
		evento.setFechaEncuentro(new Date(new Long(jsonObject.getString("fecha"))));
		
		Date date = new Date(new Long(jsonObject.getString("hora").toString()));
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date); 
		// getTimezoneOffset is in minutes and equals UTC minus local time, so this moves the local
		// reading back to UTC wall-clock time. In UTC+1 the offset is -60, giving -1 hour: an hora
		// of 3600000 shows as 02:00 locally and is stored as "01:00". Integer division drops half
		// hours, so -330 gives -5. The time is printed on a 24-hour clock, so 14:30 prints
		// as "14:30".
		calendar.add(Calendar.HOUR, (date.getTimezoneOffset()/60));
		shf.applyPattern("HH:mm");
		
		
		evento.setHoraEncuentro(shf.format(calendar.getTime()));
		
		// The day text is formatted from fecha again, in the default time zone, as dd/MM/yyyy.
		evento.setFechaEncuentroStr(sdf.format((new Date(new Long(jsonObject.getString("fecha") )))));
		
		return evento;
	}

	
	public static Evento getPostEventFromRequestJSon(JSONArray jsonArrayPost, int pos)
	{
		// Same as getPostEventFromRequestJSonPopular, but runs the full getEventObject on
		// eventFront. It returns a partly filled or blank Evento on any failure.
		Evento evento = new Evento();
		
		try 
		{
			JSONObject jsonObjectPost = jsonArrayPost.getJSONObject(pos);
			if(jsonObjectPost.has("eventFront"))
			{
				JSONObject jsonObject = (JSONObject)jsonObjectPost.get("eventFront");
				evento = getEventObject(evento, jsonObject);
			}
			if(jsonObjectPost.has("urlOriginalPhoto"))
				evento.setOriginalPhoto(jsonObjectPost.getString("urlOriginalPhoto"));
		} 
		catch (Exception e) 
		{		
			
		}
		
		return evento;
	}
	
	/**
	 * Fills the caller's Evento in this order: identity, photo, modalidad, tipo, dificultad,
	 * creador, location, dates, track, subscription parameters, distancia. A missing required key
	 * throws JSONException and leaves the fields after it unset. The track step is the only one
	 * with its own catch.
	 */
	public static Evento getEventObject(Evento evento, JSONObject jsonObject)
			throws JSONException 
	{
		evento.setId(jsonObject.getString("id"));
		evento.setName(jsonObject.getString("titulo"));
		evento.setTitle(jsonObject.getString("titulo"));
		
		if(jsonObject.has("profileImg") && jsonObject.get("profileImg") instanceof JSONObject)
		{
			JSONObject jsonObjectImg = (JSONObject)jsonObject.get("profileImg");
			if(jsonObjectImg.has("urlOriginalPhoto"))
				evento.setOriginalPhoto(jsonObjectImg.getString("urlOriginalPhoto"));
		}
		
		// Tipos
		String objJsonTipo = jsonObject.getString("modalidad");
		JSONArray jsonArrayTipo = new JSONArray("["+objJsonTipo+"]");
		if(jsonArrayTipo!=null && jsonArrayTipo.length()>0)
		{
			// Type and picto come from the modalidad id, while tipoEvento takes the tipo name.
			evento.setType(jsonArrayTipo.getJSONObject(0).getString("id"));
			evento.setPicto(jsonArrayTipo.getJSONObject(0).getString("id"));
		}
		
		String objJsonTipoEvento = jsonObject.getString("tipo");
		JSONArray jsonArrayTipoEvento = new JSONArray("["+objJsonTipoEvento+"]");
		if(jsonArrayTipoEvento!=null && jsonArrayTipoEvento.length()>0)
		{
			evento.setTipoEvento(jsonArrayTipoEvento.getJSONObject(0).getString("name"));
		}
		
		String objJsonDificultad = jsonObject.getString("dificultad");
		JSONArray jsonArrayDificultad = new JSONArray("["+objJsonDificultad+"]");
		if(jsonArrayDificultad!=null && jsonArrayDificultad.length()>0)
		{
			evento.setSkill(jsonArrayDificultad.getJSONObject(0).getString("id"));
		}
		
		
		String objJsonCreador = jsonObject.getString("creador");
		JSONArray jsonArrayCreador = new JSONArray("["+objJsonCreador+"]");
		if(jsonArrayCreador!=null && jsonArrayCreador.length()>0)
		{
			// The author link is the creator id, and the display name joins nombre and apellidos
			// with a space.
			evento.setLinkAutor(jsonArrayCreador.getJSONObject(0).getString("id"));
			evento.setAuthor(jsonArrayCreador.getJSONObject(0).getString("nombre")+" "+jsonArrayCreador.getJSONObject(0).getString("apellidos"));
		}
		
		
		String objJsonLocation = jsonObject.getString("location");
		JSONArray jsonArrayLocation = new JSONArray("["+objJsonLocation+"]");
		if(jsonArrayLocation!=null && jsonArrayLocation.length()>0)
		{
			evento.setProvinciaEncuentro(jsonArrayLocation.getJSONObject(0).getString("provincia"));
			evento.setPaisEncuentro(jsonArrayLocation.getJSONObject(0).getString("pais"));
			evento.setLocalidadEncuentro(jsonArrayLocation.getJSONObject(0).getString("localidad"));
			evento.setDireccionEncuentro(jsonArrayLocation.getJSONObject(0).getString("direccion"));
			
			String objJsonCoordinate = jsonArrayLocation.getJSONObject(0).getString("coordinate");
			JSONArray jsonArrayCoordinate = new JSONArray("["+objJsonCoordinate+"]");
			if(jsonArrayCoordinate!=null && jsonArrayCoordinate.length()>0)
			{
				evento.setLantitudEncuentro(jsonArrayCoordinate.getJSONObject(0).getString("latitud"));
				evento.setLongitudEncuentro(jsonArrayCoordinate.getJSONObject(0).getString("longitud"));
			}	
		}
		
		//Fecha
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat shf = new SimpleDateFormat("HH:mm");
		
		evento.setFechaEncuentro(new Date(new Long(jsonObject.getString("fecha"))));
		
		Date date = new Date(new Long(jsonObject.getString("hora").toString()));
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date); 
		// Same hour shift as in getEventObjectPopular. Here shf is already "HH:mm".
		calendar.add(Calendar.HOUR, (date.getTimezoneOffset()/60));
		
		
		evento.setHoraEncuentro(shf.format(calendar.getTime()));
		
		evento.setFechaEncuentroStr(sdf.format((new Date(new Long(jsonObject.getString("fecha") )))));
		
		// Tracks
		String trackJson = jsonObject.getString("track");
		// The track text becomes a one-element array. Each parsed element overwrites the event's
		// route, so the last one is kept.
		JSONArray jsonArrayTrack = new JSONArray("["+trackJson+"]");
		try 
		{
			// A failure while parsing the route is caught here, so the subscription and distance
			// steps still run.
			for(int i=0; i<jsonArrayTrack.length();i++)
			{
				Track ruta = getRutaFromRequestJSon(jsonArrayTrack, i);
				evento.setRuta(ruta);
			}
		} 
		catch (Exception e) 
		{
		}
		
		
		// parametrosSuscripcion is expected to be JSON array text, so wrapping it gives an array
		// inside an array, and element 0 is cast to JSONArray. A parameter named "NIF" marks the
		// DNI as required and "Telefono" marks the phone as required. Other names are ignored.
		if(jsonObject.has("parametrosSuscripcion"))
		{
			DatosSubcription datosSupcription = new DatosSubcription();
			String objJsonParametrosSubcripcion = jsonObject.getString("parametrosSuscripcion");
			JSONArray jsonArrayParametrosSubcripcion = new JSONArray("["+objJsonParametrosSubcripcion+"]");
			
			if(jsonArrayParametrosSubcripcion!=null 
					&& jsonArrayParametrosSubcripcion.length()>0 
					&& jsonArrayParametrosSubcripcion.get(0)!=null)
			{
				JSONArray jsonArrayParam = ((JSONArray)jsonArrayParametrosSubcripcion.get(0));
				if(jsonArrayParam!=null & jsonArrayParam.length()>0)
				{
					for(int i=0; i<jsonArrayParam.length(); i++)
					{
						// getJSONObject throws when an item has no "parametro". That JSONException
						// is not caught in this method, so distancia is never read.
						if( (((JSONObject) jsonArrayParam.get(i)).getJSONObject("parametro")!=null)
								&& ((JSONObject) jsonArrayParam.get(i)).getJSONObject("parametro").has("name"))
						{
							String key = ((JSONObject) jsonArrayParam.get(i)).getJSONObject("parametro").getString("name");							
							if("NIF".equals(key))
								datosSupcription.setDniRequired(true);
							else if("Telefono".equals(key))
								datosSupcription.setPhoneRequired(true);
						}
						
					}
					// The DatosSubcription is attached only when the parameter list is not empty.
					// An empty list leaves the event without one.
					evento.setDatosSubcription(datosSupcription);
				}
			}
							
		}
		
		// distancia is optional, and getInt drops any fraction.
		if(jsonObject.has("distancia"))
			evento.setDistancia(jsonObject.getInt("distancia"));
		
		return evento;
	}
	
	/**
	 * Reads the user at pos. Missing keys throw JSONException to the caller. The six counters
	 * arrive as text and go through Integer.valueOf, so text such as "null" throws
	 * NumberFormatException, which is not caught here.
	 */
	public static User getUserFromRequest(JSONArray jsonArray, int pos) throws JSONException
	{
		User usuario = new User();
		
		JSONObject jsonObject = jsonArray.getJSONObject(pos);
		
		usuario.setIdUsuario(jsonObject.getString("id"));
		// The link value is the same id string.
		usuario.setLinkUser(jsonObject.getString("id"));
		usuario.setLoginName(jsonObject.getString("uid"));
		
		// The display name joins nombre and apellidos with a space. Both parts are also stored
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
		
		// seguido is an integer flag: 1 means followed and any other value means not followed.
		if(jsonObject.getInt("seguido")==1)
			usuario.setSeguido(true);
		else
			usuario.setSeguido(false);
		
		SimpleDateFormat ddf = new SimpleDateFormat("dd/MM/yyyy");
		// The empty string and the text "null" are skipped. The value is otherwise parsed as epoch milliseconds.
		if(jsonObject.getString("fechaNacimiento")!=null 
				&& !"".equals(jsonObject.getString("fechaNacimiento")) 
				&& !"null".equals(jsonObject.getString("fechaNacimiento")))
		{
			// The birth date is formatted as dd/MM/yyyy in the default time zone.
			String date = ddf.format((new Date(new Long(jsonObject.getString("fechaNacimiento").toString()))));
			usuario.setFechaNacimiento(date);
		}
		
		// localizacion is optional. Its parsing runs inside a catch, so a bad location never stops
		// the user from being returned, though fields set before the failure remain.
		if(jsonObject.has("localizacion"))
		{
			String objJsonLocalizacion = jsonObject.getString("localizacion");
			JSONArray jsonArrayLocalizacion = new JSONArray("["+objJsonLocalizacion+"]");
			try 
			{
				// The Direccion is set before the direccion text and the oculta flag are read. A
				// failure in the later steps still leaves the address on the user.
				usuario.setDireccion(parserJSON2Direccion(jsonArrayLocalizacion));
				
				if(jsonArrayLocalizacion!=null && 
						jsonArrayLocalizacion.length()>0 && 
						jsonArrayLocalizacion.getJSONObject(0)!=null && 
						jsonArrayLocalizacion.getJSONObject(0).has("direccion"))
				{
					usuario.setLocalizacion(jsonArrayLocalizacion.getJSONObject(0).getString("direccion"));
				}
				if(jsonArrayLocalizacion!=null && 
						jsonArrayLocalizacion.length()>0 && 
						jsonArrayLocalizacion.getJSONObject(0)!=null && 
						jsonArrayLocalizacion.getJSONObject(0).has("oculta"))
				{
					usuario.setDireccionOculta(jsonArrayLocalizacion.getJSONObject(0).getBoolean("oculta"));
				}
			} 
			catch (Exception e) 
			{
				
			}
				
			
		}
		if(jsonObject.has("profileImg"))
		{
			// profileImg is appended as given after HOSTNAME and "/gestorDoc" to make the photo
			// link.
			usuario.setSrcMiFoto(HOSTNAME+"/gestorDoc"+jsonObject.getString("profileImg"));
		}
		
		return usuario;
	}
	
	/**
	 * Builds a Direccion from element 0 of the wrapped location. Every key is optional and checked
	 * with has(). A null or empty array gives an empty Direccion, and elements after the first are
	 * ignored.
	 */
	public static Direccion parserJSON2Direccion(JSONArray jsonArrayLocalizacion) throws JSONException {
		
		Direccion direccion = new Direccion();
		// The street comes from the "direccion" key.
		if(jsonArrayLocalizacion!=null && 
				jsonArrayLocalizacion.length()>0 && 
				jsonArrayLocalizacion.getJSONObject(0)!=null && 
				jsonArrayLocalizacion.getJSONObject(0).has("direccion"))
		{
			direccion.setCalle(jsonArrayLocalizacion.getJSONObject(0).getString("direccion"));
		}

		if(jsonArrayLocalizacion!=null && 
				jsonArrayLocalizacion.length()>0 && 
				jsonArrayLocalizacion.getJSONObject(0)!=null && 
				jsonArrayLocalizacion.getJSONObject(0).has("provincia"))
		{
			direccion.setProvincia(jsonArrayLocalizacion.getJSONObject(0).getString("provincia"));
		}
		
		if(jsonArrayLocalizacion!=null && 
				jsonArrayLocalizacion.length()>0 && 
				jsonArrayLocalizacion.getJSONObject(0)!=null && 
				jsonArrayLocalizacion.getJSONObject(0).has("pais"))
		{
			direccion.setPais(jsonArrayLocalizacion.getJSONObject(0).getString("pais"));
		}
		
		if(jsonArrayLocalizacion!=null && 
				jsonArrayLocalizacion.length()>0 && 
				jsonArrayLocalizacion.getJSONObject(0)!=null && 
				jsonArrayLocalizacion.getJSONObject(0).has("localidad"))
		{
			direccion.setLocalidad(jsonArrayLocalizacion.getJSONObject(0).getString("localidad"));
		}
		
		if(jsonArrayLocalizacion!=null && 
				jsonArrayLocalizacion.length()>0 && 
				jsonArrayLocalizacion.getJSONObject(0)!=null && 
				jsonArrayLocalizacion.getJSONObject(0).has("oculta"))
		{
			// oculta must be a boolean, or a string getBoolean accepts such as "true". Any other
			// value throws JSONException to the caller.
			direccion.setOculta(jsonArrayLocalizacion.getJSONObject(0).getBoolean("oculta"));
		}
		
		if(jsonArrayLocalizacion!=null && 
				jsonArrayLocalizacion.length()>0 && 
				jsonArrayLocalizacion.getJSONObject(0)!=null && 
				jsonArrayLocalizacion.getJSONObject(0).has("provincia") && 
				jsonArrayLocalizacion.getJSONObject(0).has("localidad"))
		{
			// Joins locality and province with a space, for example "Ronda Málaga". It is set
			// only when both localidad and provincia are present.
			direccion.setDireccion(jsonArrayLocalizacion.getJSONObject(0).getString("localidad") + " "+ jsonArrayLocalizacion.getJSONObject(0).getString("provincia"));
		}
		
		if(jsonArrayLocalizacion!=null && 
				jsonArrayLocalizacion.length()>0 && 
				jsonArrayLocalizacion.getJSONObject(0)!=null && 
				jsonArrayLocalizacion.getJSONObject(0).has("coordinate"))
		{
			// coordinate is wrapped and reparsed the same way as the outer location.
			String objJsonCoordinate = jsonArrayLocalizacion.getJSONObject(0).getString("coordinate");
			JSONArray jsonArrayCoordinate = new JSONArray("["+objJsonCoordinate+"]");
			if(jsonArrayCoordinate!=null && 
					jsonArrayCoordinate.length()>0 && 
					jsonArrayCoordinate.getJSONObject(0)!=null && 
					jsonArrayCoordinate.getJSONObject(0).has("latitud"))
			{
				// getDouble also accepts numeric text, so "36.7" works. Non-numeric text throws
				// JSONException out of this method.
				direccion.setLat(new Double(jsonArrayCoordinate.getJSONObject(0).getDouble("latitud")));
			}
			if(jsonArrayCoordinate!=null && 
					jsonArrayCoordinate.length()>0 && 
					jsonArrayCoordinate.getJSONObject(0)!=null && 
					jsonArrayCoordinate.getJSONObject(0).has("longitud"))
			{
				direccion.setLon(new Double(jsonArrayCoordinate.getJSONObject(0).getDouble("longitud")));
			}
		}
		
		return direccion;
		
	}
	
	/**
	 * Reads a training record. Its route is not taken from the embedded data: only the route id is
	 * used, and getTrackData fetches the full route, which can mean a blocking HTTP request. Any
	 * exception is swallowed, so a partial Trainer is returned.
	 */
	public static Trainer  getTrainerFromRequestJSon(JSONArray jsonArray, int pos)
	{
		Trainer trainer = new Trainer();
		
		try 
		{
			JSONObject jsonObject = jsonArray.getJSONObject(pos);
			
			trainer.setId(jsonObject.getString("id"));
			trainer.setName(jsonObject.getString("nombre"));
			trainer.setTitle(jsonObject.getString("nombre"));
			String objJsonTipo = jsonObject.getString("tipo");
			JSONArray jsonArrayTipo = new JSONArray("["+objJsonTipo+"]");
			if(jsonArrayTipo!=null && jsonArrayTipo.length()>0)
			{
				trainer.setType(jsonArrayTipo.getJSONObject(0).getString("id"));
				trainer.setPicto(jsonArrayTipo.getJSONObject(0).getString("id"));
			}
			
			String objJsonCreador = jsonObject.getString("creador");
			JSONArray jsonArrayCreador = new JSONArray("["+objJsonCreador+"]");
			if(jsonArrayCreador!=null && jsonArrayCreador.length()>0)
			{
				trainer.setLinkAutor(jsonArrayCreador.getJSONObject(0).getString("id"));
				trainer.setAuthor(jsonArrayCreador.getJSONObject(0).getString("nombre")+" "+jsonArrayCreador.getJSONObject(0).getString("apellidos"));
				// The creator id is read again as an int. Non-numeric text throws here, and the
				// catch below leaves every later field unset.
				trainer.setUserId(jsonArrayCreador.getJSONObject(0).getInt("id"));
			}
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			// "HH" is a 24-hour clock.
			SimpleDateFormat shf = new SimpleDateFormat("HH:mm:ss");
			
			DecimalFormat df = new DecimalFormat("#.##");
			
			// The single fechaCreacion timestamp gives three values: the Date, the dd/MM/yyyy text
			// and the HH:mm:ss text, all in the default time zone.
			trainer.setFechaEntreno(new Date(new Long(jsonObject.getString("fechaCreacion"))));
			trainer.setFechaEntrenoStr(sdf.format((new Date(new Long(jsonObject.getString("fechaCreacion") )))));
			trainer.setHoraEntrenoStr(shf.format((new Date(new Long(jsonObject.getString("fechaCreacion") )))));
			
			// As in getRutaFromRequestJSon, empty text and the text "null" are skipped, and the
			// other values are formatted with "#.##".
			if(jsonObject.getString("kilometros")!=null 
					&& !"".equals(jsonObject.getString("kilometros")) 
					&& !"null".equals(jsonObject.getString("kilometros")))
			{
				trainer.setDistanciaTotal(df.format(new Double(jsonObject.getString("kilometros"))));
			}
			
			if(jsonObject.getString("velocidadMed")!=null 
					&& !"".equals(jsonObject.getString("velocidadMed")) 
					&& !"null".equals(jsonObject.getString("velocidadMed")))
			{
				trainer.setVelocidadMedia(df.format(new Double(jsonObject.getString("velocidadMed"))));
			}
			
			if(jsonObject.getString("duracion")!=null 
					&& !"".equals(jsonObject.getString("duracion")) 
					&& !"null".equals(jsonObject.getString("duracion")))
			{				
				// duracion is a count of seconds turned into a Date, for example 3725 s becoming
				// 3725000 ms. The text below is built from the total seconds, so it reads
				// "01:02:05" in any time zone and keeps counting hours past 24.
				Date date = new Date(new Double(jsonObject.getLong("duracion")).longValue() * 1000L);				
				trainer.setDuracion(date);
			}
			// The server's duracionStr is only tested and never stored. The text is rebuilt from
			// the duration. For 90061 s: 90061/3600 = 25, (90061/60)%60 = 1 and 90061%60 = 1,
			// giving "25:01:01". If the key is missing, getString throws and the remaining fields
			// are skipped.
			if(jsonObject.getString("duracionStr")!=null 
					&& trainer.getDuracion()!=null)
			{
				long segundos = trainer.getDuracion().getTime() / 1000L;
				trainer.setDuracionStr(String.format(Locale.US, "%02d:%02d:%02d", segundos / 3600, (segundos / 60) % 60, segundos % 60));
			}			
			
			if(jsonObject.getString("altitudMax")!=null 
					&& !"".equals(jsonObject.getString("altitudMax")) 
					&& !"null".equals(jsonObject.getString("altitudMax")))
			{
				trainer.setAltitudMax(df.format(new Double(jsonObject.getString("altitudMax"))));
			}
			
			if(jsonObject.getString("altitudMin")!=null 
					&& !"".equals(jsonObject.getString("altitudMin")) 
					&& !"null".equals(jsonObject.getString("altitudMin")))
			{
				trainer.setAltitudMin(df.format(new Double(jsonObject.getString("altitudMin"))));
			}
			
			if(jsonObject.getString("desnivelBajando")!=null 
					&& !"".equals(jsonObject.getString("desnivelBajando")) 
					&& !"null".equals(jsonObject.getString("desnivelBajando")))
			{
				trainer.setDesnivelBajando(df.format(new Double(jsonObject.getString("desnivelBajando"))));
			}
			
			if(jsonObject.getString("desnivelSubiendo")!=null 
					&& !"".equals(jsonObject.getString("desnivelSubiendo")) 
					&& !"null".equals(jsonObject.getString("desnivelSubiendo")))
			{
				trainer.setDesnivelSubiendo(df.format(new Double(jsonObject.getString("desnivelSubiendo"))));
			}
			
			if(jsonObject.getString("velocidadMax")!=null 
					&& !"".equals(jsonObject.getString("velocidadMax")) 
					&& !"null".equals(jsonObject.getString("velocidadMax")))
			{
				trainer.setVelocidadMaxima(df.format(new Double(jsonObject.getString("velocidadMax"))));
			}
			
			// Unlike in getRutaFromRequestJSon, an empty description is accepted here; only the
			// text "null" is skipped.
			if(jsonObject.getString("descripcion")!=null 
					&& !"null".equals(jsonObject.getString("descripcion")))
			{
				trainer.setDescripcion(jsonObject.getString("descripcion"));
			}
			
			
			String objJsonTrack = jsonObject.getString("track");
			JSONArray jsonArrayTrack = new JSONArray("["+objJsonTrack+"]");
			if(jsonArrayTrack!=null && jsonArrayTrack.length()>0)
			{
				// Only the embedded track's id is used.
				String idRuta = jsonArrayTrack.getJSONObject(0).getString("id");				
				Track ruta = getTrackData(idRuta);
				trainer.setRuta(ruta);
			}
		} 
		catch (Exception e) 
		{
			
		}		
		return trainer;
	}
	
	/**
	 * Fetches a route by id. It reads the cached response from ConnectionCache first and makes an
	 * HTTP GET only on a cache miss. Any failure is swallowed and a blank Track is returned.
	 */
	public static Track getTrackData(String idRuta)
	{
		Track ruta = new Track();
		new ArrayList<>();
		
		try 
		{
			String request = "/action/rest/getTrack?idTrack="+idRuta;
			
			String json = null;
			json = ConnectionCache.getRequestBribeDex(request, "GET");
			
			if(json==null)
			{
				// The URL is HOSTNAME plus the same request path that serves as the cache key.
				HttpGet httpget = new HttpGet(HOSTNAME+ request);			
				HttpClient client = new DefaultHttpClient();
				try
				{
				
				httpget.getParams().setParameter("http.protocol.expect-continue", false);
				httpget.getParams().setParameter("Accept-Encoding", "gzip,deflate");
				httpget.getParams().setParameter("Accept-Language", "en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
	
				HttpResponse response = client.execute(httpget);
			
				// The body is read whatever the status, so a non-200 body is still parsed below.
				// If it is not a JSON array, the outer catch returns the blank Track.
				json = EntityUtils.toString(response.getEntity());
				
				// 60*60*24*10 = 864000, handed to the cache as the entry's validity.
				long validTime = 60*60*24*10; //10 dias
				// Only responses with status 200 are saved, so errors are not served from the
				// cache later.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					ConnectionCache.saveRequestBribeDex(request, "GET", null, json, validTime);
				}
				finally
				{
					// The finally block closes the client's connections even when execute or
					// reading the body throws.
					client.getConnectionManager().shutdown();
				}
			}
			
			
			if(json!=null)
			{
				JSONArray jsonArray = new JSONArray(json);
				// The response is an array of routes. Each element is parsed and overwrites the
				// last, so the last one is returned.
				for(int i=0; i< jsonArray.length(); i++)
				{
					ruta = getRutaFromRequestJSon(jsonArray, i);
				}
			}			
		}
		catch(Exception e)
		{
			
		}
		
		
		return ruta;
	}
	
	/**
	 * Reads a post at pos. id, texto, numRespuestas, creador and fecha are required, and the other
	 * keys are checked with has(). Any exception is swallowed and the Post filled up to that point
	 * is returned.
	 */
	public static Post getPostFromRequestJSon(JSONArray jsonArray, int pos)
	{
		Post post = new Post();
		
		try 
		{
			JSONObject jsonObject = jsonArray.getJSONObject(pos);
			
			post.setId(jsonObject.getString("id"));
			post.setTexto(jsonObject.getString("texto"));
			
			if(jsonObject.has("actualidad"))
				post.setActualidad(jsonObject.getString("actualidad"));
			
			if(jsonObject.has("idKey"))
				post.setIdKey(jsonObject.getString("idKey"));
			
			// numRespuestas arrives as text. A value that is not an integer throws, which skips
			// the photo, author and date.
			post.setNumRespuestas(Integer.valueOf(jsonObject.getString("numRespuestas")));
			
			if(jsonObject.has("padre"))
				post.setIdPadre(jsonObject.getString("padre"));
			
			if(jsonObject.has("propietarioMuro"))
				post.setPropietarioMuro(jsonObject.getString("propietarioMuro"));
			
			if(jsonObject.has("tipoActualidad"))
				post.setTipoActualidad(jsonObject.getString("tipoActualidad"));
			
			if(jsonObject.has("tipoActualidadOperacion"))
				post.setTipoActualidadOperacion(jsonObject.getString("tipoActualidadOperacion"));
			
			if(jsonObject.has("photo"))
			{
				String objJsonPhoto = jsonObject.getString("photo");
				JSONArray jsonArrayPhoto = new JSONArray("["+objJsonPhoto+"]");
				if(jsonArrayPhoto!=null && jsonArrayPhoto.length()>0)
				{
					try 
					{
						// The photo link is skipped when empty or "null". Errors here are caught
						// on their own, so the author and date still parse.
						if(jsonArrayPhoto.getJSONObject(0).getString("urlOriginalPhoto")!=null
								&& !"".equals(jsonArrayPhoto.getJSONObject(0).getString("urlOriginalPhoto")) 
								&& !"null".equals(jsonArrayPhoto.getJSONObject(0).getString("urlOriginalPhoto")))
						{
							post.setUrlPhoto(jsonArrayPhoto.getJSONObject(0).getString("urlOriginalPhoto"));
						}
						
					} 
					catch (Exception e) 
					{
					}
					
				}	
			}
			
			
			String objJsonCreador = jsonObject.getString("creador");
			JSONArray jsonArrayCreador = new JSONArray("["+objJsonCreador+"]");
			if(jsonArrayCreador!=null && jsonArrayCreador.length()>0)
			{
				post.setLinkAutor(jsonArrayCreador.getJSONObject(0).getString("id"));
				post.setAutor(jsonArrayCreador.getJSONObject(0).getString("nombre")+" "+jsonArrayCreador.getJSONObject(0).getString("apellidos"));
				// The creator's profileImg is stored as given, without the HOSTNAME and
				// "/gestorDoc" prefix that getUserFromRequest adds.
				post.setAutorImage(jsonArrayCreador.getJSONObject(0).getString("profileImg"));
			}
			
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");			
			// fecha is epoch milliseconds shown as dd/MM/yyyy HH:mm in the default time zone.
			post.setFecha(sdf.format((new Date(new Long(jsonObject.getString("fecha"))))));		
			
		} 
		catch (Exception e) 
		{
			
		}
		
		
		return post;
	}
	
	public static Stadistics  getTrackStadistiscsFromRequest(JSONArray sadisticsRequest, int pos)
	{
		Stadistics stadistics = null;
		
		return stadistics;
	
	}
	
	
}
