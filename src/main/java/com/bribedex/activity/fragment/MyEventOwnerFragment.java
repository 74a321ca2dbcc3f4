/*
 * Shows the signed-in user's own events in a paged list loaded through eventService. Static fields
 * (the cached instance, mView, mList, isLoadingFragment, mFilterEvent) outlive view recreation.
 * The first onCreateView fetches page 0, and later ones rebuild the list from the old adapter's
 * data and scroll state. Worker threads write shared fields and then post a message code to
 * handler, which does all view work on the main thread: 0 renders the list, 1 redraws the adapter,
 * 3 shows the delete result, and 4 appends a page. Scrolling to the last row fetches the next page
 * of PAGE_INTERVAL events until a short page arrives.
 */
package com.bribedex.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.activity.extension.FragmentBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.MyEvent;
import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.adapter.EventAdapter;
import es.vallatec.loc.droid.adapter.TrackAdapter;
import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.bean.FilterEvento;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.List;

public class MyEventOwnerFragment extends FragmentBribedex {
	
	/**
	 * Page size for every paged fetch. Also the divisor showEventSearchView uses to decide whether
	 * a paginator row follows.
	 */
	private static final int PAGE_INTERVAL = 12;
	private static final String KEY_CONTENT = "BribeDexFragment:ContentMyEventOwnerFragment";
	/**
	 * False makes the next onCreateView load page 0 afresh. True makes it reuse mList's adapter
	 * data. initialize() resets it.
	 */
	private static boolean isLoadingFragment = false;
	private static MyEventOwnerFragment fragment;
    private static View mView;
	/**
	 * Null when the last render found no events. onCreateView then re-renders instead of reading
	 * an adapter.
	 */
	private static ListView mList;
	/**
	 * Passed to every fetch. initFilterEvent replaces it with a new filter.
	 */
	public static FilterEvento mFilterEvent;
    /**
     * When this is 1, each load rebuilds mFilterEvent first. Any other value keeps the current
     * filter.
     */
    private int mInicialize;
    private int mDeleteEventId;
    private Context mContextActivity;
	public List<Evento> mMyEvents;
	private User mUser;
	/**
	 * True while pagingEvents is fetching, so repeated onScroll calls do not start a second fetch.
	 * The message 4 handler clears it.
	 */
	private boolean isReading;
	private Integer mRowPosition;
    private int mResult;
    private Dialog dialogProgress;
    private DialogHolo dialogDatosObligatorios;
    private DialogHolo dialogResult;
    /**
     * The old list's scroll state, reapplied after the new adapter is set.
     */
    private Parcelable mState;
    private List<Evento> mTempEvents;
    private Fragment fragmentAdapter; 
    /**
     * Index of the next page to fetch. loadMyEventData sets it to 1 after fetching page 0, and
     * pagingEvents advances it only after a full page.
     */
    private int mActualPage = 0;
    /**
     * Set when a page comes back short or null, which stops scroll-triggered paging.
     */
    private boolean mMyEventFinish = false;
    private String mContent = "???";
    
    private LayoutInflater mInflater;
    private DialogHolo dialogResultado;
    private Integer mSelectedEvent;
	
	/**
	 * Makes the next onCreateView do a full reload instead of reusing the previous list.
	 */
	public static void initialize() {
		isLoadingFragment = false;
		mView = null;
	}
	
	/**
	 * Creates the instance only on the first call. Every later call returns the cached one.
	 */
	public static MyEventOwnerFragment newInstance(String content) {
		if (fragment == null) {
			fragment = new MyEventOwnerFragment();
		}
        return fragment;
    }
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
        
