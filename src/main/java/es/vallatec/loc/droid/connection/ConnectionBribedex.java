package es.vallatec.loc.droid.connection;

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

}
