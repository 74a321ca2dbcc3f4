package es.vallatec.loc.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.gps.GpsConfig;

import es.vallatec.loc.droid.R;
import es.vallatec.loc.droid.componets.DialogHolo;

public class GpsConfiguration extends ActivityBribedex {

	/**
	 * The context.
	 */
	private Context mContext;
	/**
	 * The activity.
	 */
	private Activity mActivity;
	/**
	 * The dialog context.
	 */
	private DialogHolo dialogContext;
	/**
	 * The gps config.
	 */
	private GpsConfig mGpsConfig;
	/**
	 * The cb sync automatic.
	 */
	private CheckBox mCbSyncAutomatic;
	/**
	 * The cb sync manual.
	 */
	private CheckBox mCbSyncManual;
	/**
	 * The cb metric standard.
	 */
	private CheckBox mCbMetricStandard;
	/**
	 * The cb metric imperial.
	 */
	private CheckBox mCbMetricImperial;

	/**
	 * Metodo que crea la clase.
	 * 
	 * @param savedInstanceState
	 */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_gps);
		mContext = this;
		mActivity = this;
		mGpsConfig = leerSettingsGpsConfig();
	}

	/**
	 * Muestra el dialogo de sincronizacion.
	 * 
	 * @param view
	 */
	public void onClickSincronizacion(View view) {
		dialogContext = DialogUtils.dialogSync(mContext, mActivity);
		View dialogView = dialogContext.getView();
		mCbSyncAutomatic = (CheckBox) dialogView
				.findViewById(R.id.checkAutomatic);
		mCbSyncManual = (CheckBox) dialogView.findViewById(R.id.checkManual);
		// A null config falls to the else branch.
		if (mGpsConfig != null
				&& mGpsConfig.getSync() == GpsConfig.SYNC_AUTOMATIC) {
			mCbSyncAutomatic.setChecked(true);
			mCbSyncManual.setChecked(false);
		} else {
			mCbSyncManual.setChecked(true);
			mCbSyncAutomatic.setChecked(false);
		}
		dialogContext.show();
	}

	/**
	 * On click option automatic.
	 * 
	 * @param view
	 */
	public void onClickOptionAutomatic(View view) {
		// Needs onClickSincronizacion to have run first; the checkboxes are only looked up there.
		mCbSyncAutomatic.setChecked(true);
		mCbSyncManual.setChecked(false);
		mGpsConfig.setSync(GpsConfig.SYNC_AUTOMATIC);
		guardarSettingsGpsConfig(mGpsConfig, 0);
	}

	/**
	 * On click option manual.
	 * 
	 * @param view
	 */
	public void onClickOptionManual(View view) {
		mCbSyncManual.setChecked(true);
		mCbSyncAutomatic.setChecked(false);
		mGpsConfig.setSync(GpsConfig.SYNC_MANUAL);
		guardarSettingsGpsConfig(mGpsConfig, 0);
	}

	/**
	 * On click metrics.
	 * 
	 * @param view
	 */
	public void onClickMetrics(View view) {
		dialogContext = DialogUtils.dialogMetrics(mContext, mActivity);
		View dialogView = dialogContext.getView();
		mCbMetricStandard = (CheckBox) dialogView.findViewById(R.id.checkMetricsStandard);
		mCbMetricImperial = (CheckBox) dialogView.findViewById(R.id.checkMetricsImperial);
		if (mGpsConfig != null
				&& mGpsConfig.getMetric() == GpsConfig.METRIC_STANDARD) {
			mCbMetricStandard.setChecked(true);
			mCbMetricImperial.setChecked(false);
		} else {
			mCbMetricImperial.setChecked(true);
			mCbMetricStandard.setChecked(false);
		}
		dialogContext.show();
	}

	/**
	 * On click option standard.
	 * 
	 * @param view
	 */
	public void onClickOptionStandard(View view) {
		// Needs onClickMetrics to have run first; the metric checkboxes are only looked up there.
		mCbMetricStandard.setChecked(true);
		mCbMetricImperial.setChecked(false);
		mGpsConfig.setMetric(GpsConfig.METRIC_STANDARD);
		guardarSettingsGpsConfig(mGpsConfig, 0);
	}

	/**
	 * On click option imperial.
	 * 
	 * @param view
	 */
	public void onClickOptionImperial(View view) {
		mCbMetricImperial.setChecked(true);
		mCbMetricStandard.setChecked(false);
		mGpsConfig.setMetric(GpsConfig.METRIC_IMPERIAL);
		guardarSettingsGpsConfig(mGpsConfig, 0);
	}
}
