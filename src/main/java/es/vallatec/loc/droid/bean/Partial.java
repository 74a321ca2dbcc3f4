package es.vallatec.loc.droid.bean;

/**
 * Parcial de un kilometro de una sesion (tiempos en ms). Se construye a partir de
 * SessionInfo.getKmTime(); es rapido o lento si se aleja mas de un 5% del tiempo medio por km.
 */
public class Partial {

	private static final double MARGEN = 0.05d;

	private int km;
	private long time;
	private long timeAcumulate;
	private long tiempoMedio;
	private boolean fast;
	private boolean slow;

	/**
	 * @param km numero de kilometro (1, 2, ...)
	 * @param time tiempo de este kilometro en ms
	 * @param timeAcumulate tiempo acumulado hasta el final de este kilometro en ms
	 * @param tiempoMedio tiempo medio por kilometro de la sesion en ms (0 = sin comparar)
	 */
	public Partial(int km, long time, long timeAcumulate, long tiempoMedio) {
		this.km = km;
		this.time = time;
		this.timeAcumulate = timeAcumulate;
		this.tiempoMedio = tiempoMedio;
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
		return fast || (tiempoMedio > 0 && time < tiempoMedio * (1 - MARGEN));
	}

	/** Marca el parcial como el mas rapido de la sesion (SessionSummary). */
	public void setFast(boolean fast) {
		this.fast = fast;
	}

	public boolean isSlow() {
		return slow || (tiempoMedio > 0 && time > tiempoMedio * (1 + MARGEN));
	}

	/** Marca el parcial como el mas lento de la sesion (SessionSummary). */
	public void setSlow(boolean slow) {
		this.slow = slow;
	}
}
