/*
 * Mutable result of parsing a route: a parser fills the title, bounds, point and waypoint lists
 * and computed totals through setters. ParserDataToGPX reads back the title, points and placemarks
 * to write GPX. No field is derived from another here, so the totals are not recomputed when the
 * point list changes.
 */
package es.vallatec.loc.droid.bean;

import java.util.List;

/**
 * Ruta leida de un GPX o KML: titulo, limites, puntos, waypoints y totales
 * (metros, km/h y ms).
 */
public class DatoRuta {

	private String titulo;
	private String descripcion;
	private String cmt;
	/**
	 * The bounds are float while Cordenada keeps double degrees. Near latitude 40 a float step is
	 * about 3.8e-6 degrees, roughly 0.4 m, so stored bounds can differ slightly from the exact
	 * point extremes.
	 */
	private float latMax;
	private float latMin;
	private float lonMax;
	private float lonMin;
	/**
	 * Kept by reference, so later changes to the list passed to setListaCodenadas show through
	 * here. ParserDataToGPX skips a null list and null entries.
	 */
	private List<Cordenada> listaCodenadas;
	/**
	 * May be null; the GPX writer then emits no waypoints.
	 */
	private List<PlaceMark> listaPlaceMark;
	private Cordenada inPoint;
	private double velocidadMaxima;
	private double altitudMax;
	private double altitudMin;
	private double metrosSubidaTotales;
	private double metrosBajadaTotales;
	private double distanciaTotal;
	private long tiempoTotal;

	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public void setCmt(String cmt) {
		this.cmt = cmt;
	}
	public void setLatMax(float latMax) {
		this.latMax = latMax;
	}
	public void setLatMin(float latMin) {
		this.latMin = latMin;
	}
	public void setLonMax(float lonMax) {
		this.lonMax = lonMax;
	}
	public void setLonMin(float lonMin) {
		this.lonMin = lonMin;
	}
	public List<Cordenada> getListaCodenadas() {
		return listaCodenadas;
	}
	public void setListaCodenadas(List<Cordenada> listaCodenadas) {
		this.listaCodenadas = listaCodenadas;
	}
	public List<PlaceMark> getListaPlaceMark() {
		return listaPlaceMark;
	}
	public void setListaPlaceMark(List<PlaceMark> listaPlaceMark) {
		this.listaPlaceMark = listaPlaceMark;
	}
	public void setInPoint(Cordenada inPoint) {
		this.inPoint = inPoint;
	}
	public double getVelocidadMaxima() {
		return velocidadMaxima;
	}
	public void setVelocidadMaxima(double velocidadMaxima) {
		this.velocidadMaxima = velocidadMaxima;
	}
	public double getAltitudMax() {
		return altitudMax;
	}
	public void setAltitudMax(double altitudMax) {
		this.altitudMax = altitudMax;
	}
	public double getAltitudMin() {
		return altitudMin;
	}
	public void setAltitudMin(double altitudMin) {
		this.altitudMin = altitudMin;
	}
	public double getMetrosSubidaTotales() {
		return metrosSubidaTotales;
	}
	public void setMetrosSubidaTotales(double metrosSubidaTotales) {
		this.metrosSubidaTotales = metrosSubidaTotales;
	}
	public double getMetrosBajadaTotales() {
		return metrosBajadaTotales;
	}
	public void setMetrosBajadaTotales(double metrosBajadaTotales) {
		this.metrosBajadaTotales = metrosBajadaTotales;
	}
	public void setDistanciaTotal(double distanciaTotal) {
		this.distanciaTotal = distanciaTotal;
	}
	public void setTiempoTotal(long tiempoTotal) {
		this.tiempoTotal = tiempoTotal;
	}
}
