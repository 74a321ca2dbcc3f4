package es.vallatec.loc.droid.connection;

import com.bribedex.consts.MainConstants;

import es.vallatec.loc.droid.adapter.ParticipanteAdapter;
import es.vallatec.loc.droid.adapter.PostAdapter;
import es.vallatec.loc.droid.adapter.UsuariosAdapter;

/**
 * Clase global para poder configurar la url del webservice
 * 
 * 
 */
public class ConnectionBribedex implements IConnectionBribedex {

	/**
	 * el host del servidor desde donde descargará el json
	 */
	static String HOSTNAME= "http://www.geo-portal.example";

	/**
	 * Propiedad del sistema con el host que sustituye a todos los que nombra la app (p.ej.
	 * "http://127.0.0.1:8080"). Sin ella se quedan los hosts escritos en el código.
	 */
	public static final String HOST_SETTING = "bribedex.backend";

	/** Geocodificación inversa de Google (LocationService, ParserGPXtoData). */
	public static String GOOGLEAPIS_HOST = "http://maps.googleapis.com";

	/** Búsqueda de direcciones de Google (AltaUserActivity, EditUserActivity). */
	public static String GOOGLE_MAPS_HOST = "http://maps.google.com";

	/** Geocodificación inversa de OpenStreetMap (LocationService, ParserGPXtoData). */
	public static String NOMINATIM_HOST = "http://nominatim.openstreetmap.org";

	/** Icono por defecto de los usuarios sin foto en la portada. */
	public static String USER_ICON_URL = "http://www.tracks.example/img/userIcon.png";

	/**
	 * Lee la propiedad {@link #HOST_SETTING} y, si tiene valor, apunta a ese host todas las
	 * direcciones que usa la app.
	 */
	public static void applyHostSetting() {
		String host = System.getProperty(HOST_SETTING);
		if (host == null || host.trim().length() == 0) {
			return;
		}
		host = host.trim();
		while (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		HOSTNAME = host;
		ParserJsonResult.HOSTNAME = host;
		MainConstants.URL_GESTOR_DOC = host + "/gestorDoc/";
		UsuariosAdapter.pathGestorDoc = host + "/gestorDoc/";
		PostAdapter.pathGestorDoc = host + "/gestorDoc/";
		ParticipanteAdapter.pathGestorDoc = host + "/gestorDoc/";
		GOOGLEAPIS_HOST = host;
		GOOGLE_MAPS_HOST = host;
		NOMINATIM_HOST = host;
		USER_ICON_URL = host + "/img/userIcon.png";
	}

}
