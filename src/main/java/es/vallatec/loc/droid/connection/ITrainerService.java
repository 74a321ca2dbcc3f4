/*
 * Declares trainer operations: listing a user's trainers and searching them with a FilterTrainer.
 * It also declares reading one by id, uploading a file, saving basic data, creating one from GPX
 * text, and deleting. The write calls answer int codes.
 */
package es.vallatec.loc.droid.connection;

import es.vallatec.loc.droid.activity.FilterTrainer;
import es.vallatec.loc.droid.bean.Trainer;

import java.util.List;

public interface ITrainerService {

	
	public List<Trainer> getTrainerForUser(String idUser, int page, int results);

	public List<Trainer> buscarTrainer(FilterTrainer filter, int page,
			int cantidadBusqueda);

	public Trainer getTrainerForId(String idTrainer);


	/**
	 * final on an interface parameter does not bind implementations; each may declare it or not.
	 */
	public int uploadTrainerFile(final String uploadFileLocation,
			String jSessionId, String idEntreno);

	public int guardarDatosBasicosTrainer(String jSessionId, String idEntreno, String title, int categories, int levels, String description);

	public int deleteTrainer(String userId, String idTrainer);

	public int guardarGpxGenerateAppEntreno(String name, String gpx,
			String preferencesDesc, int filterCateg, int filterLevel, int maxSpeed,
			String jSessionId);
}
