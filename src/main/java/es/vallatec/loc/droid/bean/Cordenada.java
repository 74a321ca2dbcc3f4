package es.vallatec.loc.droid.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Punto de una ruta: latitud/longitud en grados, elevacion y distancia acumulada en metros,
 * instante en ms.
 */
public class Cordenada {

	/** Radio medio de la Tierra en metros. */
	private static final double RADIO_TIERRA = 6371000d;

	private static final String[] FORMATOS_FECHA = {
		"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'" };

	private double lat;
	private double lon;
	private double ele;
	private double distance;
	private long time;
	private long duration;
	private double velocidad;

	public Cordenada() {
	}

	/** Ojo: la longitud va primero. */
	public Cordenada(double lon, double lat) {
		this.lon = lon;
		this.lat = lat;
	}

	/**
	 * Distancia ortodromica (haversine) hasta otro punto, en metros.
	 */
	public double metresTo(Cordenada other) {
		double lat1 = Math.toRadians(lat);
		double lat2 = Math.toRadians(other.lat);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(other.lon - lon);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return RADIO_TIERRA * c;
	}

	/**
	 * Segundos transcurridos desde el otro punto hasta este.
	 */
	public long secondsTo(Cordenada other) {
		return (time - other.time) / 1000;
	}

	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public double getEle() {
		return ele;
	}
	public void setEle(double ele) {
		this.ele = ele;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public long getTime() {
		return time;
	}
	public void setTime(Date fecha) {
		this.time = (fecha == null) ? 0 : fecha.getTime();
	}

	/**
	 * Hora en texto tal como viene en el GPX: ISO 8601 en UTC o ms desde epoch.
	 * Si no se puede interpretar se deja el tiempo como estaba.
	 */
	public void setTime(String fecha) {
		if (fecha == null) return;
		String texto = fecha.trim();
		try {
			this.time = Long.parseLong(texto);
			return;
		} catch (NumberFormatException e) {
			// no es un numero, se prueba como fecha
		}
		for (String formato : FORMATOS_FECHA) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(formato);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				this.time = sdf.parse(texto).getTime();
				return;
			} catch (Exception e) {
				// se prueba el siguiente formato
			}
		}
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	public void setVelocidad(double velocidad) {
		this.velocidad = velocidad;
	}
}
