/*
 * Sends account, profile, follow and notification-setting requests to a remote REST server over
 * Apache HttpClient, and keeps the login session in static SessionData fields. login and
 * initJsession store the session cookie in SessionData.COOKIESession, and login also stores
 * jSessionId and IDUSER. Most later calls copy that cookie into a new client, so one of those two
 * must have run first. Account data goes out as JSON with accents stripped, while settings and
 * follow requests go out as form fields. Failures come back as -1, null or default beans instead
 * of exceptions.
 */
package es.vallatec.loc.droid.connection;

import android.annotation.SuppressLint;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.Direccion;
import es.vallatec.loc.droid.bean.ProfileStatusConfig;
import es.vallatec.loc.droid.bean.User;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method that makes a request builds its own DefaultHttpClient and shuts down its connection
 * manager in finally, so no connection survives between calls. Only the SessionData fields carry
 * state from one call to the next.
 */
public class ProfileService extends BaseService implements IProfileService {

	@Override
	public String initJsession() {
		// A new client means no cookies from earlier calls. The only cookies read below are the
		// ones this login page sets.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// Binding the store through the context routes the cookies the server sets on this GET
			// into cookieStore, where the loop below reads them.
			CookieStore cookieStore = new BasicCookieStore();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME
					+ "/action/login");
			HttpResponse response = httpclient.execute(httpget, localContext);
			response.getEntity();
			
			System.out.println("----------------------------------------");
			System.out.println(response.getStatusLine());

