/*
 * Shows the user search form as a fragment. It inflates the layout, keeps the attaching activity
 * as its context, and carries mContent through saved state; there is no other behaviour.
 */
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

public class UserSearchForm extends FragmentBribedex {
    
	private static final String KEY_CONTENT = "BribeDexFragment:ContentMyTrackOwnerFragment";	
	private View mView;
	private Context mContextActivity;
	private static final int PAGE_INTERVAL = 12;
	private String mContent = "???";
	private Fragment fragmentAdapter;

	/**
	 * Returns a new UserSearchForm, as TrackSearchFormFragment.newInstance does for its form. The
	 * content argument is not used.
	 */
	public static UserSearchForm newInstance(String content) {
		return new UserSearchForm();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // Restores mContent only when the saved state contains the key; otherwise it stays "???".
        if ((savedInstanceState != null)&&(savedInstanceState.containsKey(KEY_CONTENT))) {       	
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }  
        fragmentAdapter = this;
    }
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    	// The view is not attached to the container here; the fragment manager adds it.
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
		// Kept as the context for this fragment; nothing in this class reads it yet.
		mContextActivity = activity;
	}
}