        // Passed to EventAdapter as its FragmentBribedex callback.
        fragmentAdapter = this;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {		
		mInflater = inflater;
		mView = inflater.inflate(R.layout.myeventowner, container, false);
		
		// This is a recreated view: rebuild from the data already held.
		if (isLoadingFragment) {		
			if (mList == null) {
				showEventSearchView(mView);
			} else {
				// The scroll position is captured before a new adapter replaces the old one.
				mState = mList.onSaveInstanceState();
				mMyEvents = ((EventAdapter)mList.getAdapter()).getList();
				if (mMyEvents != null) {
					// The trailing paginator row is dropped because showEventSearchView appends
					// its own. For example, 24 events plus a paginator makes 25 rows; trimming
					// leaves 24, and 24 % 12 == 0 adds exactly one paginator back.
					if (mMyEvents.get(mMyEvents.size() -1).isPaginator()) {
						mMyEvents.remove(mMyEvents.size() -1);
					}
					
					retrieveStatusEvents();
				} else {
					// With no previous data, message 0 renders the no-results view.
					mActualPage = 0;
					handler.sendEmptyMessage(0);
				}
			}
		} else {
			mActualPage = 0;
			isLoadingFragment = true;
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
	
	private void loadMyEventData(final String userId) {
    	
		// Rebuilds the filter before the worker thread reads it.
		if (mInicialize == 1) {
			initFilterEvent();
		}
		
		new Thread() {
        	public void run() {
        		
        		// Paging restarts: page 0 is fetched here, and the next scroll fetch asks for page
        		// 1.
        		mActualPage = 0;
    			mMyEventFinish = false;
        		mMyEvents = ActivityBribedex.eventService.getEventosUsuario(String.valueOf(userId),
														             		  mFilterEvent,
														             		  mActualPage,
														             		  PAGE_INTERVAL);
        		mActualPage = mActualPage +1;
        		// View work must happen on the main thread, so rendering goes through message 0.
        		handler.sendEmptyMessage(0);
        	}
        }.start();
    }
	
	private void retrieveStatusEvents() {
    	
		if (mInicialize == 1) {
			initFilterEvent();
		}
		
		new Thread() {
        	public void run() {
        		
        		// Cleared here so that showEventSearchView can decide the flag again from the
        		// current row count.
        		mMyEventFinish = false;
        		
        		handler.sendEmptyMessage(0);
        	}
        }.start();
    }
	
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	
        	switch (msg.what) {
				case 0: 
			        // getView() is null if the view was destroyed before the message arrived. The
			        // resulting exception is caught and only logged.
			        try { 
			        	final LinearLayout layoutLoadingDataSearching = (LinearLayout) getView().findViewById(R.id.layoutSearchingDataMyEventOwner);
				    	layoutLoadingDataSearching.setVisibility(View.GONE);
				    	showEventSearchView(getView());
			        } catch (Exception e) {
			            Log.d("BribeDex","Handler not sync");
			        }
				
        			break;
        		// The adapter was already changed by a refreshAdd or refreshDelete call; this only
        		// redraws it.
        		case 1:
        			final BaseAdapter adapterList = (BaseAdapter)mList.getAdapter();
        	        adapterList.notifyDataSetChanged();
        	        
        			break;
        		case 3:
        			dialogProgress.dismiss();
				        // An mResult of 0 reports success, and accepting the dialog removes the
				        // deleted row through refreshDelete. Any other value shows the error
				        // dialog.
				        if (mResult == 0) {
				        	final DialogHolo dialogResultado = DialogUtils.customAlertDialog(	mContextActivity, 
										        												"Evento Borrado", 
										        												"El evento se ha borrado correctamente", 
										        												R.drawable.iconapp, 
										        												"Aceptar",
										        												getActivity());
				            dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {
				                @Override
				                public void onClick(View v) {
				                	dialogResultado.dismiss();
				                	refreshDelete();
				                }
				            });
				            dialogResultado.show();
				        	
				      } else {
				    	  final DialogHolo dialogResultado = DialogUtils.customAlertDialog(	mContextActivity, 
						        															"Error", 
						        															"No se ha podido eliminar su evento", 
						        															R.drawable.iconapp, 
						        															"Aceptar", 
						        															getActivity());
				    	  
				          dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {
				              @Override
				              public void onClick(View v) {
				            	  dialogResultado.dismiss();
				              }
				          });
				          dialogResultado.show();
				      }
        			break;
        		case 4:
			        try { 
			        	refreshEventSearchViewPaginator();
			        } catch (Exception e) {
			            Log.d("BribeDex","Handler not sync");
			        }
				
						break;
			}
        }
        
        // isReading is cleared only after the rows are merged. Until then, scrolling cannot
        // request another page.
        private void refreshEventSearchViewPaginator() {
        	final ListView list = (ListView) getView().findViewById(R.id.listMyEventOwner);
        	((EventAdapter) list.getAdapter()).update(mTempEvents);
        	((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        	isReading = false;
        }
    };
        
    private void showEventSearchView(View pView) {
    	
    	// A null argument falls back to the fragment's current view.
    	if (pView == null) {
    		pView = getView();
    	}
    	
		if (mMyEvents != null && mMyEvents.size() > 0) {
			final Evento dEvent;
			// A full page means more events may follow: append a paginator row
            if (mMyEvents.size() %PAGE_INTERVAL == 0) {
            	dEvent = new Evento();
            	dEvent.setPaginator(true);
        		mMyEvents.add(dEvent);
        	} else {
        		// A short page means no more data. For example, 7 events gives 7 % 12 != 0, so the
        		// list is marked finished and no paginator row is added.
        		mMyEventFinish = true;
        	}
            final ListView scrollListEvento = (ListView) pView.findViewById(R.id.listMyEventOwner);
            scrollListEvento.setVisibility(View.VISIBLE);
            
            final LinearLayout noFoundView = (LinearLayout) pView.findViewById(R.id.noFoundMyEventOwner);
	    	noFoundView.setVisibility(View.GONE);
	    	
	    	// Stored in the static field so a later onCreateView can read this adapter's list.
	    	mList = (ListView)pView.findViewById(R.id.listMyEventOwner);
	    	
	    	EventAdapter adapter = new EventAdapter(getActivity()
					, mContextActivity
					, mMyEvents
					, (FragmentBribedex)fragmentAdapter);
	    		    	
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			 
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
				@Override
				public void onScroll(AbsListView view,
				                     int firstVisibleItem, 
				                     int visibleItemCount,
				                     int totalItemCount) {
					// The check runs only when the last row is fully in view and the rows overflow
					// the screen. For example, with 13 rows, first visible row 6 and 7 visible
					// rows, 6 + 7 == 13, so a page is fetched. If all rows fit on screen,
					// visibleItemCount < totalItemCount fails.
					if (!isReading && !mMyEventFinish) {
						if (visibleItemCount < totalItemCount && firstVisibleItem+visibleItemCount==totalItemCount) {
							pagingEvents();
						}
					}
			    }
		    });
	        
	        // The adapter is set before the scroll state is restored so the restored position
	        // applies to rows that exist.
	        mList.setAdapter(adapter);
	        
	        try {	        	
	        	// mState is null on a first load. Any exception from restoring is ignored.
	        	mList.onRestoreInstanceState(mState);
	        } catch (Exception e) {}
	        
	        final BaseAdapter adapterList = (BaseAdapter)mList.getAdapter();
	        adapterList.notifyDataSetChanged();
	        
	        mList = mList;
	    } else {
	    	
	    	// A null list tells onCreateView to re-render instead of reading an adapter.
	    	mList = null;
            final ListView scrollListEvento = (ListView) pView.findViewById(R.id.listMyEventOwner);
            scrollListEvento.setVisibility(View.GONE);
            
            final LinearLayout noFoundView = (LinearLayout) pView.findViewById(R.id.noFoundMyEventOwner);
            noFoundView.setVisibility(View.VISIBLE);
	    }
	}
    
    private void pagingEvents() {
    	
    	// The flag is set before the thread starts, so onScroll calls made during the fetch return
    	// early.
    	isReading = true;
    	new Thread() {
    		public void run() {
    			
    			// Fetches page mActualPage. A full page advances the page and gets a paginator
    			// row. A short or null result marks the list finished. isReading stays set until
    			// message 4 is handled.
    			
    			mTempEvents = ActivityBribedex.eventService.getEventosUsuario(String.valueOf(SessionData.IDUSER), 
															    				mFilterEvent,
															    				mActualPage,
															    				PAGE_INTERVAL);
    			// For example, a full page of 12 advances mActualPage and gets a paginator row,
    			// giving 13 rows. A page of 5, or null, sets mMyEventFinish instead.
    			if(mTempEvents != null && mTempEvents.size() == PAGE_INTERVAL) {
    				mActualPage = mActualPage +1;
    				Evento evento = new Evento();
    				evento.setPaginator(true);
    				mTempEvents.add(evento);
    			} else {
    				mMyEventFinish = true;
    			}
    			
    			handler.sendEmptyMessage(4);
    		}
    	}.start();
    }


    /**
     * Replaces the shared static filter, which every later fetch uses. Both difficulty and
     * modality are set to -1.
     */
    public void initFilterEvent() {    	
    	mFilterEvent = new FilterEvento();
    	mFilterEvent.setTipoDificultad(-1);
    	mFilterEvent.setTipoModalidad(-1);
    }
    
    /**
     * Shows the loading layout in place of the list and reloads from page 0. The view must exist
     * when this is called.
     */
    public void refresh() { 
    	
    	final ListView listMyEventOwner = (ListView)getView().findViewById(R.id.listMyEventOwner);
    	listMyEventOwner.setVisibility(View.GONE);
        final LinearLayout layoutSearchingDataMyEventOwner = (LinearLayout)getView().findViewById(R.id.layoutSearchingDataMyEventOwner);
        layoutSearchingDataMyEventOwner.setVisibility(View.VISIBLE);
        
        loadMyEventData(SessionData.IDUSER.toString());
    }
    
    /**
     * Fetches a single event (page 0, size 1) on the calling thread and adds it to the adapter.
     * mMyEvents is replaced by that one-element result. Needs mList to be non-null.
     */
    public void refreshAdd() {
    	mMyEvents = ActivityBribedex.eventService.getEventosUsuario(SessionData.IDUSER.toString(), mFilterEvent, 0, 1);
        Evento evento = mMyEvents.get(0);
        
    	final EventAdapter adapter = (EventAdapter)mList.getAdapter();
        adapter.addEvent(evento);
    	
        handler.sendEmptyMessage(1);
    }
    
    public void refreshAddNoTab() {
    	// The same fetch-one-and-add step as refreshAdd(), followed by a redraw through message 1.
    	mMyEvents = ActivityBribedex.eventService.getEventosUsuario(SessionData.IDUSER.toString(), mFilterEvent, 0, 1);
        final Evento evento = mMyEvents.get(0);
    	final EventAdapter adapter = (EventAdapter)mList.getAdapter();
        adapter.addEvent(evento);
    	
    	handler.sendEmptyMessage(1);
    }
    
    /**
     * Adds the given event without fetching, then redraws through message 1.
     */
    public void refreshAdd(Evento pEvent) {
    	final EventAdapter adapter = (EventAdapter)mList.getAdapter();
        adapter.addEvent(pEvent);
    	
    	handler.sendEmptyMessage(1);
    }
    
    /**
     * Removes the row at mRowPosition through the list's adapter, then redraws through message 1.
     */
    public void refreshDelete() { 
    	((TrackAdapter)mList.getAdapter()).refreshDelete(mRowPosition);
    	handler.sendEmptyMessage(1);
    }
    
    /**
     * Removes the row through the adapter but does not post a redraw.
     */
    public void refreshDelete(Integer trackDeleteId) {
    	((TrackAdapter)mList.getAdapter()).refreshDeleteTrack(trackDeleteId);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
    	if (requestCode == 1) {
	    	// Only request code 1 with extras is handled; it reads the "result" int.
	    	if (data != null && data.getExtras() != null){
	    		Bundle extras = data.getExtras();
	        	extras.getInt("result");
	    	}
        }
    }
    
    /**
     * A static entry point that reloads the owner list. It creates the cached fragment through
     * MyEvent's holder when that is null, then fetches from page 0. If no view is attached when
     * message 0 arrives, the handler catches the failure and logs it.
     */
    public static void notificationChangeStatusEvent() {
    	if (MyEvent.myEventOwnerFragment == null) {
    		MyEvent.myEventOwnerFragment = MyEventOwnerFragment.newInstance(null);
    	}
    	
    	MyEvent.myEventOwnerFragment.loadMyEventData(SessionData.IDUSER.toString());
    }
}
