/*
 * Checks that choices made in the GPS configuration dialogs persist. One activity switches
 * synchronisation from automatic to manual and units to imperial. A newly built activity must then
 * show the same checks when its dialogs reopen. The tracker must also read imperial from the
 * shared settings and label distance "mi".
 */
package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.bribedex.common.AppSettings;
import com.bribedex.gps.StartTrackerMainActivity;

import es.vallatec.loc.droid.componets.DialogHolo;

@RunWith(RobolectricTestRunner.class)
public class GpsConfigurationJobsTest {

	/**
	 * Looks the box up in the dialog Robolectric saw shown last, so it must follow the onClick
	 * that opens the wanted dialog; the cast fails if that dialog is not a DialogHolo.
	 */
	private CheckBox check(int id) {
		return (CheckBox) ((DialogHolo) ShadowDialog.getLatestDialog()).getView().findViewById(id);
	}

	@Test
	public void changedSettingsAreKept() {
		GpsConfiguration config = Robolectric.buildActivity(GpsConfiguration.class).setup().get();
		config.onClickSincronizacion(null);
		// Automatic is the starting state, so the click on manual below is a real change that the
		// second activity must reflect.
		assertTrue(check(R.id.checkAutomatic).isChecked());
		check(R.id.checkManual).performClick();
		config.onClickMetrics(null);
		check(R.id.checkMetricsImperial).performClick();
		assertFalse(check(R.id.checkMetricsStandard).isChecked());

		// A new instance has no state from the first, so these checks can only pass if the choices
		// were stored.
		GpsConfiguration again = Robolectric.buildActivity(GpsConfiguration.class).setup().get();
		again.onClickSincronizacion(null);
		assertTrue(check(R.id.checkManual).isChecked());
		assertFalse(check(R.id.checkAutomatic).isChecked());
		again.onClickMetrics(null);
		assertTrue(check(R.id.checkMetricsImperial).isChecked());
		assertFalse(check(R.id.checkMetricsStandard).isChecked());

		StartTrackerMainActivity tracker = Robolectric.buildActivity(StartTrackerMainActivity.class).setup().get();
		assertTrue(AppSettings.shouldUseImperial());
		assertEquals("mi", ((TextView) tracker.findViewById(R.id.trackerDistanceUnit)).getText().toString());
	}
}
