/*
 * Serializable holder of the data a user gives to sign up for an event, with flags saying whether
 * the DNI and the phone are required. The class enforces nothing itself, so a required flag
 * alongside a null dni is accepted.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;

/**
 * Datos de inscripcion del usuario en un evento. estadoSubcripcion vale
 * "ASISTENTE", "OBSERVADOR" o "NO_INSCRITO".
 */
public class DatosSubcription implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dni;
	private String phone;
	/**
	 * A free String rather than an enum, so any other text is stored as is.
	 */
	private String estadoSubcripcion;
	private boolean dniRequired;
	private boolean phoneRequired;

	public String getDni() {
		return dni;
	}
	public void setDni(String dni) {
		this.dni = dni;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEstadoSubcripcion() {
		return estadoSubcripcion;
	}
	public void setEstadoSubcripcion(String estadoSubcripcion) {
		this.estadoSubcripcion = estadoSubcripcion;
	}
	public boolean isDniRequired() {
		return dniRequired;
	}
	public void setDniRequired(boolean dniRequired) {
		this.dniRequired = dniRequired;
	}
	public boolean isPhoneRequired() {
		return phoneRequired;
	}
	public void setPhoneRequired(boolean phoneRequired) {
		this.phoneRequired = phoneRequired;
	}
}
