/*
 * Holds the filter values applied to route results. Every field is a string initialised to "", so
 * a getter returns null only if a caller has set null.
 */
package es.vallatec.loc.droid.bean;

/**
 * Bean con los datos de los filtros aplicados sobre los resultados
 * de las rutas 
 * */
public class FilterRuta { 
	
	/**
	 * The constant is 0. getActividadtodas turns it into the string "0" by concatenating an empty
	 * string, matching the String type of actividad.
	 */
	public static final int ACTIVIDADTODAS=0;
	
	private String actividad="";
	/**
	 * The distance bounds are text. Nothing here parses them or checks that the minimum is not
	 * above the maximum.
	 */
	private String distanciaMin="";
	private String distanciaMax="";
	private String tipoRuta="";
	private String dificultad="";
	private String origen="";
	
	public String getActividad() {
		return actividad;
	}
	public void setActividad(String actividad) {
		this.actividad = actividad;
	}
	public String getDistanciaMin() {
		return distanciaMin;
	}
	public void setDistanciaMin(String distanciaMin) {
		this.distanciaMin = distanciaMin;
	}
	public String getDistanciaMax() {
		return distanciaMax;
	}
	public void setDistanciaMax(String distanciaMax) {
		this.distanciaMax = distanciaMax;
	}
	public String getTipoRuta() {
		return tipoRuta;
	}
	public void setTipoRuta(String tipoRuta) {
		this.tipoRuta = tipoRuta;
	}
	
	public String getDificultad() {
		return dificultad;
	}
	public void setDificultad(String dificultad) {
		this.dificultad = dificultad;
	}
	public String getOrigen() {
		return origen;
	}
	public void setOrigen(String origen) {
		this.origen = origen;
	}
	
	public static String getActividadtodas() {
		return ACTIVIDADTODAS+"";
	}




}
