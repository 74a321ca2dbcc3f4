/*
 * Fetches user data from REST endpoints under ConnectionBribedex.HOSTNAME and turns the JSON
 * replies into User, Post, Photo, Stadistics and BadgeUser beans through ParserJsonResult. Each
 * method builds a fresh DefaultHttpClient, sends one GET or POST, reads the whole body into a
 * string, and shuts the client's connection manager down in a finally block. Shared state lives in
 * static SessionData fields: getIdUser logs in and stores the session cookie, session id and user
 * id there. Several other methods copy that cookie into their fresh client, so their requests only
 * carry a session after getIdUser has succeeded. Failures are printed and turned into empty or
 * default results rather than thrown.
 */
package es.vallatec.loc.droid.connection;

import android.util.Log;

import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.BadgeUser;
import es.vallatec.loc.droid.bean.FilterUser;
import es.vallatec.loc.droid.bean.Photo;
import es.vallatec.loc.droid.bean.Post;
import es.vallatec.loc.droid.bean.Stadistics;
import es.vallatec.loc.droid.bean.User;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the user REST endpoints under ConnectionBribedex.HOSTNAME. Each call builds its own
 * DefaultHttpClient, so no cookies or connections carry over between calls except the session
 * cookie copied in from SessionData.
 */
public class UserService extends BaseService implements IUserService {

