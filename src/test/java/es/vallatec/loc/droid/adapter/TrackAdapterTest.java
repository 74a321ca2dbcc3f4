package es.vallatec.loc.droid.adapter;

import static org.junit.Assert.assertEquals;
import static testsupport.Ui.text;

import android.content.Context;
import android.view.View;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackAdapterTest {

	/** A track row, a temporary track row and the paginator row, each bound to listtrack_row. */
	@Test
	public void bindsTrackTemporaryAndPaginatorRows() {
		Context context = RuntimeEnvironment.getApplication();
		User user = new User();
		user.setNameUser("ana");
		Track track = new Track();
		track.setPicto("1");
		track.setName("Vuelta al pantano");
		track.setDistanciaTotal("12.5");
		track.setMedidaDistanciaTotal("km");
		track.setSkill("2");
		track.setLocalizacion("Madrid");
		track.setUser(user);
		track.setFecha("01/05/2026");
		Track temporal = new Track();
		temporal.setName("Sin fichero");
		temporal.setEstado("0");
		Track paginator = new Track();
		paginator.setPaginator(true);
		List<Track> tracks = new ArrayList<Track>();
		tracks.add(track);
		tracks.add(temporal);
		tracks.add(paginator);
		TrackAdapter adapter = new TrackAdapter(context, tracks, null);
		assertEquals(3, adapter.getCount());

		View row = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutRuta).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.layoutPaginator).getVisibility());
		assertEquals("Vuelta al pantano", text(row, R.id.nameRuta));
		assertEquals("12.5", text(row, R.id.distanciaTotal));
		assertEquals("km", text(row, R.id.medida));
		assertEquals("Media", text(row, R.id.dificultad));
		assertEquals("Madrid", text(row, R.id.localidad));
		assertEquals("ana", text(row, R.id.autor));
		assertEquals("01/05/2026", text(row, R.id.fecha));

		View temporalRow = adapter.getView(1, null, null);
		assertEquals("TEMPORAL - Sin Track Asociado", text(temporalRow, R.id.localidad));
		assertEquals(View.GONE, temporalRow.findViewById(R.id.dificultad).getVisibility());

		// the paginator reuses the track row's view
		View last = adapter.getView(2, row, null);
		assertEquals(View.GONE, last.findViewById(R.id.layoutRuta).getVisibility());
		assertEquals(View.VISIBLE, last.findViewById(R.id.layoutPaginator).getVisibility());
		assertEquals(View.VISIBLE, last.findViewById(R.id.imgSync).getVisibility());
		assertEquals(context.getString(R.string.siguiente), text(last, R.id.textSiguiente));
	}
}
