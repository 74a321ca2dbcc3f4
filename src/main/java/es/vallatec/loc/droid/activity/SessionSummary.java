package es.vallatec.loc.droid.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.common.Utilities;
import com.bribedex.gps.DataBaseHelper;
import com.bribedex.gps.SessionInfo;

import es.vallatec.loc.droid.adapter.PartialsAdapter;
import es.vallatec.loc.droid.bean.Partial;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Resumen de una sesion GPS guardada (extra "sessionId", el ID_SESSION): totales y parciales por
 * kilometro con PartialsAdapter. El kilometro mas rapido y el mas lento llevan su icono.
 */
public class SessionSummary extends ActivityBribedex {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_summary);

		// La misma base de datos que SessionsActivity
		SQLiteDatabase myDB = openOrCreateDatabase("BRIBEDEX_DB", Context.MODE_PRIVATE, null);
		SessionInfo session = DataBaseHelper.loadSessionInfo(myDB, getIntent().getStringExtra("sessionId"));
		myDB.close();
		pintarSesion(session, buildPartials(session.getKmTime()));
	}

	/**
	 * Un Partial por kilometro, en orden: tiempo de ese km, tiempo acumulado al acabarlo; el mas
	 * rapido y el mas lento se marcan si hay al menos dos kilometros de tiempos distintos.
	 */
	private static List<Partial> buildPartials(Map<Integer, Long> kmTime) {
		List<Partial> partials = new ArrayList<Partial>();
		if (kmTime == null || kmTime.isEmpty()) {
			return partials;
		}
		Map<Integer, Long> ordered = new TreeMap<Integer, Long>(kmTime);
		long acumulado = 0;
		Partial fastest = null;
		Partial slowest = null;
		for (Map.Entry<Integer, Long> entry : ordered.entrySet()) {
			long time = entry.getValue().longValue();
			acumulado += time;
			Partial partial = new Partial(entry.getKey().intValue(), time, acumulado);
			if (fastest == null || time < fastest.getTime()) {
				fastest = partial;
			}
			if (slowest == null || time > slowest.getTime()) {
				slowest = partial;
			}
			partials.add(partial);
		}
		if (partials.size() > 1 && fastest.getTime() != slowest.getTime()) {
			fastest.setFast(true);
			slowest.setSlow(true);
		}
		return partials;
	}

	private void pintarSesion(SessionInfo s, List<Partial> partials) {
		boolean imperial = s.isImperial();

		ImageView sport = (ImageView) findViewById(R.id.summarySport);
		switch (s.getSportModality()) {
		case 1:
			sport.setImageResource(R.drawable.sport1);
			break;
		case 2:
			sport.setImageResource(R.drawable.sport2);
			break;
		case 3:
			sport.setImageResource(R.drawable.sport3);
			break;
		case 4:
			sport.setImageResource(R.drawable.sport4);
			break;
		default:
			sport.setImageResource(R.drawable.iconapp);
		}

		String name = s.getNameReal() != null ? s.getNameReal() : "track-" + s.getNameSession();
		setText(R.id.summaryName, name);

		if (s.getStartDate() != null) {
			// En GMT, como el listado de sesiones
			SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			formatDate.setTimeZone(TimeZone.getTimeZone("GMT"));
			setText(R.id.summaryDate, formatDate.format(s.getStartDate()));
		}
		setText(R.id.summaryDistance, formatDistance(s.getTotalDistance(), imperial));
		setText(R.id.summaryTime, Utilities.formatTimeLong(s.getTotalTime()));
		setText(R.id.summaryAverageSpeed, formatSpeed(s.getAverageSpeed(), imperial));
		setText(R.id.summaryMaxSpeed, formatSpeed(s.getMaxSpeed(), imperial));
		setText(R.id.summaryUpMeters, formatAltitude(s.getUpMeters(), imperial));
		setText(R.id.summaryDownMeters, formatAltitude(s.getDownMeters(), imperial));
		setText(R.id.summaryMaxAltitude, formatAltitude(s.getMaxAltitude(), imperial));
		setText(R.id.summaryMinAltitude, formatAltitude(s.getMinAltitude(), imperial));

		ListView list = (ListView) findViewById(R.id.listPartials);
		if (partials.isEmpty()) {
			((TextView) findViewById(R.id.noPartials)).setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		} else {
			((LinearLayout) findViewById(R.id.layoutPartialsHead)).setVisibility(View.VISIBLE);
			list.setAdapter(new PartialsAdapter(this, partials));
		}
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/** Metros a "x.xx km" (o "x.xx mi" en imperial). */
	private static String formatDistance(double meters, boolean imperial) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (imperial) {
			return df.format(Utilities.MetersToFeet(meters) / 5280d) + " mi";
		}
		return df.format(meters / 1000d) + " km";
	}

	/** km/h a "x.x km/h" (o "x.x mph" en imperial). */
	private static String formatSpeed(double kmh, boolean imperial) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (imperial) {
			return df.format(kmh / 1.609344d) + " mph";
		}
		return df.format(kmh) + " km/h";
	}

	/** Metros a "x m" (o "x ft" en imperial). */
	private static String formatAltitude(double meters, boolean imperial) {
		DecimalFormat df = new DecimalFormat("0");
		if (imperial) {
			return df.format(Utilities.MetersToFeet(meters)) + " ft";
		}
		return df.format(meters) + " m";
	}
}
