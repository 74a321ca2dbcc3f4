/*
 * Runs a small state machine of stopped, started, paused and resumed driven by the buttons. Each
 * recording segment opens GPS updates and a one-second ticker, and closing the segment removes
 * both. Every fix updates the running counters in the fields, appends a trkpt to the open GPX
 * writer, then copies the counters into mSession through actualizarSesion; the ticker repeats that
 * copy so time advances between fixes. Stopping closes the file and either drops the session,
 * leaves it pending in the database, or saves it and hands its ID and GPX path to the publishing
 * screen.
 */
package com.bribedex.gps;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.common.AppSettings;
import com.bribedex.common.TrackerConstant;
import com.bribedex.common.Utilities;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.AltaGpxGenerateActivity;
import es.vallatec.loc.droid.activity.GpsConfiguration;
import es.vallatec.loc.droid.activity.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Tracker GPS: graba una sesion con las posiciones del proveedor GPS (iniciar, pausa, reanudar,
 * parar). Rellena sessionInfo (metros, ms, km/h) y escribe los puntos en un GPX de la carpeta
 * "bribedex". Al parar guarda la sesion y, con sincronizacion automatica, abre
 * AltaGpxGenerateActivity para publicarla; con manual la deja pendiente.
 */
public class StartTrackerMainActivity extends ActivityBribedex {

	/** La sesion en curso o la ultima grabada, compartida con las pantallas de alta y edicion. */
	public static SessionInfo sessionInfo;

	/** Por debajo de esta velocidad se considera parado, km/h. */
	private static final double MOVING_SPEED = 1.0d;
	/** Cambio de altitud minimo para contar subida o bajada, metros. */
	private static final double ALTITUDE_STEP = 3.0d;

	/**
	 * Only onClickStart leaves STOPED; pause needs STARTED or RESUMED, resume needs PAUSED, and
	 * stop works from any other state.
	 */
	private int mStatus = TrackerConstant.STOPED_STATUS;
	private LocationManager mLocationManager;
	/**
	 * Opened in onCreate and closed in onDestroy after updates and the ticker are removed.
	 */
	private SQLiteDatabase mDB;
	/**
	 * Same object as the static sessionInfo once recording starts; it stays set after stop.
	 */
	private SessionInfo mSession;
	/**
	 * Not reset by start, so the chosen sport carries over to the next session.
	 */
	private int mSport = -1;
	/**
	 * Re-read from the GPS settings on every onResume.
	 */
	private boolean mImperial;
	/**
	 * Open only from a successful start until stop or destroy; while null, escribirGpx writes
	 * nothing.
	 */
	private Writer mGpx;
	/** Alguna escritura del GPX de la sesion en curso ha fallado. */
	private boolean mGpxError;

	/** Tiempo grabando de los tramos ya cerrados y comienzo del tramo en curso (reloj). */
	private long mActiveTime, mSegmentStart;
	/** Tiempo sumado entre posiciones y tiempo de ese reloj en el ultimo km cerrado. */
	private long mFixTime, mMovingTime, mLastKmTime;
	/**
	 * mDistance sums every interval in metres, while mMovingDistance and the moving sums only
	 * count intervals at or above MOVING_SPEED; mSpeed is the last interval's km/h for display.
	 */
	private double mDistance, mMovingDistance, mMaxSpeed, mSpeed, mSpeedSum, mMovingSpeedSum;
	/**
	 * mNextKm is the next whole kilometre whose crossing is still pending, starting at 1; mPoints
	 * counts fixes written to the GPX.
	 */
	private int mSpeedCount, mMovingSpeedCount, mNextKm, mPoints;
	/**
	 * mAltitudeRef is the altitude at the last counted climb or drop, not the last reading.
	 */
	private double mAltitude, mAltitudeRef, mUp, mDown, mMaxAltitude, mMinAltitude;
	private boolean mHasAltitude;
	/**
	 * Reset to null at each segment end, so the gap across a pause adds no distance or time.
	 */
	private Location mLast;

