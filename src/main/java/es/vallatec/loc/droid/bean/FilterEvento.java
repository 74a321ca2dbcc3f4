/*
 * Serializable set of event search criteria. A fresh instance places no restriction on the three
 * numeric types (-1) and has an empty locality and province, while name, author and fecha start
 * null.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * Filtro de busqueda de eventos. En modalidad, dificultad y tipo de evento
 * -1 significa "cualquiera".
 */
public class FilterEvento implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String author;
	/**
	 * Starts empty rather than null, unlike name and author, so string methods can be called on it
	 * without a null check until a setter stores null.
	 */
	private String localidad = "";
	private String provincia = "";
	private int tipoModalidad = -1;
	private int tipoDificultad = -1;
	private int tipoEvento = -1;
	/**
	 * Null until set; there is no default date.
	 */
	private Date fecha;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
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
	public int getTipoModalidad() {
		return tipoModalidad;
	}
	public void setTipoModalidad(int tipoModalidad) {
		this.tipoModalidad = tipoModalidad;
	}
	public int getTipoDificultad() {
		return tipoDificultad;
	}
	public void setTipoDificultad(int tipoDificultad) {
		this.tipoDificultad = tipoDificultad;
	}
	public int getTipoEvento() {
		return tipoEvento;
	}
	public void setTipoEvento(int tipoEvento) {
		this.tipoEvento = tipoEvento;
	}
	public Date getFecha() {
		return fecha;
	}
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}
}
