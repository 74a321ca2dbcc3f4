/*
 * Names one Cordenada. ParserDataToGPX skips a placemark without a coordinate and omits a null
 * name.
 */
package es.vallatec.loc.droid.bean;

/**
 * Punto de interes (waypoint) de una ruta.
 */
public class PlaceMark {

	private Cordenada cordenada;
	private String nombre;

	public Cordenada getCordenada() {
		return cordenada;
	}
	public void setCordenada(Cordenada cordenada) {
		this.cordenada = cordenada;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
