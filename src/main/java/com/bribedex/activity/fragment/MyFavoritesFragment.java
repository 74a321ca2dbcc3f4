/*
 * Shows the signed-in user's favourite tracks in a paged list. Each page is fetched on a worker
 * thread and handed back to the UI through two Handlers. The first load asks for page 0 of 12
 * tracks. showTrackSearchView adds a paginator row when the count is a multiple of 12, and the
 * scroll listener then fetches the next page when the last row comes into view. Row options start
 * remove, import, download or map actions; each shows a progress dialog, works off the UI thread
 * and reports through handler or handler2. The fields fragment, isLoadingFragment, mView,
 * mFavorites and mFilterTrack are static, so they are shared by every instance.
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

public class MyFavoritesFragment extends FragmentBribedex {
	
	/**
	 * Single instance returned by newInstance; it is created on the first call and reused after
	 * that.
	 */
	private static MyFavoritesFragment fragment;
	/**
	 * Set by the first onCreateView. While it is true, later view creations reuse the loaded list
	 * instead of fetching page 0 again; initialize clears it.
	 */
	private static boolean isLoadingFragment = false;
	/**
	 * Last inflated layout, which the static showNoTracks and showTracks work on.
	 */
	public static View mView;
	/**
	 * Favourites shared with the adapter; it may end with a paginator placeholder row.
	 */
	public static List<Track> mFavorites;
	public ListView mList;
	/**
	 * Scroll position taken from the old ListView when the view is rebuilt, and restored after the
	 * new adapter is set.
	 */
	private Parcelable mState;
	private Integer mSelectedTrack;
	private Dialog dialogProgress;
	private DialogHolo dialogResultado;
	private int mDeleteTrackId;
	private DialogHolo dialogResult;
	private Fragment fragmentAdapter;
	private User mUser;
	private LayoutInflater mInflater;
	/**
	 * Index of the next page to request. A full reload resets it to 0, and it advances only after
	 * a full page arrives.
	 */
	private int mActualPage = 0;
	/**
	 * Page size for every fetch. A list whose length is a multiple of this may have more pages on
	 * the server.
	 */
	private static final int PAGE_INTERVAL = 12;
	/**
	 * Becomes true once a page shorter than PAGE_INTERVAL is seen, which stops the scroll listener
	 * from fetching.
	 */
	private boolean mMyTrackFinish = false;
	private Context mContextActivity;
	/**
	 * Result code of the remove request; message 3 treats 0 as success.
	 */
	private Integer mResultInt;
	/**
	 * Row set through setRowPosition and read by refreshDeleteFavorite.
	 */
	private Integer mRowPosition;
	public static FilterTrack mFilterTrack;
	/**
	 * Loads call initFilterTrack first only when this equals 1.
	 */
	private int mInicialize;
	/**
	 * Page fetched by pagingTrack, already ending in a paginator row when full; message 4 passes
	 * it to the adapter.
	 */
	private List<Track> mTempTracks;
	/**
	 * Stops page fetches from overlapping. pagingTrack sets it, and it is cleared once message 4
	 * has merged the page.
	 */
	private boolean isReading;
	private static final String KEY_CONTENT = "BribeDexFragment:ContentMyFavoritesFragment";
	private String mContent = "???";	
	/**
	 * Created with the fragment, so its messages run on that thread's looper; workers post here to
	 * touch views. Message 0 means the first page is ready, 1 redraws rows, 3 means the remove
	 * finished, and 4 means the next page is ready.
	 */
	private Handler handler = new Handler() {

		
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// getView may return null if the view is gone when the message arrives; the
				// exception is logged and the result dropped.
				try {
					((LinearLayout) getView().findViewById(
							R.id.layoutSearchingData)).setVisibility(View.GONE);
					showTrackSearchView(getView());
				} catch (Exception current) {
					Log.d("BribeDex", "Handler not sync");
				}
				break;
			case 1:
				((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
				break;
			case 3:
				dialogProgress.dismiss();
				// A result of 0 means the track was removed; any other value shows the error
				// dialog.
				if (mResultInt == 0) {
					final DialogHolo dialogResultado = DialogUtils
							.customAlertDialog(mContextActivity, 
									"Ruta Borrada",
									"La ruta se ha borrado de tus favoritas correctamente",
									R.drawable.iconapp, "Aceptar", getActivity());
					dialogResultado.getButtonPositive().setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									dialogResultado.dismiss();
									// The row is removed only after the user accepts, using the id
									// stored by delFavoriteTrack.
									refreshDeleteFavoriteTrack(mSelectedTrack);
								}
							});
					dialogResultado.show();
				} else {
					final DialogHolo dialogResultado = DialogUtils
							.customAlertDialog(mContextActivity, 
									"Error",
									"No se ha podido eliminar de tus favoritas la ruta",
									R.drawable.iconapp, "Aceptar", getActivity());
					dialogResultado.getButtonPositive().setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									dialogResultado.dismiss();
								}
							});
					dialogResultado.show();
				}
				break;
			case 4:
				try {
					refreshTrackSearchViewPaginator();
				} catch (Exception current) {
					Log.d("BribeDex", "Handler not sync");
				}
				break;
			
			}
		}

		// Merges the extra page into the current adapter and clears isReading, so the next scroll
		// to the end may fetch again.
		private void refreshTrackSearchViewPaginator() {
			ListView mList = ((ListView) getView().findViewById(
					R.id.listRutasEncontradas));
			((TrackAdapter) mList.getAdapter()).update(mTempTracks);
			((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
			isReading = false;
		}
	};

	/**
	 * Clears the static load flag and view, so the next onCreateView fetches from scratch.
	 */
	public static void initialize() {
		isLoadingFragment = false;
		mView = null;
	}
	
	// Acción al ser creado el fragmento
	public static MyFavoritesFragment newInstance(String content) {
		// The content argument is not used; every call returns the same instance.
		if (fragment == null) {
			fragment = new MyFavoritesFragment();
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// Kept as the FragmentBribedex that each TrackAdapter calls back into.
		this.fragmentAdapter = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;
		mView = inflater.inflate(R.layout.mytfavoritestrack, container, false);

		// Si fue instanciado previamente no carga los datos, se limita
		// a mostrar el estado anterior
		if (isLoadingFragment) {
			// With no list yet, the static mFavorites is drawn as it stands.
			if (mList == null) {
				this.showTrackSearchView(mView);
			} else {
				// Saves the old list's scroll position before the adapter is rebuilt.
				mState = mList.onSaveInstanceState();
				mFavorites = ((TrackAdapter) mList.getAdapter()).getList();
				try {
					// Drops the trailing paginator row, because showTrackSearchView adds it again
					// when the size is a multiple of 12. For example, 12 tracks plus the paginator
					// make 13 rows; removing it leaves 12, and one paginator is re-added. An empty
					// list throws on get(-1), and the catch posts message 0 directly.
					if (mFavorites.get(mFavorites.size() - 1).isPaginator()) {
						mFavorites.remove(mFavorites
								.size() - 1);
					}
					retrieveStatusTracks();
				} catch (Exception current) {
					handler.sendEmptyMessage(0);
				}
			}
		} else {
			isLoadingFragment = true;
			// First creation: marks the fragment as loaded and fetches page 0 for the session
			// user.
			loadMyTrackData(SessionData.IDUSER.toString());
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
	  // The activity is kept as the context for dialogs, adapters and intents, and is cast back to
	  // Activity for runOnUiThread and startActivityForResult.
	  mContextActivity = (Context) activity;
	 }
	private void loadMyTrackData(final String userId) {

		
		if (mInicialize == 1) {
			
			initFilterTrack();
		}
		// The page reset and fetch both run on the worker, then message 0 shows the list. For
		// example, a first fetch of 12 tracks leaves mActualPage at 1.
		new Thread() {
			public void run() {
				mActualPage = 0;
				mMyTrackFinish = false;
				mFavorites = ActivityBribedex.trackService.getUserFavoritesTrack(
						String.valueOf(userId), mFilterTrack, mActualPage,
						PAGE_INTERVAL);
				mActualPage++;
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	private void retrieveStatusTracks() {
		

		if (mInicialize == 1) {
		
			initFilterTrack();
		}
		// Fetches nothing; it only clears the finished flag and posts message 0, so the restored
		// list is drawn through the handler.
		new Thread() {
			public void run() {
				
				mMyTrackFinish = false;
				handler.sendEmptyMessage(0);
			};
		}.start();

	}

	public void showTrackSearchView(View pView) {
		// refreshView passes null, which falls back to the fragment's current view.
		if (pView == null) {
			pView = getView();
		}

		if (mFavorites != null && mFavorites.size() > 0) {
			Track paginatorTrack;
			// For example, 24 tracks give 24 % 12 == 0, so a paginator makes 25 rows; 7 tracks
			// mark paging finished with no paginator. With exactly 12 tracks, a later empty fetch
			// is what ends paging.
			if (mFavorites.size() % PAGE_INTERVAL == 0) {
				paginatorTrack = new Track();
				paginatorTrack.setPaginator(true);
				mFavorites.add(paginatorTrack);
			} else {
				mMyTrackFinish = true;
			}

			((ListView) (pView.findViewById(R.id.listRutasEncontradas)))
					.setVisibility(View.VISIBLE);
			((LinearLayout) mView.findViewById(R.id.noFoundRutas))
					.setVisibility(View.GONE);
			// The list is found in the static mView, while visibility above was set through pView.
			this.mList = (ListView) mView
					.findViewById(R.id.listRutasEncontradas);
			TrackAdapter adapter = new TrackAdapter(mContextActivity,
					mFavorites, (FragmentBribedex)fragmentAdapter);

			

			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// A fetch starts only when none is running, paging isn't finished, the rows
					// overflow the screen and the last row is visible. For example, first 5 plus
					// visible 8 equals total 13, so it fetches.
					if (!isReading && !mMyTrackFinish) {
						if (visibleItemCount < totalItemCount) {
							if (firstVisibleItem + visibleItemCount == totalItemCount) {
								pagingTrack();
							}
						}
					}
				}
			});
			mList.setAdapter(adapter);
			// mState is null on a first load, and nothing is restored then.
			mList.onRestoreInstanceState(mState);
			((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();

		} else {
			((ListView) (pView.findViewById(R.id.listRutasEncontradas)))
					.setVisibility(View.GONE);
			((LinearLayout) pView.findViewById(R.id.noFoundRutas))
					.setVisibility(View.VISIBLE);
		}
	}

	private void pagingTrack() {
		// Set before the worker thread starts, so later scroll events do not start another fetch.
		isReading = true;
		new Thread() {

			@Override
			public void run() {

				mTempTracks = ActivityBribedex.trackService
						.getUserFavoritesTrack(String.valueOf(SessionData.IDUSER),
								mFilterTrack, mActualPage,
								PAGE_INTERVAL);

				// Only a full page of 12 advances the page counter. A shorter or null page ends
				// paging for good.
				if (mTempTracks != null
						&& mTempTracks.size() == PAGE_INTERVAL) {
					mActualPage++;
					Track paginatorTrack = new Track();
					paginatorTrack.setPaginator(true);
					// The paginator row becomes the new last row, so scrolling to it can trigger
					// the next page.
					mTempTracks.add(paginatorTrack);

				} else {
					mMyTrackFinish = true;
				}

				// Sent even for a null or short page, so the adapter update and the clearing of
				// isReading still happen on the UI thread.
				handler.sendEmptyMessage(4);

			}
		}.start();
	}

	public void initFilterTrack() {
		// Replaces the shared static filter with a new one whose setTipoDificultad and
		// setTipoModalidad values are both -1.
		mFilterTrack = new FilterTrack();
		mFilterTrack.setTipoDificultad(-1);
		mFilterTrack.setTipoModalidad(-1);

	}

	public void refreshView() {
		showTrackSearchView(null);
	}

	/**
	 * Hides the list and shows the searching layout, then reloads from page 0; message 0 hides the
	 * searching layout again.
	 */
	public void refresh() {
		((ListView) getView().findViewById(R.id.listRutasEncontradas))
				.setVisibility(View.GONE);
		((LinearLayout) getView().findViewById(
				R.id.layoutSearchingData))
				.setVisibility(View.VISIBLE);
		loadMyTrackData(SessionData.IDUSER.toString());
	}

	public void refreshAdd(Track pTypeTrack) {
		((TrackAdapter) mList.getAdapter()).addTrack(pTypeTrack);
	}

	public void refreshDeleteFavorite() {
		((TrackAdapter) mList.getAdapter()).refreshDeleteFavorite(this.mRowPosition);
		handler.sendEmptyMessage(1);
	}
	
	public void refreshDeleteFavoriteTrack(Integer idTrackDeleted) {
		// Any exception, such as from a null list or adapter, is swallowed, so the call does
		// nothing when no list exists.
		try {
			((TrackAdapter) mList.getAdapter()).refreshDeleteFavoriteTrack(idTrackDeleted);
			((TrackAdapter) mList.getAdapter()).notifyDataSetChanged();			
			}catch (Exception e) {
		}
		
	}
	public void refreshSimple() {
		try {
			((TrackAdapter) mList.getAdapter()).notifyDataSetChanged();
			
			}catch (Exception e) {
		}
		
	}
	public void refreshAddFavoriteTrack(Track track) {
		// With no list yet, for example after an empty first load, a one-track list and adapter
		// are built with the same scroll paging as showTrackSearchView.
		if (mList != null) {
			((TrackAdapter) mList.getAdapter()).refreshAddFavoriteTrack(track);
		} else {
			mFavorites = new ArrayList<Track>();
			mFavorites.add(track);
			mList = (ListView) getView().findViewById(R.id.listRutasEncontradas);
			TrackAdapter adapter = new TrackAdapter(mContextActivity,
					mFavorites, (FragmentBribedex) fragmentAdapter);			
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					if (!isReading && !mMyTrackFinish) {
						if (visibleItemCount < totalItemCount) {
							if (firstVisibleItem + visibleItemCount == totalItemCount) {
								pagingTrack();
							}
						}
					}
				}
			});
			mList.setAdapter(adapter);
			((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
			try {
			mList.notify();
			}catch (Exception e) {
			}
		}
		
	}

	@Override
	public void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		// Only request code 1 with a "result" extra of 3 reaches deleteRutaInList.
		if (pRequestCode == 1) {
			if (pData != null && pData.getExtras() != null
					&& pData.getExtras().getInt("result") == 3) {
				this.deleteRutaInList();
			}
		}
	}

	private void deleteRutaInList() {

	}

	@Override
	public void onClickRowGeneral(Integer trackId, final int row) {
		mSelectedTrack = trackId;
		// Loads the full track off the UI thread; TrackActivity then starts on it. It is passed
		// serialized, together with its row.
		new Thread() {
			public void run() {
				// The full track is fetched by id on the worker; the intent is built on the UI
				// thread.
				final Track track = ActivityBribedex.trackService.getTrackData(mSelectedTrack.toString());
				((Activity) mContextActivity).runOnUiThread(new Runnable() {
					public void run() {
						Intent trackIntent = new Intent(mContextActivity, TrackActivity.class);
						mDeleteTrackId = mSelectedTrack;		
						Bundle bundle = new Bundle();
						bundle.putSerializable("track", track);
						bundle.putInt("rowPosition", row);
						trackIntent.putExtras(bundle);
        
						if (mSelectedTrack != null) {
							((Activity)mContextActivity).startActivityForResult(trackIntent, 20);
						}
					}
				});
			}
		}.start();
	}
	
	@Override
	public void onClickRowOption(Integer trackId, View pView, int pRowPosition) {
		this.showPopUpMenu(pView, trackId, pRowPosition);
	}
	
	public void showPopUpMenu(View pVista, final Integer trackId, final Integer row) {
		
		// Reads the list back from the adapter, so row indexes line up with the rows shown,
		// paginator included.
		mFavorites = ((TrackAdapter) mList.getAdapter()).getList();
		if (mFavorites != null && mFavorites.size() > 0) {
		
		final Track track = mFavorites.get(row);
		List<String> list = new ArrayList<String>();

	   
		list.add("Quitar Favorita");
		list.add("Importar");
		list.add("Descargar");
		list.add("Ver en GoogleMaps");
					
		new OptionMenuHoloAdapter(mContextActivity, list);
				
		final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(
				mContextActivity, pVista, list, false);

		alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						alertDialogTrackOptions.hide();
						// Positions follow the order of the labels added above: 0 removes, 1
						// imports, 2 downloads and 3 opens the map.
						switch (position) {
						case 0:
							delFavoriteTrack(Integer.valueOf(track.getId()));
							break;
						case 1:
							importTrack(track);
							break;
						case 2:
							downloadTrack(track);
							break;
						case 3:		
							showTrackGoogleMaps(track);
							break;

						}
					}

				});
		alertDialogTrackOptions.show();
		}
	}
	
	public Integer getRowPosition() {
		return mRowPosition;
	}

	public void setRowPosition(Integer mPosition) {
		this.mRowPosition = mPosition;
	}
	
	/**
	 * Stores the id so the success dialog can remove the row. The progress dialog stays up until
	 * message 3 dismisses it.
	 */
	public void delFavoriteTrack(final Integer pIdTrack) {
		mSelectedTrack = pIdTrack;
		dialogProgress = DialogUtils.customProgressDialog(mContextActivity,
				"Se eliminando la ruta de tus favoritas, espere",
				getActivity());
		dialogProgress.show();			
		new Thread() {
			@Override
			public void run() {
				// Sends the session id and track id; the returned code is read by message 3.
				mResultInt = ActivityBribedex.trackService.delFavoriteTrack(
						SessionData.jSessionId, String.valueOf(pIdTrack));
				handler.sendEmptyMessage(3);
			}
		}.start();
	}
	
	/**
	 * Static, so it works on the last inflated mView and not on an instance view.
	 */
	public static void showNoTracks() {
		((ListView) mView.findViewById(R.id.listRutasEncontradas)).setVisibility(View.GONE);
		((LinearLayout) mView.findViewById(R.id.noFoundRutas)).setVisibility(View.VISIBLE);
	}
	
	public static void showTracks() {
		((ListView) mView.findViewById(R.id.listRutasEncontradas)).setVisibility(View.VISIBLE);
		((LinearLayout) mView.findViewById(R.id.noFoundRutas)).setVisibility(View.GONE);
	}
	
	private void showTrackGoogleMaps(final Track pTrack) {		
		dialogProgress = DialogUtils.customProgressDialog(mContextActivity,
				"Se esta importando la ruta, espere", getActivity());
		dialogProgress.show();		
		new Thread() {
			public void run() {
				abrirConGoogleMaps(pTrack);
			};
		}.start();
	}
	
	/**
	 * Passes the track's KML preview path as "pathRuta" to MiMapActivity. It runs on the worker
	 * from showTrackGoogleMaps and sends message 5 so handler2 closes the progress dialog.
	 */
	public void abrirConGoogleMaps(Track pTrack) {
		Bundle bundle = new Bundle();
		bundle.putString("pathRuta", pTrack.getPointKMLPreview());
		Intent map = new Intent(mContextActivity, MiMapActivity.class);
		map.putExtras(bundle);
		handler2.sendEmptyMessage(5);
		startActivity(map);

	}
	
