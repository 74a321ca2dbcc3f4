/*
 * Holds three public string constants whose values are their lowercase names.
 */
package es.vallatec.loc.droid.activity;

public class ConstLoc {
	public static final String FICHERO="fichero";
	public static final String DIRECTORIO = "directorio";
	public static final String BACK="back";
}
