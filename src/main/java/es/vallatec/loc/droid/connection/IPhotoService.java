/*
 * Declares photo listing for a route, the latest photos, and a file upload that answers an int.
 */
package es.vallatec.loc.droid.connection;

import java.util.Collection;

public interface IPhotoService {
	
	public Collection getPhotosRutas(String idRuta);
	public int uploadPhotoFile(final String uploadFileLocation,
			String jSessionId,String idRuta); 
	public Collection getPhotosLast();
}