private void downloadTrack(final Track pTrack) {		
		
		dialogProgress = DialogUtils.customProgressDialog(mContextActivity,
				"Se esta importando la ruta, espere", getActivity());
		dialogProgress.show();		
		new Thread() {
			public void run() {
							
				downloadAction(pTrack);
			
				};
	}.start();
}

	private void importTrack(final Track pTrack) {
	
		dialogProgress = DialogUtils.customProgressDialog(mContextActivity,
				"Se esta importando la ruta, espere", getActivity());
		dialogProgress.show();		
		new Thread() {
			public void run() {
				
				importAction(pTrack);
				
				};
	}.start();
}
	
/**
 * Acts only with a session cookie and a user id that is neither null nor -1. It saves under
 * "/oruxmaps/tracklogs", closes the progress dialog with message 5, then reports a non-null path
 * as message 0 and null as message 1.
 */
public void importAction(Track track) {
	if (SessionData.COOKIESession != null && 
			SessionData.IDUSER != null && SessionData.IDUSER != -1) {
		final String path = guardarEnlaSD(getActivity(), "/oruxmaps/tracklogs",
				null, track.getName(), Integer.valueOf(track.getId()));
		handler2.sendEmptyMessage(5);
		if (path != null) {
			handler2.sendEmptyMessage(0);
		} else {
			handler2.sendEmptyMessage(1);
		}
	}
}
	
	/**
	 * Same flow as importAction, except the target folder is "bribedex" and success is reported as
	 * message 2.
	 */
	public void downloadAction(Track track) {
		if (SessionData.COOKIESession != null && 
				SessionData.IDUSER != null && SessionData.IDUSER != -1) {
			final String path = guardarEnlaSD(getActivity(), "bribedex",
					null, track.getName(), Integer.valueOf(track.getId()));
			handler2.sendEmptyMessage(5);
			if (path != null) {
				handler2.sendEmptyMessage(2);
			} else {
				handler2.sendEmptyMessage(1);
			}
		}
	}
	/**
	 * Shows results from import, download and map on the UI thread. Message 0 means imported, 1 is
	 * an error, 2 means downloaded and 5 closes the progress dialog; the actions send 5 before
	 * their outcome.
	 */
	private Handler handler2 = new Handler() {
		
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// Stored in the dialogResultado field so its button listener can dismiss that same
				// dialog.
				dialogResultado = DialogUtils
						.customAlertDialog(mContextActivity, "Ruta Importada",
								"La ruta se ha importado", R.drawable.iconapp,
								"Aceptar", getActivity());
				dialogResultado.getButtonPositive().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								dialogResultado.dismiss();
							}
						});
				dialogResultado.show();
				break;
			case 1:
				dialogResultado = DialogUtils.customAlertDialog(
						mContextActivity, "Error Importar",
						"La ruta no ha podido ser importado",
						R.drawable.iconapp, "Aceptar", getActivity());
				dialogResultado.getButtonPositive().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								dialogResultado.dismiss();
							}
						});
				dialogResultado.show();
				break;
			case 2:
				dialogResultado = DialogUtils
						.customAlertDialog(mContextActivity, "Ruta Descargada",
								"La ruta se ha descargado", R.drawable.iconapp,
								"Aceptar", getActivity());
				dialogResultado.getButtonPositive().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								dialogResultado.dismiss();
							}
						});
				dialogResultado.show();
				break;
			case 5:
				dialogProgress.dismiss();
				break;

			}
		}
	};	
	
}
