/*
 * Calls the server's REST actions for comments. One method fetches the replies to a post as a JSON
 * array and turns each element into a Post through ParserJsonResult; two others send form-encoded
 * POSTs that create a new post or a reply, with the session cookie added by setCookiePost. Each
 * call builds its own DefaultHttpClient and shuts its connection manager down in finally, so no
 * client is shared between calls. Results report failure through the return value: null for the
 * fetch, -1 for the sends, 0 on success.
 */
package es.vallatec.loc.droid.connection;

import es.vallatec.loc.droid.bean.Post;

import java.io.IOException;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Clase para la comunicación con bribedex para todo lo que tiene que ver con
 * comentarios
 * 
 * 
 */
public class CommentService extends BaseService implements ICommentService {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.vallatec.loc.droid.connection.ICommentService#getCommentsRespuesta(java
	 * .lang.String, java.lang.String)
	 */
	@Override
	public Collection<Post> getCommentsRespuesta(String jsessionId, String idPostPadre) {
		Collection<Post> listado = new ArrayList<Post>();

		HttpClient httpClient = new DefaultHttpClient();
		try {
			// The parent post id is added as the idPost query parameter; this request sends no
			// session cookie.
			HttpGet httpget = new HttpGet(ConnectionBribedex.HOSTNAME + "/action/rest/getRespuestasPost?idPost=" + idPostPadre);

			httpget.getParams().setParameter("http.protocol.expect-continue",
					false);
			httpget.getParams().setParameter("Accept-Encoding",
					"gzip,deflate");
			httpget.getParams().setParameter("Accept-Language",
					"en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

			// Execute HTTP Get Request
			HttpResponse response = httpClient.execute(httpget);
			if (response != null) {
				// Convert the bytes to a String
				
				String respuesta=EntityUtils.toString(response.getEntity());

				// The body must be a JSON array; anything else, such as an error page, throws and
				// leads to a null result. The status code is not checked, so any body is parsed.
				JSONArray jArray = new JSONArray(respuesta);
				for (int i = 0; i < jArray.length(); i++) {

					// The parser is given the array and an index rather than a single element.
					final Post post = ParserJsonResult.getPostFromRequestJSon(jArray, i);
					listado.add(post);

				}

			}

		} catch (Exception e) {
			// Any failure, including one in the parser, drops the replies already collected, so
			// callers must treat null (failure) differently from an empty list (no replies).
			listado = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return listado;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see es.vallatec.loc.droid.connection.ICommentService#sendCommentoToPost(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public int sendCommentoToPost(String idPropietarioMuro,String idUsuario, String comentario) {
		
		Collection<Post> listado = new ArrayList<Post>();

		// -1 means failure and stays the result unless the request completes with a status below
		// 400.
		int codigo=-1;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(ConnectionBribedex.HOSTNAME + "/action/rest/saveNewPost");

			// The cast in setCookiePost succeeds because this client is a DefaultHttpClient.
			setCookiePost(httppost, httpclient);
			httppost.getParams().setParameter("Accept-Encoding",
					"gzip,deflate");
			httppost.getParams().setParameter("Accept-Language",
					"en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
			
		
			 // Four form fields: the comment text, the owner of the wall, the logged-in user, and
			 // an empty idPostTemp.
			 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			 nameValuePairs.add(new BasicNameValuePair("idTextReply", comentario));
			 nameValuePairs.add(new  BasicNameValuePair("idUserOwnerNewPopUp" , String.valueOf(idPropietarioMuro)));
			 nameValuePairs.add(new  BasicNameValuePair("idUserLogin" , String.valueOf(idUsuario)));
			 nameValuePairs.add(new  BasicNameValuePair("idPostTemp" , String.valueOf("")));
			 
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			// The body is read in full before the status is checked, whatever the outcome.
			String result =EntityUtils.toString(response.getEntity()).toString();
			// For example, 500 returns -1 while 302 falls through and counts as success.
			if (response.getStatusLine().getStatusCode() >= 400) {
				return codigo;
			}
			

			// ClientProtocolException and IOException leave the code at -1; other runtime
			// exceptions pass on to the caller after the finally block.
			codigo=0;
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			// Runs on the early return above as well, so the connections are always released.
			httpclient.getConnectionManager().shutdown();
		}
		return codigo;
	}
	
	/*
	 * (non-Javadoc)
	 * @see es.vallatec.loc.droid.connection.ICommentService#sendResponseCommentoToPost(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public int sendResponseCommentoToPost(String idUserToReply,String idPostPadre,String idUsuario, String comentario) {
		
		Collection<Post> listado = new ArrayList<Post>();

		int codigo=-1;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// Replies go to savePost, while new posts go to saveNewPost above.
			HttpPost httppost = new HttpPost(ConnectionBribedex.HOSTNAME + "/action/rest/savePost");

			setCookiePost(httppost, httpclient);
			httppost.getParams().setParameter("Accept-Encoding",
					"gzip,deflate");
			httppost.getParams().setParameter("Accept-Language",
					"en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
			
		
			// Five fields: the reply text, the user being answered, the logged-in user, the parent
			// post id, and an empty idPostTemp.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
			5);
			nameValuePairs.add(new BasicNameValuePair("textReply", comentario));
			nameValuePairs.add(new BasicNameValuePair("idUserToReply", String.valueOf(idUserToReply)));
			nameValuePairs.add(new BasicNameValuePair("idUserLogin", String.valueOf(idUsuario)));
			nameValuePairs.add(new BasicNameValuePair("idPost",String.valueOf(idPostPadre)));
			nameValuePairs.add(new BasicNameValuePair("idPostTemp", String.valueOf("")));
			 
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			String result =EntityUtils.toString(response.getEntity()).toString();
			// Same rule as for new posts: a status of 400 or more gives -1.
			if (response.getStatusLine().getStatusCode() >= 400) {
				return codigo;
			}
			

			// Reached only when the request finished with a status below 400.
			codigo=0;
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return codigo;
	}

}
