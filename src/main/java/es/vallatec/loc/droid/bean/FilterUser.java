/*
 * Serializable set of user search criteria: a name, three place fields and an ordering choice.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;

/**
 * Filtro de busqueda de usuarios. orderType: 0, 1 o 2 segun la ordenacion elegida.
 */
public class FilterUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty rather than null, while localidad, provincia and pais start null.
	 */
	private String name = "";
	private String localidad;
	private String provincia;
	private String pais;
	/**
	 * Defaults to 0; values outside 0 to 2 are stored without any range check.
	 */
	private int orderType;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public String getPais() {
		return pais;
	}
	public void setPais(String pais) {
		this.pais = pais;
	}
	public int getOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
}
