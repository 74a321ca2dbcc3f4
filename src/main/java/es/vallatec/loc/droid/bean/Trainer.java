/*
 * Holds one training session as a serializable bean, combining route-like measurements stored as
 * strings with unit strings, the session's own time data, action links, counters, images and
 * comments, and an optional Track held in ruta. Dates appear twice, as fechaEntreno and duracion
 * Date objects and as fechaEntrenoStr, horaEntrenoStr and duracionStr strings, and nothing here
 * keeps each pair in step. Getters hand back the stored references unchanged and setters overwrite
 * them without checks. Object fields are null until set, while paginator starts false and
 * sourceEngine starts at 0.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; any field change
 * stops Trainer objects serialized before it from loading, and the nested Track, Image and
 * Comentario objects must be serializable too.
 */
public class Trainer implements Serializable{
	/**
	 * Fields with no modifier have package access, so other classes in this package may set them
	 * without going through the setters.
	 */
	String id;
	/**
	 * userId is an Integer rather than an int, so it is null when never set, and unboxing it into
	 * an int in that state throws NullPointerException.
	 */
	Integer userId;
	String name;
	String type;
	String picto;
	String near;
	String uom;
	String skill;
	String author;
	String elevation;
	String actividad;
	String localizacion;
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
	 * As in Track, one medidaVelocidad unit field serves both velocidadMedia and velocidadMaxima,
	 * and every other measured String has its own medida* partner; no parsing or conversion
	 * happens here.
	 */
	String medidaVelocidad;
	String velocidadMedia;
	String velocidadMaxima;
	/**
	 * Time is split into separate horas and minutos strings here, whereas Track keeps only horas.
	 */
	String horas;
	String minutos;
	String fecha;
	String circular;
	String codenadas;
	String title;
	String linkAutor;
	String infoExtra;
	String linkDetalle;
	
	/**
	 * Both Date fields are mutable and are stored and returned by reference, so a caller that
	 * changes the Date it got from getFechaEntreno or getDuracion changes this Trainer too.
	 */
	Date fechaEntreno;
	/**
	 * These two are public and also have accessors, so code may write them directly; nothing
	 * derives them from fechaEntreno, so after that Date changes the strings keep their old text
	 * until they are set again.
	 */
	public String fechaEntrenoStr;
	public String horaEntrenoStr;
	/**
	 * duracion and duracionStr are set independently; neither is computed from the other or from
	 * horas and minutos.
	 */
	Date duracion;
	String duracionStr;
	String descripcion;
	String pointKMLPreview;
	
	/**
	 * ruta embeds a whole Track, so serializing a Trainer also serializes that Track along with
	 * its user, images and comments; it stays null until setRuta is called.
	 */
	Track ruta;
	
	String linkEditar;
	String linkEliminar;
	String accionDescargar;
	String accionGoogleEarth;
	/**
	 * As with Track's fields of the same names, these counts are Strings, so any arithmetic on
	 * them needs parsing by the caller.
	 */
	String numVista;
	String numDescarga;
	
	List<Image> listImage;
	boolean paginator = false;		//Indica si el entrenamiento es propio de un paginador o no
	
	List<Comentario> listComentario;
	/**
	 * sourceEngine starts at 0 and accepts any int; nothing here restricts its range.
	 */
	int sourceEngine = 0;
	/**
	 * sid and uid have no link to the Track in ruta, which keeps its own sid and uid; updating one
	 * pair leaves the other unchanged.
	 */
	String sid;
	String uid;


	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	
	public String getHoraEntrenoStr() {
		return horaEntrenoStr;
	}
	public void setHoraEntrenoStr(String horaEntrenoStr) {
		this.horaEntrenoStr = horaEntrenoStr;
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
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

	public String getHoras() {
		return horas;
	}

	public void setHoras(String horas) {
		this.horas = horas;
	}

	public String getMinutos() {
		return minutos;
	}

	public void setMinutos(String minutos) {
		this.minutos = minutos;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLinkAutor() {
		return linkAutor;
	}

	public void setLinkAutor(String linkAutor) {
		this.linkAutor = linkAutor;
	}

	public String getInfoExtra() {
		return infoExtra;
	}

	public void setInfoExtra(String infoExtra) {
		this.infoExtra = infoExtra;
	}

	public String getLinkDetalle() {
		return linkDetalle;
	}

	public void setLinkDetalle(String linkDetalle) {
		this.linkDetalle = linkDetalle;
	}

	public String getLinkEditar() {
		return linkEditar;
	}

	public void setLinkEditar(String linkEditar) {
		this.linkEditar = linkEditar;
	}

	public String getLinkEliminar() {
		return linkEliminar;
	}

	public void setLinkEliminar(String linkEliminar) {
		this.linkEliminar = linkEliminar;
	}

	public String getAccionDescargar() {
		return accionDescargar;
	}

	public void setAccionDescargar(String accionDescargar) {
		this.accionDescargar = accionDescargar;
	}

	public String getAccionGoogleEarth() {
		return accionGoogleEarth;
	}

	public void setAccionGoogleEarth(String accionGoogleEarth) {
		this.accionGoogleEarth = accionGoogleEarth;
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

	public boolean isPaginator() {
		return paginator;
	}

	public void setPaginator(boolean paginator) {
		this.paginator = paginator;
	}

	/**
	 * Stores the given list itself rather than a copy, and getListComentario returns that same
	 * reference.
	 */
	public void setListComentario(List<Comentario> listComentario) {
		this.listComentario = listComentario;
	}

	public List getListComentario() {
		return listComentario;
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

	public int getSourceEngine() {
		return sourceEngine;
	}

	public void setSourceEngine(int sourceEngine) {
		this.sourceEngine = sourceEngine;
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
	public String getPointKMLPreview() {
		return pointKMLPreview;
	}
	public void setPointKMLPreview(String pointKMLPreview) {
		this.pointKMLPreview = pointKMLPreview;
	}
	public String getDuracionStr() {
		return duracionStr;
	}
	public void setDuracionStr(String duracionStr) {
		this.duracionStr = duracionStr;
	}
	
	public String getFechaEntrenoStr() {
		return fechaEntrenoStr;
	}
	public void setFechaEntrenoStr(String fechaEntrenoStr) {
		this.fechaEntrenoStr = fechaEntrenoStr;
	}
	public Date getFechaEntreno() {
		return fechaEntreno;
	}
	public void setFechaEntreno(Date fechaEntreno) {
		this.fechaEntreno = fechaEntreno;
	}
	public Date getDuracion() {
		return duracion;
	}
	public void setDuracion(Date duracion) {
		this.duracion = duracion;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public Track getRuta() {
		return ruta;
	}
	public void setRuta(Track ruta) {
		this.ruta = ruta;
	}
	
}
