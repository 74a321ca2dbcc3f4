package es.vallatec.loc.droid.connection;

import android.annotation.SuppressLint;
import android.graphics.Picture;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.larvalabs.svgandroid.SVGParseException;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.FilterRuta;
import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.bean.Post;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.util.ConnectionCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
 * <p>
 * Servicio de acceso al servidor para la obtenciÔö£┬║n de datos de rutas. La informaciÔö£┬║n
 * obtenida de servidor es cacheada en el dispositivo.
 * 
 */
public class TrackService extends BaseService implements ITrackService {

/**
 * Obtiene una lista de rutas segÔö£┬║n los parÔö£ÔòØmetros de bÔö£ÔòØsqueda informados en el objeto
 * FilterTrack.
 * 
 * @param userId
 *            String con el id de usuario.
 * @param filterTrack
 *            Objeto FilterTrack con los parÔö£ÔòØmetros del filtro de bÔö£ÔòØsqueda.
 * @param actualPage
 *            Int con el nÔö£ÔòØmero de pÔö£ÔòØgina de resultados.
 * @param intervalPage
 *            Int con el tamaÔö£┬▒o de la pÔö£ÔòØgina de resultados.
 * @return Lista de Objeto Track resultantes de la bÔö£ÔòØsqueda.
 */
@Override
public List<Track> getTrackUser(String userId, FilterTrack filterTrack,
        int actualPage,
        int intervalPage) {

    // Delegates to the filtered search. The filter may be null, in which case only the paging
    // fields are sent.
    return getTrackForUser(userId, filterTrack, actualPage,
            intervalPage);
}

/**
 * Obtiene una lista de paginada de rutas.
 * 
 * @param userId
 *            String con el id de usuario.
 * @param page
 *            Int con el número de página obtenida.
 * @param resultMax
 *            Int con el número de resultados por página.
 * @return Lista de Objeto Track resultantes de la bÔö£ÔòØsqueda.
 */
@Override
public List<Track> getTrackUser(String userId, int page, int resultMax) {

    // A null filter sends only primerRegistro and numRegistros.
    return getTrackForUser(userId, null, page, resultMax);
}

/**
 * Obtiene una lista de rutas según los parametros de búsqueda informados en el
 * objeto FilterTrack.
 * 
 * @param userId
 *            String con el id de usuario.
 * @param filterTrack
 *            Objeto FilterTrack con los parametros del filtro de búsqueda.
 * @param actualPage
 *            Int con el número de página de resultados.
 * @param pageInterval
 *            Int con el tamaño de la página de resultados.
 * @return Lista de Objeto Track resultantes de la búsqueda.
 */
public List<Track> getTrackForUser(String userId,
        FilterTrack filterTrack,
        int actualPage,
        int pageInterval) {

    // Returns an empty list on protocol, I/O or JSON errors, so a failure looks the same as a
    // search with no results. Other runtime exceptions, such as those thrown while parsing an
    // element, are not caught here.
    List<Track> listaRutas = new ArrayList<Track>();

    HttpClient client = new DefaultHttpClient();
    try {

        final String HOSTNAME = ConnectionBribedex.HOSTNAME;
        final String FILTER_GET_MY_TRACK = HOSTNAME
                + "/action/rest/searchMisTrack";

        HttpPost httppost = new HttpPost(FILTER_GET_MY_TRACK);
        // Each call builds a new client, so connections and cookies are not shared between
        // requests. Session state comes only from setCookiePost or setCookieGet.
        setHeaderPost(httppost);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

        // Text filters are sent only when non-null and non-empty. Numeric type filters use -1 to
        // mean "not set". estado is sent whenever it is non-null.
        if (filterTrack != null && filterTrack.getName() != null
                && !filterTrack.getName().equals(""))
            nameValuePairs.add(new BasicNameValuePair("nombre", filterTrack
                    .getName()));
        if (filterTrack != null && filterTrack.getAuthor() != null
                && !filterTrack.getAuthor().equals(""))
            nameValuePairs.add(new BasicNameValuePair("autor", filterTrack
                    .getAuthor()));
        if (filterTrack != null && filterTrack.getTipoModalidad() != -1)
            nameValuePairs.add(new BasicNameValuePair("modalidad", String
                    .valueOf(filterTrack.getTipoModalidad())));
        if (filterTrack != null && filterTrack.getTipoDificultad() != -1)
            nameValuePairs.add(new BasicNameValuePair("dificultad", String
                    .valueOf(filterTrack.getTipoDificultad())));
        if (filterTrack != null && filterTrack.getOrigen() != null
                && !filterTrack.getOrigen().equals(""))
            nameValuePairs.add(new BasicNameValuePair("origen", filterTrack
                    .getOrigen()));
        if (filterTrack != null && filterTrack.getDestino() != null
                && !filterTrack.getDestino().equals(""))
            nameValuePairs.add(new BasicNameValuePair("destino", filterTrack
                    .getDestino()));
        if (filterTrack != null && filterTrack.getPunto1() != null
                && !filterTrack.getPunto1().equals(""))
            nameValuePairs.add(new BasicNameValuePair("pIntermd1", filterTrack
                    .getPunto1()));
        if (filterTrack != null && filterTrack.getPunto2() != null
                && !filterTrack.getPunto2().equals(""))
            nameValuePairs.add(new BasicNameValuePair("pInterm2", filterTrack
                    .getPunto2()));
        if (filterTrack != null && filterTrack.getEstado() != null)
            nameValuePairs.add(new BasicNameValuePair("estado", String
                    .valueOf(filterTrack.getEstado().intValue())));
        if (filterTrack != null && filterTrack.getDistanciaMin() != null
                && !filterTrack.getDistanciaMin().equals(""))
            nameValuePairs.add(new BasicNameValuePair("distanciaMin",
                    filterTrack.getDistanciaMin().toString()));
        if (filterTrack != null && filterTrack.getDistanciaMax() != null
                && !filterTrack.getDistanciaMax().equals(""))
            nameValuePairs.add(new BasicNameValuePair("distanciaMax",
                    filterTrack.getDistanciaMax().toString()));
        if (filterTrack != null && filterTrack.getOrderType() != null)
            nameValuePairs.add(new BasicNameValuePair("order", filterTrack
                    .getOrderType().toString()));
        if (filterTrack != null && filterTrack.isRequiredDescription())
            nameValuePairs.add(new BasicNameValuePair("isRequiredDescription",
                    "true"));
        if (filterTrack != null && filterTrack.isRequiredPhotos())
            nameValuePairs
                    .add(new BasicNameValuePair("isRequiredPhotos", "true"));

        // Pages are zero-based. The first record is the page number times the page size: page 2
        // with 20 per page starts at 40, and page 0 starts at 0.
        nameValuePairs.add(new BasicNameValuePair("primerRegistro", String
                .valueOf(actualPage * pageInterval)));
        nameValuePairs.add(new BasicNameValuePair("numRegistros", String
                .valueOf(pageInterval)));

        // userId is not part of this form. Only the filter fields, the paging fields and whatever
        // setCookiePost attaches are sent.
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        setCookiePost(httppost, client);

        HttpResponse response = client.execute(httppost);
        String respuesta = EntityUtils.toString(response.getEntity());
        JSONArray jsonArray = new JSONArray(respuesta);

        Log.i(ConnectionBribedex.class.getName(), "N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "
                + jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            Track ruta = ParserJsonResult
                    .getRutaFromRequestJSon(jsonArray, i);
            listaRutas.add(ruta);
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

    return listaRutas;
}   

/**
 * Obtiene una lista de rutas paginada.
 * 
 * @param userId
 *            String con el id de usuario.
 * @param actualPage
 *            Int con el número de página obtenida.
 * @param numResult
 *            Int con el número de resultados por página.
 * @return Lista de Objeto Track resultantes de la búsqueda.
 */
@Override
public List<Track> getTrackForUser(String userId, int actualPage, int numResult) {

    List<Track> listaRutas = new ArrayList<Track>();

    // Same zero-based offset as in the filtered search: page 3 with 10 per page gives
    // primerRegistro = 30.
    int primerRegistro = actualPage * numResult;

    HttpClient client = new DefaultHttpClient();
    try {
        final String HOSTNAME = ConnectionBribedex.HOSTNAME;
        // userId is concatenated into the query without URL encoding, so it must already be
        // URL-safe. No cookie is attached to this request.
        final String FILTER_GET_MY_TRACK = HOSTNAME
                + "/action/rest/getTrackUser?idUser="
                + userId
                + "&primerRegistro=" + primerRegistro + "&numRegistros="
                + numResult;

        HttpGet httpget = new HttpGet(FILTER_GET_MY_TRACK);
        setHeaderGet(httpget);

        HttpResponse response = client.execute(httpget);
        String respuesta = EntityUtils.toString(response.getEntity());
        JSONArray jsonArray = new JSONArray(respuesta);

        Log.i(ConnectionBribedex.class.getName(), "N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "
                + jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            Track ruta = ParserJsonResult
                    .getRutaFromRequestJSon(jsonArray, i);
            listaRutas.add(ruta);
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

    return listaRutas;
}

/**
 * Obtiene un gpx de ruta a partir de un idSessionn un idTrack dado.
 * 
 * @param jsessionId
 *            String jSessionId.
 * @param trackId
 *            String con el id de la ruta.
 * @return String con el gpx de la ruta.
 */
@Override
public String getTrackGpx(String jsessionId, String trackId) {
    String resultado = "";
    Track ruta = new Track();
    HttpClient client = new DefaultHttpClient();
    try {
        final String HOSTNAME = ConnectionBribedex.HOSTNAME;
        // format=2 is the value used here for the GPX download. getTrackKml uses 4 against the
        // same endpoint.
        final String FILTER_DOWNLOAD = HOSTNAME
                + "/action/rest/downloadfile?" 
                + "idTrack="
                + trackId
                + "&format=2";

        HttpGet httpget = new HttpGet(FILTER_DOWNLOAD);
        setHeaderGet(httpget);
        setCookieGet(client, httpget);

        // Get the response
        HttpResponse responseGET = client.execute(httpget);

        HttpEntity resEntity = responseGET.getEntity();

        // Returns an empty string when the response has no entity or the request fails with an I/O
        // error.
        if (resEntity != null) {
            resultado = EntityUtils.toString(resEntity);
        }

    } catch (MalformedURLException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        client.getConnectionManager().shutdown();
    }

    return resultado.toString();
}


/**
 * Obtiene un Kml de ruta a partir de un idSessionn un idTrack dado.
 * 
 * @param jsessionId
 *            String jSessionId.
 * @param trackId
 *            String con el id de la ruta.
 * @return String con el kml de la ruta.
 */
@Override
public String getTrackKml(String jsessionId, String trackId) {
    String resultado = "";
    Track ruta = new Track();
    HttpClient client = new DefaultHttpClient();
    try {
        final String HOSTNAME = ConnectionBribedex.HOSTNAME;
        // Same endpoint as getTrackGpx with format=4. An empty string again means no body or an
        // I/O error.
        final String FILTER_DOWNLOAD = HOSTNAME
                + "/action/rest/downloadfile?" 
                + "idTrack="
                + trackId
                + "&format=4";

        HttpGet httpget = new HttpGet(FILTER_DOWNLOAD);
        setHeaderGet(httpget);
        setCookieGet(client, httpget);

        // Get the response
        HttpResponse responsePOST = client.execute(httpget);

        HttpEntity resEntity = responsePOST.getEntity();

        if (resEntity != null) {
            resultado = EntityUtils.toString(resEntity);
        }

    } catch (MalformedURLException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        client.getConnectionManager().shutdown();
    }

    return resultado.toString();
}


/**
 * Obtiene un objeto Track a partir del id del track.
 * 
 * @param trackId
 *            Strign con el id del track.
 * @return Obejeto track con los datos del track.
 * @see Track.
 */
@Override
@SuppressLint("NewApi")
public Track getTrackData(String trackId) {

    Track ruta = new Track();
    List<Track> listaRutas = new ArrayList<Track>();

    HttpClient client = new DefaultHttpClient();
    try {

        final String HOSTNAME = ConnectionBribedex.HOSTNAME;
        final String D_GET_MY_TRACK = "/action/rest/getTrack?idTrack="
                + trackId;

        // The cache key is the path and query relative to HOSTNAME, not the full URL.
        // addFavoriteTrack, delFavoriteTrack, deleteTrack, saveTrackBasicData, modifyTrack and
        // updateRatting rebuild "/action/rest/getTrack?idTrack=" + id to invalidate this entry, so
        // the key format must stay identical in all of them or they stop clearing it.
        String resultAux = ConnectionCache.getRequestBribeDex(D_GET_MY_TRACK,
                "GET");
        String respuesta = "";

        // A null result from the cache is treated as a miss. Only in that case is the server
        // contacted and the answer stored.
        if (resultAux == null) {

            // Relaxes StrictMode so the request below can run on the calling thread, including the
            // main thread. The new policy stays on that thread after this method returns. Levels
            // at or below 9 skip this block.
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            String url = HOSTNAME + D_GET_MY_TRACK;

            HttpGet httpget = new HttpGet(url);
            setHeaderGet(httpget);

            HttpResponse response = client.execute(httpget);
            respuesta = EntityUtils.toString(response.getEntity());

            // Cache lifetime in seconds: 3600 * 24 * 10 = 864000, which is ten days.
            long tiempoCache10Dias = 3600 * 24 * 10;

            // The response text is stored only after it parses as a JSON array, so an unparsable
            // body is not cached.
            new JSONArray(respuesta);
            ConnectionCache.saveRequestBribeDex(D_GET_MY_TRACK, "GET", null,
                    respuesta, tiempoCache10Dias);

        } else {

            respuesta = resultAux;
        }

        if (respuesta != null) {

            JSONArray jsonArray = new JSONArray(respuesta);

            // Each element overwrites ruta, so only the last Track in the array is returned. An
            // empty array returns the blank Track created above.
            for (int i = 0; i < jsonArray.length(); i++) {
                ruta = ParserJsonResult.getRutaFromRequestJSon(jsonArray, i);
            }
        }

    }
    catch (Exception e) {

        // Any failure, including JSON parsing, falls back to the blank or last parsed Track.
        // Callers cannot tell a failure from an empty track.
        if (e != null && e.getMessage() != null)
            Log.d("Bribedex", e.getMessage());
    } finally {
        client.getConnectionManager().shutdown();
    }

    return ruta;
}

/**
 * Añade a la lista de rutas favoritas del usuario el track dado.
 * 
 * @param jsessionId
 *            String con el identificador de sesión de usuario.
 * @param trackId
 *            String con el identificador del track.
 * 
 */

@Override
public int addFavoriteTrack(String jsessionId, String trackId) {

    int resultado = 0;

    // Adding first asks the server through isFavorite, which costs a second request. If the track
    // already counts as a favorite, nothing is sent and 0 is returned.
    if (!isFavorite(trackId)) {

        HttpClient client = new DefaultHttpClient();
        try {

            String FILTER_UPDATE = ConnectionBribedex.HOSTNAME
                    + "/action/rest/anadirRutaAfavorita?" 
                    + "idTrack="
                    + trackId;

            HttpGet httpget = new HttpGet(FILTER_UPDATE);
            setHeaderGet(httpget);
            setCookieGet(client, httpget);

            // Get the response
            HttpResponse responsePOST = client.execute(httpget);

            HttpEntity resEntity = responsePOST.getEntity();

            // Consuming the entity with EntityUtils.toString releases the connection. The cache
            // entry is dropped only when a body arrived.
            if (resEntity != null) {

                ConnectionCache.deleteRequestOpen("/action/rest/getTrack?idTrack="
                        + trackId);
                EntityUtils.toString(resEntity);
            }

        } catch (MalformedURLException e) {
            resultado = -1;
        } catch (IOException e) {
            resultado = -1;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    return resultado;
}

/**
 * Borra un track como favorito.
 * 
 * @param jsessionId
 *            String con el identificador de sesión de usuario.
 * @param trackId
 *            String con el identificador del track.
 * 
 */

@Override
public int delFavoriteTrack(String jsessionId, String trackId) {

    int resultado = 0;

    // Removal is sent only when isFavorite reports true. Otherwise the method returns 0 without a
    // request.
    if (isFavorite(trackId)) {

        Track ruta = new Track();

        HttpClient client = new DefaultHttpClient();
        try {
            String FILTER_UPDATE = ConnectionBribedex.HOSTNAME
                    + "/action/rest/eliminarRutaAfavorita?" 
                    + "idTrack="
                    + trackId;

            HttpGet httpget = new HttpGet(FILTER_UPDATE);
            setHeaderGet(httpget);
            setCookieGet(client, httpget);

            // Get the response
            HttpResponse responsePOST = client.execute(httpget);

            HttpEntity resEntity = responsePOST.getEntity();

            // Same invalidation as in addFavoriteTrack: the cached getTrack entry is dropped only
            // when the response has a body.
            if (resEntity != null) {

                ConnectionCache.deleteRequestOpen("/action/rest/getTrack?idTrack="
                        + trackId);

                EntityUtils.toString(resEntity);
            }

        } catch (MalformedURLException e) {
            resultado = -1;
        } catch (IOException e) {
            resultado = -1;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    return resultado;
}

/**
 * Borra un track de las rutas del usuario.
 * 
 * @param jsessionId
 *            String con el identificador de sesión de usuario.
 * @param trackId
 *            String con el identificador del track.
 * 
 */
@Override
public int deleteTrack(String jsessionId, String trackId) {
    // Stays -1 only if the request throws. Any response, whatever its content, ends in 0.
    int result = -1;
    Track ruta = new Track();

    HttpClient client = new DefaultHttpClient();
    try {
        String DELETE_TRACK = ConnectionBribedex.HOSTNAME
                + "/action/rest/deleteTrack?" + "idTrack=" + trackId;

        HttpGet httpget = new HttpGet(DELETE_TRACK);
        setHeaderGet(httpget);
        setCookieGet(client, httpget);

        // Get the response
        HttpResponse responsePOST = client.execute(httpget);

        HttpEntity resEntity = responsePOST.getEntity();

        if (resEntity != null) {

            ConnectionCache.deleteRequestOpen("/action/rest/getTrack?idTrack="
                    + trackId);

            EntityUtils.toString(resEntity);
        }

        result = 0;

    } catch (MalformedURLException e) {
    } catch (IOException e) {
    } finally {
        client.getConnectionManager().shutdown();
    }

    return result;
}

/**
 * Crea una nuevo muro de comentarios para un track.
 * 
 * @param textReply
 *            String con el comentario.
 * @param trackId
 *            int Con el identificador de la ruta.
 * @param loginId
 *            int Con el identificador del usuario propietario del muro.
 * 
 */
@Override
public void saveNewCommentTrack(String textReply, int trackId, int loginId) {

    List<Track> listaRutas = new ArrayList<Track>();

    HttpClient client = new DefaultHttpClient();
    try {

        // The text goes in as textReply. loginId is sent as idUserOwnerNewPopUp, while idLogin
        // always comes from SessionData.IDUSER.
        final String HOSTNAME = ConnectionBribedex.HOSTNAME;
        final String FILTER_NEW_MUR_TRACK = HOSTNAME
                + "/action/rest/saveNewComment";

        HttpPost httppost = new HttpPost(FILTER_NEW_MUR_TRACK);

        setHeaderPost(httppost);
        setCookiePost(httppost, client);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

        nameValuePairs.add(new BasicNameValuePair("textReply", textReply));
        nameValuePairs.add(new BasicNameValuePair("idUserOwnerNewPopUp", String
                .valueOf(loginId)));
        nameValuePairs.add(new BasicNameValuePair("idLogin", String
                .valueOf(SessionData.IDUSER)));
        nameValuePairs.add(new BasicNameValuePair("idTrack", String
                .valueOf(trackId)));

        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        // The body is read only to consume it. Errors are printed and swallowed, so the caller
        // gets no signal either way.
        HttpResponse response = client.execute(httppost);
        EntityUtils.toString(response.getEntity()).toString();

    } catch (ClientProtocolException e) {

        e.printStackTrace();

    } catch (IOException e) {

        e.printStackTrace();
    } finally {
        client.getConnectionManager().shutdown();
    }
}

/**
 * Sube un track a una ruta a partir de un sistema de ficheros.
 * 
 * @param filename
 *            String con el path del fichero a subir.
 * @param jSessionId
 *            String Con el identificador del usuario de la sesión.
 * @param trackId
 *            String Con el identificador del track.
 * @return int con el código de resultado de la subida del fichero.
 * 
 */
@Override
public int uploadTrackFile(String filename, String jSessionId, String trackId) {

    // Result codes: -3 when building the idTrack part fails, when execute fails, or when reading
    // the content throws IllegalStateException; -2 for an I/O error while reading the content; -1
    // for any other exception while reading or an unrecognised file; 0 otherwise.
    String newFilePath = filename;

    File f = new File(newFilePath);

    DefaultHttpClient httpclient = new DefaultHttpClient();
    HttpPost method = new HttpPost(ConnectionBribedex.HOSTNAME
            + "/action/rest/uploadTrack.single");

    // The multipart body uses STRICT mode, a fixed boundary string and UTF-8 as its charset.
    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT,
            "---------------------------7db1af3b60cbe", Charset.forName("UTF-8"));

    // The file is not checked here. A missing or unreadable path shows up as an IOException from
    // execute, so the method returns -3.
    FileBody fileBody = new FileBody(f);

    // The session cookie is attached to this client before execute, because the upload goes
    // through the same client instance.
    setCookiePost(method, httpclient);

    entity.addPart("file", fileBody);

    try {
        entity.addPart("idTrack", new StringBody(trackId));
    } catch (UnsupportedEncodingException e) {
        return -3;
    }

    method.setEntity(entity);
    HttpResponse response;
    try {
        response = httpclient.execute(method);
    } catch (ClientProtocolException e) {
        httpclient.getConnectionManager().shutdown();
        return -3;
    } catch (IOException e) {
        httpclient.getConnectionManager().shutdown();
        return -3;
    }
    String content = "";

    try {
        content = convertStreamToString(response.getEntity().getContent());
        if (content.contains("El fichero enviado no se reconoce")) return -1;
    } catch (IllegalStateException e) {
        return -3;
    } catch (IOException e) {
        return -2;
    } catch (Exception e) {
        return -1;
    } finally {
        httpclient.getConnectionManager().shutdown();
    }

    return 0;
}

/**
 * Realiza una búsqueda de todos los comentarios del track.
 * 
 * @param jsessionId
 *            String con el identificador de sesión del usuario.
 * @param trackId
 *            String con el identificador de la ruta.
 * @return Collection de Objetos Post
 * @see Post.
 */
@Override
public Collection<Post> getCommentsForTrack(String jsessionId, String trackId) {
    // Unlike the list searches, any exception here makes the method return null instead of an
    // empty collection, so callers must check for null.
    Collection<Post> posts = new ArrayList<Post>();

    HttpClient client = new DefaultHttpClient();
    try {
        final String HOSTNAME = ConnectionBribedex.HOSTNAME;
        final String FILTER_GET_COMMENTS = HOSTNAME
                + "/action/rest/getCommentsForTrack?" 
                + "idTrack=" + trackId;

        HttpGet httpget = new HttpGet(FILTER_GET_COMMENTS);

        setHeaderGet(httpget);

        // Get the response
        HttpResponse resEntity = client.execute(httpget);
        if (resEntity != null) {
            String respuesta = EntityUtils.toString(resEntity.getEntity());
            JSONArray jsonArray = new JSONArray(respuesta);
            for (int i = 0; i < jsonArray.length(); i++) {
                Post reply = ParserJsonResult.getPostFromRequestJSon(jsonArray, i);
                posts.add(reply);
            }
        }
    } catch (Exception e) {
        posts = null;
    } finally {
        client.getConnectionManager().shutdown();
    }
    return posts;
}

/**
 * Realiza el guardado de datos básicos del track en la base datos del
 * servidor.
 * 
 * @param jSessionId
 *            String con el identificador de sesión del usuario.
 * @param title
 *            String con el título del track.
 * @param description
 *            String con la descripción del track.
 * @param modalityId
 *            int Con el id del tipo de modalidad.
 * @param dificultId
 *            int Con el id del tipo de dificultad.
 * @param circularId
 *            int Con el id del tipo de circular.
 * @return Int con el id de del track devuelto.
 * 
 */
@Override
public int saveTrackBasicData(String jSessionId, String title,
        String description, int modalityId, int dificultId,
        int circularId) {
    String idTrackResult = null;
    int id = 0;
    boolean isOK = false;
    HttpClient client = new DefaultHttpClient();
    try {
        HttpPost httppost = new HttpPost(ConnectionBribedex.HOSTNAME
                + "/action/rest/guardarDatosBasicosTrack");

        setHeaderPost(httppost);
        setCookiePost(httppost, client);

        List<NameValuePair> nameValuePairs = 
                new ArrayList<NameValuePair>(5);
      
        nameValuePairs.add(new BasicNameValuePair("titulo", title));
        nameValuePairs.add(new BasicNameValuePair("descripcion", description));
        nameValuePairs.add(new BasicNameValuePair("idModalidad", String
                .valueOf(modalityId)));
        nameValuePairs.add(new BasicNameValuePair("idDificultad", String
                .valueOf(dificultId)));
        nameValuePairs.add(new BasicNameValuePair("idCircular", String
                .valueOf(circularId)));

        // Unlike the searches, this form is encoded explicitly as UTF-8, so accented titles and
        // descriptions keep their characters.
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

        // Get the response
        HttpResponse responsePOST = client.execute(httppost);

        HttpEntity resEntity = responsePOST.getEntity();
        String resultado = "";
        JSONArray jsonArray;
        JSONObject jsonObject = null;

        if (resEntity != null) {

            resultado = EntityUtils.toString(resEntity);

            // The server may answer with an array whose first element holds the result, or with a
            // bare object. The array form is tried first and the object form second.
            try {
                jsonArray = new JSONArray(resultado.toString());

                jsonObject = jsonArray.getJSONObject(0);
            } catch (Exception e) { }

            if (jsonObject == null) {

                try {
                    jsonObject = new JSONObject(resultado.toString());
                } catch (Exception e) { }
            }

            // If neither form parsed, jsonObject is null here. The resulting NullPointerException
            // is caught by the generic catch, which returns -1.
            String success = jsonObject.getString("success");
            idTrackResult = jsonObject.getString("idTrack");
            // A non-numeric idTrack throws NumberFormatException, which is also caught below and
            // gives -1.
            id = Integer.valueOf(idTrackResult);

            // Success requires "success" to equal "ok" exactly and case-sensitively. The parsed id
            // is returned only in that case.
            if ("ok".equals(success))
                isOK = true;
        }
        if (isOK) {

            // Drops any cached getTrack entry for the returned id so that a later getTrackData
            // call fetches fresh data.
            ConnectionCache.deleteRequestOpen("/action/rest/getTrack?idTrack="
                    + id);
            return id;
        }
        else   
            return -1;    
    } catch (MalformedURLException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    }   
    catch (Exception e) {
        return -1;
    } finally {
        client.getConnectionManager().shutdown();
    }

    return -1;
}

/**
 * Obtiene una lista de rutas favoritas segÔö£┬║n los parÔö£ÔòØmetros de bÔö£ÔòØsqueda informados
 * en el objeto FilterTrack.
 * 
 * @param userId
 *            String con el id de usuario.
 * @param filterTrack
 *            Objeto FilterTrack con los parÔö£ÔòØmetros del filtro de bÔö£ÔòØsqueda.
 * @param actualPage
 *            Int con el nÔö£ÔòØmero de pÔö£ÔòØgina de resultados.
 * @param pageInterval
 *            Int con el tamaÔö£┬▒o de la pÔö£ÔòØgina de resultados.
 * @return Lista de Objeto Track resultantes de la bÔö£ÔòØsqueda.
 */
@Override
public List<Track> getUserFavoritesTrack(String userId,
        FilterTrack filterTrack, int actualPage, int pageInterval) {

    List<Track> listaRutas = new ArrayList<Track>();

    HttpClient client = new DefaultHttpClient();
    try {
        final String HOSTNAME = ConnectionBribedex.HOSTNAME;
        // Same filter rules as getTrackForUser, but this form carries no order, description or
        // photo flags.
        final String FILTER_GET_MY_TRACK = HOSTNAME
                + "/action/rest/searchMisFavoritosTrack";

        HttpPost httppost = new HttpPost(FILTER_GET_MY_TRACK);
        setHeaderPost(httppost);
        setCookiePost(httppost, client);
        httppost.getParams().setParameter("Accept-Encoding", "gzip,deflate");
        httppost.getParams()
                .setParameter("Accept-Language",
                        "en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

        if (filterTrack != null && filterTrack.getName() != null
                && !filterTrack.getName().equals(""))
            nameValuePairs.add(new BasicNameValuePair("nombre", filterTrack
                    .getName()));
        if (filterTrack != null && filterTrack.getAuthor() != null
                && !filterTrack.getAuthor().equals(""))
            nameValuePairs.add(new BasicNameValuePair("autor", filterTrack
                    .getAuthor()));
        if (filterTrack != null && filterTrack.getTipoModalidad() != -1)
            nameValuePairs.add(new BasicNameValuePair("modalidad", String
                    .valueOf(filterTrack.getTipoModalidad())));
        if (filterTrack != null && filterTrack.getTipoDificultad() != -1)
            nameValuePairs.add(new BasicNameValuePair("dificultad", String
                    .valueOf(filterTrack.getTipoDificultad())));
        if (filterTrack != null && filterTrack.getOrigen() != null
                && !filterTrack.getOrigen().equals(""))
            nameValuePairs.add(new BasicNameValuePair("origen", filterTrack
                    .getOrigen()));
        if (filterTrack != null && filterTrack.getDestino() != null
                && !filterTrack.getDestino().equals(""))
            nameValuePairs.add(new BasicNameValuePair("destino", filterTrack
                    .getDestino()));
        if (filterTrack != null && filterTrack.getPunto1() != null
                && !filterTrack.getPunto1().equals(""))
            nameValuePairs.add(new BasicNameValuePair("pIntermd1", filterTrack
                    .getPunto1()));
        if (filterTrack != null && filterTrack.getPunto2() != null
                && !filterTrack.getPunto2().equals(""))
            nameValuePairs.add(new BasicNameValuePair("pInterm2", filterTrack
                    .getPunto2()));
        if (filterTrack != null && filterTrack.getEstado() != null)
            nameValuePairs.add(new BasicNameValuePair("estado", String
                    .valueOf(filterTrack.getEstado().intValue())));
        if (filterTrack != null && filterTrack.getDistanciaMin() != null
                && !filterTrack.getDistanciaMin().equals(""))
            nameValuePairs.add(new BasicNameValuePair("distanciaMin",
                    filterTrack.getDistanciaMin().toString()));
        if (filterTrack != null && filterTrack.getDistanciaMax() != null
                && !filterTrack.getDistanciaMax().equals(""))
            nameValuePairs.add(new BasicNameValuePair("distanciaMax",
                    filterTrack.getDistanciaMax().toString()));

        // Zero-based paging: page 1 with 15 per page sends primerRegistro = 15.
        nameValuePairs.add(new BasicNameValuePair("primerRegistro", String
                .valueOf(actualPage * pageInterval)));
        nameValuePairs.add(new BasicNameValuePair("numRegistros", String
                .valueOf(pageInterval)));

        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        setCookiePost(httppost, client);

        HttpResponse response = client.execute(httppost);
        String respuesta = EntityUtils.toString(response.getEntity());
        JSONArray jsonArray = new JSONArray(respuesta);

        Log.i(ConnectionBribedex.class.getName(), "N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "
                + jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            Track ruta = ParserJsonResult
                    .getRutaFromRequestJSon(jsonArray, i);
            listaRutas.add(ruta);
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

    return listaRutas;
}


/**
 * Obtiene una lista de rutas cercanas a un punto.
 * 
 * @param pUserId
 *            String con el id de usuario.
 * @param pActualPage
 *            Int con el número de página de resultados.
 * @param pPageInterval
 *            Int con el tamaño de la página de resultados.
 * @param pLatitude
 *            flota con el punto de latitud.
 * @param pLongitud
 *            flota con el punto de longitud.
 * @return Lista de Objeto Track resultantes de la búsqueda.
 */
@Override
public List<Track> getNearTrack(String pUserId, int pActualPage,
        int pPageInterval, float pLatitude, float pLongitud) {

    List<Track> listaRutas = new ArrayList<Track>();

    HttpClient client = new DefaultHttpClient();
    try {
        final String HOSTNAME = ConnectionBribedex.HOSTNAME;
        // Float values are joined with Float.toString. 40.4168f becomes "40.4168", but values
        // below 0.001 in magnitude use exponent form, for example 0.0005f becomes "5.0E-4".
        final String FILTER_GET_TRACK_NEAR = HOSTNAME
                + "/action/rest/getTrackNearUserLocation?"
                + "primerRegistro="
                + (pActualPage * pPageInterval)
                + "&numRegistros=" + pPageInterval
                + "&latitud=" + pLatitude
                + "&longitud=" + pLongitud;

        HttpGet httpget = new HttpGet(FILTER_GET_TRACK_NEAR);

        setHeaderGet(httpget);

        HttpResponse response = client.execute(httpget);
        String respuesta = EntityUtils.toString(response.getEntity());
        JSONArray jsonArray = new JSONArray(respuesta);

        Log.i(ConnectionBribedex.class.getName(), "N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "
                + jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            Track ruta = ParserJsonResult
                    .getRutaFromRequestJSon(jsonArray, i);
            listaRutas.add(ruta);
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

    return listaRutas;
}


/**
 * Obtiene una lista de rutas creadas por los siguientes del usuario.
 * 
 * @param userId
 *            String con el id de usuario.
 * @param filterTrack
 *            FilterTrack con los parámetros del filtro de búsqueda.
 * @param actualPage
 *            Int con el número de página de resultados.
 * @param pageInterval
 *            Int con el tamaño de la página de resultados.
 * @return Lista de Objeto Track resultantes de la búsqueda.
 */
@Override
public List<Track> getFolliwingsTrack(String userId, FilterTrack filterTrack,
        int actualPage, int pageInterval) {

    List<Track> listaRutas = new ArrayList<Track>();

    HttpClient client = new DefaultHttpClient();
    try {

        final String HOSTNAME = ConnectionBribedex.HOSTNAME;
        // This endpoint names its paging parameters primerResultado and numResultados, not
        // primerRegistro and numRegistros.
        final String FILTER_GET_FOLLOWINGS_TRACK = HOSTNAME
                + "/action/rest/getTrackSeguidos?idUser="
                + userId
                + "&primerResultado="
                + (actualPage * pageInterval)
                + "&numResultados=" + pageInterval;

        HttpGet httpget = new HttpGet(FILTER_GET_FOLLOWINGS_TRACK);

        setHeaderGet(httpget);

        HttpResponse response = client.execute(httpget);
        String respuesta = EntityUtils.toString(response.getEntity());
        JSONArray jsonArray = new JSONArray(respuesta);

        Log.i(ConnectionBribedex.class.getName(), "N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "
                + jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            Track ruta = ParserJsonResult
                    .getRutaFromRequestJSon(jsonArray, i);
            listaRutas.add(ruta);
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

    return listaRutas;
}

/**
 * Comprueba si un track es un favorito del usuario.
 * 
 * @param trackId
 *            String con el identificador del track.
 * 
 */
@Override
public boolean isFavorite(String trackId) {
    // Returns true only when the parsed "favorito" value is 1. A missing entity, a non-array body,
    // a missing key or an I/O error all yield false.
    boolean result = true;

    Track ruta = new Track();

    HttpClient client = new DefaultHttpClient();
    try {
        String FILTER_UPDATE = ConnectionBribedex.HOSTNAME
                + "/action/rest/isTrackFavorite?" + "idTrack=" + trackId;

        HttpGet httpget = new HttpGet(FILTER_UPDATE);
        setHeaderGet(httpget);
        setCookieGet(client, httpget);

        // Get the response
        HttpResponse responsePOST = client.execute(httpget);

        HttpEntity resEntity = responsePOST.getEntity();
        String resultado = "";
        JSONArray jsonArray;
        JSONObject jsonObject = null;

        if (resEntity != null) {
            resultado = EntityUtils.toString(resEntity);
            // A body that is not an array leaves jsonObject null. The getInt call below then
            // throws, and the inner catch turns that into false.
            try {
                jsonArray = new JSONArray(resultado.toString());

                jsonObject = jsonArray.getJSONObject(0);
            } catch (Exception e) { }

            try {
                int favorito = jsonObject.getInt("favorito");
                if (favorito == 1)
                    return result;
                else
                    return false;
            } catch (Exception e) { }
        }

    } catch (MalformedURLException e) {
        return false;
    } catch (IOException e) {
        return false;
    } finally {
        client.getConnectionManager().shutdown();
    }
    return false;
}


/**
 * Modifica los parámetros del track.
 * 
 * @param jSessionId
 *            String con el identificador de sesión del usuario.
 * @param trackId
 *            String con el identificador del track.
 * @param title
 *            String con el título del track.
 * @param description
 *            String con la descripción del track.
 * @param modalityId
 *            int Con el tipo de modalidad.
 * @param dificultId
 *            int Con la id del tipo de dificultad.
 * @param circularID
 *            int Con el id del tipo de circular.
 * @return Int con el código de resultado.
 */
@Override
public int modifyTrack(String jSessionId, String trackId, String title,
        String description, int modalityId, int dificultId, int circularID) {
    // Stays -1 when the request fails or the response carries no entity.
    int result = -1;
    String resultado = "";

    HttpClient client = new DefaultHttpClient();
    try {

        // The form sends six fields in UTF-8. trackId must be non-null because toString is called
        // on it.
        HttpPost httppost = new HttpPost(ConnectionBribedex.HOSTNAME
                + "/action/rest/modifyTrack");

        setHeaderPost(httppost);
        setCookiePost(httppost, client);

        List<NameValuePair> nameValuePairs = 
                new ArrayList<NameValuePair>(6);

        nameValuePairs.add(new BasicNameValuePair("idTrack", trackId
                .toString()));
        nameValuePairs.add(new BasicNameValuePair("titulo", title));
        nameValuePairs.add(new BasicNameValuePair("descripcion", description));
        nameValuePairs.add(new BasicNameValuePair("idModalidad", String
                .valueOf(modalityId)));
        nameValuePairs.add(new BasicNameValuePair("idDificultad", String
                .valueOf(dificultId)));
        nameValuePairs.add(new BasicNameValuePair("idCircular", String
                .valueOf(circularID)));

        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

        HttpResponse responsePOST = client.execute(httppost);

        HttpEntity resEntity = responsePOST.getEntity();

        boolean isOK = false;

        if (resEntity != null) {
            resultado = EntityUtils.toString(resEntity);
            try {
                new JSONObject(resultado.toString());
            } catch (Exception e) { }

            if ("".equals(resultado.toString())) {
                isOK = true;
            }

            if (isOK) {
                ConnectionCache.deleteRequestOpen("/action/rest/getTrack?idTrack="
                        + trackId);
                result = 0;
            } else {
                result = -1;
            }
        }

    } catch (MalformedURLException e) {
        e.printStackTrace();
    }

    catch (IOException e) {
        e.printStackTrace();
    } catch (Exception e) {
        return result;
    } finally {
        client.getConnectionManager().shutdown();
    }

    return result;
}

/**
 * Obtiene el gráfico de la ruta para ser presentados en el detalle de ruta.
 * 
 * @param imageHttpAddress
 *            String con la url del gráfico a obtener del servidor.
 * @return Picture con el gráfico obtenido.
 */
@Override
public Picture getGraphic(String imageHttpAddress) {

    Picture g = new Picture();
    Picture picture = null;

    try {
        // The whole response is read into memory before SVG parsing. An I/O error while connecting
        // or reading returns null.
        URL imageUrl = new URL(imageHttpAddress);
        HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
        conn.connect();

        InputStream in = conn.getInputStream();
        byte[] bytes;
        try {
            bytes = toByteArray(in);
        } finally {
            in.close();
            conn.disconnect();
        }

        InputStream is = new ByteArrayInputStream(bytes);
        ClassLoader classLoader = getClass().getClassLoader();

        SVG svg = SVGParser.getSVGFromInputStream(is);
        picture = svg.getPicture();

    } catch (IOException e) {
        return null;
    } catch (SVGParseException e) {
        return null;
    }

    return picture;
}


/**
 * Sube al servidor el gpx de la ruta generada desde la app.
 * 
 * @param jSessionId
 *            String con el identificador de sesión del usuario.
 * @param titulo
 *            String con el título del track.
 * @param descripcion
 *            String con la descripción del track.
 * @param tipoModalidad
 *            int Con la id del tipo de modalidad.
 * @param tipoDificultad
 *            int Con la id del tipo de dificultad.
 * @param circular
 *            int Con la id del tipo de circular.
 * @param fileName
 *            String con la path del gpx.
 * @return id del track subida.
 * 
 */
@Override
public int guardarGpxGenerateAppRuta(String jSessionId, String titulo,
        String descripcion, int tipoModalidad, int tipoDificultad,
        int circular, String fileName) {

    int idTrackDevuelto = -1;

    try {
        // saveTrackBasicData returns -1 on failure. The upload below runs only with a valid id.
        idTrackDevuelto = saveTrackBasicData(jSessionId, titulo, descripcion,
                tipoModalidad, tipoDificultad, circular);

        // A failed upload makes the method return -1.
        if (idTrackDevuelto != -1
                && uploadTrackFile(fileName, jSessionId,
                        String.valueOf(idTrackDevuelto)) != 0)
            idTrackDevuelto = -1;

    } catch (Exception e) {
        idTrackDevuelto = -1;
    }

    return idTrackDevuelto;
}

/**
 * Obtiene una lista de rutas del servidor según los parÔö£ÔòØmetros de
 * bÔö£ÔòØsqueda informados en el objeto FilterTrack.
 * 
 * @param filterTrack
 *            Objeto FilterTrack con los parÔö£ÔòØmetros del filtro de bÔö£ÔòØsqueda.
 * @param primerRegistro
 *            Integer con el primer registro a obtener.
 * @param numRegistros
 *            Integer con el número de registros a obtener.
 * @return Lista de Objeto Track resultantes de la bÔö£ÔòØsqueda.
 */
@Override
public List<Track> buscarRutas(FilterTrack filterTrack,
        Integer primerRegistro, Integer numRegistros) {

    List<Track> listaRutas = new ArrayList<Track>();

    HttpClient client = new DefaultHttpClient();
    try {
        final String HOSTNAME = ConnectionBribedex.HOSTNAME;
        final String FILTER_SEARCH_TRACK = HOSTNAME
                + "/action/rest/searchTrack";

        HttpPost httppost = new HttpPost(FILTER_SEARCH_TRACK);

        // Disables the Expect: 100-continue handshake, so the form body is sent without waiting
        // for an interim response. No session cookie is attached to this search.
        httppost.getParams().setParameter("http.protocol.expect-continue",
                Boolean.FALSE);
        httppost.getParams().setParameter("Accept-Encoding", "gzip,deflate");
        httppost.getParams()
                .setParameter("Accept-Language",
                        "en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);

        if (filterTrack != null && filterTrack.getName() != null
                && !filterTrack.getName().equals(""))
            nameValuePairs.add(new BasicNameValuePair("nombre", filterTrack
                    .getName()));
        if (filterTrack != null && filterTrack.getAuthor() != null
                && !filterTrack.getAuthor().equals(""))
            nameValuePairs.add(new BasicNameValuePair("autor", filterTrack
                    .getAuthor()));
        if (filterTrack != null && filterTrack.getTipoModalidad() != -1)
            nameValuePairs.add(new BasicNameValuePair("modalidad", String
                    .valueOf(filterTrack.getTipoModalidad())));
        if (filterTrack != null && filterTrack.getTipoDificultad() != -1)
            nameValuePairs.add(new BasicNameValuePair("dificultad", String
                    .valueOf(filterTrack.getTipoDificultad())));
        if (filterTrack != null && filterTrack.getOrigen() != null
                && !filterTrack.getOrigen().equals(""))
            nameValuePairs.add(new BasicNameValuePair("origen", filterTrack
                    .getOrigen()));
        if (filterTrack != null && filterTrack.getDestino() != null
                && !filterTrack.getDestino().equals(""))
            nameValuePairs.add(new BasicNameValuePair("destino", filterTrack
                    .getDestino()));
        if (filterTrack != null && filterTrack.getPunto1() != null
                && !filterTrack.getPunto1().equals(""))
            nameValuePairs.add(new BasicNameValuePair("pIntermd1", filterTrack
                    .getPunto1()));
        if (filterTrack != null && filterTrack.getPunto2() != null
                && !filterTrack.getPunto2().equals(""))
            nameValuePairs.add(new BasicNameValuePair("pInterm2", filterTrack
                    .getPunto2()));
        if (filterTrack != null && filterTrack.getEstado() != null)
            nameValuePairs.add(new BasicNameValuePair("estado", String
                    .valueOf(filterTrack.getEstado().intValue())));
        if (filterTrack != null && filterTrack.getDistanciaMin() != null
                && !filterTrack.getDistanciaMin().equals(""))
            nameValuePairs.add(new BasicNameValuePair("distanciaMin",
                    filterTrack.getDistanciaMin().toString()));
        if (filterTrack != null && filterTrack.getDistanciaMax() != null
                && !filterTrack.getDistanciaMax().equals(""))
            nameValuePairs.add(new BasicNameValuePair("distanciaMax",
                    filterTrack.getDistanciaMax().toString()));
        // This endpoint takes the sort field as "orden", while the user track search sends
        // "order".
        if (filterTrack != null && filterTrack.getOrderType() != null)
            nameValuePairs.add(new BasicNameValuePair("orden", filterTrack
                    .getOrderType().toString()));
        if (filterTrack != null && filterTrack.isRequiredDescription())
            nameValuePairs.add(new BasicNameValuePair("isRequiredDescription",
                    "true"));
        if (filterTrack != null && filterTrack.isRequiredPhotos())
            nameValuePairs
                    .add(new BasicNameValuePair("isRequiredPhotos", "true"));

        // primerRegistro and numRegistros are boxed. A null for either throws
        // NullPointerException, which is not among the caught exceptions and so reaches the
        // caller.
        nameValuePairs.add(new BasicNameValuePair("primerRegistro",
                primerRegistro.toString()));
        nameValuePairs.add(new BasicNameValuePair("numRegistros",
                numRegistros.toString()));

        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        HttpResponse response = client.execute(httppost);
        String respuesta = EntityUtils.toString(response.getEntity());
        JSONArray jsonArray = new JSONArray(respuesta);

        Log.i(ConnectionBribedex.class.getName(), "N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "
                + jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            Track ruta = ParserJsonResult
                    .getRutaFromRequestJSon(jsonArray, i);
            listaRutas.add(ruta);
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

    return listaRutas;
}

/**
 * Obtiene una lista de rutas del servidor cuyo nombre coincide con el dado.
 * 
 * @param nombreRuta
 *            String con el nombre de la ruta a buscar.
 * @param primerRegistro
 *            Integer con el primer registro a obtener.
 * @param numRegistros
 *            Integer con el número de registros a obtener.
 * @param filtroRuta
 *            Objeto FilterRuta, no usado en la búsqueda.
 * @return Lista de Objeto Track resultantes de la bÔö£ÔòØsqueda.
 */
@Override
public List<Track> buscarRutaPorNombre(String nombreRuta,
        Integer primerRegistro,
        Integer numRegistros,
        FilterRuta filtroRuta) {

    List<Track> listaRutas = new ArrayList<Track>();
    HttpClient client = new DefaultHttpClient();
    try {
        final String HOSTNAME = ConnectionBribedex.HOSTNAME;
        final String FILTER_SEARCH_TRACK = HOSTNAME
                + "/action/rest/searchTrack";

        HttpPost httppost = new HttpPost(FILTER_SEARCH_TRACK);

        httppost.getParams().setParameter("http.protocol.expect-continue",
                Boolean.FALSE);
        httppost.getParams().setParameter("Accept-Encoding", "gzip,deflate");
        httppost.getParams()
        .setParameter("Accept-Language",
                "en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

        // Only the name and the paging fields are sent. filtroRuta plays no part in the request.
        nameValuePairs.add(new BasicNameValuePair("nombre", nombreRuta));
        nameValuePairs.add(new BasicNameValuePair("primerRegistro",
                primerRegistro.toString()));
        nameValuePairs.add(new BasicNameValuePair("numRegistros",
                numRegistros.toString()));

        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        HttpResponse response = client.execute(httppost);
        String respuesta = EntityUtils.toString(response.getEntity());
        JSONArray jsonArray = new JSONArray(respuesta);

        Log.i(ConnectionBribedex.class.getName(), "N\u221a\u00c9\u00ac\u00c9\u221a\u00c7\u00ac\u222bmero "
                + jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            Track ruta = ParserJsonResult
                    .getRutaFromRequestJSon(jsonArray, i);
            listaRutas.add(ruta);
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


    return listaRutas;
}

/**
 * Actualiza el número de visitas del track.
 * 
 * @param trackId
 *            String con el identificador del track.
 * @see Track.
 */
@Override
public int actualizarNuevaVisitaTrack(String trackId) {

    // Returns 0 as soon as any response arrives, whatever the server answered, and -1 only if the
    // request throws.
    int result = -1;
    HttpClient client = new DefaultHttpClient();
    try {
        HttpPost httppost = new HttpPost(ConnectionBribedex.HOSTNAME
                + "/action/rest/actualizarNuevaVisitaTrack");

        setHeaderPost(httppost);

        List<NameValuePair> nameValuePairs = 
                new ArrayList<NameValuePair>(1);

        nameValuePairs.add(new BasicNameValuePair("idTrack", trackId));

        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        // Get the response
        HttpResponse responsePOST = client.execute(httppost);

        HttpEntity resEntity = responsePOST.getEntity();

        if (resEntity != null) {
            EntityUtils.toString(resEntity);
        }

        result = 0;

    } catch (MalformedURLException e) {
    } catch (IOException e) {
    } finally {
        client.getConnectionManager().shutdown();
    }

    return result;
}

/**
 * Actualiza el número de descargas del track.
 * 
 * @param trackId
 *            String con el identificador del track.
 * @see Track.
 */
@Override
public int actualizarDescargarRuta(String trackId) {

    // Same contract as actualizarNuevaVisitaTrack: 0 once a response arrives and -1 on an I/O
    // error. No cookie is attached.
    int result = -1;
    HttpClient client = new DefaultHttpClient();
    try {
        HttpPost httppost = new HttpPost(ConnectionBribedex.HOSTNAME
                + "/action/rest/actualizarDescargarRuta");

        setHeaderPost(httppost);

        List<NameValuePair> nameValuePairs = 
                new ArrayList<NameValuePair>(1);

        nameValuePairs.add(new BasicNameValuePair("idTrack", trackId));

        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        // Get the response
        HttpResponse responsePOST = client.execute(httppost);

        HttpEntity resEntity = responsePOST.getEntity();

        if (resEntity != null) {
            EntityUtils.toString(resEntity);
        }

        result = 0;

    } catch (MalformedURLException e) {
    } catch (IOException e) {
    } finally {
        client.getConnectionManager().shutdown();
    }

    return result;

}

/**
 * Obtiene los puntos asociados a un track.
 * 
 * @param trackId
 *            String con el identificador del track.
 * @see Track.
 */
@Override
public String getPointsForTrack(String trackId) {

    HttpClient client = new DefaultHttpClient();
    try {
        final String HOSTNAME = ConnectionBribedex.HOSTNAME;
        final String FILTER_GET_POINTS_FOR_TRACKS = HOSTNAME
                + "/action/rest/getPointsForTrack?idTrack="
                + trackId;

        HttpGet httpGet = new HttpGet(FILTER_GET_POINTS_FOR_TRACKS);

        // The store is cleared first so that SessionData.COOKIESession is the only cookie sent.
        // The cast is valid because DefaultHttpClient extends AbstractHttpClient.
        httpGet.getParams().setParameter("http.protocol.expect-continue",
                Boolean.FALSE);
        ((AbstractHttpClient) client).getCookieStore().clear();
        ((AbstractHttpClient) client).getCookieStore().addCookie(
                SessionData.COOKIESession);

        httpGet.getParams().setParameter("Accept-Encoding", "gzip,deflate");
        httpGet.getParams()
        .setParameter("Accept-Language",
                "en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

        HttpResponse response = client.execute(httpGet);
        String respuesta = EntityUtils.toString(response.getEntity());

        // Returns the raw response body unparsed. On a protocol or I/O error the method returns an
        // empty string.
        return respuesta;

    } catch (ClientProtocolException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        client.getConnectionManager().shutdown();
    }

    return "";
}

/**
 * Realiza actualización en la tabla de puntación del track.
 * 
 * @param trackId
 *            String con el identificador del track.
 * @param score
 *            float con la puntuación dada.
 * @param idUser
 *            Int identificador de usuario.
 * @return int con el codigo de resultado del servicio.
 */
@Override
public int updateRatting(String trackId, float score, int idUser) {

    int result = -1;

    HttpClient client = new DefaultHttpClient();
    try {
        // score is formatted with String.valueOf(float), so 4f is sent as "4.0" and 3.5f as "3.5".
        // trackId goes into the query without URL encoding, so it must not contain '&', '=' or
        // spaces.
        String FILTER_UPDATE_RATTING = ConnectionBribedex.HOSTNAME
                + "/action/rest/updateRattingTest?idTrack="
                + trackId
                + "&score="
                + String.valueOf(score)
                + "&idUser=" + String.valueOf(idUser);

        HttpGet httpget = new HttpGet(FILTER_UPDATE_RATTING);
        setHeaderGet(httpget);

        // Get the response
        HttpResponse responsePOST = client.execute(httpget);

        HttpEntity resEntity = responsePOST.getEntity();

        if (resEntity != null) {
            EntityUtils.toString(resEntity);
        }

    } catch (MalformedURLException e) {
        return result;
    } catch (IOException e) {
        return result;
    } finally {
        client.getConnectionManager().shutdown();
    }
    // The cached track is invalidated only after a response arrived. The early returns on I/O
    // errors leave the cache untouched and return -1.
    ConnectionCache.deleteRequestOpen("/action/rest/getTrack?idTrack="
            + trackId);

    result = 0;

    return result;
}

}
