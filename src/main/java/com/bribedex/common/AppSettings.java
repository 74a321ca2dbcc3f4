package com.bribedex.common;

/**
 * Ajustes globales de la aplicacion. El tracker fija useImperial segun la metrica de GpsConfig.
 */
public class AppSettings {

	private static boolean useImperial = false;

	public static boolean shouldUseImperial() {
		return useImperial;
	}

	public static void setUseImperial(boolean imperial) {
		useImperial = imperial;
	}
}
