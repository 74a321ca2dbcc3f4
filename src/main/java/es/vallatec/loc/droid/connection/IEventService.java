/*
 * Declares the event operations the app asks of its backend. It covers reading one event or the
 * users attached to it, changing a user's subscription, and the popular recent events. It also
 * covers paged event lists for a user, near a latitude and longitude, matching a FilterEvento, or
 * from followed users.
 */
package es.vallatec.loc.droid.connection;

import es.vallatec.loc.droid.bean.DatosSubcription;
import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.bean.FilterEvento;
import es.vallatec.loc.droid.bean.User;

import java.util.Collection;
import java.util.List;

public interface IEventService {

	/** Answers false when the change did not reach the backend. */
	public boolean updateEventSubscription(String userId, DatosSubcription subcription);

	public Evento getEventById(String idEvento);

	public Collection<User> getEventUserAttach(String idEvento);
	
	public List<Evento> getEventosForUser(String userId, int inicio , int resultados) ;
	
	public List<Evento> getEventosCercanos(String userId,
			int inicio, int results, float latitude, float longitude);
	
	public List<Evento> getEventosUsuario(String idUser, FilterEvento filter, int inicio, int results);
	
	public List<Evento> buscarEventos(FilterEvento filter, int inicio, int results) ;
	
	public List<Evento> getFolliwingsEvent(String userId, FilterEvento filter,
			int inicio, int results);
	
	public Collection<Evento> getPopularEventLast(int resultados);
	
	
}
