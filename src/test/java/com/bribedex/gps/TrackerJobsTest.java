/*
 * Drives the GPS tracker screen under Robolectric: the tests click its sport, start, pause, resume
 * and stop buttons and feed it simulated fixes through the shadow LocationManager. They then check
 * the finished session in two places: the static StartTrackerMainActivity.sessionInfo, and the
 * copy stored in the BRIBEDEX_DB database together with its GPX file. The fix and record helpers
 * are public and static, so other test classes can produce a recorded session the same way. Idling
 * the main looper for a duration is what moves the tracker's clock between fixes.
 */
package com.bribedex.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import es.vallatec.loc.droid.activity.AltaGpxGenerateActivity;
import es.vallatec.loc.droid.activity.GpsConfiguration;
import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.componets.DialogHolo;

@RunWith(RobolectricTestRunner.class)
public class TrackerJobsTest {

	/** A fix north of (40.0, -3.7), metres up the meridian, at the given second. */
	public static Location fix(double metresNorth, double altitude, long second) {
		// All fixes come from the GPS provider and lie on one meridian, so the distance between
		// two of them is just the difference of their metresNorth.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// 111195 m is one degree of latitude on a sphere of radius 6371 km, so fix(600, ...) lands
		// 600 m north of fix(0, ...).
		l.setLatitude(40.0 + metresNorth / 111195d);
		l.setLongitude(-3.7);
		l.setAltitude(altitude);
		// Wall-clock time is a fixed base in milliseconds plus the second, and the
		// elapsed-realtime nanos carry the same second, so both clocks give the same gap, e.g. 180
		// s between second 0 and second 180.
		l.setTime(1700000000000L + second * 1000);
		l.setElapsedRealtimeNanos(second * 1000000000L);
		return l;
	}

	/** Records with the tracker: start, the fixes, stop; returns the intent the tracker starts. */
	public static Intent record(StartTrackerMainActivity tracker, Location... fixes) {
		LocationManager lm = (LocationManager) tracker.getSystemService(Context.LOCATION_SERVICE);
		// The sport button is clicked before start, so the session is recorded as sport 4, which
		// the tracker later passes on as the sport extra.
		tracker.findViewById(R.id.trackerSport4).performClick();
		tracker.findViewById(R.id.trackerBtnStart).performClick();
		for (Location l : fixes) {
			// Each fix is delivered and the main looper drained before the next one, so the
			// tracker handles the fixes one at a time and in order.
			shadowOf(lm).simulateLocation(l);
			shadowOf(Looper.getMainLooper()).idle();
		}
		tracker.findViewById(R.id.trackerBtnStop).performClick();
		// Null when stopping starts no activity, as happens with manual sync.
		return shadowOf(tracker).getNextStartedActivity();
	}