	/**
	 * Loads one user's basic profile with edit=true and the session cookie attached. When the call
	 * fails, or the reply is an empty JSON array, the result is the blank User built on the first
	 * line. No exception reaches the caller for network or JSON errors.
	 */
	@Override
	public User getUserDataBasic(String idUsuario){
		User usuario = new User();
		try {	
			
			// idUsuario is appended to the query as is, without URL encoding, so callers must pass
			// a plain id.
			HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME+ "/action/rest/getUserDataBasic?edit=true&idUser=" + idUsuario);
			HttpClient client = new DefaultHttpClient();
			// Turns off the Expect: 100-continue handshake for this request. The same setting is
			// repeated in every method below.
			httpget.getParams().setParameter("http.protocol.expect-continue", false);
			httpget.getParams().setParameter("Accept-Encoding","gzip,deflate");
			httpget.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
			
			// The client is new, so its store holds nothing of value. Clearing it and adding only
			// SessionData.COOKIESession makes the session cookie the one cookie sent. When no
			// login has happened yet, the request goes out with no cookie.
			if (SessionData.COOKIESession!=null){
				((org.apache.http.impl.client.AbstractHttpClient) client).getCookieStore().clear();
				((org.apache.http.impl.client.AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);				
			}
			
			HttpResponse response;
			String respuesta;
			// The body is read into a string inside this try, so the content is already in memory
			// when the finally shuts the connection manager down. An IOException from execute
			// still reaches the outer catch, after the shutdown.
			try {
				response = client.execute(httpget);
				respuesta = EntityUtils.toString(response.getEntity());
			} finally {
				client.getConnectionManager().shutdown();
			}

			JSONArray jsonArray = new JSONArray(respuesta);				
			Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());

			// Each pass replaces usuario, so only the last element of the array is kept. For a
			// reply of [a, b], the result is the User parsed from b.
			for (int i = 0; i < jsonArray.length(); i++){
				usuario = ParserJsonResult.getUserFromRequest(jsonArray, i);		
			}
			
			respuesta.toString();		
		
		} catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		}		

		return usuario;

	}

	/**
	 * Returns the logged-in user's id and logs in first if needed. A successful login fills
	 * SessionData.COOKIESession, jSessionId and IDUSER for the other methods to use. Any exception
	 * inside the try yields -1.
	 */
	@Override
	public int getIdUser(String user,String password){

		DefaultHttpClient httpclient = new DefaultHttpClient();
		try{

			JSONObject json = new JSONObject();


			// A login request goes out only when one of the three session values is missing or
			// IDUSER is 0. Any other stored IDUSER, including -1, is returned at once without
			// contacting the server, and the user and password arguments are then ignored.
			if (SessionData.COOKIESession==null || SessionData.jSessionId==null || SessionData.IDUSER==null || SessionData.IDUSER==0){
				
				HttpPost httppostreq = new HttpPost(ConnectionBribedex.HOSTNAME+ "/action/rest/user/login");				

				// The "json" header is set while the object holds only uid. The password is added
				// after that, so it travels only in the request body.
				json.put("uid", user);
				httppostreq.setHeader("json", json.toString());
				json.put("password", password);

				StringEntity se = new StringEntity(json.toString());
				se.setContentType("application/json;charset=UTF-8");
				se.setContentEncoding(new BasicHeader("Content-Type","application/json;charset=UTF-8"));
				httppostreq.setEntity(se);


				HttpResponse httpresponse = httpclient.execute(httppostreq);

				// Takes the first cookie the server set during login. If the server set none,
				// get(0) throws IndexOutOfBoundsException, the catch below handles it, and the
				// method returns -1 without touching SessionData.
				List<Cookie> cookies = httpclient.getCookieStore().getCookies();

				Cookie cookie = cookies.get(0);
				// The cast happens before anything is stored. If the cookie is not a
				// BasicClientCookie, the ClassCastException leaves SessionData unchanged and the
				// method returns -1.
				BasicClientCookie bCliCookie = (BasicClientCookie)cookies.get(0);
				String jSessionId = bCliCookie.getValue();

				// The cookie and session id are saved before the body is parsed. If parsing fails
				// afterwards, these two fields stay set, but IDUSER keeps its old value. The next
				// call then logs in again, because the check above still sees a missing or zero
				// IDUSER.
				SessionData.COOKIESession=cookie;
				SessionData.jSessionId=jSessionId;

				if (httpresponse != null){
					InputStream in = httpresponse.getEntity().getContent();
					String cuerpo = convertStreamToString(in);

					JSONObject jsonObj = new JSONObject(cuerpo);				
					// org.json's getString throws JSONException when "result" is absent. That
					// exception ends in the catch and returns -1.
					String resultStr = jsonObj.getString("result");
					if (resultStr==null) {
						SessionData.IDUSER=-1;
						return -1;
					}
					else{
						// A non-numeric result such as "abc" makes Integer.valueOf throw
						// NumberFormatException. The catch then returns -1 and IDUSER is not
						// updated.
						SessionData.IDUSER=Integer.valueOf(resultStr);
						return Integer.valueOf(resultStr);

					}
				}	
								
			}else{
				return SessionData.IDUSER;
			}

		}catch(Exception e){	
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return of the cached id, which built a
			// client but never used it.
			httpclient.getConnectionManager().shutdown();
		}
		return -1;	
	}

	/**
	 * Lists a user's photos, each with its id and original-photo URL. Unlike the other methods,
	 * this one catches every Exception, not only network and JSON errors.
	 */
	@Override
	public Collection getPhotosUsuario(String idUsuario){
		Collection photos = new ArrayList();
		HttpClient client = new DefaultHttpClient();
		try {	

			// The user id is sent as a form-encoded POST body rather than in the query string. No
			// session cookie is attached.
			HttpPost httppost = new HttpPost(ConnectionBribedex.HOSTNAME+ "/action/rest/getAllPhotosForUser");
			httppost.getParams().setParameter("http.protocol.expect-continue", false);
			httppost.getParams().setParameter("Accept-Encoding","gzip,deflate");
			httppost.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("idUser", idUsuario));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));	

			HttpResponse resEntity = client.execute(httppost);

			// Only the id and urlOriginalPhoto fields of each array element are read. Any other
			// fields in the reply are ignored.
			if (resEntity != null){
				String respuesta = EntityUtils.toString(resEntity.getEntity());
				JSONArray jsonArray = new JSONArray(respuesta);		

				for (int i = 0; i < jsonArray.length(); i++){
					Photo photo = new Photo();
					// The id arrives as a JSON string and is parsed to int. A non-numeric id lands
					// in the catch above, and the whole collection becomes empty.
					photo.setId(Integer.parseInt(((JSONObject)jsonArray.get(i)).getString("id")));
					photo.setUrlOriginalPhoto(((JSONObject)jsonArray.get(i)).getString("urlOriginalPhoto"));	
					photos.add(photo);
				}
			}

		}catch (Exception e) {
			// Any failure here returns an empty collection, dropping photos already parsed.
			e.printStackTrace();
			photos=new ArrayList();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return photos;

	}


	/**
	 * Returns one page of users linked to idUsuario through the getSeguidores endpoint, with the
	 * session cookie attached. On any network or JSON error, it returns the users parsed so far,
	 * or an empty list.
	 */
	@Override
	public List<User> getSeguidores(String idUsuario, int paginaActual, int numResultados){
		List<User> listaUsuarios = new ArrayList<User>();
		int primerRegistro=0;
		// The offset is page times page size. For page 2 with 10 results, primerRegistro is 20.
		// Page 0 gives 0 with or without this branch. Very large products overflow int and wrap to
		// a negative offset.
		if(paginaActual!=0){
			primerRegistro=paginaActual*numResultados;	
		}
		HttpClient client = new DefaultHttpClient();
		try {	

			HttpGet httpGet = new HttpGet(ConnectionBribedex.HOSTNAME+ "/action/rest/getSeguidores?idUser=" + idUsuario+ "&primerRegistro="+primerRegistro+"&numRegistros="+numResultados);
			httpGet.getParams().setParameter("http.protocol.expect-continue", false);
			httpGet.getParams().setParameter("Accept-Encoding","gzip,deflate");
			httpGet.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			if (SessionData.COOKIESession!=null){
				((org.apache.http.impl.client.AbstractHttpClient) client).getCookieStore().clear();
				((org.apache.http.impl.client.AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);				
			}

			HttpResponse response = client.execute(httpGet);

			String respuesta = EntityUtils.toString(response.getEntity());

			JSONArray jsonArray = new JSONArray(respuesta);				
			Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());

			// Elements are appended in the server's order. A JSONException part way through leaves
			// the earlier users in the returned list.
			for (int i = 0; i < jsonArray.length(); i++){
				User usuario = ParserJsonResult.getUserFromRequest(jsonArray, i);	
				listaUsuarios.add(usuario);
			}

			respuesta.toString();		

		} catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return listaUsuarios;

	}

	/**
	 * Works like getSeguidores, with the same paging rule, cookie handling and partial-result
	 * behavior, but calls the getSeguidos endpoint. For page 3 with intervaloPagina 15, the offset
	 * sent is 45.
	 */
	@Override
	public List<User> getSeguidos(String idUsuario, int paginaActual, int intervaloPagina){
		List<User> listaUsuarios = new ArrayList<User>();
		int primerRegistro=0;
		if(paginaActual!=0){
			primerRegistro=paginaActual*intervaloPagina;	
		}
		HttpClient client = new DefaultHttpClient();
		try {	

			HttpGet httpGet = new HttpGet(ConnectionBribedex.HOSTNAME+ "/action/rest/getSeguidos?idUser=" + idUsuario+ "&primerRegistro="+primerRegistro+"&numRegistros="+intervaloPagina);
			httpGet.getParams().setParameter("http.protocol.expect-continue", false);
			httpGet.getParams().setParameter("Accept-Encoding","gzip,deflate");
			httpGet.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			if (SessionData.COOKIESession!=null){
				((org.apache.http.impl.client.AbstractHttpClient) client).getCookieStore().clear();
				((org.apache.http.impl.client.AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);				
			}

			HttpResponse response = client.execute(httpGet);

			String respuesta = EntityUtils.toString(response.getEntity());

			JSONArray jsonArray = new JSONArray(respuesta);				
			Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++){
				User usuario = ParserJsonResult.getUserFromRequest(jsonArray, i);	
				listaUsuarios.add(usuario);
			}

			respuesta.toString();		

		} catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return listaUsuarios;

	}

	/**
	 * Fetches up to 100 wall posts starting at offset 0, from obtenerPostsMuro. This is a
	 * different endpoint from the paged overload below. No session cookie is attached, so the
	 * request goes out with an empty cookie store.
	 */
	public List<Post> obtenerPostsMuro(String idUsuario){
		List<Post> listPost = new ArrayList<Post>();
		HttpClient client = new DefaultHttpClient();
		try {	

			HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME+ "/action/rest/obtenerPostsMuro?idUsuario=" + idUsuario+"&primerRegistro=0&numRegistros=100");
			httpget.getParams().setParameter("http.protocol.expect-continue", false);
			httpget.getParams().setParameter("Accept-Encoding","gzip,deflate");
			httpget.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			HttpResponse response = client.execute(httpget);
			String respuesta = EntityUtils.toString(response.getEntity());
			JSONArray jsonArray = new JSONArray(respuesta);				
			Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++){
				Post post = ParserJsonResult.getPostFromRequestJSon(jsonArray, i);	
				listPost.add(post);
			}

			respuesta.toString();		

		} catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return listPost;

	}

	/**
	 * Paged version of the wall fetch: page times page size gives the offset. For example,
	 * numPagina 1 with numregisttros 20 asks for posts 20 onward. This version calls getPostsMuro.
	 */
	@Override
	public List<Post> obtenerPostsMuro(String idUsuario,int numPagina, int numregisttros){
		List<Post> listPost = new ArrayList<Post>();
		int primerRegistro=0;
		if(numPagina!=0){
			primerRegistro=numPagina*numregisttros;	
		}

		HttpClient client = new DefaultHttpClient();
		try {	

			// This endpoint names its paging parameters primerResultado and numResultados, not
			// primerRegistro and numRegistros as most other endpoints here do.
			HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME+ "/action/rest/getPostsMuro?idUsuario=" + idUsuario+"&primerResultado="+primerRegistro+"&numResultados="+numregisttros);
			httpget.getParams().setParameter("http.protocol.expect-continue", false);
			httpget.getParams().setParameter("Accept-Encoding","gzip,deflate");
			httpget.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			HttpResponse response = client.execute(httpget);
			String respuesta = EntityUtils.toString(response.getEntity());
			JSONArray jsonArray = new JSONArray(respuesta);				
			Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++){
				Post post = ParserJsonResult.getPostFromRequestJSon(jsonArray, i);	
				listPost.add(post);
			}

			respuesta.toString();		

		} catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return listPost;

	}

	/**
	 * Fetches one page of posts near a coordinate, with the offset computed as page times size. No
	 * session cookie is attached. Errors yield whatever posts were parsed before the failure.
	 */
	@Override
	public List<Post> getActualidadUserNear(double lat, double lon, int pagina, int maxResultado){
		List<Post> listPost = new ArrayList<Post>();
		int primerResultado=0;
		if(pagina!=0){
			primerResultado=pagina*maxResultado;	
		}

		HttpClient client = new DefaultHttpClient();
		try {	

			// Doubles are concatenated through Double.toString. A latitude of 40.4 becomes "40.4",
			// but magnitudes below 0.001 use exponent form, so 0.0001 becomes "1.0E-4".
			HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME+ "/action/rest/getActualidadByPosition?lat=" +lat + "&lng="+lon +"&primerResultado="+primerResultado+"&numResultados="+maxResultado);
			httpget.getParams().setParameter("http.protocol.expect-continue", false);
			httpget.getParams().setParameter("Accept-Encoding","gzip,deflate");
			httpget.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			HttpResponse response = client.execute(httpget);
			String respuesta = EntityUtils.toString(response.getEntity());
			JSONArray jsonArray = new JSONArray(respuesta);				
			Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++){
				Post post = ParserJsonResult.getPostFromRequestJSon(jsonArray, i);	
				listPost.add(post);
			}

			respuesta.toString();		

		} catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return listPost;

	}


	/**
	 * Searches users by name and optional place filters, with the caller giving the raw offset and
	 * count rather than a page number. The session cookie is attached.
	 */
	@Override
	public List<User> getBusquedaUsuario(FilterUser filterUser, int primerRegistro, int numResultados){
		List<User> listaUsuarios = new ArrayList<User>();
		HttpClient client = new DefaultHttpClient();
		try {	
						
			// The name is URL-encoded so that spaces and accented letters survive in the query. A
			// null name makes encode throw NullPointerException. None of the catches handle it, so
			// it reaches the caller after the finally runs.
			String userName =URLEncoder.encode(filterUser.getName(), "UTF-8");
			
			// Each missing place filter is still sent, as an empty parameter such as
			// localidadFilter=. Filters that are present are trimmed before encoding.
			String localidad="";
			if (filterUser.getLocalidad()!=null){
				localidad=URLEncoder.encode(filterUser.getLocalidad().trim(), "UTF-8");	
			}
			String provincia=""; 
			if (filterUser.getProvincia()!=null){
				provincia=URLEncoder.encode(filterUser.getProvincia().trim(), "UTF-8");	
			}
			String pais="";
			if (filterUser.getPais()!=null){
				pais=URLEncoder.encode(filterUser.getPais().trim(), "UTF-8");	
			}


			// The order type, offset and count are appended without encoding. Only the text fields
			// above go through URLEncoder.
			HttpGet httpGet = new HttpGet(ConnectionBribedex.HOSTNAME+ "/action/rest/searchUserByOrder?textSearch=" +userName+"&localidadFilter="+localidad+"&provinciaFilter="+provincia+"&paisFilter="+pais+"&order=" +filterUser.getOrderType()+ "&primerRegistro="+primerRegistro+"&numRegistros="+numResultados);
			httpGet.getParams().setParameter("http.protocol.expect-continue", false);
			httpGet.getParams().setParameter("Accept-Encoding","gzip,deflate");
			httpGet.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			if (SessionData.COOKIESession!=null){
				((org.apache.http.impl.client.AbstractHttpClient) client).getCookieStore().clear();
				((org.apache.http.impl.client.AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);				
			}

			HttpResponse response = client.execute(httpGet);

			String respuesta = EntityUtils.toString(response.getEntity());

			JSONArray jsonArray = new JSONArray(respuesta);				
			Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++){
				User usuario = ParserJsonResult.getUserFromRequest(jsonArray, i);	
				listaUsuarios.add(usuario);
			}

			respuesta.toString();		

		} catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return listaUsuarios;

	}

	/**
	 * Fetches track statistics for one user, modality and date-range id. Integer arguments are
	 * concatenated, so a null argument is sent as the text "null". On error, or on an empty array,
	 * the result is a blank Stadistics.
	 */
	@Override
	public Stadistics findTrackStadistisByUser(Integer userId, Integer modalityId, Integer interval) {
		Stadistics stadistics = new Stadistics();
		HttpClient client = new DefaultHttpClient();
		try {	

			String url = "/action/rest/getStadisticTrackByUserAndModalityAndDate?idUser=" + userId +"&idModality="+modalityId+"&idRangeDate="+interval;
			HttpGet httpGet = new HttpGet(ConnectionBribedex.HOSTNAME+ url);

			httpGet.getParams().setParameter("http.protocol.expect-continue", false);
			httpGet.getParams().setParameter("Accept-Encoding","gzip,deflate");
			httpGet.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			if (SessionData.COOKIESession!=null){
				((org.apache.http.impl.client.AbstractHttpClient) client).getCookieStore().clear();
				((org.apache.http.impl.client.AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);				
			}

			HttpResponse response = client.execute(httpGet);

			String respuesta = EntityUtils.toString(response.getEntity());

			JSONArray jsonArray = new JSONArray(respuesta);				
			Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());

			// Each element replaces the previous result, so only the last element of the array is
			// returned.
			for (int i = 0; i < jsonArray.length(); i++){
				stadistics = ParserJsonResult.getTrackStadistiscsFromRequest(jsonArray, i);	
			}

			respuesta.toString();
			respuesta.toString();		
	
		} catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return stadistics;		
	}

	/**
	 * Same request shape as the track statistics call, but it hits the trainer endpoint. The reply
	 * is still parsed with getTrackStadistiscsFromRequest, and only the last element of the array
	 * is kept.
	 */
	@Override
	public Stadistics findTrainerStadistisByUser(Integer userId, Integer modalityId, Integer interval) {		
		Stadistics stadistics = new Stadistics();
		HttpClient client = new DefaultHttpClient();
		try {	

			String url = "/action/rest/getStadisticTrainerByUserAndModalityAndDate?idUser=" + userId +"&idModality="+modalityId+"&idRangeDate="+interval;
			HttpGet httpGet = new HttpGet(ConnectionBribedex.HOSTNAME+ url);

			httpGet.getParams().setParameter("http.protocol.expect-continue", false);
			httpGet.getParams().setParameter("Accept-Encoding","gzip,deflate");
			httpGet.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			if (SessionData.COOKIESession!=null){
				((org.apache.http.impl.client.AbstractHttpClient) client).getCookieStore().clear();
				((org.apache.http.impl.client.AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);				
			}

			HttpResponse response = client.execute(httpGet);

			String respuesta = EntityUtils.toString(response.getEntity());

			JSONArray jsonArray = new JSONArray(respuesta);				
			Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++){
				stadistics = ParserJsonResult.getTrackStadistiscsFromRequest(jsonArray, i);	
			}

			respuesta.toString();
			respuesta.toString();		

		} catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return stadistics;		
	}

	/**
	 * Returns one page of top users as a raw Collection whose elements are User objects. The
	 * offset is page times size, for example 5 for page 1 of size 5. No session cookie is
	 * attached.
	 */
	@Override
	public Collection geTopUsers(int pagina, int maxResultado) {
		List<User> listaUsuarios = new ArrayList<User>();
		int primerResultado=0;
		if(pagina!=0){
			primerResultado=pagina*maxResultado;	
		}
		
		HttpClient client = new DefaultHttpClient();
		try {	

			HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME+ "/action/rest/getTopUsers?primerRegistro=" +primerResultado + "&numRegistros="+maxResultado);
			httpget.getParams().setParameter("http.protocol.expect-continue", false);
			httpget.getParams().setParameter("Accept-Encoding","gzip,deflate");
			httpget.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			HttpResponse response = client.execute(httpget);
			String respuesta = EntityUtils.toString(response.getEntity());
			JSONArray jsonArray = new JSONArray(respuesta);				
			Log.i(ConnectionBribedex.class.getName(),"N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++){
				User usuario = ParserJsonResult.getUserFromRequest(jsonArray, i);	
				listaUsuarios.add(usuario);
			}

			respuesta.toString();		

		} catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return listaUsuarios;

	}

	/**
	 * Fetches a user's badges with a fixed window of offset 0 and up to 100 records. The reply is
	 * parsed as a single JSON object, so the list holds exactly one BadgeUser on success and is
	 * empty on error.
	 */
	@Override
	public List<BadgeUser> getBadges(String UserId) {
		List<BadgeUser> badgesUser = new ArrayList<BadgeUser>();
		HttpClient client = new DefaultHttpClient();
		try {	

			HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME+ "/action/rest/user/badges?idUser=" + UserId +"&primerRegistro=0&numRegistros=100");
			httpget.getParams().setParameter("http.protocol.expect-continue", false);
			httpget.getParams().setParameter("Accept-Encoding","gzip,deflate");
			httpget.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			HttpResponse response = client.execute(httpget);
			String respuesta = EntityUtils.toString(response.getEntity());
			// A reply that is a JSON array rather than an object makes this constructor throw
			// JSONException, and the method then returns the empty list.
			JSONObject badges = new JSONObject(respuesta);		
			BadgeUser badgeUser = ParserJsonResult.getBadgeUserFromRequestJSon(badges);	
			badgesUser.add(badgeUser);		
			respuesta.toString();		

		} catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}catch(JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}

		return badgesUser;

	}



}
