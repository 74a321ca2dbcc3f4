/*
 * Holds one route's data as a plain serializable bean: identity and descriptive text, measured
 * values kept as strings beside a separate unit string, counters and an average rating as
 * primitives, and links to its images, comments, photo and owning User. No method computes or
 * checks anything; each getter returns exactly the value or reference the matching setter last
 * stored. Unset object fields stay null, while the primitives start at zero or false. Instances
 * can go through Java serialization, so every object reachable from the fields must itself be
 * serializable.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure;
 * adding, removing or retyping a field changes it, and Track objects serialized before the change
 * then fail to deserialize with InvalidClassException.
 */
public class Track implements Serializable {
	/**
	 * Fields with no modifier, here and the two lists further down, have package access, so other
	 * classes in this package can read and write them without the setters; the private fields are
	 * reachable only through their accessors.
	 */
	String id;
	String sid;
	String uid;
	String title;
	String name;
	String type;
	String picto;
	String near;
	String uom;
	String skill;
	String elevation;
	String actividad;
	String localizacion;
	/**
	 * Each measured quantity is a String with a sibling medida* String, for example distanciaTotal
	 * with medidaDistanciaTotal; nothing here parses, converts or links them, so keeping a value
	 * and its unit consistent is left to the caller.
	 */
	String distanciaTotal;
	String medidaDistanciaTotal;
	String altitudMin;
	String medidaAltitudMin;
	String altitudMax;
	String medidaAltitudMax;
	String desnivelSubiendo;
	String medidaDesnivelSubiendo;
	String desnivelBajando;
	String medidaDesnivelBajando;
	/**
	 * A single medidaVelocidad serves both velocidadMedia and velocidadMaxima, unlike the
	 * distance, altitude and slope values, which each have their own unit field.
	 */
	String medidaVelocidad;
	String velocidadMedia;
	String velocidadMaxima;
	String horas;
	String fecha;
	String circular;
	String codenadas;
	/**
	 * numVista and numDescarga are Strings kept apart from the long counters numVisites and
	 * numDownloads below; setting one never updates the other, so a reader must use the same field
	 * that was written.
	 */
	String numVista;
	String numDescarga;
	private String estado;
	private String descripcion;
	/**
	 * When never set, the counters are 0 and the rating is 0.0f, so a stored zero looks the same
	 * as a value that was never supplied.
	 */
	private long numDownloads;
	private long numValoraciones;
	private long numVisites;
	private float valoracionMedia;
	/**
	 * The lists are stored and returned by reference with no copy, so changes a caller makes to a
	 * returned list show up in this Track; they are null until set, and the list implementation
	 * must be serializable for the Track to serialize.
	 */
	List<Image> listImage;
	List<Comentario> listComentario;
	private Photo photo;
	/**
	 * The owning User can itself hold Tracks in its lists, so the object graph may contain cycles,
	 * which Java serialization handles by writing each object once and restoring the shared
	 * references; accessors for the m-prefixed fields drop the prefix, so getUser reads mUser.
	 */
	private User mUser;
	private String mPointKMLPreview;
	private boolean mPaginator;

	public float getValoracionMedia() {
		return valoracionMedia;
	}

	public void setValoracionMedia(float valoracionMedia) {
		this.valoracionMedia = valoracionMedia;
	}

	public long getNumValoraciones() {
		return numValoraciones;
	}

	public void setNumValoraciones(long numValoraciones) {
		this.numValoraciones = numValoraciones;
	}

	public long getNumVisites() {
		return numVisites;
	}

	public void setNumVisites(long numVisites) {
		this.numVisites = numVisites;
	}

	public long getNumDownloads() {
		return numDownloads;
	}

