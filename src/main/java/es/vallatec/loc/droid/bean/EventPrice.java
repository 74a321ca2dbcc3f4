/*
 * Serializable price paired with the start and end dates it applies to.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Precio de inscripcion valido entre dos fechas.
 */
public class EventPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private double precio;
	/**
	 * The Date is kept by reference, so changing the Date passed in also changes this price's
	 * range. Nothing checks that the start precedes the end.
	 */
	private Date codFechaInicio;
	private Date codFechaFin;

	public double getPrecio() {
		return precio;
	}
	public void setPrecio(double precio) {
		this.precio = precio;
	}
	public Date getCodFechaInicio() {
		return codFechaInicio;
	}
	public void setCodFechaInicio(Date codFechaInicio) {
		this.codFechaInicio = codFechaInicio;
	}
	public Date getCodFechaFin() {
		return codFechaFin;
	}
	public void setCodFechaFin(Date codFechaFin) {
		this.codFechaFin = codFechaFin;
	}
}
