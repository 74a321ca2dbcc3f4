/*
 * Plain holder of a user's aggregate figures, filled and read through accessors. It computes
 * nothing, so averageSpeed is not derived from totalDistance and totalTime, and the session counts
 * need not add up.
 */
package es.vallatec.loc.droid.bean;

/**
 * Estadisticas de un usuario. Distancias y desniveles en metros, tiempo total en ms.
 */
public class Stadistics {

	private double averageSpeed;
	private double totalDistance;
	private double totalUpHill;
	private double totalDownHill;
	/**
	 * Nothing ties numSessions to numTrackSessions plus numTrainerSession; each count is set on
	 * its own.
	 */
	private int numSessions;
	private int numTrackSessions;
	private int numTrainerSession;
	private int totalViews;
	private int numRattings;
	/**
	 * A long, because a millisecond total overflows an int after about 24.8 days (2^31 ms).
	 */
	private long totalTime;

	public double getAverageSpeed() {
		return averageSpeed;
	}
	public void setAverageSpeed(double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}
	public double getTotalDistance() {
		return totalDistance;
	}
	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}
	public double getTotalUpHill() {
		return totalUpHill;
	}
	public void setTotalUpHill(double totalUpHill) {
		this.totalUpHill = totalUpHill;
	}
	public double getTotalDownHill() {
		return totalDownHill;
	}
	public void setTotalDownHill(double totalDownHill) {
		this.totalDownHill = totalDownHill;
	}
	public int getNumSessions() {
		return numSessions;
	}
	public void setNumSessions(int numSessions) {
		this.numSessions = numSessions;
	}
	public int getNumTrackSessions() {
		return numTrackSessions;
	}
	public void setNumTrackSessions(int numTrackSessions) {
		this.numTrackSessions = numTrackSessions;
	}
	public int getNumTrainerSession() {
		return numTrainerSession;
	}
	public void setNumTrainerSession(int numTrainerSession) {
		this.numTrainerSession = numTrainerSession;
	}
	public int getTotalViews() {
		return totalViews;
	}
	public void setTotalViews(int totalViews) {
		this.totalViews = totalViews;
	}
	public void setNumRattings(int numRattings) {
		this.numRattings = numRattings;
	}
	public long getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}
}
