/*
 * Serializable set of track search criteria. It holds text fields for name, description, author,
 * origin, destination and three intermediate points, and numeric choices for modality, difficulty,
 * circularity and practice type. It also holds optional Integer distance bounds and ordering, plus
 * two flags that require a description or photos. Nothing is validated or combined here; every
 * value is stored as given.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;

/**
 * Filtro de busqueda de rutas. En modalidad y dificultad -1 significa "cualquiera";
 * los campos Integer a null no se envian.
 */
public class FilterTrack implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String descripcion;
	private String author;
	private String origen;
	private String destino;
	private String punto1;
	private String punto2;
	private String punto3;
	private int tipoModalidad = -1;
	private int tipoDificultad = -1;
	/**
	 * circular and typePractice are plain ints with no -1 default, so a new filter has them at 0,
	 * not at the "any" value that the two fields above use.
	 */
	private int circular;
	private int typePractice;
	/**
	 * Boxed so that null can mean "not set". Reading getEstado() into an int while it is null
	 * throws NullPointerException.
	 */
	private Integer estado;
	/**
	 * No check keeps distanciaMin at or below distanciaMax: a minimum of 10 and a maximum of 5 are
	 * both stored unchanged.
	 */
	private Integer distanciaMin;
	private Integer distanciaMax;
	/**
	 * Null leaves the order unset, unlike FilterUser, where the ordering is a plain int that
	 * defaults to 0.
	 */
	private Integer orderType;
	/**
	 * Both flags default to false, so a new filter requires neither a description nor photos.
	 */
	private boolean requiredDescription;
	private boolean requiredPhotos;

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
	public String getOrigen() {
		return origen;
	}
	public void setOrigen(String origen) {
		this.origen = origen;
	}
	public String getDestino() {
		return destino;
	}
	public void setDestino(String destino) {
		this.destino = destino;
	}
	public String getPunto1() {
		return punto1;
	}
	public void setPunto1(String punto1) {
		this.punto1 = punto1;
	}
	public String getPunto2() {
		return punto2;
	}
	public void setPunto2(String punto2) {
		this.punto2 = punto2;
	}
	public void setPunto3(String punto3) {
		this.punto3 = punto3;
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
	public int getCircular() {
		return circular;
	}
	public void setCircular(int circular) {
		this.circular = circular;
	}
	public void setTypePractice(int typePractice) {
		this.typePractice = typePractice;
	}
	public Integer getEstado() {
		return estado;
	}
	public void setEstado(Integer estado) {
		this.estado = estado;
	}
	public Integer getDistanciaMin() {
		return distanciaMin;
	}
	public void setDistanciaMin(Integer distanciaMin) {
		this.distanciaMin = distanciaMin;
	}
	public Integer getDistanciaMax() {
		return distanciaMax;
	}
	public void setDistanciaMax(Integer distanciaMax) {
		this.distanciaMax = distanciaMax;
	}
	public Integer getOrderType() {
		return orderType;
	}
	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}
	public boolean isRequiredDescription() {
		return requiredDescription;
	}
	public void setRequiredDescription(boolean requiredDescription) {
		this.requiredDescription = requiredDescription;
	}
	public boolean isRequiredPhotos() {
		return requiredPhotos;
	}
	public void setRequiredPhotos(boolean requiredPhotos) {
		this.requiredPhotos = requiredPhotos;
	}
}
