/*
 * Mutable holder of a user's id, login name, password and a validated flag.
 */
package es.vallatec.loc.droid.bean;

/**
 * Credenciales del usuario guardadas en setting.txt.
 */
public class Login {

	private String id;
	private String login;
	private String password;
	private boolean validada;

	public Login() {
	}

	/**
	 * Leaves id null and validada false until they are set. The no-argument constructor leaves all
	 * three object fields null.
	 */
	public Login(String login, String password) {
		this.login = login;
		this.password = password;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public boolean isValidada() {
		return validada;
	}
	public void setValidada(boolean validada) {
		this.validada = validada;
	}
}
