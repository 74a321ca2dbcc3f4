package com.bribedex.gps;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.common.AppSettings;
import com.bribedex.common.TrackerConstant;
import com.bribedex.common.Utilities;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.AltaGpxGenerateActivity;
import es.vallatec.loc.droid.activity.GpsConfiguration;
import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.activity.SessionsActivity;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Tracker GPS: graba una sesion con las posiciones del proveedor GPS (iniciar, pausa, reanudar,
 * parar; estados de TrackerConstant). Mientras graba rellena sessionInfo y escribe los puntos en
 * un GPX de la carpeta "bribedex". Al parar guarda la sesion con DataBaseHelper y abre
 * AltaGpxGenerateActivity para publicarla.
 * <p>
 * Unidades de sessionInfo: metros, ms y km/h. kmTime guarda, por cada kilometro completo, el
 * tiempo en ms que costo ese kilometro. El tiempo total es el tiempo grabando (sin pausas).
 */
public class StartTrackerMainActivity extends ActivityBribedex {

	/** La sesion en curso (o la ultima grabada), compartida con las pantallas de alta y edicion. */
	public static SessionInfo sessionInfo;

	/** La sesion que graba esta pantalla (sessionInfo puede cambiarlo otra pantalla). */
	private SessionInfo mSession;

	/** Intervalo minimo entre posiciones, ms. */
	private static final long MIN_TIME_UPDATES = 1000;
	/** Se descartan las posiciones con una precision peor que esta, metros. */
	private static final float MIN_ACCURACY = 50f;
	/** Por debajo de esta velocidad se considera parado, km/h. */
	private static final double MOVING_SPEED_KMH = 1.0d;
	/** Cambio de altitud minimo para contar subida o bajada (filtra el ruido del GPS), metros. */
	private static final double ALTITUDE_THRESHOLD = 3.0d;
	private static final int REQUEST_LOCATION_PERMISSION = 11;
	private static final int MSG_REFRESH = 0;

	private int mStatus = TrackerConstant.STOPED_STATUS;
	private LocationManager mLocationManager;
	private SQLiteDatabase mDB;
	private DialogHolo mDialogResult;
	private int mUserId = -1;
	private int mSport = -1;
	private boolean mImperial = false;

	/** Tiempo de reloj de los tramos ya cerrados, ms. */
	private long mActiveTime;
	/** SystemClock.elapsedRealtime al empezar el tramo en curso. */
	private long mSegmentStart;
	/** Suma del tiempo entre posiciones consecutivas, ms (escala de los parciales). */
	private long mFixActiveTime;
	private long mMovingTime;
	private double mTotalDistance;
	private double mMovingDistance;
	private double mMaxSpeed;
	private double mCurrentSpeed;
	private double mSpeedSum;
	private int mSpeedCount;
	private double mMovingSpeedSum;
	private int mMovingSpeedCount;
	private boolean mHasAltitude;
	private double mAltitude;
	private double mMaxAltitude;
	private double mMinAltitude;
	private double mAltitudeRef;
	private boolean mHasAltitudeRef;
	private double mUpMeters;
	private double mDownMeters;
	private int mNextKm;
	private long mLastKmTime;
	private int mNumPoints;
	private Location mLastLocation;
	private long mLastFixTime;

	private Writer mGpxWriter;
	private boolean mSegmentOpen;

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			procesarPosicion(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
			handler.sendEmptyMessage(MSG_REFRESH);
		}

