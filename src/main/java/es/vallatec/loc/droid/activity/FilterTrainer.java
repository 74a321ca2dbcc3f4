/*
 * Holds the filter or basic data of a training as plain mutable fields with getters and setters.
 * Modality and difficulty start at -1, so a new instance means any modality and any difficulty
 * until a setter changes them.
 */
package es.vallatec.loc.droid.activity;

import java.util.Date;

/**
 * Filtro / datos basicos de un entrenamiento. En modalidad y dificultad -1 significa "cualquiera".
 */
public class FilterTrainer {

	private String name;
	private String descripcion;
	private String author;
	/**
	 * -1 is the start value for both fields and stands for any.
	 */
	private int tipoModalidad = -1;
	private int tipoDificultad = -1;
	private Date fechaEntrenamiento;

	public FilterTrainer() {
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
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
	public void setFechaEntrenamiento(Date fechaEntrenamiento) {
		this.fechaEntrenamiento = fechaEntrenamiento;
	}
}