			// Each cookie is assigned in turn, so the last one in the store becomes the session
			// cookie. If there are no cookies, SessionData keeps whatever it held before.
			List<Cookie> cookies = cookieStore.getCookies();
			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = (Cookie) cookies.get(i);
				SessionData.COOKIESession = cookie;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The client is shut down before the return, which reads only the stored Cookie object
			// and not the connection.
			httpclient.getConnectionManager().shutdown();
		}
		// After an IOException this still returns the value of the earlier session cookie, since
		// nothing new was assigned.
		return SessionData.COOKIESession.getValue();
	}

	@Override
	public HashMap getValidSession(String login, String password) {

		// "validada" is true when the re-login gave a valid user id.
		int idUser = ActivityBribedex.userService.getIdUser(login,
				password);
		HashMap datos = new HashMap();
		datos.put("validada", Boolean.valueOf(idUser > 0));
		return datos;
	}

	/**
	 * Returns the new user's id parsed from the "result" field. It returns -2 when the mail
	 * exists, -3 when the mail is invalid, -4 when the uid exists, and -1 for any other outcome.
	 * No session cookie is sent, so this works before login.
	 */
	@SuppressLint("NewApi")
	@Override
	public int registarCuenta(User usuario, Direccion direccion) {

		InputStream in = null;
		JSONObject jsonUser = new JSONObject();
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppostreq = new HttpPost(
					ConnectionBribedex.HOSTNAME + "/action/rest/user/register");

			// These are the same user fields editProfile sends, except that no "id" is included
			// because the account does not exist yet.
			jsonUser.put("uid", usuario.getLoginName());
			jsonUser.put("password", usuario.getPassword());
			jsonUser.put("repeatedPassword", usuario.getPassword());
			jsonUser.put("nombre", usuario.getNameUser());
			jsonUser.put("apellidos", usuario.getSurnameUser());
			jsonUser.put("sexo", usuario.getSexo());
			jsonUser.put("aboutMe", usuario.getAboutMe());
			jsonUser.put("mail", usuario.getMail());
			jsonUser.put("fechaNacimiento", usuario.getFechaNacimiento());
			jsonUser.put("mailOculto", usuario.isMailOculto());
			jsonUser.put("profileImg", usuario.getSrcMiFoto());

			// The address is nested as localizacion, with its own coordinate object holding
			// latitud and longitud. The address's hidden flag comes from the user, not from the
			// Direccion.
			JSONObject jsonLocalizacion = new JSONObject();
			jsonLocalizacion.put("localidad", direccion.getLocalidad());
			jsonLocalizacion.put("direccion", direccion.getCalle());
			jsonLocalizacion.put("provincia", direccion.getProvincia());
			jsonLocalizacion.put("pais", direccion.getPais());
			jsonLocalizacion.put("oculta", usuario.isDireccionOculta());

			JSONObject jsoncoordinate = new JSONObject();
			jsoncoordinate.put("latitud", direccion.getLat());
			jsoncoordinate.put("longitud", direccion.getLon());

			jsonLocalizacion.put("coordinate", jsoncoordinate);

			jsonUser.put("localizacion", jsonLocalizacion);

			// Strip accents and any other non-ASCII characters
			String json = Normalizer.normalize(jsonUser.toString(),  Normalizer.Form.NFD);
			// NFD splits "é" into "e" plus a combining accent, and the regex then drops the
			// accent. For example, "José Muñoz" becomes "Jose Munoz". A character with no ASCII
			// base, such as "€", drops out entirely.
			json = json.replaceAll("[^\\p{ASCII}]", "");
			
			// The password fields are put back unstripped so they match what login sends.
			JSONObject jsonSent = new JSONObject(json);
			jsonSent.put("password", usuario.getPassword());
			jsonSent.put("repeatedPassword", usuario.getPassword());
			json = jsonSent.toString();
			// Apart from the password fields the text is pure ASCII. The entity uses the same
			// default charset as the login request.
			StringEntity se = new StringEntity(json);
			se.setContentType("application/json;charset=UTF-8");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json;charset=UTF-8"));
			httppostreq.setEntity(se);
			httppostreq.setHeader("Accept-Charset", "utf-8");
			httppostreq.setHeader("Content-Type", "application/json");
			// setHeader replaces any header of the same name, so only this charset variant of
			// Content-Type stays on the request.
			httppostreq.setHeader("Content-Type",
					"application/json;charset=UTF-8");

			HttpResponse httpresponse = httpclient.execute(httppostreq);
			// Only 200 and 500 are handled here. Any other status skips both branches and reaches
			// the final return -1.
			if (httpresponse != null
					&& httpresponse.getStatusLine().getStatusCode() == 200) {
				in = httpresponse.getEntity().getContent();
				String body = convertStreamToString(in);
				// The length check keeps substring(1, length - 1) from failing on a one-character
				// body.
				if (body != null && body.length() > 1) {
					// A body starting with "[" is an error list. Only its first and last
					// characters are removed and the rest is parsed as one object. For example,
					// [{"code":"errores.validacion.registro.mail.existe"}] becomes {"code":...}
					// and yields -2.
					if (body.substring(0, 1).equals("[")) {
						body = body.substring(1, body.length() - 1);
						JSONObject jsonObject = new JSONObject(body);

						String statusCodeError = jsonObject.getString("code");

						if ("errores.validacion.registro.mail.existe"
								.equals(statusCodeError))
							return -2;
						else if ("errores.validacion.registro.mail.noValido"
								.equals(statusCodeError))
							return -3;
						else if ("errores.validacion.registro.uid.existe"
								.equals(statusCodeError))
							return -4;
						return -1;
					} else {
						// The success form is an object such as {"result":"42"}, which yields 42.
						// A non-numeric result throws NumberFormatException, which the outer catch
						// turns into -1.
						JSONObject jsonObject = new JSONObject(body);
						String resultStr = jsonObject.getString("result");
						if (resultStr == null) {

							return -1;
						} else {

							return Integer.valueOf(resultStr);
						}
					}
				} else {
					return -1;
				}

			} else if (httpresponse != null
					&& httpresponse.getStatusLine().getStatusCode() == 500) {
				in = httpresponse.getEntity().getContent();
				// The body of a 500 response is read but not inspected, and the result is -1.
				convertStreamToString(in);
				return -1;
			}
		} catch (Exception e) {
			// JSON errors, including a missing "code" or "result" key, land here and end in the -1
			// below.
			e.printStackTrace();

		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return -1;
	}

	/**
	 * Updates the profile of the id held in usuario and returns 0 when the server answers "OK".
	 * Error codes map to -2, -3 and -4 as in registarCuenta, and anything else gives -1. The
	 * session cookie must already be in SessionData.
	 */
	@SuppressLint("NewApi")
	@Override
	public int editProfile(User usuario, Direccion direccion) {

		InputStream in = null;
		JSONObject jsonUser = new JSONObject();
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppostreq = new HttpPost(ConnectionBribedex.HOSTNAME + "/action/rest/user");

			// Turning off expect-continue sends the body together with the headers instead of
			// waiting for a 100 Continue reply.
			httppostreq.getParams().setParameter(
					"http.protocol.expect-continue", false);

			// Clearing the store and then adding the session cookie leaves exactly one cookie.
			// Repeating this further down ends in the same state.
			httpclient.getCookieStore().clear();
			httpclient.getCookieStore().addCookie(SessionData.COOKIESession);

			httppostreq.getParams().setParameter("Accept-Encoding",
					"gzip,deflate");
			httppostreq.getParams().setParameter("Accept-Language",
					"en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			httpclient.getCookieStore().clear();
			httpclient.getCookieStore().addCookie(SessionData.COOKIESession);

			// The id comes from the User object here, whereas modificarCuenta takes it from
			// SessionData.IDUSER.
			jsonUser.put("id", usuario.getIdUsuario());

			jsonUser.put("uid", usuario.getLoginName());
			jsonUser.put("password", usuario.getPassword());
			jsonUser.put("repeatedPassword", usuario.getPassword());
			jsonUser.put("nombre", usuario.getNameUser());
			jsonUser.put("apellidos", usuario.getSurnameUser());
			jsonUser.put("sexo", usuario.getSexo());
			jsonUser.put("aboutMe", usuario.getAboutMe());
			jsonUser.put("mail", usuario.getMail());
			jsonUser.put("fechaNacimiento", usuario.getFechaNacimiento());
			jsonUser.put("mailOculto", usuario.isMailOculto());
			jsonUser.put("profileImg", usuario.getSrcMiFoto());

			JSONObject jsonLocalizacion = new JSONObject();
			jsonLocalizacion.put("localidad", direccion.getLocalidad());
			jsonLocalizacion.put("direccion", direccion.getCalle());
			jsonLocalizacion.put("provincia", direccion.getProvincia());
			jsonLocalizacion.put("pais", direccion.getPais());
			jsonLocalizacion.put("oculta", usuario.isDireccionOculta());

			JSONObject jsoncoordinate = new JSONObject();
			jsoncoordinate.put("latitud", direccion.getLat());
			jsoncoordinate.put("longitud", direccion.getLon());

			jsonLocalizacion.put("coordinate", jsoncoordinate);

			jsonUser.put("localizacion", jsonLocalizacion);

			// Strip accents and any other non-ASCII characters
			String json = Normalizer.normalize(jsonUser.toString(),  Normalizer.Form.NFD);
			json = json.replaceAll("[^\\p{ASCII}]", "");
			// The password fields are put back unstripped so they match what login sends.
			JSONObject jsonSent = new JSONObject(json);
			jsonSent.put("password", usuario.getPassword());
			jsonSent.put("repeatedPassword", usuario.getPassword());
			json = jsonSent.toString();
			
			StringEntity se = new StringEntity(json);
			se.setContentType("application/json;charset=UTF-8");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json;charset=UTF-8"));
			httppostreq.setEntity(se);
			httppostreq.setHeader("Accept-Charset", "utf-8");
			httppostreq.setHeader("Content-Type", "application/json");
			httppostreq.setHeader("Content-Type",
					"application/json;charset=UTF-8");

			HttpResponse httpresponse = httpclient.execute(httppostreq);
			if (httpresponse != null
					&& httpresponse.getStatusLine().getStatusCode() == 200) {
				in = httpresponse.getEntity().getContent();
				String body = convertStreamToString(in);
				if (body != null && body.length() > 1) {
					// An error code not matched below falls out of the if chain and reaches the
					// return -1 after this block.
					if (body.substring(0, 1).equals("[")) {
						body = body.substring(1, body.length() - 1);
						JSONObject jsonObject = new JSONObject(body);

						String statusCodeError = jsonObject.getString("code");

						if ("errores.validacion.registro.mail.existe"
								.equals(statusCodeError))
							return -2;
						else if ("errores.validacion.registro.mail.noValido"
								.equals(statusCodeError))
							return -3;
						else if ("errores.validacion.registro.uid.existe"
								.equals(statusCodeError))
							return -4;
					} else {
						JSONObject jsonObject = new JSONObject(body);
						String resultStr = jsonObject.getString("result");
						if (resultStr == null) {

							return -1;
						} else if ("OK".equals(resultStr)) {

							return 0;
						}
					}
					// This is reached for an error list with an unknown code, or for a result
					// other than "OK".
					return -1;
				} else {
					return -1;
				}

			} else if (httpresponse != null
					&& httpresponse.getStatusLine().getStatusCode() == 500) {
				in = httpresponse.getEntity().getContent();
				convertStreamToString(in);
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return -1;
	}

	/**
	 * Uploads the file at the given path as the "file" part and returns the photoUrl from the JSON
	 * reply. It returns null when sending fails or the reply lacks that field.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public String uploadUserAvatar(String file, String jSessionId) {
		File f = new File(file);
		String responseBody = null;
		HttpResponse response = null;

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost method = new HttpPost(ConnectionBribedex.HOSTNAME + "/action/rest/uploadUserAvatar");
		
		// STRICT mode with a fixed boundary and UTF-8 for part headers builds the multipart body.
		// The boundary text only needs to stay out of the file's bytes.
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.STRICT, "---------------------------7db1af3b60cbe", Charset.forName("UTF-8")); 

		// FileBody opens the file only while the request is written. A missing path therefore
		// fails inside execute as an IOException, which returns null.
		FileBody fileBody = new FileBody(f);

		// The client is new, so its store holds just this session cookie.
		httpclient.getCookieStore().addCookie(SessionData.COOKIESession);

		entity.addPart("file", fileBody);

		method.setEntity(entity);

		// If execute fails, this path shuts the client down itself and returns, because the
		// finally below belongs to the second try only.
		try {
			response = httpclient.execute(method);
		} catch (ClientProtocolException e) {
			httpclient.getConnectionManager().shutdown();
			return null;
		} catch (IOException e) {
			httpclient.getConnectionManager().shutdown();
			return null;
		}
		try {

			responseBody = convertStreamToString(response.getEntity()
					.getContent());
			JSONObject json = null;
			// A non-JSON reply or a missing photoUrl is swallowed here, and control falls through
			// to the null return at the end.
			try {
				json = new JSONObject(responseBody.toString());
				return json.getString("photoUrl");

			} catch (Exception e) {

			}

		} catch (IllegalStateException | IOException ex) {
			return null;
		} catch (Exception ex) {
			return null;
		} finally {
			// This runs after the return of photoUrl as well, so every path closes the client.
			httpclient.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * Returns 0 as soon as any response body has been read, whatever the HTTP status. Only an
	 * exception gives -1. Headers and the session cookie come from the base-class helpers.
	 */
	@Override
	public int seguirUsuario(String toUserSeguir) {
		HttpClient client = new DefaultHttpClient();
		try {

			HttpPost httppost = new HttpPost(
					ConnectionBribedex.HOSTNAME
							+ "/action/rest/cambioEstado");

			setHeaderPost(httppost);

			setCookiePost(httppost, client);

			// The target user is sent as a single form field, idSeguidor.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("idSeguidor", toUserSeguir));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(httppost);
			// The body is read in full but its content does not affect the result.
			EntityUtils.toString(response.getEntity());
			return 0;
		} catch (final Exception ignore) {
			// Ignore
		} finally {
			client.getConnectionManager().shutdown();
		}
		return -1;
	}
	
	/**
	 * Starts from a new ProfileStatusConfig, so on any failure the caller gets the bean's default
	 * values rather than an exception.
	 */
	@Override
	public ProfileStatusConfig getProfileStatusConfig(){
	
		  ProfileStatusConfig profileStatusConfig = new ProfileStatusConfig();
		HttpClient client = new DefaultHttpClient();
		try{
			HttpGet httpGet = 
					new HttpGet(ConnectionBribedex.HOSTNAME + "/action/rest/getNotificationStatusConfiguration");
		    
		    setHeaderGet(httpGet);
		    setCookieGet(client, httpGet);

		    HttpResponse response = client.execute(httpGet);
		    String respuesta = EntityUtils.toString(response.getEntity());
		    JSONArray jsonArray = new JSONArray(respuesta);
		    JSONObject jsonObject = null;
		    
		    // Values are copied only when the reply is an array of exactly one object whose
		    // success is "ok". For example, [{"success":"ok","valueNotifierNewSeguidor":1,...}]
		    // fills the bean, while an empty array leaves it at its defaults.
		    if(jsonArray.length()==1){
		    	
		    	jsonObject = jsonArray.getJSONObject(0);
		    	String jsonResponse = jsonObject.getString("success");
		    	if("ok".equals(jsonResponse)){
		    		
		    		// getInt throws JSONException for a missing key. Setters that ran before the
		    		// failure keep their values, and the rest stay at their defaults, so the
		    		// returned bean can be partly filled.
		    		profileStatusConfig.setValueNotifierNewSeguidor(jsonObject.getInt("valueNotifierNewSeguidor"));
		    		profileStatusConfig.setValueNotifierNewEvent(jsonObject.getInt("valueNotifierNewEvent"));
		    		profileStatusConfig.setValueNotifierNewTrack(jsonObject.getInt("valueNotifierNewTrack"));
		    		profileStatusConfig.setValueNotifierNewExcursion(jsonObject.getInt("valueNotifierNewExcursion"));
		    		profileStatusConfig.setValueNotifierNewInvitationEvent(jsonObject.getInt("valueNotifierNewInvitationEvent"));
		    		profileStatusConfig.setValueNotifierMobileEvent(jsonObject.getInt("valueNotifierMobileEvent"));
		    		profileStatusConfig.setValueNotifierMobileTrack(jsonObject.getInt("valueNotifierMobileTrack"));

		    	}
		    }
		    respuesta.toString();
		} 	catch (ClientProtocolException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return profileStatusConfig;
	}

	/**
	 * Sends the seven notification values as form fields. It returns nothing and only prints
	 * failures, so a caller cannot tell whether the server stored them.
	 */
	@Override
	public void saveProfileStatusConfig(ProfileStatusConfig profileStatusConfig) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(
					ConnectionBribedex.HOSTNAME + "/action/rest/guardarConfiguracionNotificaciones");
			setHeaderPost(httppost);

			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
			
			// The form names differ from the bean names. For example, valueNotifierNewSeguidor is
			// sent as valorConfigNotifierSeguidor, and the server reads these form names.
			nameValuePairs.add(new BasicNameValuePair("valorConfigNotifierSeguidor", String.valueOf(profileStatusConfig.getValueNotifierNewSeguidor())));
			nameValuePairs.add(new BasicNameValuePair("valorConfigNotifierNewTrack", String.valueOf(profileStatusConfig.getValueNotifierNewTrack())));
			nameValuePairs.add(new BasicNameValuePair("valorConfigNotifierNewEvent", String.valueOf(profileStatusConfig.getValueNotifierNewEvent())));
			nameValuePairs.add(new BasicNameValuePair("valorConfigNotifierNewExcursion", String.valueOf(profileStatusConfig.getValueNotifierNewExcursion())));
			nameValuePairs.add(new BasicNameValuePair("valorConfigNotifierNewInvitationEvent", String.valueOf(profileStatusConfig.getValueNotifierNewInvitationEvent())));
			nameValuePairs.add(new BasicNameValuePair("valorConfigNotifierMobileEvent", String.valueOf(profileStatusConfig.getValueNotifierMobileEvent())));
			nameValuePairs.add(new BasicNameValuePair("valorConfigNotifierMobileTrack", String.valueOf(profileStatusConfig.getValueNotifierMobileTrack())));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Expect-continue is off, and the cast to AbstractHttpClient below holds because
			// client was built as a DefaultHttpClient.
			httppost.getParams().setParameter(
					"http.protocol.expect-continue", false);
			
			       ((AbstractHttpClient) client).getCookieStore().clear();
			       ((AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);

			       httppost.getParams().setParameter("Accept-Encoding","gzip,deflate");
			       httppost.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
			
			// The reply is read, but its content is not checked.
			HttpResponse response = client.execute(httppost);
			String respuesta = EntityUtils.toString(response.getEntity());
			
			respuesta.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Posts to the same endpoint with the same idSeguidor field as seguirUsuario, and returns 0 or
	 * -1 on the same terms. Here the cookie and parameters are set inline instead of through the
	 * base-class helpers.
	 */
	@Override
	public int noSeguirUsuario(String toUserSeguir) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(
			ConnectionBribedex.HOSTNAME
							+ "/action/rest/cambioEstado");
			// The two clear-and-add steps below both leave only the session cookie in the store.
			httppost.getParams().setParameter(
					"http.protocol.expect-continue", false);

			((AbstractHttpClient) client).getCookieStore().clear();
			((AbstractHttpClient) client).getCookieStore().addCookie(
					SessionData.COOKIESession);

			httppost.getParams().setParameter("Accept-Encoding",
					"gzip,deflate");
			httppost.getParams().setParameter("Accept-Language",
					"en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			((AbstractHttpClient) client).getCookieStore().clear();
			((AbstractHttpClient) client).getCookieStore().addCookie(
					SessionData.COOKIESession);
			// The target user again travels as the single form field idSeguidor.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("idSeguidor", toUserSeguir));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(httppost);
			EntityUtils.toString(response.getEntity());
			return 0;
		} catch (final Exception ignore) {
			// Ignore
		} finally {
			client.getConnectionManager().shutdown();
		}
		return -1;
	}

	/**
	 * Updates the logged-in account, taking its id from SessionData.IDUSER, so login must have set
	 * it first. It returns 1 for any non-null result, -2 to -4 for the known error codes, and -1
	 * otherwise.
	 */
	@Override
	public int modificarCuenta(User usuario, Direccion direccion) {
		InputStream in = null;
		JSONObject jsonUser = new JSONObject();
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppostreq = new HttpPost(ConnectionBribedex.HOSTNAME
					+ "/action/rest/user");
			
			jsonUser.put("id", SessionData.IDUSER);
			
			
			jsonUser.put("uid", usuario.getLoginName());
			jsonUser.put("password", usuario.getPassword());
			jsonUser.put("repeatedPassword", usuario.getPassword());
			// mailOculto is put twice with the same value, and the later put overwrites the
			// earlier one.
			jsonUser.put("mailOculto", usuario.isMailOculto());
			jsonUser.put("nombre", usuario.getNameUser());
			jsonUser.put("apellidos", usuario.getSurnameUser());
			jsonUser.put("sexo", usuario.getSexo());
			jsonUser.put("aboutMe", usuario.getAboutMe());
			jsonUser.put("mail", usuario.getMail());
			jsonUser.put("fechaNacimiento", usuario.getFechaNacimiento());
			jsonUser.put("mailOculto", usuario.isMailOculto());
			jsonUser.put("profileImg", usuario.getSrcMiFoto());

			JSONObject jsonLocalizacion = new JSONObject();
			jsonLocalizacion.put("localidad", direccion.getLocalidad());
			jsonLocalizacion.put("direccion", direccion.getCalle());
			jsonLocalizacion.put("provincia", direccion.getProvincia());
			jsonLocalizacion.put("pais", direccion.getPais());
			jsonLocalizacion.put("oculta", usuario.isDireccionOculta());

			JSONObject jsoncoordinate = new JSONObject();
			jsoncoordinate.put("latitud", direccion.getLat());
			jsoncoordinate.put("longitud", direccion.getLon());

			jsonLocalizacion.put("coordinate", jsoncoordinate);

			jsonUser.put("localizacion", jsonLocalizacion);

			// The whole JSON text, password fields included, goes through replaceTilde. The
			// password is not put back afterwards as it is in registarCuenta and editProfile.
			String json = replaceTilde(jsonUser.toString());
					
			StringEntity se = new StringEntity(json);
			se.setContentType("application/json;charset=UTF-8");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json;charset=UTF-8"));
			httppostreq.setEntity(se);
			httppostreq.setHeader("Accept-Charset", "utf-8");
			httppostreq.setHeader("Content-Type", "application/json");
			httppostreq.setHeader("Content-Type",
					"application/json;charset=UTF-8");
			
		    // The session cookie is put in just before execute, after the entity and headers are
		    // set.
		    httpclient.getCookieStore().clear();
		    httpclient.getCookieStore().addCookie(SessionData.COOKIESession);
			HttpResponse httpresponse = httpclient.execute(httppostreq);
			if (httpresponse != null
					&& httpresponse.getStatusLine().getStatusCode() == 200) {
				in = httpresponse.getEntity().getContent();
				String body = convertStreamToString(in);
				if (body != null && body.length() > 1) {
					if (body.substring(0, 1).equals("[")) {
						body = body.substring(1, body.length() - 1);
						JSONObject jsonObject = new JSONObject(body);

						String statusCodeError = jsonObject.getString("code");

						if ("errores.validacion.registro.mail.existe"
								.equals(statusCodeError))
							return -2;
						else if ("errores.validacion.registro.mail.noValido"
								.equals(statusCodeError))
							return -3;
						else if ("errores.validacion.registro.uid.existe"
								.equals(statusCodeError))
							return -4;
						return -1;
					} else {
						JSONObject jsonObject = new JSONObject(body);
						String resultStr = jsonObject.getString("result");
						if (resultStr == null) {
							return -1;
						} else {
							// Any non-null result counts as success, whatever its value.
							return 1;
						}
					}
				} else {
					return -1;
				}

			} else if (httpresponse != null
					&& httpresponse.getStatusLine().getStatusCode() == 500) {
				in = httpresponse.getEntity().getContent();
				convertStreamToString(in);
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return -1;
	}

	/**
	 * Returns nothing and leaves its outcome in SessionData: the first cookie becomes
	 * COOKIESession, its value becomes jSessionId, and the numeric result becomes IDUSER. For
	 * example, a reply of {"result":"15"} sets IDUSER to 15.
	 */
	@Override
	public void login(String login, String password) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppostreq = new HttpPost(
					ConnectionBribedex.HOSTNAME
							+ "/action/rest/user/login");

			JSONObject json = new JSONObject();

			json.put("uid", login);
			json.put("password", password);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType("application/json;charset=UTF-8");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json;charset=UTF-8"));
			httppostreq.setEntity(se);

			HttpResponse httpresponse = httpclient.execute(httppostreq);

			// The cookie is stored before the body is parsed, so a session cookie is kept even
			// when the result later fails to parse.
			List<Cookie> cookies = httpclient.getCookieStore().getCookies();

			// With an empty cookie store, get(0) throws IndexOutOfBoundsException, which the catch
			// below turns into IDUSER = -1.
			Cookie cookie = cookies.get(0);
			// This cast assumes the store holds a BasicClientCookie. Any other type throws
			// ClassCastException and leaves IDUSER at -1.
			BasicClientCookie bCliCookie = (BasicClientCookie) cookies.get(0);
			String jSessionId = bCliCookie.getValue();

			SessionData.COOKIESession = cookie;
			SessionData.jSessionId = jSessionId;

			if (httpresponse != null) {
				InputStream in = httpresponse.getEntity().getContent();
				String body = convertStreamToString(in);
				JSONObject jsonObject = new JSONObject(body);
				String resultStr = jsonObject.getString("result");
				if (resultStr == null) {

					SessionData.IDUSER = -1;
				} else {
					// A non-numeric result throws NumberFormatException, which the catch below
					// also maps to -1.
					SessionData.IDUSER = Integer.valueOf(resultStr);

				}
			}
		} catch (Exception e) {
			// Any failure marks the session as not logged in. Cookie fields already set earlier in
			// the try are left as they are.
			SessionData.IDUSER = -1;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
