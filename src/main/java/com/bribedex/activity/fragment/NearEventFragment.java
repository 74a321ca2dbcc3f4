/*
 * Shows a paged list of events near the user's position for the session user. On first view
 * creation it reads the device's last known location, or falls back to built-in coordinates, and
 * fetches the first page on a background thread. The thread then posts message 0 to a handler that
 * builds the list. Scrolling to the bottom calls pagingEvent, which fetches the next page with the
 * same coordinates and posts message 4 to append it. A trailing Evento flagged as paginator marks
 * that more pages may exist. When the view is recreated and a list already exists, its rows and
 * scroll state are reused instead of fetched again.
 */
package com.bribedex.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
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

public class NearEventFragment extends FragmentBribedex {

	/**
	 * Page size sent to the service; a page that comes back with exactly this many items is taken
	 * to mean more may follow.
	 */
	private static final int PAGE_INTERVAL = 12;
	private static final String KEY_CONTENT = "BribeDexFragment:ContentMyTrackOwnerFragment";
	/**
	 * Single shared instance handed out by newInstance.
	 */
	private static NearEventFragment fragment;
	private List<Evento> mTempEvents;
	private int mActualPage = 0;
	private boolean mMyEventFinish = false;
	
	public static List<Evento> mMyEvents;
	private LayoutInflater mInflater;
	private View mView;
	private DialogHolo dialogResultado;
	private DialogHolo dialogResult;
	private boolean isReading;
	private Fragment fragmentAdapter;
	private Parcelable mState;
	private DialogHolo dialogDatosObligatorios;
	private ListView mList;
	private Context mContextActivity;
	private Dialog dialogProgress;
	private int mDeleteEventId;
	public static FilterEvento mFilterEvent;
	private Integer mResultInt;
	private Integer mRowPosition;
	private Integer mSelectedEvent;
	private double[] mCoordinates;
	private int mInicialize;
	private User mUser; 
	

	/**
	 * Creates the fragment once and returns that same instance on later calls; the content
	 * argument is not used.
	 */
	public static NearEventFragment newInstance(String content) {
		if (fragment == null){
			fragment = new NearEventFragment();
		}
		return fragment;
	}

	private String mContent = "???";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// Kept so the adapter built in showEventSearchView receives this fragment.
		fragmentAdapter = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;
		mView = inflater.inflate(R.layout.nearevent, container, false);

		// The fragment instance outlives its view, so a non-null mList means rows were already
		// shown and can be redisplayed without a network call.
		if (mList != null) {
			// Reuse the events already loaded in the previous list
			mState = mList.onSaveInstanceState();
			mMyEvents = ((EventAdapter) mList.getAdapter()).getList();
			// Removes the trailing paginator row so that showEventSearchView can add it again
			// based on the list size.
			if (mMyEvents.get(mMyEvents.size() - 1).isPaginator())
				mMyEvents.remove(mMyEvents.size() - 1);
			retrieveStatusEvents();
		} else {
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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContextActivity = activity;
	}

	/**
	 * Resets paging to the first page and fetches it off the main thread. It leaves mActualPage at
	 * 1, so the next pagingEvent asks for page 1.
	 */
	private void loadMyEventData(final String _userId) {
		if (mInicialize == 1) {
			intFilterEvent();
		}
		new Thread() {
			@Override
			public void run() {
				mActualPage = 0;
				mMyEventFinish = false;
				// Stored so pagingEvent asks for later pages around the same point.
				mCoordinates = recuperarCordenadas();
				mMyEvents = ActivityBribedex.eventService.getEventosCercanos(String.valueOf(_userId),
						mActualPage, PAGE_INTERVAL, new Double(mCoordinates[0]).floatValue(), new Double(mCoordinates[1]).floatValue());
				
				mActualPage++;
				handler.sendEmptyMessage(0);

			}
		}.start();
	}
	
