/*
 * Shows the session user's followed tracks as a paged list, with actions to add a track to
 * favorites or open it on a map. loadMyTrackData fetches page 0 on a worker thread, stores it in
 * the static mFollowingTracks and posts message 0. The handler then calls showTrackSearchView,
 * which builds the TrackAdapter, appends a paginator row when the page is full and installs a
 * scroll listener. Reaching the bottom runs pagingTrack, which fetches the next page into
 * mTempTracks and posts message 4 to append it. mActualPage, isReading and mMyTrackFinish are
 * shared between the worker threads, the handler and the scroll listener. Row menu actions also
 * run off the UI thread and report back through handler messages 3 and 5.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.activity.extension.FragmentBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.MiMapActivity;
import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.activity.TrackActivity;
import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.adapter.TrackAdapter;
import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.List;

public class FollowingTracksFragment extends FragmentBribedex {

    /**
     * Static, so it is shared by every instance. After showTrackSearchView it is the same list the
     * adapter displays, including any trailing paginator row.
     */
    public static List<Track> mFollowingTracks;
    /**
     * Ruta que se añade a tus rutas favoritas
     */
    private Track mFavTrack;
    /**
     * Set to this in onCreate and passed to each TrackAdapter, so row clicks come back to
     * onClickRowGeneral and onClickRowOption.
     */
    private Fragment fragmentAdapter;
    private User mUser;
    private View mView;
    private LayoutInflater mInflater;
    private Context mContextActivity;
    private DialogHolo dialogResult;
    private Dialog dialogProgress;
    private Integer mResultInt;
    private Integer mRowPosition;
    private Integer mSelectedTrack;

    /**
     * When true, onCreateView rebuilds the list from the existing adapter instead of fetching
     * again.
     */
    private static boolean isLoadingFragment = false;
    /**
     * Held by newInstance so that repeated calls return one shared fragment.
     */
    private static FollowingTracksFragment fragment;
    private static final String KEY_CONTENT = "BribeDexFragment:ContentMyFavoritesFragment";
    private Parcelable mState;
    /**
     * Only message 5 is handled here; abrirConGoogleMaps sends it from a worker thread to close
     * the progress dialog.
     */
    private Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    dialogProgress.dismiss();
                    break;
            }
        }
    };
    /**
     * initFilterTrack is called only when this equals 1; for any other value the existing static
     * mFilterTrack is sent unchanged.
     */
    private int mInicialize;
    public static FilterTrack mFilterTrack;
    //===============================================================
    // Datos para operaciones sobre rutas
    //===============================================================
    private int mDeleteTrackId;
    private boolean isReading;
    /**
     * Next page to request. loadMyTrackData resets it to 0, and each full page moves it up by one.
     */
    private int mActualPage = 0;// Pagina que se esta leyendo, comienza en cero

    /**
     * Page size sent to the service. A page of exactly this many tracks is taken to mean more may
     * follow.
     */
    private static final int PAGE_INTERVAL = 12;
    /**
     * Once true, the scroll listener stops asking for pages; a short or null page sets it.
     */
    private boolean mMyTrackFinish = false;
    /**
     * Carries a fetched page from pagingTrack's thread to handler message 4.
     */
    private List<Track> mTempTracks;
    private ListView mList;
    private DialogHolo dialogResultado;
    private String mContent = "???";


    public FollowingTracksFragment() {

    }

    /**
     * Returns the same static instance on every call, creating it only the first time; content is
     * ignored.
     */
    public static FollowingTracksFragment newInstance(String content) {
        if(fragment == null){
            fragment = new FollowingTracksFragment();
        }

        return fragment;
    }



    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);// recuperar el estado
		}

		fragmentAdapter = this;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mView = inflater.inflate(R.layout.myfollowingstracks, container, false);
        // This path reuses the rows the adapter already holds and keeps the list's scroll state,
        // so the list is redrawn without a network call. It needs a non-empty adapter list,
        // because it reads the last element.
        if (isLoadingFragment)
        {
            if (mList == null)
            {
                showTrackSearchView(mView);
            }
            mState = mList.onSaveInstanceState();

            // The trailing paginator row is removed here because showTrackSearchView appends a new
            // one whenever the list size is a multiple of PAGE_INTERVAL. If the old row were left
            // in, the size check would be off by one.
            mFollowingTracks =((TrackAdapter) mList.getAdapter()).getList();
            if (mFollowingTracks.get(mFollowingTracks.size() - 1).isPaginator())
            {
                mFollowingTracks.remove(mFollowingTracks.size() - 1);
            }

            retrieveStatusTracks();

        }
        else
        {
            // First display: fetch page 0 for the user stored in the session.
            loadMyTrackData(SessionData.IDUSER.toString());
        }


        return  mView;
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

    private void loadMyTrackData(final String userId) {

        if (mInicialize == 1)
        {
            initFilterTrack();
        }
        // The service call runs off the UI thread. The result reaches the view only through
        // handler message 0, which is handled on the thread that created the handler.
        Thread thread = new Thread() {
            @Override
            public void run() {

                mActualPage = 0;// Se inicia en la pagina 0
                mMyTrackFinish = false;
                mFollowingTracks = ActivityBribedex.trackService.getFolliwingsTrack(String.valueOf(userId),
                         mFilterTrack, mActualPage, PAGE_INTERVAL);
                // A null result becomes an empty list, so showTrackSearchView shows the "not
                // found" layout instead of failing.
                if (mFollowingTracks == null)
                {
                    mFollowingTracks = new ArrayList<Track>();
                }
                // After the first page this is 1, so the first scroll-triggered fetch asks for
                // page 1.
                mActualPage++;// ir a la siguiente pagina

                handler.sendEmptyMessage(0);// Muestra las rutas

            }
        };
        thread.start();

    }

    /**
     * Makes no service call; it clears the finished flag and posts message 0 so the list is
     * rebuilt from the current mFollowingTracks.
     */
    private void retrieveStatusTracks()
    {
        if (mInicialize == 1)
        {
            initFilterTrack();
        }
        Thread thread = new Thread() {
            @Override
            public void run() {

                mMyTrackFinish = false;
                handler.sendEmptyMessage(0);	// Muestra las rutas

            }
        };
        thread.start();
    }

    private void showTrackSearchView(View pView) {


        if (pView == null)
        {
            // A null argument falls back to the fragment's current root view.
            pView=getView();
        }

		if ((mFollowingTracks != null) && (mFollowingTracks.size() > 0)) {
			/*
			 * TRATO DE LAS RUTAS A LISTAR....
			 */
			// calculo de PAGINAS
			if ((mFollowingTracks.size() % PAGE_INTERVAL) == 0) {
                // For example, 12 tracks gives 12 % 12 == 0, so a paginator row is added (13 rows)
                // and paging stays open; 7 tracks marks the list as finished and adds no row.
                Track paginator = new Track();
                paginator.setPaginator(true);
                mFollowingTracks.add(paginator);

            }
			else {
				mMyTrackFinish = true;
			}
			((ListView) pView.findViewById(R.id.listRutasEncontradas)).setVisibility(View.VISIBLE);
			((LinearLayout) pView.findViewById(R.id.noFoundRutas)).setVisibility(View.GONE);

			mList = (ListView) pView.findViewById(R.id.listRutasEncontradas);
			TrackAdapter adapter = new TrackAdapter(mContextActivity, mFollowingTracks, (FragmentBribedex) fragmentAdapter);
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

					if (!isReading && !mMyTrackFinish) {
						// Gestion barra scroll
						boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
						// The visibleItemCount < totalItemCount check stops a fetch when every row
						// already fits on screen.
						if ((visibleItemCount < totalItemCount) && (loadMore)) {
                                pagingTrack();
						}
					}
				}
			});

			mList.setAdapter(adapter);
			// Restores the scroll position saved in onCreateView; on a first load mState is still
			// null.
			mList.onRestoreInstanceState(mState);
		}
		else {
			((ListView) pView.findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
			((LinearLayout) pView.findViewById(R.id.noFoundRutas)).setVisibility(View.VISIBLE);
		}
	}
    private void pagingTrack() {

        // Set before the thread starts so that later onScroll callbacks skip fetching while this
        // page is loading. It is cleared in refreshTrackSearchViewPaginator.
        isReading = true;
        Thread thread = new Thread() {
            public void run() {

                mTempTracks = ActivityBribedex.trackService.getFolliwingsTrack(String.valueOf(SessionData.IDUSER),
                         mFilterTrack, mActualPage, PAGE_INTERVAL);
                // Same rule as the first page: only a full page of 12 advances mActualPage and
                // gets a paginator row. A short, empty or null page ends paging.
                if ((mTempTracks != null) && (mTempTracks.size() == PAGE_INTERVAL)) {
                    // Avanza pagina para otro posible evento
                    mActualPage++;
                    Track paginator = new Track();
                    paginator.setPaginator(true);
                    mTempTracks.add(paginator);
                }
                else {
                    mMyTrackFinish = true;
                }

                handler.sendEmptyMessage(4);// Muestra las rutas

            }
        };
        thread.start();
    }
    /**
     * Replaces the static filter shared by every instance, setting both difficulty type and
     * modality type to -1. Later loads and page requests send this object.
     */
    public void initFilterTrack() {
		mFilterTrack = new FilterTrack();
		// Datos para buscar
		mFilterTrack.setTipoDificultad(-1);
		mFilterTrack.setTipoModalidad(-1);
	}
    /**
     * Handles messages posted from worker threads: 0 draws the list, 1 refreshes the adapter, 3
     * reports the favorite result and 4 appends a fetched page.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // getView() may be null if the view was destroyed before the message arrived.
                    // The exception is caught and logged, so the update is skipped.
                    try
                    {
                        ((LinearLayout) getView().findViewById(R.id.layoutSearchingData)).setVisibility(View.GONE);
                        showTrackSearchView(getView());
                    } catch (Exception ex)
                    {
                        Log.d("BribeDex", "Handler not sync");
                    }

                    break;
                case 1:
                    ((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
                    break;
                case 3:
                    dialogProgress.dismiss();
                    // A service result of 0 counts as success; any other value shows the error
                    // dialog.
                    if (mResultInt == 0) {
                        final DialogHolo dialogResultado= DialogUtils.customAlertDialog(mContextActivity, "Ruta A\u00f1adido", "La ruta se ha a\u00f1adido a tus lista de rutas favoritas correctamente", R.drawable.iconapp, "Aceptar",getActivity() );

                        dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogResultado.dismiss();
                                // Only after the user accepts the success dialog is the track
                                // passed on to the favorites page.
                                refreshAddFavorite(mSelectedTrack, mFavTrack);
                            }
                        });
                        dialogResultado.show();
                    }
                    else
                        {
                            final DialogHolo dialogResultado= DialogUtils.customAlertDialog(mContextActivity, "Error", "No se ha podido a\u00f1adir a tu lista  de rutas favoritas la ruta", R.drawable.iconapp, "Aceptar",getActivity() );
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
                    try
                    {
                        refreshTrackSearchViewPaginator();
                    } catch (Exception ex)
                    {
                        Log.d("BribeDex", "Handler not sync");
                    }

                    break;
                default:
                    break;
            }

        }

        // Appends mTempTracks through the adapter and redraws. isReading is cleared only after
        // these steps succeed, so a failure here keeps further paging blocked.
        private void refreshTrackSearchViewPaginator() {

            ListView list = (ListView) getView().findViewById(R.id.listRutasEncontradas);
            ((TrackAdapter) list.getAdapter()).update(mTempTracks);
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            isReading = false;

        }
    };

    /**
     * Shows the loading layout and reloads from page 0, which resets mActualPage and the finished
     * flag.
     */
    public void refresh() {

        ((ListView) getView().findViewById(R.id.listRutasMyTrackOwner)).setVisibility(View.GONE);
        ((LinearLayout) getView().findViewById(R.id.layoutSearchingDataMyTrackOwner)).setVisibility(View.VISIBLE);
        loadMyTrackData(SessionData.IDUSER.toString());
    }

    // -------------------------------------------------------------------------------------------------------------------
    // Operaciones sobre rutas
    // -------------------------------------------------------------------------------------------------------------------
    /**
     * Añadir la ruta pNewTrack a la lista mostrada
     *
     * @param pNewTrack
     */
    public void refreshAdd(Track pNewTrack) {
        ((TrackAdapter) mList.getAdapter()).addTrack(pNewTrack);
    }

    /**
     * Eleminar la ruta de la lista de mis favoritas
     */

    public void refreshDeleteFavorite() {

        ((TrackAdapter) mList.getAdapter()).refreshDeleteFavorite(mRowPosition);
        // The redraw is posted through the handler rather than run inline.
        handler.sendEmptyMessage(1);

    }

    public void refreshDeleteFavoriteTrack(Integer pTrackDeleteFavorite) {
        ((TrackAdapter) mList.getAdapter()).refreshDeleteFavoriteTrack(pTrackDeleteFavorite);
    }

    // Anadir una ruta a la lista de favoritas
    public void refreshAddFavorite(Integer trackId, Track pTrackFavorite) {
        MyFavoritesFragment v = null;

        // FragmentPagerAdapter tags each page as "android:switcher:<pager id>:<position>", so this
        // looks up the pager page at position 1 and casts it to MyFavoritesFragment.
        v = (MyFavoritesFragment) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        v.refreshAddFavoriteTrack(pTrackFavorite);

    }

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Gestion del boton y el menu para consultar rutas y elegir una
    // operacion sobre la misma
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts only on request code 1 with extras whose "result" value is 3.
        if ((requestCode == 1) && (data != null) && (data.getExtras() != null)) {
            if (data.getExtras().getInt("result") == 3)
            {
                deleteRutaInList();
            }
        }

    }

    private void deleteRutaInList() {
    }

    /**
     * The track detail is fetched off the UI thread, and TrackActivity then opens on it. Its row
     * position is passed along so the result can refer back to it.
     */
    @Override
    public void onClickRowGeneral(Integer pSelectedRuta, final int pRowPositionItem) {

        // Stored in a field because the worker thread and the UI runnable read it after this
        // method returns.
        mSelectedTrack = pSelectedRuta;
        new Thread() {
            public void run() {
                final Track mTrackSelected = ActivityBribedex.trackService.getTrackData(mSelectedTrack.toString());
                ((Activity) mContextActivity).runOnUiThread(new Runnable() {
                    public void run() {

                        Intent mIntent = new Intent(mContextActivity, TrackActivity.class);
                        mDeleteTrackId = mSelectedTrack;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("track", mTrackSelected);
                        bundle.putInt("rowPosition", pRowPositionItem);
                        mIntent.putExtras(bundle);
                        if (mSelectedTrack != null) {
                            ((Activity) mContextActivity).startActivityForResult(mIntent, 20);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClickRowOption(Integer pSelectedRuta, View anchor, int pRowPositionItem) {
        mSelectedTrack = pSelectedRuta;
        showPopUpMenu(anchor, pSelectedRuta, pRowPositionItem);
    }

    /**
     * Mostrar el dielalog para un POPUP_MENU para seleccionar una de las
     * operaciones sobre el item dentro de la lista
     *
     * @param anchor
     * @param pKeyItem
     * @param pPositionItem
     */
    public void showPopUpMenu(View anchor, final Integer pKeyItem, final Integer pPositionItem) {

        // Seleccionar la ruta sobre la qeu se puede realizar una operacion
        mFollowingTracks = ((TrackAdapter) mList.getAdapter()).getList();
        // The track is taken by row position from the adapter's list, so pPositionItem must be a
        // valid index there.
        final Track mTrackSelected = mFollowingTracks.get(pPositionItem);
        // Opciones del menu
        List<String> list = new ArrayList<String>();
        list.add("Anadir a Favoritas");
        list.add("Ver en GoogleMaps");


        @SuppressWarnings("unused")
        OptionMenuHoloAdapter adapterd = new OptionMenuHoloAdapter(mContextActivity, list);
        final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(mContextActivity, anchor, list, false);
        alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
            {
                alertDialogTrackOptions.hide();
                // Positions follow the order of the options list: 0 adds to favorites, 1 opens the
                // map.
                switch (position) {

                    case 0:
                        addFavoriteTrack(Integer.valueOf(mTrackSelected.getId()), mTrackSelected);
                        break;

                    case 1:
                        // Google Maps
                        showTrackGoogleMaps(mTrackSelected);
                        break;
                    default:
                        break;
                }
            }

            ;

        });


        alertDialogTrackOptions.show();
    }

    // ----------------------------------------------------------------------------------------------------------
    // OPERACIONS SOBRE RUTAS
    // ----------------------------------------------------------------------------------------------------------
    private void showTrackGoogleMaps(final Track pTrackGoogleMaps) {

        // The dialog is shown on the UI thread and closed by handler2 message 5 once the map
        // intent is built.
        dialogProgress= DialogUtils.customProgressDialog(mContextActivity,"Se esta importando la ruta, espere",getActivity());
        dialogProgress.show();

        // Eviar mensaje al Handl para que finalice el Diloa delProgress
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Abrir ruta con google maps y salir
                abrirConGoogleMaps(pTrackGoogleMaps);
            }
        };
        thread.start();

    }

    public void abrirConGoogleMaps(final Track pTrack) {
        Bundle bundle = new Bundle();
        // MiMapActivity receives the track's KML preview under the "pathRuta" key.
        bundle.putString("pathRuta", pTrack.getPointKMLPreview());
        final Intent mIntent2 = new Intent(mContextActivity, MiMapActivity.class);
        mIntent2.putExtras(bundle);
        // Quitar el dialog
        handler2.sendEmptyMessage(5);
        startActivity(mIntent2);
    }

	/**
	 * Guarda la ruta como favorita
	 */
    public void addFavoriteTrack(Integer pKeyItem, final Track pTrackAddFavorite) {

        // Kept in a field because handler message 3 forwards this track after the user accepts the
        // success dialog.
        mFavTrack = pTrackAddFavorite;
        dialogProgress= DialogUtils.customProgressDialog(mContextActivity,"Se esta a\u00f1adiendo la ruta a tus favoritas, espere",getActivity());
        dialogProgress.show();


        // Eviar mensaje al Handl para que finalice el Diloa del Progress
        Thread thread = new Thread() {
            @Override
            public void run() {
                // guadar en favortivas ruta
                mResultInt =ActivityBribedex.trackService.addFavoriteTrack(SessionData.jSessionId, mFavTrack.getId());
                handler.sendEmptyMessage(3);

            }
        };
        thread.start();

    }

}
