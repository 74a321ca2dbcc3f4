/*
 * Stores tracking sessions, their kilometre split times and cached HTTP request data in a local
 * SQLite database, through static methods that each take the SQLiteDatabase to work on. A session
 * row is inserted with SYNC 0 and DISCARDED 0, updateSession moves it to SYNC 1, peddingSession
 * lists rows at SYNC 1 that are not discarded, and updateSyncSession moves them to SYNC 2. Split
 * times live in a separate table under the same ID_SESSION value and are merged back into a
 * SessionInfo by loadSessionInfo. The request table is created on first save, then read, deleted
 * or purged by its REQUEST key and date.
 */
package com.bribedex.gps;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import es.vallatec.loc.droid.bean.CacheRequest;
import es.vallatec.loc.droid.bean.FilterTrack;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The helper itself is used only to create the tables on a fresh database; every query method is
 * static and works on the handle the caller passes in. The lint suppression covers the HashMap
 * keyed by Integer in getPartials.
 */
@SuppressLint("UseSparseArrays")
public class DataBaseHelper extends SQLiteOpenHelper {

	public SQLiteDatabase mDb;

	/**
	 * Values of the SYNC column: 0 when saveSession inserts the row, 1 after updateSession, 2
	 * after updateSyncSession. Only rows at 1 are returned by peddingSession.
	 */
	public static int DATA_INCOMPLETE_SYNC = 0;
	public static int DATA_COMPLETE_SYNC = 1;
	public static int FULL_SYNC = 2;

	// TABLE CONNECTION
	public static final String DATABASE_TABLE_CONNECTION_REQUEST = "ConnectionRequest";
	/**
	 * One row per REQUEST text, which is the primary key. onCreate does not create this table;
	 * saveRequest runs this statement on every call.
	 */
	public static final String DATABASE_CREATE_TABLE_CONNECTION_REQUEST = "create TABLE IF NOT EXISTS "
			+ DATABASE_TABLE_CONNECTION_REQUEST
			+ " (REQUEST text primary key , HTTP_TYPE text, REQUEST_DATE integer, PARAMETERS text, JSON\t text )";

	// TABLE SESSION
	public static final String DATABASE_TABLE_SESSION = "Sessions";
	/**
	 * Every insert, update and lookup here fills ID_SESSION from SessionInfo.getNameSession(), so
	 * that value is also the key used in Partials.
	 */
	public static final String DATABASE_CREATE_SESSION = "create TABLE IF NOT EXISTS "
			+ DATABASE_TABLE_SESSION
			+ " (ID_SESSION integer primary key , ID_MODALITY integer not null, ID_DIFICULT integer, TYPE_PACTICE integer, ID_FINAL_NAME_TRACK text, DESCRIPTION text, ID_CIRCULAR integer, START_DATE integer not null, IMPERIAL_MEASURES INTEGER, TOTAL_DISTANCE REAL, TIME_TOTAL INTEGER, TIME_MOVING INTEGER, MAX_SPEED REAL, AVERAGE_SPEED REAL, AVERAGE_MOVING_SPEED REAL, PROMEDIUM_SPEED REAL, PROMEDIUM_MOVING_SPEED REAL, UP_METERS REAL, DOWN_METERS REAL, MAX_ALTITUDE REAL, MIN_ALTITUDE REAL, PATH_SAVE_FILE text, SYNC Integer,DISCARDED Integer)";

	// TABLE PARTIALS
	public static final String DATABASE_TABLE_PARTIALS = "Partials";
	/**
	 * No key or constraint, so rows are only as unique as the inserts make them.
	 */
	public static final String DATABASE_CREATE_TABLE_PARTIALS = "create TABLE IF NOT EXISTS "
			+ DATABASE_TABLE_PARTIALS
			+ " (ID_SESSION integer, ID_KILOMETER Integer,TIME REAL)";