	@Test
	public void recordsPausesAndStopsIntoStoredSession() throws Exception {
		StartTrackerMainActivity tracker = Robolectric.buildActivity(StartTrackerMainActivity.class).setup().get();
		LocationManager lm = (LocationManager) tracker.getSystemService(Context.LOCATION_SERVICE);
		tracker.findViewById(R.id.trackerSport4).performClick();
		tracker.findViewById(R.id.trackerBtnStart).performClick();
		// the clock runs as the fixes come: 180 s recording, 220 s paused, 180 s recording
		shadowOf(lm).simulateLocation(fix(0, 600, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		shadowOf(lm).simulateLocation(fix(600, 612, 180));
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing right after the fix at 180 s closes the first segment, and the 220 s idle that
		// follows must leave the shown time at three minutes.
		tracker.findViewById(R.id.trackerBtnPause).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(220));
		assertEquals("0:03:00", ((TextView) tracker.findViewById(R.id.trackerTime)).getText().toString());
		// while paused the updates are off, and the gap to the next fix is not counted
		shadowOf(lm).simulateLocation(fix(5000, 700, 400));
		// After resume, the fix at second 600 starts a new segment instead of adding the 4400 m
		// jump from the last counted point.
		tracker.findViewById(R.id.trackerBtnResume).performClick();
		shadowOf(lm).simulateLocation(fix(5000, 606, 600));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		shadowOf(lm).simulateLocation(fix(5600, 606, 780));
		shadowOf(Looper.getMainLooper()).idle();
		tracker.findViewById(R.id.trackerBtnStop).performClick();

		SessionInfo s = StartTrackerMainActivity.sessionInfo;
		// 1200 m = 600 m before the pause plus 5000 to 5600 m after it.
		assertEquals(1200, s.getTotalDistance(), 5);
		// 360000 ms = 180 s + 180 s of recording; paused time is left out.
		assertEquals(360000, s.getTotalTime(), 1000);
		// Speeds are in km/h: 1200 m / 360 s = 3.33 m/s, times 3.6 gives 12.
		assertEquals(12, s.getAverageSpeed(), 0.1);
		// Climb counts 600 to 612 m and descent 612 to 606 m; the 700 m fix taken while paused
		// counts in neither and not in the maximum altitude.
		assertEquals(12, s.getUpMeters(), 0.01);
		assertEquals(6, s.getDownMeters(), 0.01);
		assertEquals(612, s.getMaxAltitude(), 0.01);
		assertEquals(600, s.getMinAltitude(), 0.01);
		// Both legs run 600 m in 180 s, so the top speed equals the 12 km/h average.
		assertEquals(12, s.getMaxSpeed(), 0.1);
		assertEquals(360000, s.getMovingTime());

		Intent next = shadowOf(tracker).getNextStartedActivity();
		assertEquals(AltaGpxGenerateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("sport", 0));
		SQLiteDatabase db = tracker.openOrCreateDatabase("BRIBEDEX_DB", Context.MODE_PRIVATE, null);
		// The session is loaded back by the id the intent carries as idSessionInfo, from the same
		// database file the app writes.
		SessionInfo stored = DataBaseHelper.loadSessionInfo(db, (String) next.getSerializableExtra("idSessionInfo"));
		assertEquals(1200, stored.getTotalDistance(), 5);
		assertEquals(360000, stored.getTotalTime(), 1000);
		assertEquals(12, stored.getAverageSpeed(), 0.1);
		assertEquals(4, stored.getSportModality());
		// the first km: 600 m in 180 s, then 400 m of the 600 m in 180 s after the pause
		assertEquals(300000, stored.getKmTime().get(1).longValue(), 1000);
		String gpx = new String(Files.readAllBytes(new File(next.getStringExtra("pathFileGpx")).toPath()), "UTF-8");
		// Only 4 points are written because the paused fix is dropped; split yields one piece more
		// than there are markers, hence the minus one.
		assertEquals(4, gpx.split("<trkpt").length - 1);
		// One segment before the pause and one after resume.
		assertEquals(2, gpx.split("<trkseg>").length - 1);
		assertTrue(gpx.trim().endsWith("</gpx>"));
	}

	@Test
	public void manualSyncKeepsTheStoppedSessionPending() {
		GpsConfiguration config = Robolectric.buildActivity(GpsConfiguration.class).setup().get();
		// Opens the sync dialog; clicking its manual checkbox switches sync to manual for the
		// tracker built next.
		config.onClickSincronizacion(null);
		((DialogHolo) ShadowDialog.getLatestDialog()).getView().findViewById(R.id.checkManual).performClick();
		StartTrackerMainActivity tracker = Robolectric.buildActivity(StartTrackerMainActivity.class).setup().get();
		// With manual sync, stopping starts no activity, so record returns null.
		assertNull(record(tracker, fix(0, 600, 0), fix(600, 612, 180)));
		SQLiteDatabase db = tracker.openOrCreateDatabase("BRIBEDEX_DB", Context.MODE_PRIVATE, null);
		// The session just stopped must be the only one still waiting to be sent, matched by its
		// session name.
		List<SessionInfo> pending = DataBaseHelper.peddingSession(db);
		assertEquals(1, pending.size());
		assertEquals(StartTrackerMainActivity.sessionInfo.getNameSession(), pending.get(0).getNameSession());
	}
}