	/**
	 * Registered from click handlers on the main thread, so callbacks arrive on its Looper and
	 * share the fields with the ticker without locking.
	 */
	private final LocationListener mListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			procesarPosicion(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private final Handler handler = new Handler();

	/** Repinta el tiempo cada segundo mientras se graba. */
	private final Runnable mTicker = new Runnable() {
		public void run() {
			if (isRecording()) {
				actualizarSesion();
				refrescarVista();
				// Reschedules itself only while recording; terminarTramo also removes any pending
				// run.
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView adds content to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracker_main);
		mContext = this;
		mActivity = this;
		mDB = openOrCreateDatabase("BRIBEDEX_DB", Context.MODE_PRIVATE, null);
		DataBaseHelper.openDB(mDB);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puede volver de los ajustes GPS con otras unidades
		GpsConfig gpsConfig = leerSettingsGpsConfig();
		// A null metric is treated as standard units.
		mImperial = gpsConfig.getMetric() != null
				&& gpsConfig.getMetric().intValue() == GpsConfig.METRIC_IMPERIAL;
		AppSettings.setUseImperial(mImperial);
		refrescarVista();
	}

	@Override
	protected void onDestroy() {
		// Updates and ticker go first so no callback writes to the GPX or the database after they
		// are closed.
		handler.removeCallbacks(mTicker);
		mLocationManager.removeUpdates(mListener);
		cerrarGpx();
		mDB.close();
		super.onDestroy();
	}

	private boolean isRecording() {
		return mStatus == TrackerConstant.STARTED_STATUS || mStatus == TrackerConstant.RESUMED_STATUS;
	}

	public void onClickSport(View view) {
		int[] ids = { R.id.trackerSport1, R.id.trackerSport2, R.id.trackerSport3, R.id.trackerSport4 };
		for (int i = 0; i < ids.length; i++) {
			if (view.getId() == ids[i]) {
				// Buttons map to 1..4 by position; a view not in the list leaves mSport unchanged,
				// even during recording.
				mSport = i + 1;
			}
		}
		refrescarVista();
	}

	public void onClickStart(View view) {
		if (mStatus != TrackerConstant.STOPED_STATUS) {
			return;
		}
		// The same instant names the session ID, its start date and the GPX file.
		long now = System.currentTimeMillis();
		SessionInfo session = new SessionInfo();
		// ID_SESSION es un entero: el instante de inicio en ms
		session.setNameSession(String.valueOf(now));
		session.setStartDate(new Date(now));
		session.setKmTime(new HashMap<Integer, Long>());
		File dir = new File(Environment.getExternalStorageDirectory(), "bribedex");
		dir.mkdirs();
		File gpx = new File(dir, "bribedex-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date(now)) + ".gpx");
		try {
			mGpx = new FileWriter(gpx);
			mGpx.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"Bribedex\">\n"
					+ "<trk><name>" + nombreRuta(session) + "</name>\n<trkseg>\n");
		} catch (IOException e) {
			Toast.makeText(this, "No se ha podido crear el fichero GPX", Toast.LENGTH_SHORT).show();
			// Status stays STOPED and no field is touched, so the user can simply retry.
			return;
		}
		session.setPathSaveFile(gpx.getAbsolutePath());
		mSession = session;
		// Published at start so other screens can read the live object.
		sessionInfo = session;

		// mMaxAltitude, mMinAltitude and mAltitudeRef are not zeroed here; setting mHasAltitude to
		// false makes the first fix with altitude reseed them.
		mActiveTime = mFixTime = mMovingTime = mLastKmTime = 0;
		mDistance = mMovingDistance = mMaxSpeed = mSpeed = mSpeedSum = mMovingSpeedSum = 0;
		mSpeedCount = mMovingSpeedCount = mPoints = 0;
		mNextKm = 1;
		mUp = mDown = 0;
		mHasAltitude = false;
		mGpxError = false;
		mLast = null;
		mStatus = TrackerConstant.STARTED_STATUS;
		empezarTramo();
	}

	public void onClickPause(View view) {
		if (!isRecording()) {
			return;
		}
		// Runs while status is still recording; because terminarTramo moved mSegmentStart to now,
		// its final actualizarSesion adds no extra time.
		terminarTramo();
		mStatus = TrackerConstant.PAUSED_STATUS;
		// Each pause closes the GPX segment and resume opens a new one, so paused gaps are not
		// drawn as track.
		escribirGpx("</trkseg>\n");
		refrescarVista();
	}

	public void onClickResume(View view) {
		if (mStatus != TrackerConstant.PAUSED_STATUS) {
			return;
		}
		mStatus = TrackerConstant.RESUMED_STATUS;
		escribirGpx("<trkseg>\n");
		empezarTramo();
	}

	/** Para, guarda la sesion y abre la pantalla de alta; sin ninguna posicion no se guarda. */
	public void onClickStop(View view) {
		if (mStatus == TrackerConstant.STOPED_STATUS) {
			return;
		}
		// When paused, the segment and its trkseg were already closed by onClickPause.
		if (isRecording()) {
			terminarTramo();
			escribirGpx("</trkseg>\n");
		}
		mStatus = TrackerConstant.STOPED_STATUS;
		// Closing first lets a failed close set mGpxError before the checks below.
		cerrarGpx();
		refrescarVista();
		sessionInfo = mSession;
		if (mPoints == 0) {
			// With no fix, the file holds only headers and is deleted; the session stays in
			// sessionInfo but is not saved.
			new File(mSession.getPathSaveFile()).delete();
			Toast.makeText(this, "No se ha registrado ninguna posición GPS", Toast.LENGTH_SHORT).show();
			return;
		}
		// On a write failure the file is kept but the session is not saved to the database.
		if (mGpxError) {
			Toast.makeText(this, "No se ha podido escribir el fichero GPX", Toast.LENGTH_SHORT).show();
			return;
		}
		DataBaseHelper.saveSession(mDB, mSession, mSport, mImperial);
		// getSync returns an Integer that is unboxed for the comparison with the int constant.
		if (leerSettingsGpsConfig().getSync() == GpsConfig.SYNC_MANUAL) {
			// Sincronizacion manual: la sesion queda pendiente para el aviso de inicio y SessionsActivity
			mDB.execSQL("UPDATE " + DataBaseHelper.DATABASE_TABLE_SESSION + " SET SYNC = ? WHERE ID_SESSION = ?",
					new Object[] { DataBaseHelper.DATA_COMPLETE_SYNC, mSession.getNameSession() });
			return;
		}

		// The user ID comes from SessionData, else the launching intent, else -1, and is sent as
		// text.
		int idUsuario = -1;
		if (SessionData.IDUSER != null) {
			idUsuario = SessionData.IDUSER.intValue();
		} else if (getIntent().hasExtra("userId")) {
			idUsuario = getIntent().getIntExtra("userId", -1);
		}
		Intent intent = new Intent(this, AltaGpxGenerateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("idUsuario", String.valueOf(idUsuario));
		bundle.putString("trackName", nombreRuta(mSession));
		// The sport extra is left out entirely when no sport was chosen.
		if (mSport != -1) {
			bundle.putInt("sport", mSport);
		}
		bundle.putSerializable("modality", Integer.valueOf(0));
		bundle.putSerializable("idSessionInfo", mSession.getNameSession());
		bundle.putString("pathFileGpx", mSession.getPathSaveFile());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onClickGpsConfig(View view) {
		startActivity(new Intent(this, GpsConfiguration.class));
	}

	public void onClickFaq(View view) {
		startActivity(new Intent(this, ActivityFaq.class));
	}

	private void empezarTramo() {
		mSegmentStart = SystemClock.elapsedRealtime();
		// Minimum distance 0 with 1000 ms asks for a fix about every second even when standing
		// still.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mListener);
		handler.postDelayed(mTicker, 1000);
		refrescarVista();
	}

	/** Cierra el tramo: en la pausa no se cuenta ni tiempo ni distancia. */
	private void terminarTramo() {
		long now = SystemClock.elapsedRealtime();
		mActiveTime += now - mSegmentStart;
		// El tramo ya esta sumado: actualizarSesion no debe volver a contarlo
		mSegmentStart = now;
		handler.removeCallbacks(mTicker);
		mLocationManager.removeUpdates(mListener);
		// mSpeed is zeroed so a paused screen shows 0.
		mLast = null;
		mSpeed = 0;
		actualizarSesion();
	}

	private void procesarPosicion(Location location) {
		// Fixes still queued after removeUpdates are dropped here.
		if (!isRecording()) {
			return;
		}
		if (mLast != null) {
			long dt = location.getTime() - mLast.getTime();
			// A duplicate or out-of-order fix is skipped entirely: it is not written, counted or
			// kept as mLast.
			if (dt <= 0) {
				return;
			}
			double distance = mLast.distanceTo(location);
			// getSpeed is m/s, so it is multiplied by 3.6; the fallback turns m per ms into km/h,
			// so 5 m in 1000 ms gives 18.
			double speed = location.hasSpeed() ? location.getSpeed() * 3.6d : distance * 3600d / dt;
			// Cada km completado en este tramo, con el paso interpolado dentro del tramo
			while (mDistance + distance >= mNextKm * 1000d) {
				long cross = mFixTime + Math.round((mNextKm * 1000d - mDistance) / distance * dt);
				mSession.getKmTime().put(Integer.valueOf(mNextKm), Long.valueOf(cross - mLastKmTime));
				mLastKmTime = cross;
				mNextKm++;
			}
			mDistance += distance;
			mFixTime += dt;
			mSpeedSum += speed;
			mSpeedCount++;
			if (speed >= MOVING_SPEED) {
				mMovingTime += dt;
				mMovingDistance += distance;
				mMovingSpeedSum += speed;
				mMovingSpeedCount++;
			}
			mMaxSpeed = Math.max(mMaxSpeed, speed);
			mSpeed = speed;
		}
		// Example of the step rule: from reference 100, readings of 101 and 102 add nothing, while
		// 103 adds 3 m up and moves the reference to 103.
		if (location.hasAltitude()) {
			mAltitude = location.getAltitude();
			if (!mHasAltitude) {
				mHasAltitude = true;
				mMaxAltitude = mMinAltitude = mAltitudeRef = mAltitude;
			}
			mMaxAltitude = Math.max(mMaxAltitude, mAltitude);
			mMinAltitude = Math.min(mMinAltitude, mAltitude);
			if (Math.abs(mAltitude - mAltitudeRef) >= ALTITUDE_STEP) {
				if (mAltitude > mAltitudeRef) {
					mUp += mAltitude - mAltitudeRef;
				} else {
					mDown += mAltitudeRef - mAltitude;
				}
				mAltitudeRef = mAltitude;
			}
		}
		mLast = location;
		mPoints++;
		// A new formatter is made for each fix, set to UTC to match the literal Z.
		SimpleDateFormat gpxTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		gpxTime.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Locale.US keeps a dot as the decimal sign whatever the device locale.
		escribirGpx(String.format(Locale.US, "<trkpt lat=\"%.7f\" lon=\"%.7f\">", location.getLatitude(),
				location.getLongitude())
				+ (location.hasAltitude() ? String.format(Locale.US, "<ele>%.1f</ele>", mAltitude) : "")
				+ "<time>" + gpxTime.format(new Date(location.getTime())) + "</time></trkpt>\n");
		actualizarSesion();
		refrescarVista();
	}

	private long getTiempoActivo() {
		// elapsedRealtime is unaffected by wall-clock changes; closed segments plus the open one
		// give recording time without pauses.
		return mActiveTime + (isRecording() ? SystemClock.elapsedRealtime() - mSegmentStart : 0);
	}

	private void actualizarSesion() {
		// Nunca menos que el tiempo entre posiciones, que es la escala de los parciales
		long total = Math.max(getTiempoActivo(), mFixTime);
		mSession.setTotalDistance(mDistance);
		mSession.setTotalTime(total);
		mSession.setMovingTime(mMovingTime);
		mSession.setMaxSpeed(mMaxSpeed);
		// Metres times 3600 over milliseconds gives km/h, and both averages fall back to 0 before
		// any time has been counted.
		mSession.setAverageSpeed(total > 0 ? mDistance * 3600d / total : 0);
		mSession.setAverageMovingSpeed(mMovingTime > 0 ? mMovingDistance * 3600d / mMovingTime : 0);
		mSession.setAveragePromedium(mSpeedCount > 0 ? mSpeedSum / mSpeedCount : 0);
		mSession.setAverageMovingPromedium(mMovingSpeedCount > 0 ? mMovingSpeedSum / mMovingSpeedCount : 0);
		mSession.setUpMeters(mUp);
		mSession.setDownMeters(mDown);
		mSession.setMaxAltitude(mMaxAltitude);
		mSession.setMinAltitude(mMinAltitude);
		mSession.setImperial(mImperial);
		mSession.setSportModality(mSport);
	}

	private String nombreRuta(SessionInfo session) {
		// Uses the default locale and gives text such as "Ruta 05/03/2021 18:30".
		return "Ruta " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(session.getStartDate());
	}

	private void escribirGpx(String text) {
		// A failure only sets mGpxError and recording goes on; onClickStop then refuses to save.
		try {
			if (mGpx != null) {
				mGpx.write(text);
			}
		} catch (IOException e) {
			Utilities.LogDebug("GPX, " + e.getMessage());
			mGpxError = true;
		}
	}

	private void cerrarGpx() {
		if (mGpx != null) {
			escribirGpx("</trk>\n</gpx>\n");
			try {
				mGpx.close();
			} catch (IOException e) {
				Utilities.LogDebug("GPX, " + e.getMessage());
				mGpxError = true;
			}
			// Nulling the writer makes a later call do nothing, for example onDestroy after stop.
			mGpx = null;
		}
	}

	/**
	 * Also runs before any start, when mSession is null and the screen shows zeros.
	 */
	private void refrescarVista() {
		boolean stopped = mStatus == TrackerConstant.STOPED_STATUS;
		boolean paused = mStatus == TrackerConstant.PAUSED_STATUS;
		setText(R.id.trackerStatus, stopped ? "Elija el deporte y pulse Iniciar" : paused ? "En pausa"
				: mLast == null ? "Esperando señal GPS..." : "Grabando");
		int[] sports = { R.id.trackerSport1, R.id.trackerSport2, R.id.trackerSport3, R.id.trackerSport4 };
		for (int i = 0; i < sports.length; i++) {
			findViewById(sports[i]).setBackgroundColor(mSport == i + 1 ? COLOR_BLUE_HOLO : 0xFFDDDDDD);
		}
		findViewById(R.id.trackerBtnStart).setVisibility(stopped ? View.VISIBLE : View.GONE);
		findViewById(R.id.trackerBtnPause).setVisibility(isRecording() ? View.VISIBLE : View.GONE);
		findViewById(R.id.trackerBtnResume).setVisibility(paused ? View.VISIBLE : View.GONE);
		findViewById(R.id.trackerBtnStop).setVisibility(stopped ? View.GONE : View.VISIBLE);

		double distance = mSession != null ? mSession.getTotalDistance() : 0;
		setText(R.id.trackerTime, Utilities.formatTimeLong(mSession != null ? mSession.getTotalTime() : 0));
		DecimalFormat df = new DecimalFormat("0.00");
		DecimalFormat df0 = new DecimalFormat("0");
		if (mImperial) {
			// Metres become feet and then miles by dividing by 5280, so 1609.344 m shows 1.00 mi;
			// km/h divided by 1.609344 gives mph.
			setText(R.id.trackerDistance, df.format(Utilities.MetersToFeet(distance) / 5280d));
			setText(R.id.trackerDistanceUnit, "mi");
			setText(R.id.trackerSpeed, df.format(mSpeed / 1.609344d));
			setText(R.id.trackerSpeedUnit, "mph");
			setText(R.id.trackerAltitude, df0.format(Utilities.MetersToFeet(mAltitude)));
			setText(R.id.trackerAltitudeUnit, "ft");
		} else {
			setText(R.id.trackerDistance, df.format(distance / 1000d));
			setText(R.id.trackerDistanceUnit, "km");
			setText(R.id.trackerSpeed, df.format(mSpeed));
			setText(R.id.trackerSpeedUnit, "km/h");
			setText(R.id.trackerAltitude, df0.format(mAltitude));
			setText(R.id.trackerAltitudeUnit, "m");
		}
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
