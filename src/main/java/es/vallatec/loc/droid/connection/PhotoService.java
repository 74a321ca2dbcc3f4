/*
 * Reads photo data from the app server and uploads photos to it. getPhotosRutas and getPhotosLast
 * parse JSON arrays into Photo beans. getPhotosLast also consults ConnectionCache first and wraps
 * each photo in the Track it came with. uploadPhotoFile posts a multipart form with the shared
 * session cookie and maps the outcome to an int code. Each call opens its own DefaultHttpClient.
 */
package es.vallatec.loc.droid.connection;

import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.Photo;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.util.ConnectionCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Photo listing and upload against ConnectionBribedex.HOSTNAME.
 */
public class PhotoService extends BaseService implements IPhotoService {
	

	
	@Override
	public Collection getPhotosRutas(String idRuta) {
		// Raw collection of Photo beans; it stays empty when the server answers an empty array.
		Collection photos = new ArrayList();
		HttpClient client = new DefaultHttpClient();
		
		try {
			// idRuta is appended to the query without encoding.
			HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME+"/action/rest/getPhotosTrack?idTrack="+idRuta);
			httpget.getParams().setParameter("http.protocol.expect-continue", false);
			httpget.getParams().setParameter("Accept-Encoding", "gzip,deflate");
			httpget.getParams().setParameter("Accept-Language", "en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			HttpResponse resEntity = client.execute(httpget);

			if (resEntity != null) {
				String respuesta = EntityUtils.toString(resEntity.getEntity());

				// The body must be a JSON array of objects with id, urlOriginalPhoto and
				// urlSmallPhoto; a missing field or a non-array body ends in the catch below, so
				// the call returns null rather than a partial list.
				JSONArray jsonArray = new JSONArray(respuesta);
				for (int i = 0; i < jsonArray.length(); i++) {

					Photo photo = new Photo();
					// id is read as text and parsed, so a non-numeric id also fails the whole
					// list.
					photo.setId(Integer.parseInt(((JSONObject)jsonArray.get(i)).getString("id")));
					photo.setUrlOriginalPhoto(((JSONObject)jsonArray.get(i)).getString("urlOriginalPhoto"));
					photo.setUrlSmallPhoto(((JSONObject)jsonArray.get(i)).getString("urlSmallPhoto"));

					photos.add(photo);
				}
			}
			
		} catch (Exception e) {
			photos = null;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return photos;
	}
	
	/**
	 * Return codes: -3 when building the body, sending, or reading the stream state fails; -2 for
	 * IO errors while reading; -1 for other read errors or an unrecognised file; 0 otherwise.
	 */
	@Override
	public int uploadPhotoFile(final String uploadFileLocation,
			String jSessionId,String idRuta) {
		
		// Stays 0 unless a failure or the rejection message below sets a negative code.
		int estado = 0;
		File f = new File(uploadFileLocation);

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost method = new HttpPost(ConnectionBribedex.HOSTNAME+"/action/rest/upload.single");
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT,
				"---------------------------7db1af3b60cbe", Charset.forName("UTF-8"));
		FileBody fileBody = new FileBody(f);
		// Attaches the shared SessionData cookie so the upload request carries the app's session.
		httpclient.getCookieStore().addCookie(SessionData.COOKIESession);
		entity.addPart("file", fileBody);
		try {
			// The route id goes in a second text part, idTrack; StringBody can throw
			// UnsupportedEncodingException, which maps to -3 before anything is sent.
			entity.addPart("idTrack",new StringBody(idRuta));
		} catch (UnsupportedEncodingException ex) {
			return -3;
		}
		method.setEntity(entity);
		HttpResponse response;
		try {
			// Protocol and IO failures both return -3 after shutting the client down.
			response = httpclient.execute(method);
		} catch (ClientProtocolException ex) {
			httpclient.getConnectionManager().shutdown();
			return -3;
		} catch (IOException ex) {
			httpclient.getConnectionManager().shutdown();
			return -3;
		}
	
		InputStream is;
		try {
			is = response.getEntity().getContent();
			String respuesta = convertStreamToString(is);
			
			// A body containing this fixed server message yields -1; any other body, whatever the
			// HTTP status, counts as success (0).
			String comprobacionEstado = "El fichero enviado no se reconoce";
			if (respuesta.contains(comprobacionEstado)){
				estado = -1;
			}else{
				estado = 0;
			}

		} catch (IllegalStateException ex) {
			estado =-3;
		} catch (IOException ex) {
			estado =-2;
		} catch (Exception ex) {
			estado =-1;
		}
		httpclient.getConnectionManager().shutdown();
		return estado;
	}

	@Override
	public Collection getPhotosLast() {
		// Holds Track objects, each carrying one Photo.
		Collection tracks = new ArrayList();
		HttpClient client = new DefaultHttpClient();
		
		try {
			
			String requestStr = "/action/rest/getLastTrackPhotos";
			// The cache is keyed by request path and method. On a miss, the server is called and
			// a successful body is stored with a lifetime argument of 3600.
			String json = ConnectionCache.getRequestBribeDex(requestStr, "GET");
			if (json == null) { // Se debe llamar al servicio
				HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME+requestStr);
				httpget.getParams().setParameter("http.protocol.expect-continue", false);
				httpget.getParams().setParameter("Accept-Encoding", "gzip,deflate");
				httpget.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
			
				HttpResponse resEntity = client.execute(httpget);
				if (resEntity != null) {
					json = EntityUtils.toString(resEntity.getEntity());
					// Only 200 responses are cached, but a non-200 body is still parsed below as
					// the list.
					if (resEntity.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
						ConnectionCache.saveRequestBribeDex(requestStr,"GET",	null, json, 3600L);
				}
			}
			if(json != null){								
				JSONArray jsonArray = new JSONArray(json);				
				for (int i = 0; i < jsonArray.length(); i++) {
					// Per-element guard: an element that fails to parse is dropped and the rest
					// are kept.
					try{

						Track track = new Track();
						JSONObject jsonObject = (JSONObject)jsonArray.get(i);
						// When the element embeds its track, wrapping it in a one-element array
						// lets ParserJsonResult.getRutaFromRequestJSon read it at index 0;
						// otherwise a blank Track carries the photo.
						if (jsonObject.has("track")) {
							JSONObject jsonObjectTrack = (JSONObject) jsonObject.get("track");
							JSONArray jsonArrayToReadHeader = new JSONArray();
							jsonArrayToReadHeader.put(jsonObjectTrack);
							track = ParserJsonResult.getRutaFromRequestJSon(jsonArrayToReadHeader, 0);
						} 						
						Photo photo = new Photo();
						// id is mandatory; the two URLs are copied only when present and stay
						// unset otherwise.
						photo.setId(Integer.parseInt(((JSONObject)jsonArray.get(i)).getString("id")));
						if(((JSONObject)jsonArray.get(i)).has("urlOriginalPhoto"))
							photo.setUrlOriginalPhoto(((JSONObject)jsonArray.get(i)).getString("urlOriginalPhoto"));
						if(((JSONObject)jsonArray.get(i)).has("urlSmallPhoto"))
							photo.setUrlSmallPhoto(((JSONObject)jsonArray.get(i)).getString("urlSmallPhoto"));				
							
						track.setPhoto(photo);
						tracks.add(track);
					}catch(Exception e){}	
				}
				
			}	
		} catch (Exception e) {
			e.getMessage();
			// A failure outside the per-element guard, such as a network error or a body that is
			// not a JSON array, returns null instead of a partial list.
			tracks = null;
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return tracks;
	}
}
