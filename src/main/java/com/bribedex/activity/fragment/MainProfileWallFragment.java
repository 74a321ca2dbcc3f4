/*
 * Inflates a profile-wall layout and keeps a content string across instance-state saves under
 * KEY_CONTENT, falling back to "???" when nothing was saved. A worker thread loads the user's
 * basic data into mUser and then posts message 0 to a Handler on the thread that created the
 * fragment. inicialeFragmentsScreenProfileData puts the screen in its loading state by showing the
 * loading layout and hiding the profile scroll view; it reads views from mView, so onCreateView
 * must have run first.
 */
package com.bribedex.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bribedex.activity.extension.ActivityBribedex;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.User;

public class MainProfileWallFragment extends Fragment {
	
	/**
	 * Bundle key for mContent; onSaveInstanceState writes it, and onCreate reads it back only when
	 * the key is present.
	 */
	private static final String KEY_CONTENT = "BribeDexFragment:Content";
    /**
     * The view this instance inflated; inicialeFragmentsScreenProfileData looks up its child
     * views here.
     */
    private View mView;
    private String mContent = "???";
	private User mUser;
	
	/**
	 * Each call builds a new fragment instance.
	 */
	public static MainProfileWallFragment newInstance(String content) {
		MainProfileWallFragment fragment = new MainProfileWallFragment();
        return fragment;
    }
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is null on first creation, so both checks are needed before reading the key.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
        
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself. The container is still passed so the root's layout params can be
		// resolved.
		mView = inflater.inflate(R.layout.main_profile_wall_fragment, container, false);
    	
        return mView;
    }
	 
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
	
	/**
	 * The service call runs on a new thread. mUser is written from that thread, and message 0 then
	 * hands control to handler.
	 */
	private void readProfileData(final String userId) {
    	
		new Thread() {
        	public void run() {
        		mUser = ActivityBribedex.userService.getUserDataBasic(userId);
        		handler.sendEmptyMessage(0);
        	}
        }.start();
    }
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that runs field initialisation,
	 * which is the thread creating the fragment.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (msg.what) {
				case 0: break;	
			}
        }
    };
        
    /**
     * Throws a NullPointerException if called before onCreateView has set mView.
     */
    private void inicialeFragmentsScreenProfileData() {
    	
    	final LinearLayout layoutLoadingProfileData = (LinearLayout) mView.findViewById(R.id.layoutLoadingProfileData);
    	final ScrollView scrollProfileData = (ScrollView) mView.findViewById(R.id.scrollProfileData);
    	
    	layoutLoadingProfileData.setVisibility(View.VISIBLE);
    	scrollProfileData.setVisibility(View.GONE);
    }
}
