/*
 * Declares a call that stores coordinates in the session and two reverse lookups that turn a
 * latitude and longitude into a Direccion.
 */
package es.vallatec.loc.droid.connection;

import es.vallatec.loc.droid.bean.Direccion;

public interface ILocationService {

	public void saveCoordenatesInSession(double lat, double lon);
	public Direccion getLocationForCoordenadasGoogleApi(double lat, double lng);
	public Direccion getLocationForCoordenadasStreetMaps(double lat, double lon);
	
}
