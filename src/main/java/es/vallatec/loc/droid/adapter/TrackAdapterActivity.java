/*
 * Variant of TrackAdapter for screens hosted by an ActivityBribedex: rows are drawn the same way,
 * but row and option clicks go to that activity with the track id parsed to an Integer, and no
 * slide transition is applied.
 */
package es.vallatec.loc.droid.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bribedex.activity.extension.ActivityBribedex;

import es.vallatec.loc.droid.bean.Track;

import java.util.List;

public class TrackAdapterActivity extends TrackAdapter {

	public TrackAdapterActivity(Activity activity, Context context,	List<Track> listRuta,ActivityBribedex activityBribeDex) {
		super(activity, context, listRuta);	
		this.activity=activityBribeDex;
	}

	

	@Override
	public void onClickRowOption(int position,final Track entry,final View view){
		activity.onClickRowOption(Integer.valueOf(entry.getId()), view, position);		
	}
	
	@Override
	public void onClickRowGeneral(final int position,final Track entry){ 
		activity.onClickRowGeneral(Integer.valueOf(entry.getId()), position);				
	}

}
