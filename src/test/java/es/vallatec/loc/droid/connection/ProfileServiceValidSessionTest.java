/*
 * Checks that getValidSession puts Boolean.TRUE under validada for a correct login and password
 * and Boolean.FALSE for a wrong password, against the backend started by Backend.start().
 */
package es.vallatec.loc.droid.connection;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bribedex.session.SessionData;

import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileServiceValidSessionTest {

	/**
	 * Clears the three static session fields first, so neither call starts with a session left by
	 * an earlier one.
	 */
	private HashMap validate(String login, String password) {
		SessionData.COOKIESession = null;
		SessionData.jSessionId = null;
		SessionData.IDUSER = null;
		return new ProfileService().getValidSession(login, password);
	}

	@Test
	public void validadaTellsWhetherTheReloginGaveAValidUser() {
		Backend.start();
		assertEquals(Boolean.TRUE, validate("clubguadarrama", "guadarrama").get("validada"));
		assertEquals(Boolean.FALSE, validate("clubguadarrama", "otra").get("validada"));
	}
}
