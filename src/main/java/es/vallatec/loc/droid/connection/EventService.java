/*
 * Fetches event lists, single events, attendee lists and subscription updates from the REST host
 * at ConnectionBribedex.HOSTNAME, and turns the JSON replies into Evento and User beans through
 * ParserJsonResult. Each public method builds its own DefaultHttpClient, sends one GET or
 * form-encoded POST, reads the whole body as a string, parses it, and shuts the client's
 * connection manager down in a finally block, so no client or connection outlives a call. Several
 * requests carry the shared static SessionData.COOKIESession cookie to act as the logged-in user,
 * so that cookie should be set before those calls. Caught failures are printed and swallowed: list
 * methods return whatever was collected, often an empty list, getEventById returns a blank Evento
 * and updateEventSubscription returns false. Only the popular-events request consults
 * ConnectionCache before going to the network.
 */
package es.vallatec.loc.droid.connection;

import android.util.Log;

import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.DatosSubcription;
import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.bean.FilterEvento;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.util.ConnectionCache;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Servicio para obtener los eventos de Bribedex.
 */
public class EventService extends BaseService implements IEventService{
	
	/** 
	 * Obtiene los eventos del usuario entre determinadas p√°ginas
	 */
	@Override
	public List<Evento> getEventosForUser(String idUsuario,int pagina, int maxResultados) {
		// Filled only after the whole body parses as a JSON array, so a caught failure before the
		// loop leaves it empty; the caller always gets a list, never null.
		List<Evento> listaEvento = new ArrayList<Evento>();

		// Turns the zero-based page into a record offset: pagina 2 with maxResultados 10 sends
		// primerRegistro=20 and numRegistros=10, and pagina 0 always starts at offset 0.
		int primerRegistro=pagina*maxResultados;
		
		HttpClient client=new DefaultHttpClient();
		try {
	        // idUsuario goes into the query string exactly as given, and unlike the cookie-bearing
	        // calls below, this request attaches no session cookie.
	        HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME+"/action/rest/getEventUser?idUser="+idUsuario+"&primerRegistro="+primerRegistro+"&numRegistros="+maxResultados);
	        
	        // Execute the request
	            HttpResponse response;
	            
	            // Turns off the Expect: 100-continue handshake, so the request is sent without
	            // waiting for an interim reply from the server.
	            httpget.getParams().setParameter("http.protocol.expect-continue", false);

	            httpget.getParams().setParameter("Accept-Encoding","gzip,deflate");
	        	httpget.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

	            // execute blocks until the response arrives, so this method has to be called off
	            // Android's main thread.
	            response = client.execute(httpget);
	            // Reads the full entity into one String; if that text is not a JSON array, the
	            // JSONException branch below runs and the list stays empty.
	            String respuesta = EntityUtils.toString(response.getEntity());
	            JSONArray jsonArray=new JSONArray(respuesta);
	            Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());
	           
	            
	            // Adds one Evento per array element in the server's order; an empty array gives an
	            // empty list.
	            for (int i=0;i<jsonArray.length();i++){
	            	Evento evento=ParserJsonResult.getEventFromRequestJSon(jsonArray,i);
	            	listaEvento.add(evento);
	            }
	            
