/*
 * Lists the current user's followed events in pages of PAGE_INTERVAL (12), fetching each page on a
 * background thread and passing the result to the Handler. The first view creation calls
 * loadMyEventData, whose message 0 leads to showEventSearchView. Scrolling to the end of the list
 * calls pagingEvent, whose message 4 appends the new page to the EventAdapter. While a full page
 * suggests more data, a placeholder Evento marked as paginator is appended; mMyEventFinish stops
 * paging once a short page arrives. The fragment instance, the loaded lists and the filter are all
 * static, so they outlive view recreation.
 */
package com.bribedex.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.FragmentBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.adapter.EventAdapter;
import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.bean.FilterEvento;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.List;

public class FollowingEventFragment extends FragmentBribedex {

	/**
	 * newInstance stores the fragment here, so every call returns the same object; the content
	 * argument is ignored.
	 */
	private static FollowingEventFragment fragment;
	private Fragment fragmentAdapter;
	private static final String KEY_CONTENT = "BribeDexFragment:ContentFollowingEventFragment";
	private String mContent = "???";
	private static final int PAGE_INTERVAL = 12;
	private int mActualPage = 0;
	/**
	 * Set before a page request and cleared by the handler, so onScroll cannot start a second
	 * request while one is running.
	 */
	private boolean isReading;
	private boolean mMyEventFinish = false;
	/**
	 * Tells onCreateView whether data was already fetched; initialize clears it to force a fresh
	 * load.
	 */
	private static boolean isLoadingFragment = false;
	private View mView;
	private Dialog dialogProgress;
	private List<Evento> mTempEvents;
	public static List<Evento> mMyEvents;
	public static List<Evento> mFollowingEvent;
	private LayoutInflater mInflater;
	public static FilterEvento mFilterEvent;
	private DialogHolo dialogDatosObligatorios;
	private User mUser;
	private int mInicialize;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message 0 shows the first page after loadMyEventData or retrieveStatusEvents,
			// message 1 refreshes mList's adapter, and message 4 appends the page that pagingEvent
			// fetched.
			switch (msg.what) {
			case 0:
				// If the view is gone when the message arrives, getView returns null; the
				// exception is only logged.
				try {

					((LinearLayout) getView().findViewById(
							R.id.layoutSearchingData))
							.setVisibility(LinearLayout.GONE);

					showEventSearchView(getView());

				} catch (Exception ex) {
					String logData = "Handler not sync";
					Log.d("BribeDex", logData);

				}
				break;
			case 1:
				((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
				break;
			case 4:
				try {
					refreshEventSearchViewPaginator();

				} catch (Exception ex) {
					String logData = "Handler not sync";
					Log.d("BribeDex", logData);

				}
		
			}
			}

		private void refreshEventSearchViewPaginator() {
			ListView tList = (ListView) getView().findViewById(R.id.listEventEncontradas);

			((EventAdapter) tList.getAdapter()).update(mTempEvents);
			((BaseAdapter)tList.getAdapter()).notifyDataSetChanged();  
			
			// Cleared only after the adapter holds the new page, so the next scroll can request
			// another.
			isReading = false;
			
		}
	};

	private ListView mList;
	private Parcelable mState;
	private Evento mFavEvent;
	private DialogHolo dialogResult;
	private Integer mRowPosition;
	private Integer mSelectedEvent;
	private int mDeleteEventId;
	private DialogHolo dialogResultado;
	private Integer mResultInt;
	private Context mContextActivity;
	public void initialize()
    {
		isLoadingFragment = false;
    	mView = null;
    }

