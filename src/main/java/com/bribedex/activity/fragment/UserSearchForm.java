package com.bribedex.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedex.activity.extension.FragmentBribedex;

import es.vallatec.loc.droid.activity.R;

/**
 * Shows the usersearchform layout. Its only saved state is mContent.
 */
public class UserSearchForm extends FragmentBribedex {
    
	private static final String KEY_CONTENT = "BribeDexFragment:ContentMyTrackOwnerFragment";	
	private static TrackSearchFormFragment fragment;
	private View mView;
	private Context mContextActivity;
	private static final int PAGE_INTERVAL = 12;
	private String mContent = "???";
	private Fragment fragmentAdapter;

	/**
	 * Returns a TrackSearchFormFragment, cached in this class's own static field, separate from
	 * the instance TrackSearchFormFragment.newInstance caches.
	 */
	public static TrackSearchFormFragment newInstance(String content) {
		if (fragment == null) {
			fragment = new TrackSearchFormFragment();
		}
		return fragment;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // Restores the value written in onSaveInstanceState, or keeps "???" when it is absent.
        if ((savedInstanceState != null)&&(savedInstanceState.containsKey(KEY_CONTENT))) {       	
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }  
        fragmentAdapter = this;
    }
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    	mView = inflater.inflate(R.layout.usersearchform, container, false);
		 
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
}