	public static final String DATABASE_NAME = "BRIBEDEX_DB";
	/**
	 * onUpgrade is empty, so raising this number would run it without changing any table.
	 */
	public static final int DATABASE_VERSION = 1;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only Sessions and Partials are created here; ConnectionRequest appears only once
		// saveRequest has run.
		db.execSQL(DATABASE_CREATE_SESSION);
		db.execSQL(DATABASE_CREATE_TABLE_PARTIALS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * OPEN DB
	 */
	public static void openDB(SQLiteDatabase myDB) {
		// Re-runs the CREATE TABLE IF NOT EXISTS statements, which leave existing tables and rows
		// untouched, so the session queries find both tables. Any exception is logged and
		// swallowed.
		try {
			myDB.execSQL(DATABASE_CREATE_SESSION);
			myDB.execSQL(DATABASE_CREATE_TABLE_PARTIALS);
		} catch (Exception e) {
			Log.d("Bribedex", "openDB: " + e.getMessage());
		}
	}

	/**
	 * CLOSE DB
	 */
	public static void closeDB(SQLiteDatabase myDB) {
		myDB.close();
	}

	/**
	 *** SESIONES
	 **/

	public static void saveSession(SQLiteDatabase myDB,
			SessionInfo sessionInfo, int modalidad, boolean medidasImperiales) {

		SessionInfo sessionData = sessionInfo;
		int imperial_mesures = 0;

		if (!myDB.isOpen()) {
			openDB(myDB);
		}

		// Stored as 1 or 0; the select methods treat only 1 as imperial.
		if (medidasImperiales) {
			imperial_mesures = 1;
		}

		// text values are bound as arguments (?), numeric values are inlined
		String insercionSesion = "INSERT INTO "
				+ DATABASE_TABLE_SESSION
				+ " (ID_SESSION,ID_MODALITY,ID_DIFICULT,TYPE_PACTICE,ID_CIRCULAR,DESCRIPTION,START_DATE,IMPERIAL_MEASURES,TOTAL_DISTANCE,TIME_TOTAL,TIME_MOVING,MAX_SPEED,AVERAGE_SPEED,AVERAGE_MOVING_SPEED,PROMEDIUM_SPEED,PROMEDIUM_MOVING_SPEED,UP_METERS,DOWN_METERS,MAX_ALTITUDE,MIN_ALTITUDE,PATH_SAVE_FILE,SYNC,DISCARDED) VALUES ("
				+ "?"
				+ ",'"
				+ modalidad
				+ "','"
				+ sessionData.getDificultad()
				+ "','"
				+ sessionData.getTypePractice()
				+ "','"
				+ sessionData.getCircular()
				+ "',"
				+ "?"
				+ ",'"
				+ sessionData.getStartDate().getTime()
				+ "','"
				+ imperial_mesures
				+ "','"
				+ sessionData.getTotalDistance()
				+ "','"
				+ sessionData.getTotalTime()
				+ "','"
				+ sessionData.getMovingTime()
				+ "','"
				+ sessionData.getMaxSpeed()
				+ "','"
				+ sessionData.getAverageSpeed()
				+ "','"
				+ sessionData.getAverageMovingSpeed()
				+ "','"
				+ sessionData.getAveragePromedium()
				+ "','"
				+ sessionData.getAverageMovingPromedium()
				+ "','"
				+ sessionData.getUpMeters()
				+ "','"
				+ sessionData.getDownMeters()
				+ "','"
				+ sessionData.getMaxAltitude()
				+ "','"
				+ sessionData.getMinAltitude()
				+ "',"
				+ "?"
				+ ",'"
				+ DATA_INCOMPLETE_SYNC
				+ "','0"
				+ "')";

		// Arguments bind in placeholder order: ID_SESSION, DESCRIPTION, PATH_SAVE_FILE. The path
		// is read from the static StartTrackerMainActivity.sessionInfo, not from the sessionInfo
		// argument, so that static must be set before this call. Numbers inlined in quotes, such
		// as '12.5', are stored as numbers because of the INTEGER and REAL column affinity.
		// ID_FINAL_NAME_TRACK stays NULL until updateSession sets it.
		myDB.execSQL(insercionSesion, new Object[] {
				sessionData.getNameSession(),
				sessionData.getDescription(),
				StartTrackerMainActivity.sessionInfo.getPathSaveFile() });

		/***
		 * PARCIALES
		 *****/
		if (sessionData.getKmTime() != null && sessionData.getKmTime().size() > 0)
		{
			// Splits are fetched by the keys 1 to size, so the map must hold exactly those keys; a
			// missing key makes the unboxing to long throw. For example, {1=312, 2=298} gives the
			// rows (session, 1, 312) and (session, 2, 298).
			int numPartials = sessionData.getKmTime().size();

			for (int i = 0; i < numPartials; i++)
			{
				long tiempoParcialKilometro = sessionData.getKmTime().get(new Integer(i + 1));

				String insercionParciales = "INSERT INTO "
						+ DATABASE_TABLE_PARTIALS
						+ " (ID_SESSION,ID_KILOMETER,TIME) VALUES (?,'"
						+ (i + 1)
						+ "','" + tiempoParcialKilometro
						+ "')";
				// Each split is its own statement, with no transaction around the loop and no
				// try/catch. A failure part way leaves the session row and the earlier splits
				// saved, and the exception reaches the caller.
				myDB.execSQL(insercionParciales, new Object[] { sessionData.getNameSession() });
			}
		}
	}

	/**
	 *** REQUEST
	 * **/
	public static void saveRequest(SQLiteDatabase myDB, String request,
			long timeRequest, String httpRquestType, String parameters,
			String json) {

		// Any failure is logged and the row is simply not saved. This includes a null json, which
		// throws at the replace calls.
		try {
			if (!myDB.isOpen()) {
				openDB(myDB);
			}

			myDB.execSQL(DATABASE_CREATE_TABLE_CONNECTION_REQUEST);

			// CONVERT CHAR
			json = json.replace("<", "&lt;");
			// Together with the line above, this stores angle brackets as &lt; and &gt;.
			// loadRequest returns the text in this escaped form.
			json = json.replace(">", "&gt;");

			ContentValues values = new ContentValues();

			values.put("REQUEST", request);
			values.put("HTTP_TYPE", httpRquestType);
			values.put("REQUEST_DATE", timeRequest);
			values.put("PARAMETERS", parameters);
			values.put("JSON", json);
			// SQLiteDatabase.insert returns -1 instead of throwing when a row with this REQUEST
			// already exists. A second save for the same key therefore keeps the older row unless
			// deteleRequest removes it first.
			myDB.insert(DATABASE_TABLE_CONNECTION_REQUEST, null, values);
		} catch (Exception e) {
			Log.d("Bribedex", "saveReuest, " + e.getMessage());
		}
	}

	public static void deteleRequest(SQLiteDatabase myDB, String request) {

		try {
			if (!myDB.isOpen()) {
				openDB(myDB);
			}

			String updateRequestExpirada = "DELETE FROM "
					+ DATABASE_TABLE_CONNECTION_REQUEST + " WHERE REQUEST = ?";
			// Deleting a key that has no row changes nothing. Errors, for example when the request
			// table was never created, are only logged.
			myDB.execSQL(updateRequestExpirada, new Object[] { request });
		} catch (Exception e) {
			Log.d("Bribedex", "deleteRequest: " + e.getMessage());
		}
	}

	public static CacheRequest loadRequest(SQLiteDatabase myDB, String request) {

		// Returns the single row for this key, since REQUEST is the primary key. It returns null
		// when there is no row or when the query fails, for example before saveRequest has created
		// the table, because openDB does not create it.
		try {
			String[] columns = new String[] { "REQUEST", "HTTP_TYPE",
					"REQUEST_DATE", "PARAMETERS,JSON" };

			openDB(myDB);

			List<SessionInfo> sessions = new ArrayList<SessionInfo>();

			Cursor c = myDB.query(DATABASE_TABLE_CONNECTION_REQUEST, columns,
					"REQUEST = ?", new String[] { String.valueOf(request) },
					null, null, null, null);

			CacheRequest cr = new CacheRequest();

			if (c != null) {

				while (c.moveToNext()) {

					cr.setRequest(c.getString(c.getColumnIndexOrThrow("REQUEST")));
					cr.setHttpType(c.getString(c.getColumnIndexOrThrow("HTTP_TYPE")));
					cr.setTime(c.getLong(c.getColumnIndexOrThrow("REQUEST_DATE")));
					cr.setParams(c.getString(c.getColumnIndexOrThrow("PARAMETERS")));
					cr.setJson(c.getString(c.getColumnIndexOrThrow("JSON")));

					// Closed here because the early return skips the close below the loop.
					c.close();
					return cr;
				}
				c.close();
			}
		} catch (Exception e) {
			Log.d("Bribedex", "loadRequest, " + e.getMessage());
		}

		return null;
	}

	public static void deleteExpiredRequestData(SQLiteDatabase myDB) {
		long fechaActualMils = System.currentTimeMillis();
		try {
			if (!myDB.isOpen()) {
				openDB(myDB);
			}

			// REQUEST_DATE is compared with the current epoch milliseconds, so a row saved with
			// timeRequest 1000 is removed once the clock passes 1000. The quoted literal is
			// compared as a number because the column has INTEGER affinity.
			String updateRequestExpirada = "DELETE FROM "
					+ DATABASE_TABLE_CONNECTION_REQUEST
					+ " WHERE REQUEST_DATE < '" + fechaActualMils + "'";
			myDB.execSQL(updateRequestExpirada);
		} catch (Exception e) {
			Log.d("Bribedex", "deleteExpiredRequest, " + e.getMessage());
		}
	}

	/**
	 * *** UPDATE
	 **/
	public static void updateSession(SQLiteDatabase myDB,
			SessionInfo sessionInfo, int modalidad, int dificultad,
			int practice, FilterTrack filterTrack) {

		SessionInfo sessionData = sessionInfo;

		if (!myDB.isOpen()) {
			openDB(myDB);
		}

		// Modality, difficulty, practice and the filterTrack fields come from the arguments;
		// sessionInfo supplies only the WHERE key. Setting SYNC to 1 puts the row into
		// peddingSession's results unless it is discarded.
		String insercionSesion = "UPDATE "
				+ DATABASE_TABLE_SESSION
				+ " SET ID_MODALITY= '"
				+ modalidad
				+ "',ID_DIFICULT = '"
				+ dificultad
				+ "',TYPE_PACTICE = '"
				+ practice
				+ "',DESCRIPTION = ?"
				+ ",ID_FINAL_NAME_TRACK= ?"
				+ ",DESCRIPTION= ?"
				+ ",ID_CIRCULAR= '"
				+ filterTrack.getCircular()
				+ "',SYNC= '"
				+ DATA_COMPLETE_SYNC
				+ "' WHERE ID_SESSION = ?";

		// Bound in placeholder order: the first DESCRIPTION, ID_FINAL_NAME_TRACK, the second
		// DESCRIPTION, then ID_SESSION. For that reason getDescripcion() is passed twice.
		myDB.execSQL(insercionSesion, new Object[] {
				filterTrack.getDescripcion(),
				filterTrack.getName(),
				filterTrack.getDescripcion(),
				sessionData.getNameSession() });
	}

	public static void updateSyncSession(SQLiteDatabase myDB,
			SessionInfo sessionInfo) {

		if (!myDB.isOpen()) {
			openDB(myDB);
		}

		String insercionSesion = "UPDATE " + DATABASE_TABLE_SESSION
				+ " SET SYNC = '" + FULL_SYNC + "' WHERE ID_SESSION = ?";

		// Moving the row to SYNC 2 takes it out of peddingSession's results. A key with no row
		// changes nothing.
		myDB.execSQL(insercionSesion, new Object[] { sessionInfo.getNameSession() });
	}

	public static void updateDiscardedSession(SQLiteDatabase myDB,
			SessionInfo sessionInfo) {

		if (!myDB.isOpen()) {
			openDB(myDB);
		}

		String insercionSesion = "UPDATE " + DATABASE_TABLE_SESSION
				+ " SET DISCARDED = 1 WHERE ID_SESSION = ?";

		// Marks the row rather than deleting it. selectAllSession and peddingSession skip it, but
		// loadSessionInfo still returns it.
		myDB.execSQL(insercionSesion, new Object[] { sessionInfo.getNameSession() });
	}

	/**
	 * **** SELECT
	 **/

	public static List<SessionInfo> selectAllSession(SQLiteDatabase myDB) {

		// Lists every session whose DISCARDED is 0, whatever its SYNC value. Only summary fields
		// are filled; description, speeds, altitudes and splits stay unset, so loadSessionInfo is
		// needed for a full record. An empty table gives an empty list.
		String[] columns = new String[] { "ID_SESSION", "ID_MODALITY",
				"ID_DIFICULT", "ID_FINAL_NAME_TRACK", "START_DATE",
				"IMPERIAL_MEASURES", "TOTAL_DISTANCE", "TIME_TOTAL", "SYNC",
				"DISCARDED", "ID_CIRCULAR" };
		openDB(myDB);

		List<SessionInfo> sessions = new ArrayList<SessionInfo>();

		Cursor c = myDB.query(DATABASE_TABLE_SESSION, columns,
				"DISCARDED = '0'", null, null, null, null, null);

		if (c != null) {
			while (c.moveToNext()) {
				SessionInfo sesion = new SessionInfo();

				sesion.setNameSession(c.getString(c
						.getColumnIndexOrThrow("ID_SESSION")));
				sesion.setSportModality(c.getInt(c
						.getColumnIndexOrThrow("ID_MODALITY")));
				sesion.setDificultad(c.getInt(c
						.getColumnIndexOrThrow("ID_DIFICULT")));
				sesion.setNameReal(c.getString(c
						.getColumnIndexOrThrow("ID_FINAL_NAME_TRACK")));
				sesion.setStartDate(new Date(c.getLong(c
						.getColumnIndexOrThrow("START_DATE"))));

				// Only an exact 1 sets imperial; any other value leaves the SessionInfo default.
				if (c.getInt(c.getColumnIndexOrThrow("IMPERIAL_MEASURES")) == 1) {
					sesion.setImperial(true);
				}

				sesion.setTotalDistance(c.getDouble(c
						.getColumnIndexOrThrow("TOTAL_DISTANCE")));
				sesion.setTotalTime(c.getLong(c
						.getColumnIndexOrThrow("TIME_TOTAL")));
				sesion.setSync(c.getInt(c.getColumnIndexOrThrow("SYNC")));
				sesion.setDiscarded(c.getInt(c
						.getColumnIndexOrThrow("DISCARDED")));
				sesion.setCircular(c.getInt(c.getColumnIndexOrThrow("ID_CIRCULAR")));

				sessions.add(sesion);
			}
			c.close();
		} else {
			return sessions;
		}

		return sessions;
	}

	/**
	 * Removes only the Sessions row; Partials rows under the same ID_SESSION stay in the table.
	 */
	public static void deteleSession(SQLiteDatabase myDB, String nameSession) {

		if (!myDB.isOpen()) {
			openDB(myDB);
		}

		String updateRequestExpirada = "DELETE FROM "
				+ DATABASE_TABLE_SESSION + " WHERE ID_SESSION = ?";
		myDB.execSQL(updateRequestExpirada, new Object[] { nameSession });
	}

	public static SessionInfo loadSessionInfo(SQLiteDatabase myDB,
			String nameSession) {

		// Reads the full record for one key, including speed, altitude and ascent fields, then
		// adds its splits from Partials. It returns null when no row matches; DISCARDED is read
		// but not filtered on.
		String[] columns = new String[] { "ID_SESSION", "ID_MODALITY",
				"ID_DIFICULT", "TYPE_PACTICE", "ID_CIRCULAR", "ID_FINAL_NAME_TRACK", "PATH_SAVE_FILE", "START_DATE",
				"IMPERIAL_MEASURES", "DESCRIPTION", "TOTAL_DISTANCE",
				"TIME_TOTAL", "SYNC", "DISCARDED", "AVERAGE_SPEED",
				"MAX_SPEED", "MAX_ALTITUDE", "MIN_ALTITUDE", "UP_METERS",
				"DOWN_METERS", "ID_CIRCULAR"};

		openDB(myDB);

		List<SessionInfo> sessions = new ArrayList<SessionInfo>();
		SessionInfo sesion = null;

		Cursor c = myDB.query(DATABASE_TABLE_SESSION, columns,
				"ID_SESSION = ?", new String[] { String.valueOf(nameSession) },
				null, null, null, null);

		sesion = new SessionInfo();

		if (c != null && c.moveToNext()) {

			sesion.setNameSession(c.getString(c
					.getColumnIndexOrThrow("ID_SESSION")));
			sesion.setSportModality(c.getInt(c
					.getColumnIndexOrThrow("ID_MODALITY")));
			sesion.setDificultad(c.getInt(c
					.getColumnIndexOrThrow("ID_DIFICULT")));
			sesion.setTypePractice(c.getInt(c
					.getColumnIndexOrThrow("TYPE_PACTICE")));
			sesion.setNameReal(c.getString(c
					.getColumnIndexOrThrow("ID_FINAL_NAME_TRACK")));
			sesion.setPathSaveFile(c.getString(c
					.getColumnIndexOrThrow("PATH_SAVE_FILE")));

			sesion.setDescription(c.getString(c
					.getColumnIndexOrThrow("DESCRIPTION")));
			sesion.setStartDate(new Date(c.getLong(c
					.getColumnIndexOrThrow("START_DATE"))));

			if (c.getInt(c.getColumnIndexOrThrow("IMPERIAL_MEASURES")) == 1) {
				sesion.setImperial(true);
			}
			sesion.setAverageSpeed(c.getDouble(c
					.getColumnIndexOrThrow("AVERAGE_SPEED")));
			sesion.setMaxSpeed(c.getDouble(c
					.getColumnIndexOrThrow("MAX_SPEED")));
			sesion.setMaxAltitude(c.getDouble(c
					.getColumnIndexOrThrow("MAX_ALTITUDE")));
			sesion.setMinAltitude(c.getDouble(c
					.getColumnIndexOrThrow("MIN_ALTITUDE")));
			sesion.setUpMeters(c
					.getDouble(c.getColumnIndexOrThrow("UP_METERS")));
			sesion.setDownMeters(c.getDouble(c
					.getColumnIndexOrThrow("DOWN_METERS")));
			sesion.setTotalDistance(c.getDouble(c
					.getColumnIndexOrThrow("TOTAL_DISTANCE")));
			sesion.setTotalTime(c.getLong(c
					.getColumnIndexOrThrow("TIME_TOTAL")));
			sesion.setSync(c.getInt(c.getColumnIndexOrThrow("SYNC")));
			sesion.setDiscarded(c.getInt(c
					.getColumnIndexOrThrow("DISCARDED")));
			sesion.setCircular(c.getInt(c.getColumnIndexOrThrow("ID_CIRCULAR")));

			// A failure while reading splits is logged and leaves kmTime unset, so the session
			// fields already read are still returned.
			try {
				sesion.setKmTime(getPartials(myDB, nameSession));
			} catch (Exception e) {
				Log.d("Bribedex", "loadSessionInfo: " + e.getMessage());
			}
		} else {
			sesion = null;
		}

		if (c != null) {
			c.close();
		}

		return sesion;
	}

	private static Map<Integer, Long> getPartials(SQLiteDatabase myDB,
			String nameSession) {
		// Builds a map from kilometre number to time. For example, the rows (s, 1, 312) and (s, 2,
		// 298) give {1=312, 2=298}. TIME is declared REAL but is written from a long and read with
		// getLong. Duplicate kilometre rows collapse to one key, and the later row in cursor order
		// wins. With no rows the result is an empty map.
		String[] columns = new String[] { "ID_SESSION", "ID_KILOMETER", "TIME" };

		openDB(myDB);

		Map<Integer, Long> partials = new HashMap<Integer, Long>();

		Cursor c = myDB.query(DATABASE_TABLE_PARTIALS, columns,
				"ID_SESSION = ?", new String[] { String.valueOf(nameSession) },
				null, null, null, null);

		if (c != null) {
			while (c.moveToNext()) {

				int km = c.getInt(c.getColumnIndexOrThrow("ID_KILOMETER"));
				long sec = c.getLong(c.getColumnIndexOrThrow("TIME"));

				partials.put(new Integer(km), new Long(sec));
			}
			c.close();
		} else {
			return partials;
		}

		return partials;
	}

	public static List<SessionInfo> peddingSession(SQLiteDatabase mDB) {

		// Returns sessions at SYNC 1 that are not discarded, meaning they went through
		// updateSession but not yet through updateSyncSession. Like selectAllSession it fills only
		// summary fields, and it also leaves circular unset because ID_CIRCULAR is not queried.
		String[] columns = new String[] { "ID_SESSION", "ID_MODALITY",
				"ID_DIFICULT", "ID_FINAL_NAME_TRACK", "START_DATE",
				"IMPERIAL_MEASURES", "TOTAL_DISTANCE", "TIME_TOTAL", "SYNC",
				"DISCARDED" };
		openDB(mDB);

		List<SessionInfo> sessions = new ArrayList<SessionInfo>();

		Cursor c = mDB.query(DATABASE_TABLE_SESSION, columns, "SYNC = '"
				+ DATA_COMPLETE_SYNC + "' AND DISCARDED = '0'", null, null,
				null, null, null);

		if (c != null) {

			while (c.moveToNext()) {
				SessionInfo sesion = new SessionInfo();

				sesion.setNameSession(c.getString(c
						.getColumnIndexOrThrow("ID_SESSION")));
				sesion.setSportModality(c.getInt(c
						.getColumnIndexOrThrow("ID_MODALITY")));
				sesion.setDificultad(c.getInt(c
						.getColumnIndexOrThrow("ID_DIFICULT")));
				sesion.setNameReal(c.getString(c
						.getColumnIndexOrThrow("ID_FINAL_NAME_TRACK")));
				sesion.setStartDate(new Date(c.getLong(c
						.getColumnIndexOrThrow("START_DATE"))));

				if (c.getInt(c.getColumnIndexOrThrow("IMPERIAL_MEASURES")) == 1) {
					sesion.setImperial(true);
				}

				sesion.setTotalDistance(c.getDouble(c
						.getColumnIndexOrThrow("TOTAL_DISTANCE")));
				sesion.setTotalTime(c.getLong(c
						.getColumnIndexOrThrow("TIME_TOTAL")));
				sesion.setSync(c.getInt(c.getColumnIndexOrThrow("SYNC")));
				sesion.setDiscarded(c.getInt(c
						.getColumnIndexOrThrow("DISCARDED")));

				sessions.add(sesion);
			}
			c.close();
		} else {
			return sessions;
		}

		return sessions;
	}

}
