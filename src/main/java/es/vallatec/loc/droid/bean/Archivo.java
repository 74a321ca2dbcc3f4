/*
 * Plain mutable holder for one file-browser entry: every field is a String that is set and read
 * through accessors, with no validation and no derived values. It is Serializable so that entries
 * can be passed around in serialized form.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;

/**
 * Entrada del explorador de ficheros. tipo vale ConstLoc.FICHERO, DIRECTORIO o BACK;
 * tamanio son los bytes y fecha el lastModified en ms, ambos como texto.
 */
public class Archivo implements Serializable {

	/**
	 * A fixed id keeps entries serialized earlier readable after compatible field changes. Without
	 * it, Java would derive the id from the shape of the class.
	 */
	private static final long serialVersionUID = 1L;

	private String nombre;
	private String rutaCompleta;
	private String rutaCompletaPadre;
	private String tipo;
	/**
	 * Held as text, so comparing two sizes as strings orders them lexically: "9" sorts after "10".
	 * Parse the value before comparing or sorting.
	 */
	private String tamanio;
	/**
	 * Also text, so the same lexical-ordering caveat as tamanio applies when sorting by date.
	 */
	private String fecha;
	private String directory;

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getRutaCompleta() {
		return rutaCompleta;
	}
	public void setRutaCompleta(String rutaCompleta) {
		this.rutaCompleta = rutaCompleta;
	}
	public void setRutaCompletaPadre(String rutaCompletaPadre) {
		this.rutaCompletaPadre = rutaCompletaPadre;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getTamanio() {
		return tamanio;
	}
	public void setTamanio(String tamanio) {
		this.tamanio = tamanio;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public String getDirectory() {
		return directory;
	}
	public void setDirectory(String directory) {
		this.directory = directory;
	}
}
