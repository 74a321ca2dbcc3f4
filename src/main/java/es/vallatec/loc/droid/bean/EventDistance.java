package es.vallatec.loc.droid.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Una de las distancias de un evento (metros) con sus precios de inscripcion.
 */
public class EventDistance implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private double distancia;
	private List<EventPrice> precios;

	public void setId(String id) {
		this.id = id;
	}
	public double getDistancia() {
		return distancia;
	}
	public void setDistancia(double distancia) {
		this.distancia = distancia;
	}
	public List<EventPrice> getPrecios() {
		return precios;
	}
	public void setPrecios(List<EventPrice> precios) {
		this.precios = precios;
	}
}