	public void setNumDownloads(long numDownloads) {
		this.numDownloads = numDownloads;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPicto() {
		return picto;
	}

	public void setPicto(String picto) {
		this.picto = picto;
	}

	public String getNear() {
		return near;
	}

	public void setNear(String near) {
		this.near = near;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getElevation() {
		return elevation;
	}

	public void setElevation(String elevation) {
		this.elevation = elevation;
	}

	public String getActividad() {
		return actividad;
	}

	public void setActividad(String actividad) {
		this.actividad = actividad;
	}

	public String getLocalizacion() {
		return localizacion;
	}

	public void setLocalizacion(String localizacion) {
		this.localizacion = localizacion;
	}

	public String getDistanciaTotal() {
		return distanciaTotal;
	}

	public void setDistanciaTotal(String distanciaTotal) {
		this.distanciaTotal = distanciaTotal;
	}

	public String getMedidaDistanciaTotal() {
		return medidaDistanciaTotal;
	}

	public void setMedidaDistanciaTotal(String medidaDistanciaTotal) {
		this.medidaDistanciaTotal = medidaDistanciaTotal;
	}

	public String getAltitudMin() {
		return altitudMin;
	}

	public void setAltitudMin(String altitudMin) {
		this.altitudMin = altitudMin;
	}

	public String getMedidaAltitudMin() {
		return medidaAltitudMin;
	}

	public void setMedidaAltitudMin(String medidaAltitudMin) {
		this.medidaAltitudMin = medidaAltitudMin;
	}

	public String getAltitudMax() {
		return altitudMax;
	}

	public void setAltitudMax(String altitudMax) {
		this.altitudMax = altitudMax;
	}

	public String getMedidaAltitudMax() {
		return medidaAltitudMax;
	}

	public void setMedidaAltitudMax(String medidaAltitudMax) {
		this.medidaAltitudMax = medidaAltitudMax;
	}

	public String getDesnivelSubiendo() {
		return desnivelSubiendo;
	}

	public void setDesnivelSubiendo(String desnivelSubiendo) {
		this.desnivelSubiendo = desnivelSubiendo;
	}

	public String getMedidaDesnivelSubiendo() {
		return medidaDesnivelSubiendo;
	}

	public void setMedidaDesnivelSubiendo(String medidaDesnivelSubiendo) {
		this.medidaDesnivelSubiendo = medidaDesnivelSubiendo;
	}

	public String getDesnivelBajando() {
		return desnivelBajando;
	}

	public void setDesnivelBajando(String desnivelBajando) {
		this.desnivelBajando = desnivelBajando;
	}

	public String getMedidaDesnivelBajando() {
		return medidaDesnivelBajando;
	}

	public void setMedidaDesnivelBajando(String medidaDesnivelBajando) {
		this.medidaDesnivelBajando = medidaDesnivelBajando;
	}

	public String getVelocidadMedia() {
		return velocidadMedia;
	}

	public void setVelocidadMedia(String velocidadMedia) {
		this.velocidadMedia = velocidadMedia;
	}

	public String getVelocidadMaxima() {
		return velocidadMaxima;
	}

	public void setVelocidadMaxima(String velocidadMaxima) {
		this.velocidadMaxima = velocidadMaxima;
	}

	public String getMedidaVelocidad() {
		return medidaVelocidad;
	}

	public void setMedidaVelocidad(String medidaVelocidad) {
		this.medidaVelocidad = medidaVelocidad;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getHoras() {
		return horas;
	}

	public void setHoras(String horas) {
		this.horas = horas;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getCircular() {
		return circular;
	}

	public void setCircular(String circular) {
		this.circular = circular;
	}

	public String getCodenadas() {
		return codenadas;
	}

	public void setCodenadas(String codenadas) {
		this.codenadas = codenadas;
	}

	public String getNumVista() {
		return numVista;
	}

	public void setNumVista(String numVista) {
		this.numVista = numVista;
	}

	public String getNumDescarga() {
		return numDescarga;
	}

	public void setNumDescarga(String numDescarga) {
		this.numDescarga = numDescarga;
	}

	public List<Image> getListImage() {
		return listImage;
	}

	public void setListImage(List<Image> listImage) {
		this.listImage = listImage;
	}

	public List<Comentario> getListComentario() {
		return listComentario;
	}

	public void setListComentario(List<Comentario> listComentario) {
		this.listComentario = listComentario;
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User mUser) {
		this.mUser = mUser;
	}

	public String getPointKMLPreview() {
		return mPointKMLPreview;
	}

	public void setPointKMLPreview(String mPointKMLPreview) {
		this.mPointKMLPreview = mPointKMLPreview;
	}

	public boolean isPaginator() {
		return mPaginator;
	}

	public void setPaginator(boolean mPaginator) {
		this.mPaginator = mPaginator;
	}

}
