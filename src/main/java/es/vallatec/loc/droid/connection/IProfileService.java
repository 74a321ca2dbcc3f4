/*
 * Declares account and profile operations: login, session setup, and registering, editing or
 * modifying an account with its Direccion. It also declares following and unfollowing users,
 * avatar upload, and reading or saving a ProfileStatusConfig. Several of these answer an int
 * status, and getValidSession returns a raw HashMap.
 */
package es.vallatec.loc.droid.connection;

import es.vallatec.loc.droid.bean.Direccion;
import es.vallatec.loc.droid.bean.ProfileStatusConfig;
import es.vallatec.loc.droid.bean.User;

import java.util.HashMap;

public interface IProfileService {
	
	
	 public void saveProfileStatusConfig(ProfileStatusConfig profileStatusConfig);
	
	 public void login(String username, String password);

	 public int seguirUsuario(String idUserTofollow);
	 
	 public int noSeguirUsuario(String idUserTofollow);
	 
	 public String uploadUserAvatar(String jSessionId, String filePath);
	
	 public String initJsession();

	 public int registarCuenta(User user, Direccion direccion);

	 public int editProfile(User user, Direccion direccion);

	 public int modificarCuenta(User user, Direccion direccion);

	 public HashMap getValidSession(String user, String password);

	 public ProfileStatusConfig getProfileStatusConfig();
	 
}
