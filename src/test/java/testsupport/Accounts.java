package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;

import org.robolectric.RuntimeEnvironment;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.MainBribedexActivity;
import es.vallatec.loc.droid.bean.Direccion;
import es.vallatec.loc.droid.bean.User;

/** Accounts made and signed in through the app's own services, against the backend replacement. */
public final class Accounts {

	private Accounts() {
	}

	/** Forgets the session, so that the next service call logs in again. */
	public static void logout() {
		SessionData.COOKIESession = null;
		SessionData.jSessionId = null;
		SessionData.IDUSER = null;
	}

	/** A new user with that login and password, mailed at uid@correo.example. */
	public static User user(String uid, String password, String name, String surname) {
		User u = new User();
		u.setLoginName(uid);
		u.setPassword(password);
		u.setNameUser(name);
		u.setSurnameUser(surname);
		u.setMail(uid + "@correo.example");
		return u;
	}

	public static Direccion address(String town) {
		Direccion d = new Direccion();
		d.setLocalidad(town);
		return d;
	}

	/** Registers the account through the profile service; answers its id. */
	public static int register(User user, Direccion address) {
		int id = ActivityBribedex.profileService.registarCuenta(user, address);
		assertTrue("registered " + user.getLoginName(), id > 0);
		return id;
	}

	public static int register(String uid, String password, String name, String surname) {
		return register(user(uid, password, name, surname), new Direccion());
	}

	/** Registers a new account and logs it in, as AltaUserActivity does; answers its id. */
	public static int registerAndLogIn(String uid, String password, String name, String surname) {
		int id = register(uid, password, name, surname);
		ActivityBribedex.profileService.login(uid, password);
		assertEquals(Integer.valueOf(id), SessionData.IDUSER);
		return id;
	}

	/** Opens a new session as that user through the user service; answers its id. */
	public static int logIn(String uid, String password) {
		logout();
		return ActivityBribedex.userService.getIdUser(uid, password);
	}

	/** Logs in through the app's service and stores the login as LoginActivity does. */
	public static int logInAsLoginActivityDoes(String uid, String password) throws Exception {
		PrintStream ps = new PrintStream(RuntimeEnvironment.getApplication().openFileOutput("setting.txt", 0));
		ps.print("<Properties><login>" + uid + "</login><password>" + password + "</password><validada>true</validada></Properties>");
		ps.close();
		int id = logIn(uid, password);
		MainBribedexActivity.USER = ActivityBribedex.userService.getUserDataBasic(String.valueOf(id));
		return id;
	}
}
