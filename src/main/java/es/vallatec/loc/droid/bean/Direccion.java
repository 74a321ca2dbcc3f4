/*
 * Serializable geocoded address: street, locality, province, country and coordinates. Each is set
 * and read independently, with no check that they agree with each other.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;

/**
 * Direccion geocodificada. Viaja dentro de User, por eso es Serializable.
 */
public class Direccion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String direccion;
	private String calle;
	private String localidad;
	private String provincia;
	private String administrativeProvince;
	private String pais;
	/**
	 * Boxed so a missing coordinate can be null. Unboxing getLat() into a double when it is unset
	 * throws NullPointerException.
	 */
	private Double lat;
	/**
	 * Same as lat: it is null until set, and unboxing it then throws NullPointerException.
	 */
	private Double lon;
	/**
	 * Only a flag: the class hides nothing itself, and hiding the address is left to whoever reads
	 * isOculta().
	 */
	private boolean oculta;

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public String getCalle() {
		return calle;
	}
	public void setCalle(String calle) {
		this.calle = calle;
	}
	public String getLocalidad() {
		return localidad;
	}
	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}
	public String getProvincia() {
		return provincia;
	}
	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}
	public void setAdministrativeProvince(String administrativeProvince) {
		this.administrativeProvince = administrativeProvince;
	}
	public String getPais() {
		return pais;
	}
	public void setPais(String pais) {
		this.pais = pais;
	}
	public Double getLat() {
		return lat;
	}
	public void setLat(Double lat) {
		this.lat = lat;
	}
	public Double getLon() {
		return lon;
	}
	public void setLon(Double lon) {
		this.lon = lon;
	}
	public boolean isOculta() {
		return oculta;
	}
	public void setOculta(boolean oculta) {
		this.oculta = oculta;
	}
}
