/*
 * Plain mutable holder for one recorded GPS session, with no validation and no derived values of
 * its own. StartTrackerMainActivity creates it when recording starts and sets its identity fields
 * there. It then rewrites the statistics fields on every GPS fix and every timer tick, so anyone
 * reading the shared instance sees live values during recording.
 */
package com.bribedex.gps;

import java.util.Date;
import java.util.Map;

/**
 * Datos de una sesion GPS grabada. nameSession es el ID_SESSION (entero en texto);
 * distancias y desniveles en metros, tiempos en ms, kmTime: numero de km -> tiempo del parcial.
 */
public class SessionInfo {

	/**
	 * Decimal text of the start instant in milliseconds, as set by the tracker; the same string is
	 * sent as idSessionInfo and used as the key in the SYNC update.
	 */
	private String nameSession;
	private String nameReal;
	private String description;
	/**
	 * Absolute path of the GPX file the tracker writes for this session.
	 */
	private String pathSaveFile;
	/**
	 * -1 when no sport button was chosen, otherwise 1 to 4 in button order.
	 */
	private int sportModality;
	private int dificultad;
	private int typePractice;
	private int circular;
	private int sync;
	private int discarded;
	/**
	 * Only a flag: the tracker keeps metres and km/h in every field even when it is true, and
	 * converts only for display.
	 */
	private boolean imperial;
	private Date startDate;
	private double totalDistance;
	private long totalTime;
	private long movingTime;
	private double maxSpeed;
	/**
	 * Total distance times 3600 divided by total time, so metres and milliseconds give km/h; for
	 * example 5000 m in 1800000 ms gives 10.
	 */
	private double averageSpeed;
	private double averageMovingSpeed;
	/**
	 * Plain mean of the per-fix speeds, which differs from averageSpeed when fixes are unevenly
	 * spaced; speeds of 10 and 20 km/h give 15.
	 */
	private double averagePromedium;
	private double averageMovingPromedium;
	/**
	 * Only climbs or drops of at least 3 m from the last counted altitude are added, so small
	 * altitude jitter is ignored.
	 */
	private double upMeters;
	private double downMeters;
	private double maxAltitude;
	private double minAltitude;
	/**
	 * Key n holds the time from km n-1 to km n, interpolated inside the GPS interval that crosses
	 * the mark; the tracker starts with an empty HashMap.
	 */
	private Map<Integer, Long> kmTime;

	public SessionInfo() {
	}

	public String getNameSession() {
		return nameSession;
	}
	public void setNameSession(String nameSession) {
		this.nameSession = nameSession;
	}
	public String getNameReal() {
		return nameReal;
	}
	public void setNameReal(String nameReal) {
		this.nameReal = nameReal;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPathSaveFile() {
		return pathSaveFile;
	}
	public void setPathSaveFile(String pathSaveFile) {
		this.pathSaveFile = pathSaveFile;
	}
	public int getSportModality() {
		return sportModality;
	}
	public void setSportModality(int sportModality) {
		this.sportModality = sportModality;
	}
	public int getDificultad() {
		return dificultad;
	}
	public void setDificultad(int dificultad) {
		this.dificultad = dificultad;
	}
	public int getTypePractice() {
		return typePractice;
	}
	public void setTypePractice(int typePractice) {
		this.typePractice = typePractice;
	}
	public int getCircular() {
		return circular;
	}
	public void setCircular(int circular) {
		this.circular = circular;
	}
	public int getSync() {
		return sync;
	}
	public void setSync(int sync) {
		this.sync = sync;
	}
	public void setDiscarded(int discarded) {
		this.discarded = discarded;
	}
	public boolean isImperial() {
		return imperial;
	}
	public void setImperial(boolean imperial) {
		this.imperial = imperial;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public double getTotalDistance() {
		return totalDistance;
	}
	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}
	public long getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}
	public long getMovingTime() {
		return movingTime;
	}
	/** Lo rellena el tracker; nada lo lee de la base de datos. */
	public void setMovingTime(long movingTime) {
		this.movingTime = movingTime;
	}
	public double getMaxSpeed() {
		return maxSpeed;
	}
	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	public double getAverageSpeed() {
		return averageSpeed;
	}
	public void setAverageSpeed(double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}
	public double getAverageMovingSpeed() {
		return averageMovingSpeed;
	}
	/** Lo rellena el tracker. */
	public void setAverageMovingSpeed(double averageMovingSpeed) {
		this.averageMovingSpeed = averageMovingSpeed;
	}
	public double getAveragePromedium() {
		return averagePromedium;
	}
	/** Lo rellena el tracker. */
	public void setAveragePromedium(double averagePromedium) {
		this.averagePromedium = averagePromedium;
	}
	public double getAverageMovingPromedium() {
		return averageMovingPromedium;
	}
	public void setAverageMovingPromedium(double averageMovingPromedium) {
		this.averageMovingPromedium = averageMovingPromedium;
	}
	public double getUpMeters() {
		return upMeters;
	}
	public void setUpMeters(double upMeters) {
		this.upMeters = upMeters;
	}
	public double getDownMeters() {
		return downMeters;
	}
	public void setDownMeters(double downMeters) {
		this.downMeters = downMeters;
	}
	public double getMaxAltitude() {
		return maxAltitude;
	}
	public void setMaxAltitude(double maxAltitude) {
		this.maxAltitude = maxAltitude;
	}
	public double getMinAltitude() {
		return minAltitude;
	}
	public void setMinAltitude(double minAltitude) {
		this.minAltitude = minAltitude;
	}
	/**
	 * Returns the stored map itself, so the tracker adds splits to it directly.
	 */
	public Map<Integer, Long> getKmTime() {
		return kmTime;
	}
	public void setKmTime(Map<Integer, Long> kmTime) {
		this.kmTime = kmTime;
	}
}
