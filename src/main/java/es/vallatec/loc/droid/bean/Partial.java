package es.vallatec.loc.droid.bean;

/**
 * Parcial de un kilometro de una sesion (tiempos en ms). Se construye a partir de
 * SessionInfo.getKmTime(); SessionSummary marca el mas rapido y el mas lento.
 */
public class Partial {

	private int km;
	private long time;
	private long timeAcumulate;
	private boolean fast;
	private boolean slow;

	/**
	 * @param km numero de kilometro (1, 2, ...)
	 * @param time tiempo de este kilometro en ms
	 * @param timeAcumulate tiempo acumulado hasta el final de este kilometro en ms
	 */
	public Partial(int km, long time, long timeAcumulate) {
		this.km = km;
		this.time = time;
		this.timeAcumulate = timeAcumulate;
	}

	public int getKm() {
		return km;
	}

	public String getStrKm() {
		return km + " km";
	}

	public long getTime() {
		return time;
	}

	public long getTimeAcumulate() {
		return timeAcumulate;
	}

	/** Ritmo del parcial en min/km. */
	public double getAverageSpeed() {
		return time / 60000d;
	}

	public boolean isFast() {
		return fast;
	}

	/** Marca el parcial como el mas rapido de la sesion (SessionSummary). */
	public void setFast(boolean fast) {
		this.fast = fast;
	}

	public boolean isSlow() {
		return slow;
	}

	/** Marca el parcial como el mas lento de la sesion (SessionSummary). */
	public void setSlow(boolean slow) {
		this.slow = slow;
	}
}
