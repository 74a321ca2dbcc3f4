package com.bribedex.gps;

/**
 * Configuracion del tracker GPS guardada en settingGpsConfig.txt.
 * Las constantes son int para poder compararlas con == tras el unboxing.
 */
public class GpsConfig {

	public static final int SYNC_AUTOMATIC = 0;
	public static final int SYNC_MANUAL = 1;

	public static final int METRIC_STANDARD = 0;
	public static final int METRIC_IMPERIAL = 1;

	private Integer sync = SYNC_AUTOMATIC;
	private Integer metric = METRIC_STANDARD;

	public GpsConfig() {
	}

	public Integer getSync() {
		return sync;
	}
	public void setSync(Integer sync) {
		this.sync = sync;
	}
	public Integer getMetric() {
		return metric;
	}
	public void setMetric(Integer metric) {
		this.metric = metric;
	}
}
