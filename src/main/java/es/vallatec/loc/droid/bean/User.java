/*
 * Holds a user's profile as a serializable bean: login and personal details, privacy and state
 * flags, activity counters, an optional Direccion, and lists of Tracks, followers and Evento
 * objects. Accessors only store and return values, with no validation or copying. Object fields
 * stay null, counters 0 and flags false until set. Track refers back to User, and User holds
 * Tracks and other Users, so a serialized User can pull in a large object graph with cycles; Java
 * serialization handles these by writing each object once.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;
import java.util.List;

/**
 * With no serialVersionUID declared, changing any field alters the JVM-computed one and stops
 * older serialized User data from loading.
 */
public class User implements Serializable{
	
	String idUsuario;
	String loginName;
	String firstName;
	String surnameUser;
	String password;
	String mail;
	String fechaNacimiento;
	String sexo;
	/**
	 * Boolean flags default to false, so a new User has mailOculto, direccionOculta, paginator,
	 * activo and seguido all off until a setter runs.
	 */
	boolean mailOculto;
	boolean direccionOculta;
	boolean paginator;
	String linkUser;
	/**
	 * nameUser is stored apart from firstName and surnameUser and is never built from them.
	 */
	String nameUser;
	boolean activo;
	boolean seguido;
	String infoExtra;
	String srcMiFoto;
	String aboutMe;
	String localizacion;
	/**
	 * These counts are separate ints, not derived from the list sizes; numRutas, for instance, is
	 * not updated when misRutas changes, and each defaults to 0.
	 */
	int numRutas;
	int numExcursiones;
	int numEntrenamientos;
	int numSeguidores;
	int numSeguidos;
	int numEventos;
	long position;
	/**
	 * direccion is null until setDireccion runs, so code reading its contents has to allow for
	 * that.
	 */
	Direccion direccion;
	
	//Colecciones
	List<Track> misRutas;
	/**
	 * Each collection is null until its setter runs and is stored by reference, so a caller
	 * editing a returned list edits this User's list.
	 */
	List<Track> rutasFavoritas;
	List<Track> rutasCercanas;
	/**
	 * misSeguidores holds other User objects, each of which may carry its own lists, which deepens
	 * the serialized graph.
	 */
	List<User> misSeguidores;
	
	List<Evento> misEventos;
	List<Evento> eventosCercanos;

	public long getPosition() {
		return position;
	}
	public void setPosition(long position) {
		this.position = position;
	}
	public String getSurnameUser() {
		return surnameUser;
	}
	public void setSurnameUser(String surnameUser) {
		this.surnameUser = surnameUser;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getFechaNacimiento() {
		return fechaNacimiento;
	}
	public void setFechaNacimiento(String fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}
	public String getIdUsuario() {
		return idUsuario;
	}

	/**
	 * Stores its argument in idUsuario whatever the parameter is called; loginName is a separate
	 * field that only setLoginName changes.
	 */
	public void setIdUsuario(String loginId) {
		this.idUsuario = loginId;
	}

	public List<Track> getMisRutas() {
		return misRutas;
	}

	public void setMisRutas(List<Track> misRutas) {
		this.misRutas = misRutas;
	}

	public List<Track> getRutasFavoritas() {
		return rutasFavoritas;
	}

	public void setRutasFavoritas(List<Track> rutasFavs) {
		this.rutasFavoritas = rutasFavs;
	}

	public List<User> getMisSeguidores() {
		return misSeguidores;
	}

	public void setMisSeguidores(List<User> misSeguidores) {
		this.misSeguidores = misSeguidores;
	}

	public String getSrcMiFoto() {
		return srcMiFoto;
	}

	public void setSrcMiFoto(String srcMiFoto) {
		this.srcMiFoto = srcMiFoto;
	}

	public String getLinkUser() {
		return linkUser;
	}

	public void setLinkUser(String linkUser) {
		this.linkUser = linkUser;
	}

	public String getNameUser() {
		return nameUser;
	}

	public void setNameUser(String nameUser) {
		this.nameUser = nameUser;
	}

	public String getInfoExtra() {
		return infoExtra;
	}

	public void setInfoExtra(String infoExtra) {
		this.infoExtra = infoExtra;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	public int getNumRutas() {
		return numRutas;
	}

	public void setNumRutas(int numRutas) {
		this.numRutas = numRutas;
	}

	public int getNumExcursiones() {
		return numExcursiones;
	}

	public void setNumExcursiones(int numExcursiones) {
		this.numExcursiones = numExcursiones;
	}

	public int getNumEntrenamientos() {
		return numEntrenamientos;
	}

	public void setNumEntrenamientos(int numEntrenamientos) {
		this.numEntrenamientos = numEntrenamientos;
	}
	
	public int getNumSeguidores() {
		return numSeguidores;
	}

	public void setNumSeguidores(int numSeguidores) {
		this.numSeguidores = numSeguidores;
	}

	public int getNumSeguidos() {
		return numSeguidos;
	}

	public void setNumSeguidos(int numSeguidos) {
		this.numSeguidos = numSeguidos;
	}

	public int getNumEventos() {
		return numEventos;
	}

	public void setNumEventos(int numEventos) {
		this.numEventos = numEventos;
	}

	public String getLocalizacion() {
		return localizacion;
	}

	public void setLocalizacion(String localizacion) {
		this.localizacion = localizacion;
	}

	public List<Track> getRutasCercanas() {
		return rutasCercanas;
	}

	public void setRutasCercanas(List<Track> rutasCercanas) {
		this.rutasCercanas = rutasCercanas;
	}

	public List<Evento> getMisEventos() {
		return misEventos;
	}

	public void setMisEventos(List<Evento> misEventos) {
		this.misEventos = misEventos;
	}

	public List<Evento> getEventosCercanos() {
		return eventosCercanos;
	}

	public void setEventosCercanos(List<Evento> eventosCercanos) {
		this.eventosCercanos = eventosCercanos;
	}

	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getSexo() {
		return sexo;
	}
	public void setSexo(String sexo) {
		this.sexo = sexo;
	}
	public boolean isMailOculto() {
		return mailOculto;
	}
	public void setMailOculto(boolean mailOculto) {
		this.mailOculto = mailOculto;
	}
	public boolean isDireccionOculta() {
		return direccionOculta;
	}
	public void setDireccionOculta(boolean direccionOculta) {
		this.direccionOculta = direccionOculta;
	}
	public boolean isPaginator() {
		return paginator;
	}
	public void setPaginator(boolean paginator) {
		this.paginator = paginator;
	}
	public boolean isActivo() {
		return activo;
	}
	public void setActivo(boolean activo) {
		this.activo = activo;
	}
	public Direccion getDireccion() {
		return direccion;
	}

	public void setDireccion(Direccion direccion) {
		this.direccion = direccion;
	}

	public boolean isSeguido() {
		return seguido;
	}
	public void setSeguido(boolean seguido) {
		this.seguido = seguido;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
}
