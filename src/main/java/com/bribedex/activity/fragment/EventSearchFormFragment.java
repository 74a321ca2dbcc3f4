/*
 * Fragment for the event search form: it inflates the eventsearchform layout and offers setters
 * that write the chosen sport type, difficulty, event type and circular option into their
 * TextViews. onCreate clears the static fechaEvento, so a date picked in an earlier form does not
 * carry over to a new one. mContent is kept across recreation through the saved-instance Bundle
 * under KEY_CONTENT.
 */
package com.bribedex.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribedex.activity.extension.FragmentBribedex;

import es.vallatec.loc.droid.activity.R;

import java.util.Date;

public class EventSearchFormFragment extends FragmentBribedex{

	private Fragment fragmentAdapter;
	private static final String KEY_CONTENT = "BribeDexFragment:ContentMyTrackOwnerFragment";
	private String mContent = "???";
	private static final int PAGE_INTERVAL = 12;
	static final int ID_DATEPICKER = 0;
	private int myYear ;
	private int myMonth ;
	private int myDay ;
	private View mView;
	/**
	 * Static, so the selected event date is shared by all instances and can be read without a
	 * reference to this fragment; each onCreate resets it to null.
	 */
	public static Date fechaEvento= null;
	
	/**
	 * Returns a new EventSearchFormFragment, as TrackSearchFormFragment.newInstance does for its
	 * form. The content argument is not used.
	 */
	public static EventSearchFormFragment newInstance(String content) {
		return new EventSearchFormFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Verifying incoming state
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
        	// Restores the value written by onSaveInstanceState; with no saved value, mContent
        	// keeps "???".
        	mContent = savedInstanceState.getString(KEY_CONTENT);
        }
        fragmentAdapter = this;
        fechaEvento = null;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			mView = inflater.inflate(R.layout.eventsearchform, container, false);	
		
		return mView;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
       
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;

	}
	
	/**
	 * Each update method finds its view through getView, so it must be called after onCreateView
	 * and while the view exists; otherwise getView returns null and the lookup throws.
	 */
	public void updateModality(CharSequence modality){
		TextView textDeporte = ((TextView)getView().findViewById(R.id.tipoDeporte));
		
		textDeporte.setText(modality);
	}
	
	public void updateDificult(CharSequence dificult){
		TextView textModalidad = ((TextView)getView().findViewById(R.id.tipoDificultad));
		
		textModalidad.setText(dificult);
	}
	
	public void updateEvent(CharSequence dificult){
		TextView textModalidad = ((TextView)getView().findViewById(R.id.tipoEvento));
		
		textModalidad.setText(dificult);
	}
	
	public void updateCircular(CharSequence circular){
		TextView textCircular = ((TextView)getView().findViewById(R.id.circular));
		
		textCircular.setText(circular);
	}
	
}
