/*
 * Inflates the track search form and lets other code set the text of its modality, difficulty and
 * circular labels. Each update looks up its label in the current view, so it works only between
 * onCreateView and the view's destruction. mContent goes through saved state only.
 */
package com.bribedex.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribedex.activity.extension.FragmentBribedex;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.componets.DialogHolo;

public class TrackSearchFormFragment extends FragmentBribedex {
    
	/**
	 * Bundle key under which mContent is saved and restored.
	 */
	private static final String KEY_CONTENT = "BribeDexFragment:ContentMyTrackOwnerFragment";	
	private FilterTrack mTrackFilter;
	private DialogHolo alertDialogModalidad;	
	private DialogHolo alertDialogDificultad;	
	private static TrackSearchFormFragment fragment;
	private View mView;
	private Context mContext;
	private Context mContextActivity;
	private static final int PAGE_INTERVAL = 12;
	private String mContent = "???";
	private Fragment fragmentAdapter;

	/**
	 * The content argument is ignored; every call returns a new instance.
	 */
	public static TrackSearchFormFragment newInstance(String content) {
		// Unlike NearTrackFragment, nothing is cached, so each caller gets its own form.
		return new TrackSearchFormFragment();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // Keeps the default "???" unless the saved state holds the key.
        if ((savedInstanceState != null)&&(savedInstanceState.containsKey(KEY_CONTENT))) {       	
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }  
        // Holds this fragment typed as a plain Fragment; nothing in this class reads it.
        fragmentAdapter = this;
    }
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
		mView = inflater.inflate(R.layout.tracksearchform, container, false);
		 
		return mView ;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
       
        outState.putString(KEY_CONTENT, mContent);
    }


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		mContextActivity = activity;
	}
	

	/**
	 * getView() must be non-null here, otherwise findViewById throws.
	 */
	public void updateModality(CharSequence texto) {		
		TextView mTextView = (TextView) getView().findViewById(R.id.tipoDeporte);
		mTextView.setText(texto);
	}
	
	public void updateDificult(CharSequence texto) {		
		TextView mTextView = (TextView) getView().findViewById(R.id.tipoDificultad);
		mTextView.setText(texto);		
	}
	
	/**
	 * The text shown is whatever the caller passes, with no mapping from a boolean.
	 */
	public void updateCircular(CharSequence circular) {
		TextView mTextView = (TextView) getView().findViewById(R.id.circular);	
		mTextView.setText(circular);
	}
}
