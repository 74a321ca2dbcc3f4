package com.bribedex.common;

import android.util.Log;

/**
 * Utilidades estaticas: log, conversion de unidades y formato de tiempos.
 */
public class Utilities {

	public static final String TAG = "Bribedex";

	private static final double FEET_PER_METER = 3.28084d;

	public static void LogDebug(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void LogInfo(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static double MetersToFeet(double meters) {
		return meters * FEET_PER_METER;
	}

	/**
	 * Formatea una duracion en ms como "H:MM:SS", p. ej. 3725000 -> "1:02:05".
	 */
	public static String formatTimeLong(long ms) {
		long totalSeconds = Math.abs(ms) / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		return (ms < 0 ? "-" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes
				+ ":" + (seconds < 10 ? "0" : "") + seconds;
	}
}
