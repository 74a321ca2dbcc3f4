/*
 * Declares the track operations for the app. Tracks can be listed and searched by filter, name,
 * proximity, owner, favorites or followed users. One track can be read with its comments, points,
 * graphic and KML or GPX text. Visits, downloads, favorites and ratings are recorded, and tracks
 * are created, uploaded, edited or deleted. Several write calls take a jSessionId.
 */
package es.vallatec.loc.droid.connection;

import android.graphics.Picture;

import es.vallatec.loc.droid.bean.FilterRuta;
import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.bean.Post;
import es.vallatec.loc.droid.bean.Track;

import java.util.Collection;
import java.util.List;

public interface ITrackService {

	public Collection<Post> getCommentsForTrack(String idTrack, String userId);

	public boolean isFavorite(String idRuta);

	public int addFavoriteTrack(String userId, String idRuta);

	public int delFavoriteTrack(String userId, String idRuta);

	public int actualizarDescargarRuta(String idRuta);

	public int actualizarNuevaVisitaTrack(String idRuta);

	public List<Track> buscarRutas(FilterTrack filter, Integer page,
			Integer cantidadBusqueda);

	public Track getTrackData(String idRuta);

	public List<Track> getNearTrack(String userId, int inicio , int resultados, float latitude, float longitude);

	public List<Track> buscarRutaPorNombre(String nombreRuta, Integer page,
			Integer cantidadBusqueda, FilterRuta filter);

	/**
	 * Takes trackId as an int, while the other methods here take the track id as a String.
	 */
	public void saveNewCommentTrack(String user, int trackId, int rating);
	
	public Picture getGraphic(String idRuta);

	public String getPointsForTrack(String idRuta);

	/**
	 * This getTrackUser overload adds a FilterTrack and returns a raw List, unlike the typed
	 * overload below, so callers must cast its elements.
	 */
	public List getTrackUser(String idUser, FilterTrack filter, int page, int results);
	
	public String getTrackKml(String trackId, String typePoint);
	
	public String getTrackGpx(String trackId, String typePoint);
	
	public int guardarGpxGenerateAppRuta(String name, String gpx,
			String preferencesDesc, int filterCateg, int filterLevel, int maxSpeed, String jSessionId);

	public int saveTrackBasicData(String jSessionId, String trackId, String name, int filterCat,
			int filterLevel, int maxSpeed);

	/**
	 * final on an interface parameter does not bind implementations; each may declare it or not.
	 */
	public int uploadTrackFile(final String uploadFileLocation,
			String jSessionId,String idRuta);

	public List<Track> getTrackForUser(String idUser, int page, int results);

	public List<Track> getTrackUser(String idUser, int page, int results);

	public int updateRatting(String idUser, float i, int maxSpeed);

	public List<Track> getUserFavoritesTrack(String userId, FilterTrack filter, int page, int results);
	
	public int deleteTrack(String userId, String idTrack);

	public List<Track> getFolliwingsTrack(String userId, FilterTrack filter, int page, int results);
	
	public int modifyTrack(String jSessionId, String trackId, String name,
			String description, int filterCat, int filterLevel,
			int maxSpeed);
	
}