	public static FollowingEventFragment newInstance(String content) {
		if (fragment == null) {
			fragment = new FollowingEventFragment();
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Verifying incoming state
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		fragmentAdapter = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mInflater = inflater;

			mView = inflater.inflate(R.layout.myfollowingsevent, container,
					false);

		if (isLoadingFragment) {
			// mList stays null until a nonempty list has been shown, so in that case the data is
			// shown directly.
			if (mList == null) {
				showEventSearchView(mView);
			} else {
				// Saves the scroll position so that showEventSearchView can restore it on the new
				// list.
				mState = mList.onSaveInstanceState();

				mFollowingEvent = ((EventAdapter) mList.getAdapter()).getList();

				// A trailing paginator row is dropped because showEventSearchView adds one again
				// when the size is a multiple of 12.
				if (mFollowingEvent.get(mFollowingEvent.size() - 1)
						.isPaginator()) {
					// Delete Paginator
					mFollowingEvent.remove(mFollowingEvent.size() - 1);

				}
				retrieveStatusEvents();
			}

		} else {
			isLoadingFragment = true;
			// Needs SessionData.IDUSER to be non-null, or toString throws.
			loadMyEventData(SessionData.IDUSER.toString());

		}
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		mContextActivity = activity;

	}

	/**
	 * Reload events info.
	 * 
	 */

	private void loadMyEventData (final String userId) {

		// create event filter for followings
		if (mInicialize == 1)
			initFilterEvent();


		new Thread() {
			@Override
			public void run() {
				// Paging restarts here: page 0 is fetched and mActualPage becomes 1 for the next
				// pagingEvent call.
				mActualPage = 0;
				mMyEventFinish = false;
				
				mFollowingEvent = ActivityBribedex.eventService.getFolliwingsEvent(userId , mFilterEvent,  mActualPage, PAGE_INTERVAL);
				
				mActualPage++;
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void retrieveStatusEvents() {
		// create event filter for followings
		if (mInicialize == 1)
			initFilterEvent();


		new Thread() {
			@Override
			public void run() {
				
				// Fetches nothing; it only posts message 0 so the kept mFollowingEvent list is
				// shown in the new view.
				mMyEventFinish = false;
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Visualize events
	 * 
	 * @param pView
	 * 
	 */
	private void showEventSearchView(View pView) {

		if (pView == null)
			pView = getView();

		// Check content
		if (mFollowingEvent != null && mFollowingEvent.size() > 0) {
			
			// Show paginator
			if (mFollowingEvent.size() % PAGE_INTERVAL == 0){
				Evento evento = new Evento();
				evento.setPaginator(true);
				mFollowingEvent.add(evento);
			} else {
				mMyEventFinish = true;
			}
				
			((ListView) pView.findViewById(R.id.listEventEncontradas)).setVisibility(ListView.VISIBLE);
			
			((LinearLayout) pView.findViewById(R.id.noFoundEvent)).setVisibility(LinearLayout.GONE);
			
			mList = (ListView) pView.findViewById(R.id.listEventEncontradas);


			EventAdapter adapter = new EventAdapter(getActivity(),
					mContextActivity, mFollowingEvent, (FragmentBribedex) fragmentAdapter);

			// Requests the next page when the last row becomes visible, but only if the list is
			// longer than the screen, no request is running and the end has not been reached.
			mList.setOnScrollListener(new AbsListView.OnScrollListener(){

				@Override
				public void onScroll(AbsListView view,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// Solo si existen más datos y se ha llegado al final de la lista
					if(!isReading && !mMyEventFinish)
						if (visibleItemCount < totalItemCount && (firstVisibleItem + visibleItemCount == totalItemCount)){
							pagingEvent();
						}
								
					
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					
				}
				
			});
			mList.setAdapter(adapter);
			try {
				// Any failure to restore the saved scroll position is ignored.
				mList.onRestoreInstanceState(mState);
			} catch (Exception ex) {
			}
		} else {
			((ListView) pView.findViewById(R.id.listEventEncontradas)).setVisibility(ListView.GONE);
			((LinearLayout) pView.findViewById(R.id.noFoundEvent)).setVisibility(LinearLayout.VISIBLE);
		}
		
	}

	private void pagingEvent() {

		isReading = true;
		new Thread() {
			@Override
			public void run() {
				mTempEvents = ActivityBribedex.eventService.getFolliwingsEvent(String.valueOf(SessionData.IDUSER), mFilterEvent, mActualPage, PAGE_INTERVAL);
				// Only a full page of 12 advances mActualPage and gets a paginator row; a shorter
				// or null result marks the end.
				if (mTempEvents != null && mTempEvents.size() == PAGE_INTERVAL){
					
						mActualPage++;	
						
						// Add paginator to Event
						Evento evento = new Evento();
						evento.setPaginator(true);
						mTempEvents.add(evento);
				}else
					mMyEventFinish = true;				
				
				handler.sendEmptyMessage(4);
			}
		}.start();
	}
	
	/**
	 * Initialize a new event filter
	 */
	
	public void initFilterEvent(){
		// Replaces the shared static filter, so later loads in any instance use it.
		mFilterEvent = new FilterEvento();
		mFilterEvent.setTipoDificultad(-1);
		mFilterEvent.setTipoModalidad(-1);
		mFilterEvent.setTipoEvento(-1);
		
	}

	/**
	 * Shows the searching indicator and reloads from page 0; message 0 later hides the indicator
	 * and shows the list.
	 */
	public void refresh() {
		// Hide list
		((ListView) getView().findViewById(R.id.listEventEncontradas)).setVisibility(ListView.GONE);
		((LinearLayout) getView().findViewById(R.id.layoutSearchingData)).setVisibility(LinearLayout.VISIBLE);
		
		loadMyEventData(SessionData.IDUSER.toString());
		
		
	}

	/**
	 * Needs mList to be set, which happens only after a nonempty list has been shown.
	 */
	public void refreshAdd(Evento pEvent) {
		((EventAdapter) mList.getAdapter()).addEvent(pEvent);
		
	}



}