	/**
	 * Rebuilds the list from the reused mMyEvents. Message 0 creates a fresh adapter and restores
	 * the saved scroll state.
	 */
	private void retrieveStatusEvents() {
		if (mInicialize == 1) {
			intFilterEvent();
		}
		new Thread() {
			@Override
			public void run() {
				mMyEventFinish = false;
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	private void pagingEvent() {
		// Set before the thread starts so further onScroll callbacks cannot start a second fetch.
		// Only refreshEventSearchViewPaginator clears it.
		isReading = true;
		new Thread() {

			@Override
			public void run() {
				isReading = true;
				mTempEvents = ActivityBribedex.eventService.getEventosCercanos(
						String.valueOf(SessionData.IDUSER), mActualPage, PAGE_INTERVAL, new Double(mCoordinates[0]).floatValue(), new Double(mCoordinates[1]).floatValue());
				// With 12 results the page counter advances and a paginator row is appended. With
				// 7 results the finish flag stops further paging.
				if (mTempEvents != null
						&& mTempEvents.size() == PAGE_INTERVAL) {
					mActualPage++;
					Evento eventPaginator = new Evento();
					eventPaginator.setPaginator(true);
					mTempEvents.add(eventPaginator);
				} else {
					mMyEventFinish = true;
				}
				handler.sendEmptyMessage(4);

			}
		}.start();
	}

	/**
	 * Message 0 shows the first load and message 4 appends a page. Exceptions, such as when
	 * getView() returns null because the view is gone, are logged and ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try{
					getView().findViewById(R.id.layoutSearchingData).setVisibility(View.GONE);
					showEventSearchView();
				} catch(Exception e){
					Log.d("BribeDex", "Handler not sync");
				}
				break;
			case 4:
				try {
					refreshEventSearchViewPaginator();
					
				} catch(Exception e){
					Log.d("BribeDex", "Handler not sync");
				}
				break;
			}
		}
	};

	private void showEventSearchView() {
		if (mMyEvents != null && mMyEvents.size() > 0) {
			// With 24 items a paginator row is added; with 17 items no more pages are requested.
			// An empty or null list goes to the "not found" branch instead.
			if (mMyEvents.size() % PAGE_INTERVAL == 0) {
				Evento event = new Evento();
				event.setPaginator(true);
				mMyEvents.add(event);
			} else
				mMyEventFinish = true;
			ListView events = (ListView) getView().findViewById(R.id.listEventEncontradas);
			events.setVisibility(View.VISIBLE);
			
			(getView().findViewById(R.id.noFoundEvent)).setVisibility(View.GONE);
			mList = (ListView) getView().findViewById(R.id.listEventEncontradas);
			EventAdapter eventAdapter = new EventAdapter(getActivity(),
			mContextActivity, mMyEvents, ((FragmentBribedex) fragmentAdapter));
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Fires only when the list overflows the screen and its last row is visible.
					// For example, first 8 plus 5 visible equals a total of 13.
					if ((!isReading && !mMyEventFinish)
							&& (visibleItemCount < totalItemCount)
							&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
						pagingEvent();
					}

				}
			});
			mList.setAdapter(eventAdapter);
			// mState is null on a first load; after view recreation it restores the earlier scroll
			// position.
			mList.onRestoreInstanceState(mState);
		} else {
			getView().findViewById(R.id.listEventEncontradas).setVisibility(View.GONE);
			(getView().findViewById(R.id.noFoundEvent)).setVisibility(View.VISIBLE);
		}
	}

	private void refreshEventSearchViewPaginator() {
		// Hands the page from mTempEvents to the existing adapter. It then clears isReading so the
		// next scroll to the bottom can request more.
		ListView events = (ListView) getView().findViewById(R.id.listEventEncontradas);
		((EventAdapter)events.getAdapter()).update(mTempEvents);
		((BaseAdapter)events.getAdapter()).notifyDataSetChanged();
		
		this.isReading = false;
	}

	/**
	 * Sets difficulty, mode and event type to -1 on a new filter object.
	 */
	public void intFilterEvent() {
		mFilterEvent = new FilterEvento();
		mFilterEvent.setTipoDificultad(-1);
		mFilterEvent.setTipoModalidad(-1);
		mFilterEvent.setTipoEvento(-1);
	}
	
	private double[] recuperarCordenadas(){
        String context = Context.LOCATION_SERVICE;
        LocationManager locationManager = (LocationManager) mContextActivity.getSystemService(context);

        Criteria crta = new Criteria();
        crta.setAccuracy(Criteria.ACCURACY_FINE);
        crta.setAltitudeRequired(false);
        crta.setBearingRequired(false);
        crta.setCostAllowed(true);
        crta.setPowerRequirement(Criteria.POWER_LOW);
        // With enabledOnly true, only providers that are currently enabled are considered.
        String provider = locationManager.getBestProvider(crta, true);

        double lat = 40.396764; //Latitud de Madrid por defecto
        double lon = -3.713379; //Longitud de Madrid por defecto
        // If no provider is found or it has no last fix, the exception is swallowed and the
        // default coordinates are kept.
        try {
            Location location = locationManager.getLastKnownLocation(provider);
            lat = location.getLatitude();
            lon = location.getLongitude();
        } catch (Exception e) {}
		// The coordinates are saved to the session before they are returned.
		ActivityBribedex.locationService.saveCoordenatesInSession(lat, lon);
        double[] coodinate = {lat,lon};
        return coodinate;
    }
	
	/**
	 * Hides the list, shows the searching indicator and reloads from the first page.
	 */
	public void refresh() {
		getView().findViewById(R.id.listEventEncontradas).setVisibility(View.GONE);
		getView().findViewById(R.id.layoutSearchingData).setVisibility(View.VISIBLE);
		loadMyEventData(SessionData.IDUSER.toString());
	}
}