		@Override
		public void onProviderDisabled(String provider) {
			handler.sendEmptyMessage(MSG_REFRESH);
		}
	};

	/**
	 * MSG_REFRESH repinta los datos.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				refrescarVista();
				break;
			}
		}
	};

	/** Refresca el tiempo cada segundo mientras se graba. */
	private final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			if (isRecording()) {
				actualizarSessionInfo();
				refrescarVista();
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracker_main);
		this.mContext = this;
		this.mActivity = this;

		mDB = openOrCreateDatabase("BRIBEDEX_DB", Context.MODE_PRIVATE, null);
		DataBaseHelper.openDB(mDB);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		leerUsuario(getIntent());
		leerConfiguracion();
		refrescarVista();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		leerUsuario(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puede volver de la pantalla de ajustes GPS con otras unidades
		leerConfiguracion();
		refrescarVista();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(mTicker);
		quitarActualizaciones();
		cerrarGpx();
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
		}
		super.onDestroy();
	}

	private void leerUsuario(Intent intent) {
		Bundle bundle = intent != null ? intent.getExtras() : null;
		if (bundle != null && bundle.get("userId") != null) {
			try {
				mUserId = Integer.parseInt(String.valueOf(bundle.get("userId")));
			} catch (NumberFormatException e) {
				mUserId = -1;
			}
		}
	}

	/** Unidades segun la metrica de los ajustes GPS; AppSettings queda con el mismo valor. */
	private void leerConfiguracion() {
		GpsConfig gpsConfig = leerSettingsGpsConfig();
		Integer metric = gpsConfig != null ? gpsConfig.getMetric() : null;
		mImperial = metric != null && metric.intValue() == GpsConfig.METRIC_IMPERIAL;
		AppSettings.setUseImperial(mImperial);
		if (mSession != null && mStatus != TrackerConstant.STOPED_STATUS) {
			mSession.setImperial(mImperial);
		}
	}

	private boolean isRecording() {
		return mStatus == TrackerConstant.STARTED_STATUS
				|| mStatus == TrackerConstant.RESUMED_STATUS;
	}

	/* ************************************************************************************* */
	/* Botones                                                                               */
	/* ************************************************************************************* */

	public void onClickSport(View view) {
		int id = view.getId();
		if (id == R.id.trackerSport1) {
			mSport = 1;
		} else if (id == R.id.trackerSport2) {
			mSport = 2;
		} else if (id == R.id.trackerSport3) {
			mSport = 3;
		} else if (id == R.id.trackerSport4) {
			mSport = 4;
		}
		if (mSession != null && mStatus != TrackerConstant.STOPED_STATUS) {
			mSession.setSportModality(mSport);
		}
		refrescarVista();
	}

	public void onClickStart(View view) {
		if (mStatus != TrackerConstant.STOPED_STATUS) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					REQUEST_LOCATION_PERMISSION);
			return;
		}
		comprobarGpsEIniciar();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_LOCATION_PERMISSION) {
			if (grantResults != null && grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				comprobarGpsEIniciar();
			} else {
				mostrarAviso("Sin permiso de localización no se puede grabar la ruta");
			}
		}
	}

	public void onClickPause(View view) {
		if (!isRecording()) {
			return;
		}
		mActiveTime += SystemClock.elapsedRealtime() - mSegmentStart;
		mStatus = TrackerConstant.PAUSED_STATUS;
		handler.removeCallbacks(mTicker);
		quitarActualizaciones();
		// El siguiente punto abre un tramo nuevo: no se cuenta distancia durante la pausa
		mLastLocation = null;
		mHasAltitudeRef = false;
		mCurrentSpeed = 0;
		escribirGpx("</trkseg>\n");
		mSegmentOpen = false;
		flushGpx();
		actualizarSessionInfo();
		refrescarVista();
	}

	public void onClickResume(View view) {
		if (mStatus != TrackerConstant.PAUSED_STATUS) {
			return;
		}
		mStatus = TrackerConstant.RESUMED_STATUS;
		mSegmentStart = SystemClock.elapsedRealtime();
		escribirGpx("<trkseg>\n");
		mSegmentOpen = true;
		pedirActualizaciones();
		handler.postDelayed(mTicker, 1000);
		refrescarVista();
	}

	public void onClickStop(View view) {
		if (mStatus == TrackerConstant.STOPED_STATUS) {
			return;
		}
		mDialogResult = DialogUtils.customAlertDialog(mContext, "Parar",
				"¿Desea finalizar la sesión y guardarla?", R.drawable.iconapp, "Aceptar",
				"Cancelar", mActivity);
		mDialogResult.getButtonPositive().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogResult.dismiss();
				finalizarSesion();
			}
		});
		mDialogResult.getButtonNegative().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogResult.dismiss();
			}
		});
		mDialogResult.show();
	}

	public void onClickGpsConfig(View view) {
		startActivity(new Intent(this, GpsConfiguration.class));
	}

	public void onClickFaq(View view) {
		startActivity(new Intent(this, ActivityFaq.class));
	}

	public void onClickSessions(View view) {
		startActivity(new Intent(this, SessionsActivity.class));
	}

	@Override
	public void onClickBack(View view) {
		onBackPressed();
	}

	/** Con una sesion en curso se pregunta antes de salir; al salir se para y se guarda. */
	@Override
	public void onBackPressed() {
		if (mStatus == TrackerConstant.STOPED_STATUS) {
			super.onBackPressed();
		} else {
			onClickStop(null);
		}
	}

	/* ************************************************************************************* */
	/* Grabacion                                                                             */
	/* ************************************************************************************* */

	/** Si el GPS esta apagado ofrece sus ajustes; tambien se puede empezar y esperar la senal. */
	private void comprobarGpsEIniciar() {
		boolean gpsEnabled = false;
		try {
			gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			Utilities.LogDebug("isProviderEnabled, " + e.getMessage());
		}
		if (gpsEnabled) {
			iniciarSesion();
			return;
		}
		mDialogResult = DialogUtils.customAlertDialog(mContext, "GPS desactivado",
				"El GPS está desactivado. Actívelo para grabar la ruta.", R.drawable.iconapp,
				"Ajustes", "Iniciar igualmente", mActivity);
		mDialogResult.getButtonPositive().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogResult.dismiss();
				try {
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				} catch (Exception e) {
					Utilities.LogDebug("location settings, " + e.getMessage());
				}
			}
		});
		mDialogResult.getButtonNegative().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogResult.dismiss();
				iniciarSesion();
			}
		});
		mDialogResult.show();
	}

	private void iniciarSesion() {
		if (mStatus != TrackerConstant.STOPED_STATUS) {
			return;
		}
		long now = System.currentTimeMillis();
		SessionInfo session = new SessionInfo();
		// ID_SESSION es un entero: el instante de inicio en ms
		session.setNameSession(String.valueOf(now));
		session.setStartDate(new Date(now));
		session.setSportModality(mSport);
		session.setImperial(mImperial);
		session.setKmTime(new HashMap<Integer, Long>());

		File gpx = new File(getDirectorioRutas(), "bribedex-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date(now)) + ".gpx");
		try {
			abrirGpx(gpx, "Ruta " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(now)),
					now);
		} catch (IOException e) {
			Utilities.LogDebug("abrirGpx, " + e.getMessage());
			cerrarGpx();
			mostrarAviso("No se ha podido crear el fichero GPX");
			return;
		}
		session.setPathSaveFile(gpx.getAbsolutePath());
		mSession = session;
		sessionInfo = session;

		reiniciarContadores();
		mStatus = TrackerConstant.STARTED_STATUS;
		mSegmentStart = SystemClock.elapsedRealtime();
		pedirActualizaciones();
		handler.postDelayed(mTicker, 1000);
		refrescarVista();
	}

	private void reiniciarContadores() {
		mActiveTime = 0;
		mFixActiveTime = 0;
		mMovingTime = 0;
		mTotalDistance = 0;
		mMovingDistance = 0;
		mMaxSpeed = 0;
		mCurrentSpeed = 0;
		mSpeedSum = 0;
		mSpeedCount = 0;
		mMovingSpeedSum = 0;
		mMovingSpeedCount = 0;
		mHasAltitude = false;
		mHasAltitudeRef = false;
		mAltitude = 0;
		mMaxAltitude = 0;
		mMinAltitude = 0;
		mUpMeters = 0;
		mDownMeters = 0;
		mNextKm = 1;
		mLastKmTime = 0;
		mNumPoints = 0;
		mLastLocation = null;
		mLastFixTime = 0;
	}

	private void pedirActualizaciones() {
		try {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					MIN_TIME_UPDATES, 0, mLocationListener);
		} catch (RuntimeException e) {
			// Sin proveedor GPS o sin permiso
			Utilities.LogDebug("requestLocationUpdates, " + e.getMessage());
			mostrarAviso("No se puede acceder al GPS del dispositivo");
		}
	}

	private void quitarActualizaciones() {
		try {
			if (mLocationManager != null) {
				mLocationManager.removeUpdates(mLocationListener);
			}
		} catch (RuntimeException e) {
			Utilities.LogDebug("removeUpdates, " + e.getMessage());
		}
	}

	/**
	 * Una posicion nueva: distancia, tiempos, velocidades, altitudes y parciales; el punto se
	 * anade al GPX.
	 */
	private void procesarPosicion(Location location) {
		if (location == null || !isRecording()) {
			return;
		}
		if (location.hasAccuracy() && location.getAccuracy() > MIN_ACCURACY) {
			return;
		}
		long fixTime = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();

		if (mLastLocation != null) {
			long dt = fixTime - mLastFixTime;
			if (dt <= 0) {
				// Repetida o desordenada
				return;
			}
			double distance = mLastLocation.distanceTo(location);
			double speed = location.hasSpeed() ? location.getSpeed() * 3.6d : distance * 3600d / dt;
			double distanceBefore = mTotalDistance;
			long timeBefore = mFixActiveTime;

			mTotalDistance += distance;
			mFixActiveTime += dt;
			mSpeedSum += speed;
			mSpeedCount++;
			if (speed >= MOVING_SPEED_KMH) {
				mMovingTime += dt;
				mMovingDistance += distance;
				mMovingSpeedSum += speed;
				mMovingSpeedCount++;
			}
			if (speed > mMaxSpeed) {
				mMaxSpeed = speed;
			}
			mCurrentSpeed = speed;

			// Kilometros completados en este tramo; el paso se interpola dentro del tramo
			while (mTotalDistance >= mNextKm * 1000d) {
				double fraction = distance > 0 ? (mNextKm * 1000d - distanceBefore) / distance : 1d;
				long crossing = timeBefore + Math.round(fraction * dt);
				mSession.getKmTime().put(Integer.valueOf(mNextKm),
						Long.valueOf(crossing - mLastKmTime));
				mLastKmTime = crossing;
				mNextKm++;
			}
		} else {
			mCurrentSpeed = location.hasSpeed() ? location.getSpeed() * 3.6d : 0;
		}

		if (location.hasAltitude()) {
			double altitude = location.getAltitude();
			mAltitude = altitude;
			if (!mHasAltitude) {
				mHasAltitude = true;
				mMaxAltitude = altitude;
				mMinAltitude = altitude;
			} else {
				mMaxAltitude = Math.max(mMaxAltitude, altitude);
				mMinAltitude = Math.min(mMinAltitude, altitude);
			}
			if (!mHasAltitudeRef) {
				mHasAltitudeRef = true;
				mAltitudeRef = altitude;
			} else if (altitude - mAltitudeRef >= ALTITUDE_THRESHOLD) {
				mUpMeters += altitude - mAltitudeRef;
				mAltitudeRef = altitude;
			} else if (mAltitudeRef - altitude >= ALTITUDE_THRESHOLD) {
				mDownMeters += mAltitudeRef - altitude;
				mAltitudeRef = altitude;
			}
		}

		mLastLocation = location;
		mLastFixTime = fixTime;
		mNumPoints++;
		escribirPunto(location, fixTime);
		actualizarSessionInfo();
		handler.sendEmptyMessage(MSG_REFRESH);
	}

	/** Tiempo grabando de reloj, sin las pausas. */
	private long getTiempoActivo() {
		long time = mActiveTime;
		if (isRecording()) {
			time += SystemClock.elapsedRealtime() - mSegmentStart;
		}
		return time;
	}

	private void actualizarSessionInfo() {
		if (mSession == null || mStatus == TrackerConstant.STOPED_STATUS) {
			return;
		}
		// Nunca menos que el tiempo entre posiciones, para que el tiempo en movimiento no lo supere
		long total = Math.max(getTiempoActivo(), mFixActiveTime);
		mSession.setTotalDistance(mTotalDistance);
		mSession.setTotalTime(total);
		mSession.setMovingTime(mMovingTime);
		mSession.setMaxSpeed(mMaxSpeed);
		mSession.setAverageSpeed(total > 0 ? mTotalDistance * 3600d / total : 0);
		mSession.setAverageMovingSpeed(mMovingTime > 0 ? mMovingDistance * 3600d / mMovingTime : 0);
		mSession.setAveragePromedium(mSpeedCount > 0 ? mSpeedSum / mSpeedCount : 0);
		mSession.setAverageMovingPromedium(mMovingSpeedCount > 0 ? mMovingSpeedSum
				/ mMovingSpeedCount : 0);
		mSession.setUpMeters(mUpMeters);
		mSession.setDownMeters(mDownMeters);
		mSession.setMaxAltitude(mMaxAltitude);
		mSession.setMinAltitude(mMinAltitude);
		mSession.setImperial(mImperial);
		mSession.setSportModality(mSport);
	}

	/**
	 * Para la grabacion, cierra el GPX, guarda la sesion y abre la pantalla de alta. Sin ningun
	 * punto la sesion no se guarda.
	 */
	private void finalizarSesion() {
		if (mStatus == TrackerConstant.STOPED_STATUS) {
			return;
		}
		actualizarSessionInfo();
		if (isRecording()) {
			mActiveTime += SystemClock.elapsedRealtime() - mSegmentStart;
		}
		handler.removeCallbacks(mTicker);
		quitarActualizaciones();
		mStatus = TrackerConstant.STOPED_STATUS;
		cerrarGpx();
		mCurrentSpeed = 0;
		refrescarVista();

		SessionInfo session = mSession;
		// Otra pantalla puede haber cambiado la sesion compartida; la grabada es esta
		sessionInfo = session;
		if (mNumPoints == 0) {
			if (session.getPathSaveFile() != null) {
				new File(session.getPathSaveFile()).delete();
			}
			mostrarAviso("No se ha registrado ninguna posición GPS; la sesión no se guarda");
			return;
		}

		String trackName = "Ruta "
				+ new SimpleDateFormat("dd/MM/yyyy HH:mm").format(session.getStartDate());
		session.setNameReal(trackName);
		try {
			if (!mDB.isOpen()) {
				mDB = openOrCreateDatabase("BRIBEDEX_DB", Context.MODE_PRIVATE, null);
			}
			DataBaseHelper.saveSession(mDB, session, mSport, mImperial);
		} catch (Exception e) {
			Utilities.LogDebug("saveSession, " + e.getMessage());
			mostrarAviso("No se ha podido guardar la sesión");
			return;
		}

		int idUsuario = mUserId;
		if (SessionData.IDUSER != null && SessionData.IDUSER.intValue() != -1) {
			idUsuario = SessionData.IDUSER.intValue();
		}
		Intent intent = new Intent(this, AltaGpxGenerateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("idUsuario", String.valueOf(idUsuario));
		bundle.putString("trackName", trackName);
		if (mSport != -1) {
			bundle.putInt("sport", mSport);
		}
		bundle.putSerializable("modality", Integer.valueOf(0));
		bundle.putSerializable("idSessionInfo", session.getNameSession());
		bundle.putString("pathFileGpx", session.getPathSaveFile());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/* ************************************************************************************* */
	/* GPX                                                                                   */
	/* ************************************************************************************* */

	/**
	 * La carpeta "bribedex" del almacenamiento externo; si no esta montado o no se puede
	 * escribir, la misma carpeta dentro de los ficheros de la aplicacion.
	 */
	private File getDirectorioRutas() {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), "bribedex");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!dir.isDirectory() || !dir.canWrite()) {
				dir = null;
			}
		}
		if (dir == null) {
			dir = new File(getFilesDir(), "bribedex");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}

	private static SimpleDateFormat formatoGpx() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	private void abrirGpx(File file, String name, long time) throws IOException {
		mGpxWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		String safeName = name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		mGpxWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		mGpxWriter.write("<gpx version=\"1.1\" creator=\"Bribedex\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
		mGpxWriter.write("<metadata><name>" + safeName + "</name><time>"
				+ formatoGpx().format(new Date(time)) + "</time></metadata>\n");
		mGpxWriter.write("<trk><name>" + safeName + "</name>\n<trkseg>\n");
		mGpxWriter.flush();
		mSegmentOpen = true;
	}

	private void escribirPunto(Location location, long time) {
		StringBuilder sb = new StringBuilder();
		sb.append("<trkpt lat=\"").append(String.format(Locale.US, "%.7f", location.getLatitude()))
				.append("\" lon=\"").append(String.format(Locale.US, "%.7f", location.getLongitude()))
				.append("\">");
		if (location.hasAltitude()) {
			sb.append("<ele>").append(String.format(Locale.US, "%.1f", location.getAltitude()))
					.append("</ele>");
		}
		sb.append("<time>").append(formatoGpx().format(new Date(time))).append("</time></trkpt>\n");
		escribirGpx(sb.toString());
	}

	private void escribirGpx(String text) {
		if (mGpxWriter == null) {
			return;
		}
		try {
			mGpxWriter.write(text);
		} catch (IOException e) {
			Utilities.LogDebug("escribirGpx, " + e.getMessage());
		}
	}

	private void flushGpx() {
		if (mGpxWriter == null) {
			return;
		}
		try {
			mGpxWriter.flush();
		} catch (IOException e) {
			Utilities.LogDebug("flushGpx, " + e.getMessage());
		}
	}

	/** Cierra el tramo abierto, la pista y el documento. */
	private void cerrarGpx() {
		if (mGpxWriter == null) {
			return;
		}
		try {
			if (mSegmentOpen) {
				mGpxWriter.write("</trkseg>\n");
			}
			mGpxWriter.write("</trk>\n</gpx>\n");
			mGpxWriter.close();
		} catch (IOException e) {
			Utilities.LogDebug("cerrarGpx, " + e.getMessage());
		}
		mGpxWriter = null;
		mSegmentOpen = false;
	}

	/* ************************************************************************************* */
	/* Vista                                                                                 */
	/* ************************************************************************************* */

	private void refrescarVista() {
		boolean recording = isRecording();
		boolean stopped = mStatus == TrackerConstant.STOPED_STATUS;

		TextView status = (TextView) findViewById(R.id.trackerStatus);
		if (stopped) {
			status.setText(mSport == -1 ? "Elija el deporte y pulse Iniciar" : "Pulse Iniciar para grabar");
		} else if (mStatus == TrackerConstant.PAUSED_STATUS) {
			status.setText("En pausa");
		} else if (mNumPoints == 0 || mLastLocation == null) {
			status.setText("Esperando señal GPS...");
		} else {
			status.setText("Grabando");
		}

		int[] sports = { R.id.trackerSport1, R.id.trackerSport2, R.id.trackerSport3,
				R.id.trackerSport4 };
		for (int i = 0; i < sports.length; i++) {
			findViewById(sports[i]).setBackgroundColor(
					mSport == i + 1 ? COLOR_BLUE_HOLO : 0xFFDDDDDD);
		}

		((Button) findViewById(R.id.trackerBtnStart)).setVisibility(stopped ? View.VISIBLE : View.GONE);
		((Button) findViewById(R.id.trackerBtnPause)).setVisibility(recording ? View.VISIBLE : View.GONE);
		((Button) findViewById(R.id.trackerBtnResume)).setVisibility(
				mStatus == TrackerConstant.PAUSED_STATUS ? View.VISIBLE : View.GONE);
		((Button) findViewById(R.id.trackerBtnStop)).setVisibility(stopped ? View.GONE : View.VISIBLE);

		// Parado se muestran los totales de la ultima sesion grabada en esta pantalla, si la hay
		SessionInfo session = mSession;
		boolean hayDatos = session != null && (!stopped || mNumPoints > 0);
		double distance = hayDatos ? session.getTotalDistance() : 0;
		long time = !stopped ? Math.max(getTiempoActivo(), mFixActiveTime)
				: (hayDatos ? session.getTotalTime() : 0);
		DecimalFormat df2 = new DecimalFormat("0.00");
		DecimalFormat df1 = new DecimalFormat("0.0");
		DecimalFormat df0 = new DecimalFormat("0");

		setText(R.id.trackerTime, Utilities.formatTimeLong(time));
		if (mImperial) {
			setText(R.id.trackerDistance, df2.format(Utilities.MetersToFeet(distance) / 5280d));
			setText(R.id.trackerDistanceUnit, "mi");
			setText(R.id.trackerSpeed, df1.format(mCurrentSpeed / 1.609344d));
			setText(R.id.trackerSpeedUnit, "mph");
			setText(R.id.trackerAltitude, mHasAltitude ? df0.format(Utilities.MetersToFeet(mAltitude)) : "--");
			setText(R.id.trackerAltitudeUnit, "ft");
		} else {
			setText(R.id.trackerDistance, df2.format(distance / 1000d));
			setText(R.id.trackerDistanceUnit, "km");
			setText(R.id.trackerSpeed, df1.format(mCurrentSpeed));
			setText(R.id.trackerSpeedUnit, "km/h");
			setText(R.id.trackerAltitude, mHasAltitude ? df0.format(mAltitude) : "--");
			setText(R.id.trackerAltitudeUnit, "m");
		}
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private void mostrarAviso(String texto) {
		mDialogResult = DialogUtils.customAlertDialog(mContext, "Advertencia", texto,
				R.drawable.iconapp, "Aceptar", mActivity);
		mDialogResult.getButtonPositive().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogResult.dismiss();
			}
		});
		mDialogResult.show();
	}
}