	            respuesta.toString();
	        
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
        	
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike and releases the sockets of this per-call client.
			client.getConnectionManager().shutdown();
		}
		return listaEvento;

	}
	
   

    /**
     * Obtiene todos los evetos del usuario que se pasa por parametro. Aplicando el filtro que se pasa por parametro
     **/
	@Override
	public List<Evento> getEventosUsuario(String idUsuario,FilterEvento filterEvento, int paginaActual, int intervaloPagina) {
		new User();
		// Delegates to the private overload that posts the filter; filterEvento may be null, and
		// then every filter field is sent as an empty string.
		return this.getEventosForUser(idUsuario, filterEvento, paginaActual, intervaloPagina);
	}
	
	
	/** Obtiene los eventos del usuario aplicando el filtro entre p√°ginas. 
	 * @see getEventosUsuario
	 */
	private List<Evento> getEventosForUser(String idUsuario, FilterEvento filterEvento, int paginaActual, int intervaloPagina){
		
		// Returned empty when the POST, the body read or the array parse fails.
		List<Evento> listaEventos = new ArrayList<Evento>();

		
		// This new client's cookie store is cleared and then given only the session cookie, so the
		// search runs as the logged-in user.
		HttpClient client = new DefaultHttpClient();
		try {
	        HttpPost httppost = new HttpPost(
	        				ConnectionBribedex.HOSTNAME+ "/action/rest/searchMisEventos");
	        
            httppost.getParams().setParameter("http.protocol.expect-continue", false);

            httppost.getParams().setParameter("Accept-Encoding","gzip,deflate");
        	httppost.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
        	
        	//Simulate a user session
        	((AbstractHttpClient) client).getCookieStore().clear();
            ((AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);
            
            // Every filter key is added whether it is set or not, and an unset one becomes "", so
            // the server always gets the same eleven fields in the same order: the filter fields,
            // then the paging fields, then estado.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
        	if (filterEvento!=null && filterEvento.getName()!=null && !filterEvento.getName().equals("")){
        		nameValuePairs.add(new BasicNameValuePair("nombre", filterEvento.getName()));
        		
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("nombre", ""));
        	}
        	
        	if (filterEvento!=null && filterEvento.getAuthor()!=null && !filterEvento.getAuthor().equals("")){
        		nameValuePairs.add(new BasicNameValuePair("autor", filterEvento.getAuthor()));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("autor",""));
        	}
        	// -1 marks an unset numeric filter: a tipoModalidad of 3 is sent as "3", while -1 or a
        	// null filter sends "".
        	if (filterEvento!=null && filterEvento.getTipoModalidad()!=-1){
        		nameValuePairs.add(new BasicNameValuePair("modalidad",String.valueOf(filterEvento.getTipoModalidad())));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("modalidad",""));
        	}
        	if (filterEvento!=null && filterEvento.getTipoDificultad()!=-1){
        		nameValuePairs.add(new BasicNameValuePair("dificultad",String.valueOf(filterEvento.getTipoDificultad())));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("dificultad",""));
        	}
        	if (filterEvento!=null && filterEvento.getTipoEvento()!=-1){
        		nameValuePairs.add(new BasicNameValuePair("tipoEvento",String.valueOf(filterEvento.getTipoEvento())));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("tipoEvento",""));
        	}
    		// A null filter or a null date sends an empty fecha; otherwise the date's milliseconds
    		// are formatted as two-digit day, two-digit month and four-digit year, using the
    		// device's default time zone.
    		if (filterEvento!=null && filterEvento.getFecha()!=null && !filterEvento.getFecha().equals("")){
    			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    			String date = sdf.format(new Date(new Long(filterEvento.getFecha().getTime()).longValue()));
    			nameValuePairs.add(new BasicNameValuePair("fecha",date));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("fecha",""));
        	}
    		// An unset or empty value falls back to "". Any other value goes through
    		// String.valueOf.
    		if (filterEvento!= null && filterEvento.getLocalidad()!=null && !"".equals(filterEvento.getLocalidad())){
    			nameValuePairs.add(new BasicNameValuePair("localidad",String.valueOf(filterEvento.getLocalidad())));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("localidad",""));
        	}
    		if (filterEvento!= null && filterEvento.getProvincia()!=null && !"".equals(filterEvento.getProvincia())){
    			nameValuePairs.add(new BasicNameValuePair("provincia",String.valueOf(filterEvento.getProvincia())));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("provincia",""));
        	}
		
        	// The offset is page times page size: paginaActual 3 with intervaloPagina 20 sends
        	// primerRegistro=60 and numRegistros=20.
        	nameValuePairs.add(new BasicNameValuePair("primerRegistro",String.valueOf(paginaActual*intervaloPagina)));
        	nameValuePairs.add(new BasicNameValuePair("numRegistros",String.valueOf(intervaloPagina)) );
        	// estado is fixed at 1 for every search, and nothing in the filter can change it.
        	nameValuePairs.add(new BasicNameValuePair("estado", "1"));
            
        	
            // Percent-encodes the pairs into an application/x-www-form-urlencoded body; an
            // encoding failure surfaces as an IOException and is caught below.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response;
            
            response = client.execute(httppost);
            String respuesta = EntityUtils.toString(response.getEntity());
            // The reply must be a JSON array; any other body ends in the JSONException branch with
            // an empty list.
            JSONArray jsonArray=new JSONArray(respuesta);
            Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());
           
            
            for (int i=0;i<jsonArray.length();i++){
            	Evento evento = ParserJsonResult.getEventFromRequestJSon(jsonArray,i);
            	listaEventos.add(evento);
            }
           
            
            respuesta.toString();
        
		}catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
        	
			e.printStackTrace();
		} finally {
			// Shuts down this call's client whether or not the search succeeded.
			client.getConnectionManager().shutdown();
		}
		
		return listaEventos;
	}

	/**
	 * Obtiene los eventos cercanos a la latitud y longitud
	 * 
	 * @param idUsuario
	 *            El identificador del usuario.
	 * @param numPagina
	 *            El n√∫mero de p√°gina.
	 * @param numRegistros
	 *            El n√∫mero de registros.
	 * @param latitud
	 *            La latitud.
	 * @param longitud
	 *            La longitud.
	 * @return Una colecci√≥n de eventos.
	 */
	@Override
	public List<Evento> getEventosCercanos(String idUsuario,int numPagina,int numRegistros,
			float latitud, float longitud) {

		// Stays empty if the request or the parse fails before the loop.
		List<Evento> listaEventos = new ArrayList<Evento>();

		HttpClient client = new DefaultHttpClient();
		try {

			// numPagina is sent unchanged as primerRegistro instead of being multiplied by
			// numRegistros, so numPagina 2 with numRegistros 10 sends primerRegistro=2; the floats
			// are appended through their string form, for example 40.5 becomes "40.5".
			HttpGet httpget = new HttpGet(
					ConnectionBribedex.HOSTNAME
							+ "/action/rest/getEventNearForLocation?primerRegistro="
							+ numPagina + "&numRegistros=" + numRegistros
							+ "&latitud=" + latitud + "&longitud=" + longitud);

			// Execute the request
			HttpResponse response;

			// Same handshake setting as the other calls; the cookie store is then reset to the
			// session cookie alone.
			httpget.getParams().setParameter(
					"http.protocol.expect-continue", false);
			// Set the cookie to simulate the session
			((AbstractHttpClient) client).getCookieStore().clear();
			((AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);

			httpget.getParams().setParameter("Accept-Encoding", "gzip,deflate");
			httpget.getParams().setParameter("Accept-Language",
					"en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			response = client.execute(httpget);
			String respuesta = EntityUtils.toString(response.getEntity());
			JSONArray jsonArray = new JSONArray(respuesta);
			Log.i(ConnectionBribedex.class.getName(), "N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "
					+ jsonArray.length());

			// Each element is parsed as an Evento in server order.
			for (int i = 0; i < jsonArray.length(); i++) {
				Evento evento = ParserJsonResult.getEventFromRequestJSon(
						jsonArray, i);

				listaEventos.add(evento);
			}

			respuesta.toString();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {

			e.printStackTrace();
		} finally {
			// Releases the connection on every path, including when a JSONException cut the loop
			// short.
			client.getConnectionManager().shutdown();
		}

		return listaEventos;
	}

	/**
	 * Obtiene la información de un evento determinado con id idEvento.
	 * @param idEvento String identificador devuelto por la realización de la búsqueda de un evento.
	 */
	@Override
	public Evento getEventById(String idEvento) {
		// Returned as it is, with no fields filled by this method, when anything in the try block
		// fails.
		Evento evento = new Evento();
		
		
					HttpClient client = new DefaultHttpClient();
					try {
						// idEvento is appended to the query string exactly as given.
						HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME
								+ "/action/rest/getEvent?idEvento="+idEvento);

						// Execute the request
						HttpResponse response;

						httpget.getParams().setParameter(
								"http.protocol.expect-continue", false);

						httpget.getParams().setParameter("Accept-Encoding",
								"gzip,deflate");
						httpget.getParams().setParameter("Accept-Language",
								"en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
						
						 // The cookie is added only when both the session cookie and the user id
						 // are present, so a caller without a session still sends the request,
						 // only without a cookie.
						 if (SessionData.COOKIESession!=null && SessionData.IDUSER!=null){
					        	((AbstractHttpClient) client).getCookieStore().clear();
					        	 ((AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);

					        }

						response = client.execute(httpget);
						String respuesta = EntityUtils.toString(response.getEntity());
						
						
						// The parser works on arrays, so wrap the single event
						JSONObject jsonObject = new JSONObject(respuesta);
						JSONArray jsonArray= new JSONArray();
						jsonArray.put(jsonObject);
												
						// Index 0 is the only element. The reply must be a single JSON object; an
						// array reply throws JSONException, which the broad catch below handles.
						evento = ParserJsonResult.getEventFromRequestJSon(jsonArray, 0);


					} catch (Exception e) {
						// This catch takes every Exception, runtime ones from the parser included,
						// so callers never see an exception from this method.
						e.printStackTrace();

					} finally {
						client.getConnectionManager().shutdown();
					}

				

		return evento;
	}

	/**
	 * Servicio para obtener aquellos usuarios que se han apuntado al evento.
	 * 
	 * @param eventId
	 *            string
	 * @return Colección de usuarios
	 */
	@Override
	public Collection<User> getEventUserAttach(String eventId) {
		
		// Stays empty on any caught failure before the loop.
		List<User> listaUsuarios = new ArrayList<User>();

		HttpClient clienteHttp = new DefaultHttpClient();
		try {
			// eventId is appended exactly as given.
			HttpGet httpGet = new HttpGet(
					ConnectionBribedex.HOSTNAME+"/action/rest/getEventUserAttach?eventId="+eventId);
			HttpResponse httpResponse;
		
			// Remove expect continue headers
			httpGet.getParams().setParameter(
					"http.protocol.expect-continue", false);
			
			((AbstractHttpClient) clienteHttp).getCookieStore().clear();
			((AbstractHttpClient) clienteHttp).getCookieStore().addCookie(  SessionData.COOKIESession );

			// Get parameters definition (Language, gzip and
			// compress features)
			httpGet.getParams().setParameter("Accept-Encoding",
					"gzip,deflate");
			httpGet.getParams().setParameter("Accept-Language",
					"en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			// CREAMOS UNA RESPUESTA Y SE ENVIA LA PETICION.
			httpResponse = clienteHttp.execute(httpGet);
			
			// LEEMOS LA RESPUESTA
			String respuesta = EntityUtils.toString(httpResponse.getEntity());
			// The attendee reply must be a JSON array of user objects.
			JSONArray jsonArray = new JSONArray(respuesta);
			Log.i(ConnectionBribedex.class.getName(), "N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "
					+ jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is parsed as a User, not an Evento, and the server's order is kept.
				User usuario = ParserJsonResult.getUserFromRequest(jsonArray, i);
				listaUsuarios.add(usuario);
			}

			respuesta.toString();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {

			e.printStackTrace();
		} finally {
			clienteHttp.getConnectionManager().shutdown();
		}

		// Returned as a List, although the declared type is Collection.
		return listaUsuarios;
	}

	/**
	 * Servicio para actualizar la suscripción al evento.
	 */

	@Override
	public boolean updateEventSubscription(String idEvento,
			DatosSubcription datosSubcription) {
	
		    new ArrayList<User>();
		boolean updated = false;

		HttpClient client=new DefaultHttpClient();
		try {
			
	        // Posts the subscription change with the session cookie. Only a network failure
	        // answers false.
	        HttpPost httppost = new HttpPost(ConnectionBribedex.HOSTNAME+"/action/rest/updateEventSubscription");
	        
	        HttpResponse response;
	        httppost.getParams().setParameter("http.protocol.expect-continue", false);
	        //Set the cookie to simulate the session
	        
	        ((AbstractHttpClient) client).getCookieStore().clear();
	        ((AbstractHttpClient) client).getCookieStore().addCookie(  SessionData.COOKIESession );

	        httppost.getParams().setParameter("Accept-Encoding","gzip,deflate");
	    	httppost.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
	    	 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	         nameValuePairs.add(new BasicNameValuePair("eventId", idEvento));
	         // subscriptionType carries getEstadoSubcripcion() as a decimal string.
	         // datosSubcription must not be null: the NullPointerException that follows is not
	         // caught here and leaves the method after the finally shuts the client down.
	         nameValuePairs.add(new BasicNameValuePair("subscriptionType", String.valueOf(datosSubcription.getEstadoSubcripcion())));
	         // The key subscriptionParams is repeated three times, and the form body keeps
	         // insertion order, so the server receives "undefined", then getDni(), then getPhone()
	         // as successive values of one parameter.
	         nameValuePairs.add(new BasicNameValuePair("subscriptionParams", String.valueOf("undefined")));
	         nameValuePairs.add(new BasicNameValuePair("subscriptionParams", datosSubcription.getDni()));
	         nameValuePairs.add(new BasicNameValuePair("subscriptionParams", datosSubcription.getPhone()));
	         
	         // A value from getDni() or getPhone() is encoded as given.
	         httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	           
	        response = client.execute(httppost);
	        String respuesta = EntityUtils.toString(response.getEntity());
	        
	        respuesta.toString();
	        // Set as soon as any response body has been read, whatever the HTTP status code, since
	        // the status is not checked.
	        updated = true;
           
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return updated;
	}

	/**
	 *  Obtener eventos de tus seguidos por filter
	 **/
	@Override
	public List<Evento> getFolliwingsEvent(String pUserId,
			FilterEvento mFilterEvento, int pActualPage, int pPageInterval) {
		
			List<Evento> events = new ArrayList<Evento>();

	        HttpClient client=new DefaultHttpClient();
	        try {
	            // The offset is pActualPage times pPageInterval: page 1 with 15 per page sends
	            // primerRegistro=15 and numRegistros=15.
	            HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME+"/action/rest/obtenerEventosDeTuSeguidos?idUser="+pUserId+"&primerRegistro="+(pActualPage*pPageInterval)+"&numRegistros="+pPageInterval);

	            // Execute the request
	             HttpResponse response;

	            httpget.getParams().setParameter("http.protocol.expect-continue", false);

	            //Set the cookie to simulate the session
	            ((AbstractHttpClient) client).getCookieStore().clear();
	            ((AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);

	            httpget.getParams().setParameter("Accept-Encoding","gzip,deflate");
	            httpget.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

	            response = client.execute(httpget);
	            String respuesta = EntityUtils.toString(response.getEntity());
	            // The reply must be a JSON array; otherwise the list stays empty.
	            JSONArray jsonArray=new JSONArray(respuesta);
	            Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());


	            // Builds one Evento per array element in server order.
	            for (int i=0;i<jsonArray.length();i++){
	                Evento evento=ParserJsonResult.getEventFromRequestJSon(jsonArray,i);
	                events.add(evento);
	            }

	            respuesta.toString();

	          } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (JSONException e) {

	            e.printStackTrace();
	        } finally {
	            // Always shuts down this call's client, whether the fetch succeeded or not.
	            client.getConnectionManager().shutdown();
	        }
	        return events;
	    }
		
		
	

	 /** 
     * Obtiene los últimos eventos populares, usando la caché de peticiones si está disponible.
     *
     * @param  numResult Numero de resultados de la petici√≥n
     * @return Una colección de eventos.
     */
    @Override
    public Collection<Evento> getPopularEventLast(int numResult){

        // Stays empty unless a cached or fetched body parses as a JSON array.
        List<Evento> listaEventos = new ArrayList<Evento>();

        HttpClient client=new DefaultHttpClient();
        try {

        	// The path without HOSTNAME doubles as the cache key, so each distinct numResult gets
        	// its own cache entry.
        	String requestStr = "/action/rest/getLastEventFronts?results="+numResult;
              
        	// A null result is treated as a miss and triggers the network request; any non-null
        	// string is used as the body without contacting the host.
        	String json = ConnectionCache.getRequestBribeDex(requestStr, "GET");
        	if (json == null){
		        
		        // This request carries no session cookie, and the cache key holds no user id.
		        HttpGet httppost = new HttpGet(ConnectionBribedex.HOSTNAME+ "/action/rest/getLastEventFronts?results="+numResult);
		           
		            // Execute the request
		            HttpResponse response;
		            
		            
		            httppost.getParams().setParameter("http.protocol.expect-continue", false);
	
		            
		            httppost.getParams().setParameter("Accept-Encoding","gzip,deflate");
		        	httppost.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
	
		            response = client.execute(httppost);
		            
		            json = EntityUtils.toString(response.getEntity());
		            
		            // The raw body is checked as a JSON array first, so only a body that parses
		            // is cached under this key with lifetime 3600.
		            new JSONArray(json);
		            // When new JSONArray throws, this line is skipped and nothing is cached, so
		            // the next call goes to the network again.
		            ConnectionCache.saveRequestBribeDex(requestStr, "GET", null, json, 3600L);
		            
        	}
        
            if (json != null){           
	            // A cached string that is not a JSON array throws here and leaves the list empty.
	            JSONArray jsonArray=new JSONArray(json);
	            Log.i(ConnectionBribedex.class.getName(),"N\u221a\u222bmero "+jsonArray.length());
	            
	            for (int i=0;i<jsonArray.length();i++){
	            	// Uses getPostEventFromRequestJSonPopular, a different parser from the one the
	            	// other event calls use.
	            	Evento evento=ParserJsonResult.getPostEventFromRequestJSonPopular(jsonArray, i);
	            	listaEventos.add(evento);
	            }
	            
	            // Returns early with the filled list; the final return is reached only when json
	            // is null or a caught exception broke off the work, which can leave a partial
	            // list.
	            return listaEventos;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
		} catch (JSONException e) {
            e.printStackTrace();
		} finally {
			// Runs even on the cache-hit path, where this client never sent a request.
			client.getConnectionManager().shutdown();
		}
        
        return listaEventos;
    }
    
    
    
    
    /**
     * Searches all events with a filter posted as form fields and no session cookie. Unlike the
     * private searchMisEventos overload, it sends the page number as-is in pagina instead of
     * turning it into an offset, and fecha comes after provincia in the field order.
     */
    @Override
    public List<Evento> buscarEventos(FilterEvento filterEvento, int pagina, int numRegistros){

        List<Evento> listaEventos = new ArrayList<Evento>();

        HttpClient client=new DefaultHttpClient();
        try {

        	HttpPost httppost = new HttpPost(ConnectionBribedex.HOSTNAME+ "/action/rest/searchEvent");
            
            // Execute the request
            HttpResponse response;
            
            
            httppost.getParams().setParameter("http.protocol.expect-continue", false);            
            httppost.getParams().setParameter("Accept-Encoding","gzip,deflate");
        	httppost.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
        	
        	// meto parametros post
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
        	if (filterEvento!=null && filterEvento.getName()!=null && !filterEvento.getName().equals("")){
        		nameValuePairs.add(new BasicNameValuePair("nombre", filterEvento.getName()));
        		
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("nombre", ""));
        	}
        	
        	if (filterEvento!=null && filterEvento.getAuthor()!=null && !filterEvento.getAuthor().equals("")){
        		nameValuePairs.add(new BasicNameValuePair("autor", filterEvento.getAuthor()));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("autor",""));
        	}
        	// As in the private overload, -1 in any numeric filter field, or a null filter, sends
        	// an empty value.
        	if (filterEvento!=null && filterEvento.getTipoModalidad()!=-1){
        		nameValuePairs.add(new BasicNameValuePair("modalidad",String.valueOf(filterEvento.getTipoModalidad())));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("modalidad",""));
        	}
        	if (filterEvento!=null && filterEvento.getTipoDificultad()!=-1){
        		nameValuePairs.add(new BasicNameValuePair("dificultad",String.valueOf(filterEvento.getTipoDificultad())));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("dificultad",""));
        	}
        	if (filterEvento!=null && filterEvento.getTipoEvento()!=-1){
        		nameValuePairs.add(new BasicNameValuePair("tipoEvento",String.valueOf(filterEvento.getTipoEvento())));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("tipoEvento",""));
        	}
        	if (filterEvento!= null && filterEvento.getLocalidad()!=null && !"".equals(filterEvento.getLocalidad())){
    			nameValuePairs.add(new BasicNameValuePair("localidad",String.valueOf(filterEvento.getLocalidad())));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("localidad",""));
        	}
    		if (filterEvento!= null && filterEvento.getProvincia()!=null && !"".equals(filterEvento.getProvincia())){
    			nameValuePairs.add(new BasicNameValuePair("provincia",String.valueOf(filterEvento.getProvincia())));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("provincia",""));
        	}
    		// The date goes out as two-digit day, two-digit month and four-digit year in the
    		// device's default time zone, or as "" when there is no filter or no date.
    		if (filterEvento!=null && filterEvento.getFecha()!=null && !filterEvento.getFecha().equals("")){
    			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    			String date = sdf.format(new Date(new Long(filterEvento.getFecha().getTime()).longValue()));
    			nameValuePairs.add(new BasicNameValuePair("fecha",date));
        	}else{
        		nameValuePairs.add(new BasicNameValuePair("fecha",""));
        	}
        	// pagina 2 with numRegistros 10 sends pagina=2 and numRegistros=10; no offset is
        	// computed on this side.
        	nameValuePairs.add(new BasicNameValuePair("pagina",String.valueOf(pagina)));
        	nameValuePairs.add(new BasicNameValuePair("numRegistros",String.valueOf(numRegistros)) );
        	// estado is fixed at 1, just as in the private overload.
        	nameValuePairs.add(new BasicNameValuePair("estado", "1"));
        	
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            
            response = client.execute(httppost);

            String respuesta = EntityUtils.toString(response.getEntity());
            // The search reply must be a JSON array; any other body ends in the JSONException
            // branch with an empty list.
            JSONArray jsonArray=new JSONArray(respuesta);
            Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());
           
            
            // Adds the events in the order the server returned them.
            for (int i=0;i<jsonArray.length();i++){
            	Evento evento=ParserJsonResult.getEventFromRequestJSon(jsonArray,i);
            	listaEventos.add(evento);
            }
            
            respuesta.toString();
        
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
        
        // Returns an empty list, not null, when the search fails before parsing.
        return listaEventos;
    }

}
