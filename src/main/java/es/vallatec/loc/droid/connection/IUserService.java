/*
 * Declares user reads: track and trainer statistics bounded by minMonth and maxMonth, followed and
 * following lists, badges, photos and wall posts. It also covers top users, filtered search, basic
 * user data, nearby activity posts and a numeric user id from credentials.
 */
package es.vallatec.loc.droid.connection;

import es.vallatec.loc.droid.bean.BadgeUser;
import es.vallatec.loc.droid.bean.FilterUser;
import es.vallatec.loc.droid.bean.Post;
import es.vallatec.loc.droid.bean.Stadistics;
import es.vallatec.loc.droid.bean.User;

import java.util.Collection;
import java.util.List;

public interface IUserService {

	public Stadistics findTrackStadistisByUser(Integer userId, Integer minMonth, Integer maxMonth);

	public Stadistics findTrainerStadistisByUser(Integer userId, Integer minMonth, Integer maxMonth);
	
	
	
	public List<User> getSeguidos(String idUser, int inicio , int resultados);
	
	public List<User> getSeguidores(String idUser, int inicio , int resultados) ;

	public List<BadgeUser> getBadges(String userId);

	public Collection getPhotosUsuario(String idUser);
	
	/**
	 * Mind the argument order: results comes before page here and in getBusquedaUsuario, while
	 * getSeguidos, getSeguidores and getActualidadUserNear take the start first.
	 */
	public List<Post> obtenerPostsMuro(String idUser, int results, int page);
		
	public Collection geTopUsers(int page, int cantidad);

	public List<User> getBusquedaUsuario(FilterUser filter, int results,
				int page);

	public User getUserDataBasic(String userId);
	
	public List<Post> getActualidadUserNear(double latitude, double longitude, int inicio, int resultados);
	
	public int getIdUser(String username,String   password );

}
