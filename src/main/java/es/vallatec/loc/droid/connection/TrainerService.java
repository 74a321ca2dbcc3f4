/*
 * Talks to the trainer REST endpoints under ConnectionBribedex.HOSTNAME to list, fetch, create and
 * delete trainers and to upload their track files. Each method builds its own DefaultHttpClient
 * and shuts its connection manager down before returning. Read methods send a GET, parse the body
 * as a JSON array and turn each element into a Trainer through
 * ParserJsonResult.getTrainerFromRequestJSon, printing and swallowing errors. Write methods put
 * SessionData.COOKIESession into the client's cookie store and report the outcome as an int code.
 * guardarGpxGenerateAppEntreno chains creation and upload, and deleteTrainer deletes the track
 * before the trainer itself.
 */
package es.vallatec.loc.droid.connection;

import android.util.Log;

import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.FilterTrainer;
import es.vallatec.loc.droid.bean.Trainer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que implementa todos los métodos de obtener datos del trainer.
 */
public class TrainerService extends BaseService implements ITrainerService {

	/**
	 * Obtiene la lista de trainer que ha creado el usuario.
	 * 
	 */
	@Override
	public List<Trainer> getTrainerForUser(String idUsuario, int pagina, int maxResultados) {
		List<Trainer> listaTrainer = new ArrayList<Trainer>();
		// Page index becomes a record offset: pagina 2 with maxResultados 10 gives primerRegistro
		// 20. The product is not checked, so very large values wrap around.
		int primerRegistro = pagina*maxResultados;
		// The finally block shuts down this client's connection manager on every path, including
		// when the JSON cannot be parsed.
		HttpClient client = new DefaultHttpClient();
		try {
			/**
			 * Preparo el GET pasandole los parametros
			 */
			HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME+"/action/rest/getTrainerByUser?idUser=" + idUsuario + "&primerRegistro=" + primerRegistro + "&numRegistros=" + maxResultados);
			//Desactiva el 100-continue
			httpget.getParams().setParameter("http.protocol.expect-continue", false);
			httpget.getParams().setParameter("Accept-Encoding", "gzip,deflate");
			httpget.getParams().setParameter("Accept-Language", "en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			/**
			 * Mandamos el request por GET
			 */
			HttpResponse response = client.execute(httpget);
			
			// The whole body is read into one String and must be a JSON array. An object or an
			// HTML page makes the JSONArray constructor throw JSONException, which is caught below
			// and leaves the list empty.
			String respuesta = EntityUtils.toString(response.getEntity());
			
			JSONArray jsonArray = new JSONArray(respuesta);
			
			Log.i(ConnectionBribedex.class.getName(), "N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+ jsonArray.length());
			
			// If a caught exception is thrown partway through this loop, the trainers already
			// added stay in the returned list.
			for (int i = 0; i < jsonArray.length(); i++) {
				Trainer trainer = ParserJsonResult.getTrainerFromRequestJSon(jsonArray, i);
				listaTrainer.add(trainer);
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
		// Any network or JSON error also yields an empty list, so an empty result does not tell
		// "no trainers" apart from a failure.
		return listaTrainer;
	}

	/**
	 * Método que busca el trainer por su idTrainer
	 */
	@Override
	public Trainer getTrainerForId(String idTrainer) {
		// Stays null when the array is empty or when any caught exception occurs, so callers must
		// check for null.
		Trainer trainer = null;
		
		HttpClient client = new DefaultHttpClient();
		try {
			/**
			 * Preparo el GET pasandole los parametros
			 */
			HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME+"/action/rest/getDatosSimpleEntrenamiento?idTrainer=" + idTrainer);
			//Desactiva el 100-continue
			httpget.getParams().setParameter("http.protocol.expect-continue", false);
			httpget.getParams().setParameter("Accept-Encoding", "gzip,deflate");
			httpget.getParams().setParameter("Accept-Language", "en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			/**
			 * Mandamos el request por GET
			 */
			HttpResponse response = client.execute(httpget);
			
			String respuesta = EntityUtils.toString(response.getEntity());
			
			JSONArray jsonArray = new JSONArray(respuesta);
			
			Log.i(ConnectionBribedex.class.getName(), "N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+ jsonArray.length());
				
			//Solo nos interesa el primer resultado
			if (jsonArray.length() > 0) {
				// Only element 0 is turned into a Trainer; any further elements are ignored.
				trainer = ParserJsonResult.getTrainerFromRequestJSon(jsonArray, 0);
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
		return trainer;
	}

	/**
	 * Buscamos los trainer del autor indicado en el filtro
	 */

	@Override
	public List<Trainer> buscarTrainer(FilterTrainer filterTrainer, int paginaActual, int numResultado) {
		List<Trainer> listaTrainer = new ArrayList<Trainer>();
		// Uses the same offset rule and endpoint as getTrainerForUser, with the filter's author as
		// idUser. Here the value is URL-encoded as UTF-8, so spaces or '&' in the author cannot
		// break the query. A null author makes URLEncoder throw NullPointerException, which none
		// of the catch blocks handle.
		int primerRegistro = paginaActual*numResultado;
		HttpClient client = new DefaultHttpClient();
		try {
			/**
			 * Preparo el GET pasandole los parametros
			 */
			HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME+"/action/rest/getTrainerByUser?idUser=" + URLEncoder.encode(filterTrainer.getAuthor(), "UTF-8") + "&primerRegistro=" + primerRegistro + "&numRegistros=" + numResultado);
			//Desactiva el 100-continue
			httpget.getParams().setParameter("http.protocol.expect-continue", false);
			httpget.getParams().setParameter("Accept-Encoding", "gzip,deflate");
			httpget.getParams().setParameter("Accept-Language", "en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			/**
			 * Mandamos el request por GET
			 */
			HttpResponse response = client.execute(httpget);
			
			String respuesta = EntityUtils.toString(response.getEntity());
			
			JSONArray jsonArray = new JSONArray(respuesta);
			
			Log.i(ConnectionBribedex.class.getName(), "N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "+ jsonArray.length());
			
			for (int i = 0; i < jsonArray.length(); i++) {
				Trainer trainer = ParserJsonResult.getTrainerFromRequestJSon(jsonArray, i);
				listaTrainer.add(trainer);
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
		return listaTrainer;
	}

	@Override
	public int deleteTrainer(String jSessionId, String idTrainer) {
		// Stays -1 if a helper fails or throws an unchecked exception. Both helpers catch their own
		// network errors and return -1.
		int resultado = -1;
		try {
			// The && short-circuits, so the trainer itself is only deleted after the track
			// deletion returned 0. jSessionId is not read; the session comes from the shared
			// cookie in SessionData.
			if (deleteTrackTrainer(idTrainer) == 0 && deleteTrainerSimple(idTrainer) == 0)
				resultado = 0;
		} catch (Exception e) {
			
		}
		return resultado;
	}
	
	/**
	 * Returns 0 as soon as any response body has been read, whatever the HTTP status or content.
	 * It returns -1 only on protocol or I/O errors.
	 */
	public int deleteTrainerSimple(String idTrainer) {
		HttpClient client = new DefaultHttpClient();
		try {
			/**
			 * Preparo el GET pasandole los parametros
			 */
			HttpGet httpGet = new HttpGet(ConnectionBribedex.HOSTNAME+"/action/rest/deleteTrainer?idTrainer=" + idTrainer );
			// Each call builds a new client. Its cookie store is cleared and given only the
			// session cookie, so the delete runs under the logged-in session.
			//Desactiva el 100-continue
			
			httpGet.getParams().setParameter("http.protocol.expect-continue", false);
			((AbstractHttpClient) client).getCookieStore().clear();
			((AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);
			
			httpGet.getParams().setParameter("Accept-Encoding", "gzip,deflate");
			httpGet.getParams().setParameter("Accept-Language", "en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			/**
			 * Mandamos el request por GET
			 */
			HttpResponse response = client.execute(httpGet);
			
			String respuesta = EntityUtils.toString(response.getEntity());
			
			respuesta.toString();
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return 0;
	}

	/**
	 * Creates a trainer from its basic data and returns the id assigned by the server, or -1 on
	 * any failure. As in the delete calls, jSessionId is not read and the session travels in
	 * SessionData.COOKIESession.
	 */
	@Override
	public int guardarDatosBasicosTrainer(String jSessionId, String titulo, String descripcion, int tipoModalidad, int tipoDificultad, String fechaEntrenamiento) {

		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(ConnectionBribedex.HOSTNAME+"/action/rest/guardarDatosBasicosTrainer");
			// The declared content type matches the UrlEncodedFormEntity set as the body further
			// down.
			post.addHeader("Content-Type", "application/x-www-form-urlencoded");
			post.addHeader("Accept",  "text/html");
			post.addHeader("Content-Language", "en-US");
			post.addHeader("Keep-Alive", "90");
			//Desactiva el parametro expect-continue por defecto.
			post.getParams().setParameter("http.protocol.expect-continue", false);

			((AbstractHttpClient) client).getCookieStore().clear();
			((AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);
			
			/**
			 * EN GMT
			 * formateo la fecha del entrenamiento
			 * La paso a GMT
			 */
			SimpleDateFormat formatEntrada = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			// The input must match dd/MM/yyyy HH:mm:ss and is read in the device's default time
			// zone. On a device at GMT+1, 10:00:00 is sent as 09:00:00. A ParseException ends up
			// in the generic catch and yields -1.
			Date fechaEntreno = formatEntrada.parse(fechaEntrenamiento);
			
			SimpleDateFormat formatSalida = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			/**
			 * Formateo a GMT
			 */
			formatSalida.setTimeZone(TimeZone.getTimeZone("GMT"));
			String fechaFormateada = formatSalida.format(fechaEntreno);
			
			//Vector que contiene todos los controles del formulario
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

			//Controles técnicos
			nameValuePairs.add(new BasicNameValuePair("titulo", titulo));
			nameValuePairs.add(new BasicNameValuePair("descripcion", descripcion));
			nameValuePairs.add(new BasicNameValuePair("idModalidad", String.valueOf(tipoModalidad)));
			nameValuePairs.add(new BasicNameValuePair("idDificultad", String.valueOf(tipoDificultad)));
			nameValuePairs.add(new BasicNameValuePair("fechaEntreno", fechaFormateada));
			
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			final HttpResponse responses = client.execute(post);

			final HttpEntity resEntity = responses.getEntity();
			// With no entity the method returns -1 before any parsing. The finally block still
			// shuts the client down.
			if (resEntity == null) {
				return -1;
			}
			
			/**
			 * Obtengo el resultado del intento de conexion
			 */
			String resultado = EntityUtils.toString(resEntity);
			
			//Creo el JSON
			JSONObject jsonObject = null;
			// Two parse attempts in turn. The first accepts an array and takes its first object.
			// The second accepts a bare object and replaces the first result. For an array body
			// the second attempt fails silently and the first result stays. If neither parses,
			// jsonObject is null and the getString call below throws NullPointerException, which
			// is turned into -1.
			try {
				JSONArray jsonArray = new JSONArray(resultado.toString());
				jsonObject = jsonArray.getJSONObject(0);
			} catch (Exception e) {
			}
			
			try {
				jsonObject = new JSONObject(resultado.toString());
			} catch (Exception e) {
			}
			
			String success = jsonObject.getString("success");
			// idTrainer must be a numeric string. A missing key (JSONException) or a non-number
			// (NumberFormatException) reaches the generic catch and yields -1. The id is returned
			// only when success equals "ok"; otherwise execution falls through to -1.
			int intValue = Integer.valueOf(jsonObject.getString("idTrainer"));
				
			if("ok".equals(success))
				return intValue;
			
		} catch (MalformedURLException e) {
			// Printed here, after which execution continues to the final return -1.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			return -1;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return -1;
	}

	/**
	 * Result codes: 0 when the server accepted the file, -1 when it rejected the file or an
	 * unexpected error occurred, -2 when the response could not be read, and -3 when the request
	 * could not be built or sent.
	 */
	@Override
	public int uploadTrainerFile(String filename, String jSessionId, String idTrainer) {

		File archivo = new File(filename);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost method = new HttpPost(ConnectionBribedex.HOSTNAME+"/action/rest/uploadTrackForTrainer.single");
		
		//file: gpx File
		MultipartEntity m_entity = new MultipartEntity(HttpMultipartMode.STRICT,
				"---------------------------7db1af3b60cbe",
				Charset.forName("UTF-8"));
		// The file is only opened when the request is written, so a missing file shows up as an
		// IOException from execute and yields -3.
		FileBody fileBody = new FileBody(archivo);

		httpclient.getCookieStore().addCookie(SessionData.COOKIESession);

		m_entity.addPart("file", fileBody);

		try {
			m_entity.addPart("idTrainer", new StringBody(idTrainer));
		} catch (UnsupportedEncodingException e1) {
			return -3;
		}
		
		method.setEntity(m_entity);

		HttpResponse response;
		try {
			// These catch blocks shut the client down themselves, because the finally block
			// further down is only reached once a response exists.
			response = httpclient.execute(method);
		} catch (ClientProtocolException e) {
			httpclient.getConnectionManager().shutdown();
			return -3;
		} catch (IOException e) {
			httpclient.getConnectionManager().shutdown();
			return -3;
		}
		int res = -3;
		try {
			String res2 = convertStreamToString(response.getEntity().getContent());
			// Success is judged by the absence of the server's rejection message in the body, not
			// by the HTTP status. An IllegalStateException leaves res at -3. A response without an
			// entity throws NullPointerException here, which the generic catch turns into -1.
			res = res2.contains("El fichero enviado no se reconoce")?-1:0;
		} catch (IllegalStateException e) {
		} catch (IOException e) {
			res = -2;
		} catch (Exception e) {
			res = -1;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return res;
	}

	/**
	 * Works like deleteTrainerSimple against the track endpoint. It returns 0 for any response
	 * that could be read and -1 on protocol or I/O errors.
	 */
	public int deleteTrackTrainer(String idTrainer) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(ConnectionBribedex.HOSTNAME+"/action/rest/deleteTrackTrainer?idTrainer=" + idTrainer);
			//Desactiva el 100-continue

			httpGet.getParams().setParameter("http.protocol.expect-continue", false);
			((AbstractHttpClient) client).getCookieStore().clear();
			((AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);

			httpGet.getParams().setParameter("Accept-Encoding", "gzip,deflate");
			httpGet.getParams().setParameter("Accept-Language", "en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			/**
			 * Mandamos el request por GET
			 */
			HttpResponse response = client.execute(httpGet);

			String respuesta = EntityUtils.toString(response.getEntity());

			respuesta.toString();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return 0;
	}
	
	/**
	 * Los parametros de esta función son:
	 * 
	 * titulo, descripcion --> metadatos del entrenamiento
	 * tipoModalidad --> Modalidad del entrenamiento
	 * tipoDificultad --> Dificultad
	 * filename --> Nombre del gpx 
	 */
	@Override
	public int guardarGpxGenerateAppEntreno(String jSessionId, String titulo, String descripcion, int tipoModalidad, int tipoDificultad, int circular, String fileName) {
		
		//Nuevo Entrenamiento, con la fecha en el formato que espera guardarDatosBasicosTrainer
		SimpleDateFormat currentFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// The current time is formatted in the device zone with the same pattern that
		// guardarDatosBasicosTrainer parses back and converts to GMT. Milliseconds are dropped.
		Date currentTime = new Date();
		int idEntrenamientoSubido;
		
		try {
			
			idEntrenamientoSubido = guardarDatosBasicosTrainer(jSessionId, titulo, descripcion, tipoModalidad, tipoDificultad, currentFormat.format(currentTime));
			// Stops before the upload when creation failed. If the upload fails, -1 is returned,
			// but the trainer already created on the server is not deleted here.
			if (idEntrenamientoSubido == -1)
				return -1;

			/**
			 * Subimos el fichero gpx asociado al entrenamiento creado
			 */

			if (uploadTrainerFile(fileName, jSessionId, String.valueOf(idEntrenamientoSubido)) != 0)
				idEntrenamientoSubido = -1;

		} catch (Exception e) {
			// Unchecked exceptions from either step also map to -1.
			idEntrenamientoSubido = -1;
		}
		// The result is the id from guardarDatosBasicosTrainer, or -1 when it or the upload fails.
		return idEntrenamientoSubido;
	}

}
