/*
 * Shows one track's details in three tabs (basic data, statistics, elevation profile) with a map
 * preview, and runs the track actions: saving or sharing its GPX, opening it in map apps,
 * favorites, deletion and rating. onCreate reads the id or a serialized track from the intent. A
 * worker thread then fetches the full track into mTrack and posts message 0 to handler, which
 * fills the header, queues the map preview and fills the basic-data tab; that tab's photo fetch
 * ends in message 14. Most actions show a progress dialog on the main thread, do their network or
 * file work on a new thread, and report back through numeric message codes on handler2, while a
 * missing login is reported as message 2 on handler. Workers and handlers share state through
 * fields such as mTrack, mResult and mDownload, tab pages are filled at most once through their
 * loaded flags, and results for the calling screen go back through setResult on back press or
 * after a deletion.
 */
package es.vallatec.loc.droid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.consts.MainConstants;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.bean.Photo;
import es.vallatec.loc.droid.bean.PhotoLoader;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.componets.DialogHolo;
import es.vallatec.loc.droid.componets.TabHorizontalScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * La clase principal: Activity con toda la informacion de Track
 */
public class TrackActivity extends ActivityBribedex {

	/**
	 * Fixed file name for the temporary GPX written by guardarTemporal; the literal path built in
	 * abrirConOruxMap and abrirConOruxMapDonate ends with the same name, so the two must change
	 * together.
	 */
	private static final String NOMBRETEMPGPX = "temporal.gpx";
	/**
	 * True when the loaded track is in the user's favorites. It is set from the server during
	 * loading and flipped by handler2 after a successful add or removal, and it picks which
	 * favorite entry the menu shows and which action that entry runs.
	 */
	private boolean mIsFavorite;
	private DialogHolo mDialogTrackRating;
	private AlertDialog alertDialogOptionMoreOption = null;
	private LinearLayout mElevationContainer;
	private LinearLayout mStadisticContainer;
	private LinearLayout mBasicDataContainer;

	/**
	 * Last value reported by the rating dialog's bar. It keeps its previous value (0 at start) if
	 * the user sends without moving the bar, and handler2 case 6 folds it into the displayed
	 * average.
	 */
	private float ratingValue;
	ScrollView mTrackScroll;
	/**
	 * Starts as an empty Track so the screen can be set up before server data arrives. It is
	 * replaced by a serialized extra in onCreate, by the loader thread in cargarDatosRutas and by
	 * the edit screen's result.
	 */
	private Track mTrack = new Track();

	/**
	 * Together with mLoadedLastImageProcess, passed to showPicRemote; handler message 15 puts this
	 * bitmap into this view.
	 */
	private ImageView mImageLastViewProcess;
	private Bitmap mLoadedLastImageProcess;
	/**
	 * Running counter in drawPhotos: each thumbnail's view id is its position in the photo
	 * collection, which the click listener sends to the album viewer as indexPhoto.
	 */
	private int mPhotoLastIndex;
	int indexPhoto = 0;

	/**
	 * Taken from the "idRuta" extra and overridden by a serialized track's id; every service call
	 * for this screen uses it.
	 */
	private String mTrackId;

	/**
	 * Shared by all result and confirmation dialogs; each new dialog replaces the reference, so
	 * handler2 message 8 and the click listeners dismiss whichever one was created last.
	 */
	private Dialog mResultDialog;
	private Dialog mProgressDialog = null;
	/**
	 * Written by worker threads with the service's return code for adding or removing a favorite
	 * and for deletion; the handler2 cases treat 0 as success and any other value as failure.
	 */
	private int mResult = -1;
	/**
	 * Success flag of the last guardarEnlaSD call. Every path through guardarEnlaSDWikiloc assigns
	 * it, so callers read it right after the call returns.
	 */
	private boolean mDownload = false;
	/**
	 * Row of this track in the calling screen, copied from the extras and sent back on deletion
	 * and on favorite removal so the caller can update that row.
	 */
	private Integer mRowPosition;
	/**
	 * When the caller passed 4, onBackPressed returns the track with result 4, ahead of any
	 * favorite change.
	 */
	private Integer mResultReturn;
	/**
	 * Set only when the user confirms a favorite add or removal dialog, and each of the pair
	 * clears the other, so onBackPressed reports the last confirmed change.
	 */
	private boolean mFavoritesAdd;
	private boolean mFavoritesDel;
	/**
	 * Holds Photo objects from photoService; drawPhotos iterates it as Photo, so any other element
	 * type fails the cast there.
	 */
	private Collection mUrlImages;
	/**
	 * Each tab page is filled at most once; these flags turn loadBasicData, loadStatic and
	 * loadPerfil into no-ops after their first run.
	 */
	private boolean mEvelationLoaded;
	private boolean mStadisticLoaded;
	private boolean mBasicDataLoaded;
	/**
	 * DESCARGAR, ENVIAR and IMPORTAR are passed as the evento argument of guardarEnlaSD by the
	 * download, mail and import flows.
	 */
	private static final String DESCARGAR = "Descargar";
	private static final String ENVIAR = "enviar";
	private static final String IMPORTAR = "importar";
	private static final String VER = "Ver";
	/**
	 * Horizontal pager holding the three tab pages; set up in createTabs and switched by the
	 * activarPestania methods.
	 */
	private TabHorizontalScrollView mScrollHorizontal = null;

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, the main thread. Codes: 0 track loaded, 2 login prompt, 3 map preview, 14 photo
	 * list ready, 15 apply the last image.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Captured as final for the login dialog's click listener, which starts LoginActivity
			// from it.
			final Context context = getApplicationContext();

			switch (msg.what) {
			case 0:
				/**
				 * se ha terminado de cargar los datos principales de la ruta, se
				 * comprueban si el usuario es el mismo, para activar las
				 * opciones para este si fuera el caso, asimismo, se eliminan la
				 * capa de carga y se muestra la ruta con sus detalles.
				 */

				if (mTrack == null) {
					// If the loader returned no track, the loading layer stays visible and nothing
					// else is filled.
					break;
				}
				// The owner-only action bar appears only when the logged-in user's id equals the
				// track author's id, compared with equals.
				if (MainBribedexActivity.USER != null && mTrack.getUser() != null
						&& mTrack.getUser().getIdUsuario() != null
						&& mTrack.getUser().getIdUsuario().equals(MainBribedexActivity.USER.getIdUsuario())) {
					((LinearLayout) findViewById(R.id.action_owner)).setVisibility(View.VISIBLE);
				}

				((ScrollView) findViewById(R.id.scrollRuta)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.layoutLoadingData)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.nameRuta)).setText(mTrack.getName());
				// Starts a thread that only posts message 3, so the map preview is drawn by this
				// handler after the current case finishes.
				previsializarRutaProcess();
				((TextView) findViewById(R.id.distanciaTotal)).setText(mTrack.getDistanciaTotal());

				ImageView imageViewTipoRuta = (ImageView) findViewById(R.id.imgTipoRuta);
				// Picto codes "1" to "4" pick a sport icon; any other non-null code leaves the
				// layout's default image, and a null code hides the icon.
				if (mTrack.getPicto() != null) {
					if (mTrack.getPicto().equals("1"))
						imageViewTipoRuta.setImageResource(R.drawable.sport1);
					else if (mTrack.getPicto().equals("2"))
						imageViewTipoRuta.setImageResource(R.drawable.sport2);
					else if (mTrack.getPicto().equals("3"))
						imageViewTipoRuta.setImageResource(R.drawable.sport3);
					else if (mTrack.getPicto().equals("4"))
						imageViewTipoRuta.setImageResource(R.drawable.sport4);
				} else {
					imageViewTipoRuta.setVisibility(View.GONE);

				}
				if (mTrack != null && mTrack.getListImage() != null && mTrack.getListImage().size() > 0) {
					indexPhoto = 0;
				}
				// Fills the basic-data tab from the freshly loaded track, which also starts the
				// photo fetch; if that tab was filled earlier, its flag makes this a no-op.
				loadBasicData();
				break;
			// Posted whenever an action needs a logged-in user and none exists; any progress and
			// result dialog is closed first so only this prompt remains.
			case 2:

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (mResultDialog != null) {
					mResultDialog.dismiss();
				}
				mResultDialog = customAlertDialog(mContext, getString( R.string.buttonValidar),
						getString( R.string.noValitateToTrack), R.drawable.iconapp, getString( R.string.aceptar),
						getString( R.string.cancelar));
				((DialogHolo) mResultDialog)
						.getButtonPositive().setOnClickListener(
								new View.OnClickListener() {
									// Accepting closes the prompt and opens the login screen on
									// top of this activity.
									public void onClick(View v) {
										mResultDialog.dismiss();
										ocultarTeclado();
										startActivity( new Intent(context,
												LoginActivity.class));
									}
								});
				((DialogHolo) mResultDialog)
						.getButtonNegative().setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										mResultDialog.dismiss();
										ocultarTeclado();
									}
								});

				mResultDialog.show();
				break;
			case 3:
				// Activar capa del mapita con la preview de la ruta.
				previsializarRutaSmall();

				break;
			case 14:
				drawPhotos();

				break;
			case 15:
				mImageLastViewProcess.setImageBitmap(mLoadedLastImageProcess);
				break;
			default:
				break;
			}

		}

		// Adds the route overlays, centres the map on the midpoint of the bounding box from
		// getStartGeoPoint and sets the zoom from calculeScaleMap; every call adds new overlays to
		// the map.
		private void previsializarRutaSmall() {

			MapView mapView = (MapView) findViewById(R.id.mapviewPreview);
			mapView.setBuiltInZoomControls(true);
			GeoPoint srcGeoPoint = getStartGeoPoint();

			DrawKmlPath(null, COLOR_BLUE_HOLO, mapView);
			mapView.getController().animateTo(srcGeoPoint);
			mapView.getController().setZoom(calculeScaleMap());

		}
	};

	/**
	 * Manejador de la operaciones principales, activar o desactivar las
	 * capa de progreso cuando se ejecutan las operaciones correspondiente
	 */
	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			getApplicationContext();

			// Codes sent by the action threads: 0 file saved, 1 favorite added, 2 favorite
			// removed, 3 track deleted, 5 close progress, 6 rating sent, 7 import file saved, 8
			// close result dialog. Code 5 is posted after most file and share actions.
			switch (msg.what) {
			case 0:

				/* Fin de guardar ruta en la SD */
				mProgressDialog.dismiss();
				// The "bribedex" suffix matches the directory name descargarTrack passes to
				// guardarEnlaSD.
				mResultDialog = customAlertDialog(mContext, getString(R.string.downloaded), getString(R.string.downloadedTrack) +"bribedex",
						R.drawable.iconapp, "Aceptar");
				((DialogHolo) mResultDialog)
						.getButtonPositive().setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										mResultDialog.dismiss();
									}
								});

				mResultDialog.show();

				break;
			case 1:
				/* Fin de anadir la ruta a la lista de fvoritas */
				mProgressDialog.dismiss();
				// The worker wrote mResult before posting this message, so it holds this request's
				// result.
				if (mResult == 0) {
					mIsFavorite = true;

					mResultDialog = customAlertDialog(mContext, getString(R.string.AddTrackFavouriteTittle), getString( R.string.AddTrackFavourite),
							R.drawable.iconapp, "Aceptar");
					((DialogHolo) mResultDialog)
							.getButtonPositive().setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											mResultDialog.dismiss();
											// Recording the add only on confirmation lets
											// onBackPressed report it to the caller.
											mFavoritesAdd = true;
											mFavoritesDel = false;

										}
									});
					mResultDialog.show();
				} else {
					mResultDialog = customAlertDialog(mContext, getString(R.string.error), getString( R.string.FailAddTrackFavourite),
							R.drawable.iconapp, getString(R.string.aceptar));
					((DialogHolo) mResultDialog)
							.getButtonPositive().setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											mResultDialog.dismiss();

										}
									});
					mResultDialog.show();
				}

				break;
			case 2:
				/* Fin de eliminar la ruta de la lista de fvoritas */

				mProgressDialog.dismiss();
				if (mResult == 0) {
					mIsFavorite = false;

					mResultDialog = customAlertDialog(mContext, getString(R.string.DelTrackFavouriteTittle), getString( R.string.DelTrackFavourite),
							R.drawable.iconapp, getString(R.string.aceptar));
					((DialogHolo) mResultDialog)
							.getButtonPositive().setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											mResultDialog.dismiss();
											mFavoritesDel = true;
											mFavoritesAdd = false;
										}
									});
					mResultDialog.show();
				} else {
					mResultDialog = customAlertDialog(mContext, getString(R.string.error), getString( R.string.FailDelTrackFavourite),
							R.drawable.iconapp, getString(R.string.aceptar));
					((DialogHolo) mResultDialog)
							.getButtonPositive().setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											mResultDialog.dismiss();

										}
									});
					mResultDialog.show();
				}

				break;
			case 3:

				// On success, the positive button returns result 21 with the track id and row
				// position and closes this screen, so the caller can drop the deleted row.
				if (mResult == 0) {

					mResultDialog = customAlertDialog(mContext, getString(R.string.DelTrackTittle), getString( R.string.DelTrack), R.drawable.iconapp,
							getString(R.string.aceptar));
					((DialogHolo) mResultDialog)
							.getButtonPositive().setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											mResultDialog.dismiss();
											Intent returnIntent = new Intent();
											returnIntent.putExtra("result", 21);
											returnIntent.putExtra("trackId",
													mTrackId);
											returnIntent.putExtra(
													"rowPosition", mRowPosition);
											setResult(RESULT_OK, returnIntent);
											finish();
										}
									});
					mResultDialog.show();
				} else {
					mResultDialog = customAlertDialog(mContext, getString(R.string.error), getString( R.string.DelTrackFail),
							R.drawable.iconapp, getString(R.string.aceptar));
					((DialogHolo) mResultDialog)
							.getButtonPositive().setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											mResultDialog.dismiss();
										}
									});
					mResultDialog.show();
				}

				break;
			case 5:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			// Updates the shown average without reloading: (average × count + new rating) / (count
			// + 1), rounded to one decimal. For example, an average of 4.0 over 3 ratings plus a 5
			// gives 17 / 4 = 4.25; ×10 is 42.5, rounded to 43, shown as 4.3 with count 4. The
			// average and count stored in mTrack are not changed.
			case 6:
				float TempValoracionMedia;
				long NumValoraciones = mTrack.getNumValoraciones();
				NumValoraciones++;
				TempValoracionMedia = mTrack.getValoracionMedia()
						* mTrack.getNumValoraciones();
				TempValoracionMedia += ratingValue;
				TempValoracionMedia = TempValoracionMedia / NumValoraciones;
				int chart_div = 10;
				// Math.round on a float returns an int, which is stored back in the float;
				// dividing by 10 afterwards keeps one decimal.
				TempValoracionMedia = Math.round(TempValoracionMedia * chart_div);
				TempValoracionMedia = (float) (TempValoracionMedia / chart_div);
				RatingBar r = (RatingBar) findViewById(R.id.ratingBar);
				r.setRating(TempValoracionMedia);
				((TextView) findViewById(R.id.numValoraciones)).setText(String
						.valueOf(NumValoraciones));

				break;
			case 7:
				/*
				 * Fin descarga Track en oruxmap
				 */

				mProgressDialog.dismiss();

				mResultDialog = DialogUtils.customAlertDialog(mContext, getString(R.string.downloaded), getString(R.string.importTrack),
						R.drawable.iconapp, getString(R.string.aceptar), mActivity);
				((DialogHolo) mResultDialog)
						.getButtonPositive().setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										mResultDialog.dismiss();
									}
								});

				mResultDialog.show();

				break;

			case 8:
				/*
				 * Se cierra el dialogo antes de abrir OruxMaps o el market
				 */
				if (mResultDialog != null) {
					mResultDialog.dismiss();
				}

				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView( R.layout.track_view);
		setMenuSlide((ScrollView) findViewById(R.id.scrollRuta), mActivity);

		// createTabs inflates its pages with mContext, so it has to follow this assignment.
		mContext = this;
		mActivity = this;

		createTabs();

		// getExtras() returns null when the intent has no extras, and the next line would then
		// throw; callers must pass extras, normally "idRuta" or a serialized "track".
		Bundle bundle = getIntent().getExtras();
		mContext = this;
		mTrackId = bundle.getString("idRuta");

		// A serialized track lets the header be painted right away, and its id wins over "idRuta"
		// when present.
		if (bundle.containsKey("track")) {
			mTrack = (Track) bundle.getSerializable("track");
			if (mTrack != null && mTrack.getId() != null) {
				mTrackId = mTrack.getId();
			}
		}

		// Without a "track" extra, this paints from the empty initial Track; the real values
		// arrive with handler message 0.
		if (mTrack != null) {
			setInicializeScreen();
		}
		if (bundle.containsKey("rowPosition")) {
			mRowPosition = bundle.getInt("rowPosition");
		}

		if (bundle.containsKey("resultReturn")) {
			mResultReturn = new Integer(bundle.getInt("resultReturn"));
		}

		mFavoritesAdd = false;
		mFavoritesDel = false;

		// When offline, only the network notice appears and no loading thread starts, so the
		// loading layer stays.
		if (!isOnline()) {
			showActiveNet();
		} else {
			/* procedimiento que carga los datos de la ruta: descripcion */
			cargarDatosRutas(mTrackId);
		}
	}

	/**
	 * Header refresh shared by onCreate and onActivityResult: owner bar, name, distance, rating,
	 * number of ratings and sport icon. It can show the owner bar but never hides it, and it skips
	 * name and distance when they are null.
	 */
	private void setInicializeScreen() {

		if (MainBribedexActivity.USER != null
				&& MainBribedexActivity.USER.getIdUsuario() != null
				&& mTrack.getUser() != null
				&& mTrack
						.getUser()
						.getIdUsuario()
						.equals(MainBribedexActivity.USER
								.getIdUsuario())) {
			((LinearLayout) findViewById(R.id.action_owner))
					.setVisibility(View.VISIBLE);
		}

		if (mTrack.getName() != null)
			((TextView) findViewById(R.id.nameRuta)).setText(mTrack.getName());
		if (mTrack.getDistanciaTotal() != null)
			((TextView) findViewById(R.id.distanciaTotal)).setText(mTrack
					.getDistanciaTotal());
		RatingBar r = (RatingBar) findViewById(R.id.ratingBar);
		r.setRating(mTrack.getValoracionMedia());
		((TextView) findViewById(R.id.numValoraciones)).setText(String
				.valueOf(mTrack.getNumValoraciones()));

		ImageView imageViewTipoRuta = (ImageView) findViewById(R.id.imgTipoRuta);
		if (mTrack.getPicto() != null) {
			if (mTrack.getPicto().equals("1"))
				imageViewTipoRuta.setImageResource(R.drawable.sport1);
			else if (mTrack.getPicto().equals("2"))
				imageViewTipoRuta.setImageResource(R.drawable.sport2);
			else if (mTrack.getPicto().equals("3"))
				imageViewTipoRuta.setImageResource(R.drawable.sport3);
			else if (mTrack.getPicto().equals("4"))
				imageViewTipoRuta.setImageResource(R.drawable.sport4);
		} else {
			imageViewTipoRuta.setVisibility(View.GONE);
		}

		if (mTrack != null && mTrack.getListImage() != null
				&& mTrack.getListImage().size() > 0) {
			indexPhoto = 0;
		}
	}

	/**
	 * Description refresh used after editing, with the same long-text rule for the "show full"
	 * button as loadBasicData but its own placeholder when the description is null or empty.
	 */
	private void setDescription() {
		TextView descripcionTextView = (TextView) mBasicDataContainer
				.findViewById(R.id.description);
		if (mTrack.getDescripcion() != null
				&& !"".equals(mTrack.getDescripcion())) {
			descripcionTextView.setText(mTrack.getDescripcion());
			// measureText gives the width of the text drawn on one line, so a width over four
			// screen widths stands for text longer than about four lines. For example, on a 720 px
			// screen a description measuring 3000 px exceeds 2880 and shows the button.
			float textoSize = descripcionTextView.getPaint().measureText(
					mTrack.getDescripcion());
			if (textoSize > (getWidth(mContext) * 4)) {
				((Button) mBasicDataContainer
						.findViewById(R.id.buttonShowFullDescription))
						.setVisibility(View.VISIBLE);
			} else {
				((Button) mBasicDataContainer
						.findViewById(R.id.buttonShowFullDescription))
						.setVisibility(View.GONE);
			}

		} else {
			descripcionTextView.setText("decription");
			((Button) mBasicDataContainer
					.findViewById(R.id.buttonShowFullDescription))
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the three tab pages (basic data, statistics, elevation profile) and hands them,
	 * their buttons and their selection bars to the pager. The three lists share the index order
	 * 0, 1, 2, which is the index used by setActiveTab and initContainerData.
	 */
	private void createTabs() {
		mScrollHorizontal = (TabHorizontalScrollView) findViewById( R.id.slideContainer);

		List<LinearLayout> contentTabs = new ArrayList<LinearLayout>();
		mBasicDataContainer = (LinearLayout) View.inflate(mContext,
				R.layout.track_view_basic_data, null);
		mStadisticContainer = (LinearLayout) View.inflate(mContext,
				R.layout.track_view_stadistics, null);
		mElevationContainer = (LinearLayout) View.inflate(mContext,
				 R.layout.track_view_perfil, null);

		contentTabs.add(mBasicDataContainer);
		contentTabs.add(mStadisticContainer);
		contentTabs.add(mElevationContainer);

		mScrollHorizontal.setContentTabs(contentTabs);

		List<Button> indicatorTabs = new ArrayList<Button>();
		List<LinearLayout> linearTabs = new ArrayList<LinearLayout>();

		linearTabs.add((LinearLayout) findViewById(R.id.selectedTabBasicData));
		linearTabs
				.add((LinearLayout) findViewById(R.id.selectedTabEstadisticas));
		linearTabs.add((LinearLayout) findViewById(R.id.selectedTabPerfil));

		indicatorTabs.add((Button) findViewById(R.id.btnBasicData));
		indicatorTabs.add((Button) findViewById(R.id.btnEstadisticas));
		indicatorTabs.add((Button) findViewById(R.id.btnPerfil));

		mScrollHorizontal.setTabIndicator(this, indicatorTabs,
				getResources().getColor(R.color.tab_text_active), getResources()
						.getColor(R.color.tab_text_unactive), linearTabs,
						R.color.holo_green_dark,  R.color.tab_btn_unactive);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// crearPublicidad comes from the base class and runs on every resume.
		crearPublicidad();

	}

	/**
	 * Receives the index of the tab being shown: 1 fills statistics and 2 fills the profile, each
	 * once. Any other index, including 0, does nothing here, because basic data is filled when
	 * loading ends.
	 */
	@Override
	public void initContainerData(int indicator) {

		if (indicator == 1) {
			if (!mStadisticLoaded) {
				loadStatic();
			}
		} else if (indicator == 2) {
			if (!mEvelationLoaded) {
				loadPerfil();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A caller that passed resultReturn 4 gets result 4 with the current track. Otherwise a
		// confirmed favorite add (23) is checked before a removal (22), and with none of these the
		// back press behaves normally.
		if (mResultReturn != null && mResultReturn.intValue() == 4) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", 4);
			returnIntent.putExtra("track", mTrack);
			setResult(RESULT_OK, returnIntent);
			finish();
		} else {
			if (mFavoritesAdd) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", 23);
				returnIntent.putExtra("track", mTrack);
				setResult(RESULT_OK, returnIntent);
				finish();
			} else {
				if (mFavoritesDel) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", 22);
					returnIntent.putExtra("rowPosition", mRowPosition);
					returnIntent.putExtra("track", mTrack);
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	/*
	 * Descarga los datos de la ruta y registra la nueva visita
	 */
	private void cargarDatosRutas(final String idRuta) {

		/* Datos de la ruta */
		Thread mThread = new Thread() {

			@Override
			public void run() {

				// Runs off the main thread; mTrack is replaced here, and the handler reads it
				// after message 0 arrives.
				mTrack = trackService.getTrackData(idRuta);
				// Favorite status is requested only with a session; otherwise mIsFavorite keeps
				// its value.
				if (SessionData.IDUSER != null && SessionData.COOKIESession != null) {
					mIsFavorite = trackService.isFavorite(mTrackId);
				}
				handler.sendEmptyMessage(0);
			}
		};
		mThread.start();

		// Registers the visit in parallel with loading; nothing waits for it and its result
		// doesn't touch the screen.
		Thread visitCounterThread = new Thread() {
			@Override
			public void run() {

				trackService.actualizarNuevaVisitaTrack(idRuta);
			}
		};
		visitCounterThread.start();

	}

	/**
	 * Fills the basic-data tab once: rating, description, location, sport name, author, photo
	 * album and elevation image, then hides the tab's progress marker and shows its content. The
	 * flag is set at the end, so later calls from tab taps or handler message 0 do nothing.
	 */
	private void loadBasicData() {

		if (!mBasicDataLoaded) {
			RatingBar r = (RatingBar) findViewById(R.id.ratingBar);
			r.setRating(mTrack.getValoracionMedia());
			((TextView) findViewById(R.id.numValoraciones)).setText(String
					.valueOf(mTrack.getNumValoraciones()));

			// añadir descripcion
			TextView descripcionTextView = (TextView) mBasicDataContainer
					.findViewById(R.id.description);
			if (mTrack.getDescripcion() != null
					&& !"".equals(mTrack.getDescripcion())) {
				descripcionTextView.setText(mTrack.getDescripcion());
				float textoSize = descripcionTextView.getPaint().measureText(
						mTrack.getDescripcion());
				if (textoSize > (getWidth(mContext) * 4)) {
					((Button) mBasicDataContainer
							.findViewById(R.id.buttonShowFullDescription))
							.setVisibility(View.VISIBLE);
				} else {
					((Button) mBasicDataContainer
							.findViewById(R.id.buttonShowFullDescription))
							.setVisibility(View.GONE);
				}

			} else {
				descripcionTextView.setText("No contiene descripcion");
				((Button) mBasicDataContainer
						.findViewById(R.id.buttonShowFullDescription))
						.setVisibility(View.GONE);
			}

			if (mTrack.getLocalizacion() != null) {
				((TextView) mBasicDataContainer
						.findViewById(R.id.localizacion)).setText(mTrack
						.getLocalizacion().trim());
			}

			TextView modalidadStr = ((TextView) mBasicDataContainer
					.findViewById(R.id.strModidadData));
			if (mTrack.getPicto() != null) {
				// Same picto codes as the header icon: "1" to "4" map to four sport names, and
				// other values leave the layout's text.
				if (mTrack.getPicto().equals("1"))
					modalidadStr.setText(getString( R.string.mtb));
				else if (mTrack.getPicto().equals("2"))
					modalidadStr.setText(getString( R.string.ciclismo));
				else if (mTrack.getPicto().equals("3"))
					modalidadStr.setText(getString( R.string.senderismo));
				else if (mTrack.getPicto().equals("4"))
					modalidadStr.setText(getString( R.string.running));
			}

			if (mTrack.getUser() != null) {
				((TextView) mBasicDataContainer.findViewById(R.id.nameAutor))
						.setText(mTrack.getUser().getNameUser());
			}

			// album de fotos de la ruta
			getPhotosRutas();

			// datos del perfil (elevacion)
			ImageView image = ((ImageView) mElevationContainer
					.findViewById(R.id.elevation));
			// downloadFile (from the base class) loads the elevation image into the profile tab
			// now, although that tab's text waits for loadPerfil.
			downloadFile(mTrack.getElevation(), image);

			mBasicDataLoaded = true;
			((LinearLayout) mBasicDataContainer
					.findViewById(R.id.marker_progress_basic_data))
					.setVisibility(View.GONE);
			((LinearLayout) mBasicDataContainer
					.findViewById(R.id.container_tab_data_basic))
					.setVisibility(View.VISIBLE);
		}

	}



	/**
	 * Fills the statistics tab once: distance, speeds, difficulty, duration, date, circular flag,
	 * visits and downloads.
	 */
	private void loadStatic() {

		if (!mStadisticLoaded) {
			((TextView) mStadisticContainer.findViewById(R.id.distanciaTotal2))
					.setText(mTrack.getDistanciaTotal());
			((TextView) mStadisticContainer.findViewById(R.id.velocidadMedia))
					.setText(mTrack.getVelocidadMedia());
			((TextView) mStadisticContainer.findViewById(R.id.velocidadMaxima))
					.setText(mTrack.getVelocidadMaxima());
			((TextView) mStadisticContainer
					.findViewById(R.id.medidaVelocidadMedia))
					.setText(mTrack.getMedidaVelocidad());
			TextView dificultadTextView = ((TextView) mStadisticContainer
					.findViewById(R.id.dificultad));
			if (mTrack.getSkill() != null) {

				// Skill "1" to "3" maps to the easy, medium and hard strings; any other value
				// leaves the layout's text.
				if (mTrack.getSkill().equals("1"))
					dificultadTextView
							.setText(getString( R.string.facil));
				else if (mTrack.getSkill().equals("2"))
					dificultadTextView.setText( getString( R.string.media));
				else if (mTrack.getSkill().equals("3"))
					dificultadTextView.setText(getString( R.string.dificil));
			}

			try {
				SimpleDateFormat shf = new SimpleDateFormat(
						"HH:mm:ss");

				// getHoras is read as seconds, turned into milliseconds for a Date, and formatted
				// as HH:mm:ss in the default time zone. For example, 3725 seconds shows 01:02:05
				// when that zone is UTC. Any exception shows "00:00:00".
				String duracion = shf.format(new Date(new Long(mTrack
						.getHoras()) * 1000));
				((TextView) mStadisticContainer.findViewById(R.id.horas))
						.setText(duracion);
			} catch (Exception ex) {
				((TextView) mStadisticContainer.findViewById(R.id.horas))
						.setText("00:00:00");
			}
			((TextView) mStadisticContainer.findViewById(R.id.fecha))
					.setText(mTrack.getFecha());

			// A null or empty value shows "--", "0" shows no, and any other value shows yes.
			if (mTrack.getCircular() == null || "".equals(mTrack.getCircular())) {
				((TextView) mStadisticContainer.findViewById(R.id.circular))
						.setText("--");
			} else {
				if (mTrack.getCircular() != null && "0".equals(mTrack.getCircular())) {
					((TextView) mStadisticContainer
							.findViewById(R.id.circular))
							.setText(getString( R.string.no));
				} else {
					((TextView) mStadisticContainer
							.findViewById(R.id.circular))
							.setText(getString( R.string.yes));
				}
			}

			((TextView) mStadisticContainer.findViewById(R.id.visitas))
					.setText(String.valueOf(mTrack.getNumVisites()));
			((TextView) mStadisticContainer.findViewById(R.id.downloads))
					.setText(String.valueOf(mTrack.getNumDownloads()));
			mStadisticLoaded = true;

		}

	}

	/**
	 * Fills the elevation tab text once: minimum and maximum altitude, climb and descent, each
	 * with its own unit field.
	 */
	private void loadPerfil() {
		if (!mEvelationLoaded) {
			((TextView) mElevationContainer.findViewById(R.id.altitudMin))
					.setText(mTrack.getAltitudMin());
			((TextView) mElevationContainer.findViewById(R.id.medidaAltitudMin))
					.setText(mTrack.getMedidaAltitudMin());
			((TextView) mElevationContainer.findViewById(R.id.altitudMax))
					.setText(mTrack.getAltitudMax());
			((TextView) mElevationContainer.findViewById(R.id.medidaAltitudMax))
					.setText(mTrack.getMedidaAltitudMax());
			((TextView) mElevationContainer.findViewById(R.id.desnivelSubiendo))
					.setText(mTrack.getDesnivelSubiendo());
			((TextView) mElevationContainer.findViewById(R.id.medidaDesnivelSubiendo))
					.setText(mTrack.getMedidaDesnivelSubiendo());
			((TextView) mElevationContainer.findViewById(R.id.desnivelBajando))
					.setText(mTrack.getDesnivelBajando());
			((TextView) mElevationContainer.findViewById(R.id.medidaDesnivelBajando))
					.setText(mTrack.getMedidaDesnivelBajando());

			mEvelationLoaded = true;
		}
	}

	/**
	 * Opens the author's profile with the user object of the loaded track.
	 */
	public void onIrUsuario(View v) {
		Intent intent = new Intent(TrackActivity.this, Profile.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", mTrack.getUser());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The thread only posts message 3, which defers the map drawing to the main handler.
	 */
	protected void previsializarRutaProcess() {
		Thread mThread = new Thread() {

			@Override
			public void run() {

				previsializarRutaShow();

			}
		};
		mThread.start();

	}

	public void previsializarRutaShow() {
		handler.sendEmptyMessage(3);

	}

	/**
	 * Keeps the download choice dialog in mResultDialog, which onButtonDescargarSD and
	 * onButtonImportOruxMap dismiss first.
	 */
	public void onButtonDescargarRuta(View view) {
		mResultDialog = dialogDescarga(mContext);
		mResultDialog.show();

	}

	public void onButtonDescargarSD(View view) {
		mResultDialog.dismiss();

		// The file is saved on one thread while the download counter is updated on another;
		// neither waits for the other.
		mProgressDialog = customProgressDialog( mContext,
				getString(R.string.retriveTrackFromServer));
		mProgressDialog.show();
		Thread mThread = new Thread() {

			@Override
			public void run() {

				descargarTrack();

			}
		};
		mThread.start();

		Thread downloadCounterThread = new Thread() {

			@Override
			public void run() {

				trackService.actualizarDescargarRuta(mTrackId);
			}
		};
		downloadCounterThread.start();

	}

	/**
	 * Same as onButtonDescargarSD, but saves through importarRuta into the track folder given
	 * there.
	 */
	public void onButtonImportOruxMap(View view) {
		mResultDialog.dismiss();
		mProgressDialog = customProgressDialog( mContext,
				getString( R.string.retriveTrackFromServer));
		mProgressDialog.show();
		Thread mThread = new Thread() {

			@Override
			public void run() {

				importarRuta();

			}
		};
		mThread.start();

		Thread downloadCounterThread = new Thread() {

			@Override
			public void run() {

				trackService.actualizarDescargarRuta(mTrackId);
			}
		};
		downloadCounterThread.start();

	}

	/**
	 * Runs on a worker thread. A getIdUsuario() of -1 posts the login prompt; otherwise the GPX
	 * goes to the "bribedex" directory and message 0 reports success. Message 5 is posted on every
	 * path to close the progress dialog, after message 0 when both are sent.
	 */
	public void descargarTrack() {
		int id = getIdUsuario();
		if (id != -1) {
			guardarEnlaSD("bribedex", DESCARGAR);
			if (mDownload)
				handler2.sendEmptyMessage(0);
			// Reset after reading, so a later reader doesn't see this call's success.
			mDownload = false;
		} else {
			handler.sendEmptyMessage(2);
		}
		handler2.sendEmptyMessage(5);
	}

	public void onButtonImportarRuta(View view) {

		mProgressDialog = customProgressDialog( mContext,
				getString( R.string.retriveTrackFromServer));
		mProgressDialog.show();
		Thread mThread = new Thread() {

			@Override
			public void run() {

				importarRuta();

			}
		};
		mThread.start();
	}

	/**
	 * Like descargarTrack, but checks the session fields directly, saves into the tracklogs folder
	 * named here and reports success with message 7; mDownload is not reset afterwards.
	 */
	public void importarRuta() {
		if (SessionData.COOKIESession != null && SessionData.IDUSER != null
				&& SessionData.IDUSER != -1) {
			guardarEnlaSD("/oruxmaps/tracklogs", IMPORTAR);
			if (mDownload)
				handler2.sendEmptyMessage(7);

		} else {
			handler.sendEmptyMessage(2);
		}
		handler2.sendEmptyMessage(5);
	}

	/**
	 * Delegates to guardarEnlaSDWikiloc with both arguments unchanged.
	 */
	public String guardarEnlaSD(final String nombreDirectorioDestino,
			String evento) {
		return guardarEnlaSDWikiloc(nombreDirectorioDestino, evento);

	}

	private String guardarEnlaSDWikiloc(final String nombreDirectorioDestino,
			String evento) {

		String rutaCompleta = null;
		File f = null;
		OutputStream os = null;
		try {

			// The file name is the track name with each "." replaced by "-", plus ".gpx": "Ruta
			// 1.5" becomes "Ruta 1-5.gpx". enviarRutaPorCorreo rebuilds the same name to attach
			// the file, so the two must stay in step.
			f = new File(
					getDirectoryImport(this, nombreDirectorioDestino),
					mTrack.getName().replace(".", "-") + ".gpx");

			// Only the file name is returned, not the full path. The result is null if building
			// the file fails first, and any exception is logged and leaves mDownload false.
			rutaCompleta = f.getName();

			os = new FileOutputStream(f);

			// The GPX text is requested only with a session cookie and a user id other than -1.
			// Without them, the login prompt is posted and the empty file just created by
			// FileOutputStream is removed in finally.
			if (SessionData.COOKIESession != null
					&& SessionData.IDUSER != null && SessionData.IDUSER != -1) {

				String gpx = trackService.getTrackGpx(SessionData.jSessionId,
						mTrackId);

				Utils.CopyStream(gpx, os);
				os.close();
				mDownload = true;
			} else {

				handler.sendEmptyMessage(2);
				mDownload = false;
			}

		} catch (Exception ex) {
			Log.e("Bribedex", "Error al guardar el gpx", ex);
			mDownload = false;
		} finally {
			// Any file that was opened while mDownload ended false is deleted, so no partial GPX
			// remains; closing again after a successful write has no effect on a FileOutputStream.
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
				if (!mDownload) {
					f.delete();
				}
			}
		}
		return rutaCompleta;
	}

	/**
	 * Writes the GPX to NOMBRETEMPGPX under the given directory, overwriting it on every call. It
	 * first revalidates the session with the stored login through profileService. It returns the
	 * GPX text, or null when there is no session or a step fails; exceptions are printed and not
	 * rethrown, so callers go on to open the file either way.
	 */
	private String guardarTemporal(final String nombreDirectorioDestino,
			String evento) {

		String gpx = null;
		OutputStream os = null;
		try {

			File f = new File(
					getDirectoryImport(this, nombreDirectorioDestino),
					NOMBRETEMPGPX);
			f = new File(getDirectoryImport(this, nombreDirectorioDestino),
					NOMBRETEMPGPX);
			String rutaCompleta = f.getName();
			os = new FileOutputStream(f);
			// leerSettings supplies the stored login and password used by getValidSession below.
			Login user = leerSettings();

			LinearLayout layoutFavorivas = (LinearLayout) findViewById(R.id.layoutFavorivas);

			if (SessionData.COOKIESession != null
					&& SessionData.IDUSER != null && SessionData.IDUSER != -1) {
				// se descarga el .gpx temporal en la sd.
				profileService.getValidSession(user.getLogin(),
						user.getPassword());
				gpx = trackService.getTrackGpx(SessionData.jSessionId, mTrackId);
				Utils.CopyStream(gpx, os);
				os.close();
			} else {

				handler.sendEmptyMessage(2);
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}

		return gpx;
	}

	public void onButtonAbrirGoogleEarthClick(View view) {

		Thread mThread = new Thread() {

			@Override
			public void run() {

				abrirConGoogleMaps();

			}
		};
		mThread.start();

	}

	/**
	 * Hands the KML preview string and the track id to MiMapActivity, which draws the route.
	 */
	public void abrirConGoogleMaps() {

		Bundle bundle = new Bundle();
		bundle.putString("pathRuta", mTrack.getPointKMLPreview());
		bundle.putString("trackId", mTrackId);

		Intent intent = new Intent(this, MiMapActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * The progress dialog is shown on the main thread before the worker starts, and the worker
	 * closes it with message 5.
	 */
	public void onButtonAbrirOrux(View view) {
		mProgressDialog = customProgressDialog( mContext,
				getString( R.string.retriveTrackFromServer));
		mProgressDialog.show();
		Thread mThread2 = new Thread() {

			@Override
			public void run() {

				abrirConOruxMap();

			}
		};
		mThread2.start();

	}

	public void onButtonAbrirOruxDonate(View view) {
		mProgressDialog = customProgressDialog( mContext,
				getString( R.string.retriveTrackFromServer));
		mProgressDialog.show();
		Thread mThread2 = new Thread() {

			@Override
			public void run() {

				abrirConOruxMapDonate();

			}
		};
		mThread2.start();

	}

	/**
	 * Runs on a worker thread and needs a user (getIdUsuario() not -1), else closes the progress
	 * dialog and posts the login prompt. It scans the installed packages for the viewer's package:
	 * if absent, it opens its store page; otherwise it writes the temporary GPX and opens it with
	 * ACTION_VIEW as text/xml. Message 8 closes the current result dialog before either activity
	 * starts.
	 */
	public void abrirConOruxMap() {
		try {
			int id = getIdUsuario();
			if (id != -1) {

				PackageManager pm = getPackageManager();
				boolean existeOrux = false;

				final List<ApplicationInfo> packages = pm
						.getInstalledApplications(PackageManager.GET_META_DATA);
				for (final ApplicationInfo packageInfo : packages) {

					if (packageInfo.packageName.equals("com.orux.oruxmaps")) {
						existeOrux = true;
					}
				}

				/*
				 * Si OruxMaps no esta instalado, se abre el market para que el
				 * usuario lo instale.
				 */
				if (!existeOrux) {

					Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.orux.oruxmaps"));
					handler2.sendEmptyMessage(8);
					startActivity(goToMarket);

				} else {

					// The path built below must name the file guardarTemporal writes: external
					// storage root, this directory and NOMBRETEMPGPX. That holds when external
					// storage is mounted.
					guardarTemporal("/oruxmaps/tracklogs/tempOruxMap", "ORUX");
					Intent i = new Intent(android.content.Intent.ACTION_VIEW);
					String nameFileTemp = Environment
							.getExternalStorageDirectory()
							+ "/oruxmaps/tracklogs/tempOruxMap/temporal.gpx";
					i.setDataAndType(Uri.fromFile(new File(nameFileTemp)),
							"text/xml");
					handler2.sendEmptyMessage(8);
					startActivity(i);
				}
				handler2.sendEmptyMessage(5);

			} else {
				handler2.sendEmptyMessage(5);
				handler.sendEmptyMessage(2);
			}

		} catch (Exception ex) {
			// Any exception still closes the progress dialog.
			handler2.sendEmptyMessage(5);
		}
	}

	/**
	 * Same flow as abrirConOruxMap, but it checks for and offers a different package name.
	 */
	public void abrirConOruxMapDonate() {
		try {
			int id = getIdUsuario();
			if (id != -1) {

				PackageManager pm = getPackageManager();
				boolean existeOrux = false;

				final List<ApplicationInfo> packages = pm
						.getInstalledApplications(PackageManager.GET_META_DATA);
				for (final ApplicationInfo packageInfo : packages) {

					if (packageInfo.packageName
							.equals("com.orux.oruxmapsDonate"))
						existeOrux = true;
				}

				if (!existeOrux) {

					Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.orux.oruxmapsDonate"));
					handler2.sendEmptyMessage(8);
					startActivity(goToMarket);

				} else {

					guardarTemporal("/oruxmaps/tracklogs/tempOruxMap", "ORUX");

					Intent i = new Intent( android.content.Intent.ACTION_VIEW);

					String nameFileTemp = Environment
							.getExternalStorageDirectory()
							+ "/oruxmaps/tracklogs/tempOruxMap/temporal.gpx";

					i.setDataAndType(Uri.fromFile(new File(nameFileTemp)),
							"text/xml");

					handler2.sendEmptyMessage(8);
					startActivity(i);
				}
				handler2.sendEmptyMessage(5);

			} else {

				handler2.sendEmptyMessage(5);
				handler.sendEmptyMessage(2);
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Returns <external storage>/nombreDirectorioDestino when storage is mounted, otherwise the
	 * app's cache directory, where the name is not used, and creates missing directories. A
	 * leading slash, as in "/oruxmaps/tracklogs", still lands under the storage root, because
	 * File(parent, child) joins the two.
	 */
	public File getDirectoryImport(Context context, String nombreDirectorioDestino) {
		File dirImport;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dirImport = new File(Environment.getExternalStorageDirectory(),
					nombreDirectorioDestino);
		} else {
			dirImport = context.getCacheDir();
		}
		if (!dirImport.exists()) {
			dirImport.mkdirs();
		}
		return dirImport;
	}

	public void onButtonEnviarPorCorreo(View view) {

		mProgressDialog = customProgressDialog( mContext,
				getString( R.string.retriveTrackFromServer));
		mProgressDialog.show();
		Thread mThread = new Thread() {

			@Override
			public void run() {

				enviarRutaPorCorreo();

			}
		};
		mThread.start();

	}

	public void onButtonEnviarPorLink(View view) {

		mProgressDialog = customProgressDialog( mContext,
				getString( R.string.generateLink));
		mProgressDialog.show();
		Thread mThread = new Thread() {

			@Override
			public void run() {

				enviarLinkRutaPorCorreo();

			}
		};
		mThread.start();

	}

	/**
	 * Saves the GPX into "bribedex" first and, if saving failed, closes the progress dialog and
	 * stops. The attachment path repeats the naming from guardarEnlaSDWikiloc, and the chooser is
	 * titled "track" plus the track name.
	 */
	public void enviarRutaPorCorreo() {

		try {
			int id = getIdUsuario();
			if (id != -1) {

				guardarEnlaSD("bribedex", ENVIAR);
				if (!mDownload) {
					handler2.sendEmptyMessage(5);
					return;
				}

				Intent sendIntent = new Intent(Intent.ACTION_SEND);

				// An empty recipient leaves the address for the user to fill in.
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
				sendIntent
						.putExtra(
								Intent.EXTRA_STREAM,
								Uri.fromFile(new File(
										getDirectoryImport(
												this,
												"bribedex"),
										mTrack.getName().replace(".", "-")
												+ ".gpx")));
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "");
				sendIntent.setType("application/octet-stream");
				startActivity(Intent.createChooser(sendIntent, "track"
						+ " " + mTrack.getName()));
				handler2.sendEmptyMessage(5);
			} else {
				handler2.sendEmptyMessage(5);
				handler.sendEmptyMessage(2);
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Shares a text link built from the track id; no file is written.
	 */
	public void enviarLinkRutaPorCorreo() {

		try {
			int id = getIdUsuario();
			if (id != -1) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });

				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharedTrackBribedex));
				sendIntent.putExtra(Intent.EXTRA_TEXT, "http://www.trails.example/action/rutas/" + mTrack.getId());
				sendIntent.setType("image/jpg");
				startActivity(Intent.createChooser(sendIntent, "track" + " "
						+ mTrack.getName()));
				handler2.sendEmptyMessage(5);
			} else {
				handler2.sendEmptyMessage(5);
				handler.sendEmptyMessage(2);
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * Adding needs a session cookie and a user id other than -1; otherwise the login prompt is
	 * posted.
	 */
	public void onButtonAgregarFavorita() {
		if (SessionData.COOKIESession != null && SessionData.IDUSER != null
				&& SessionData.IDUSER != -1) {
			anadirFavoritas();
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * The progress dialog opens on the main thread and the service call runs on a worker; the
	 * result travels through mResult and message 1.
	 */
	private void anadirFavoritas() {

		mProgressDialog = customProgressDialog(mContext, ("Se añadiendo la ruta de sus favoritas, espere"));
		mProgressDialog.show();
		Thread mThread = new Thread() {

			@Override
			public void run() {

				mResult = trackService.addFavoriteTrack(SessionData.jSessionId, mTrackId);
				handler2.sendEmptyMessage(1);

			}
		};
		mThread.start();

	}

	public void onButtonQuitarFavorita() {
		if (SessionData.COOKIESession != null && SessionData.IDUSER != null
				&& SessionData.IDUSER != -1) {
			quitarFavoritas();
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Same pattern as anadirFavoritas, reporting through mResult and message 2.
	 */
	private void quitarFavoritas() {

		mProgressDialog = customProgressDialog( mContext,
				getString( R.string.deleteTrackofFavorite));
		mProgressDialog.show();
		Thread mThread = new Thread() {

			@Override
			public void run() {

				mResult = trackService.delFavoriteTrack(
						SessionData.jSessionId, mTrackId);
				handler2.sendEmptyMessage(2);

			}
		};
		mThread.start();

	}

	/**
	 * The owner check runs here on the calling thread: userService resolves the stored login to a
	 * user id, which is compared as text with the author's id (42 becomes "42"). Only the owner
	 * reaches eliminarRuta; others see an error dialog.
	 */
	public void onButtonEliminar(View view) {
		Login user = leerSettings();
		if (SessionData.COOKIESession != null && SessionData.IDUSER != null
				&& SessionData.IDUSER != -1) {

			int idUser = userService.getIdUser(user.getLogin(),
					user.getPassword());
			if (String.valueOf(idUser).equals(mTrack.getUser().getIdUsuario())) {
				eliminarRuta();
			} else {
				mResultDialog = customAlertDialog(mContext, "Error",
						getString(R.string.warningNoOwnerTrackForDelete), R.drawable.iconapp,
						"Aceptar");
				((DialogHolo) mResultDialog)
						.getButtonPositive().setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										mResultDialog.dismiss();

									}
								});

				mResultDialog.show();
			}

		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * The worker stores the service result in mResult and posts message 3, where handler2 shows
	 * success or failure.
	 */
	public void eliminarRuta() {

		mProgressDialog = customProgressDialog(mContext,
				getString(R.string.waitDeleteTrack));
		mProgressDialog.show();
		Thread mThread = new Thread() {

			@Override
			public void run() {

				mResult = trackService.deleteTrack(SessionData.jSessionId,
						mTrackId);
				handler2.sendEmptyMessage(3);
			}
		};
		mThread.start();

	}

	/**
	 * The album screen receives only the track id and loads the photos itself.
	 */
	public void onButtonVerFotos(View view) {
		Intent intent = new Intent(this, AlbumPreviewActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("idRuta", mTrackId);

		intent.putExtras(bundle);
		startActivity(intent);

	}

	public void onButtonVerComentarios() {
		Intent intent = new Intent(this, ComentariosActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("idRuta", mTrackId);

		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * Needs a user. It opens the rating dialog and tracks the chosen value in ratingValue; on send
	 * it closes the dialog, hides the keyboard and passes the value and the comment text to
	 * enviarValoracion.
	 */
	public void onButtonTrackRating() {
		if (getIdUsuario() != -1) {
			mDialogTrackRating = DialogUtils.createDialogTrackRating(mContext, mActivity, "Enviar", "Cancelar");
			mDialogTrackRating.getRatingBar().setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    ratingValue = rating;
                }
            });
			mDialogTrackRating.getButtonPositive().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialogTrackRating.dismiss();
                    ocultarTeclado();
                    enviarValoracion(ratingValue, mDialogTrackRating.getComment().getText().toString());

                }
            });
			mDialogTrackRating.getButtonNegative().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialogTrackRating.dismiss();
                    ocultarTeclado();
                }
            });
			mDialogTrackRating.show();
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Removes the locale's word for "near" from the location and trims it; locales other than the
	 * four listed use the Spanish phrase. A null location throws at the first replace.
	 */
	public void onButtonWheather(View view) {
		String location = mTrack.getLocalizacion();
		if (SessionData.locale.equals("en_US")) {
			location = location.replace("near", "");
		} else if (SessionData.locale.equals("de_DE")) {
			location = location.replace("near", "");
		} else if (SessionData.locale.equals("it_IT")) {
			location = location.replace("vicino", "");
		} else if (SessionData.locale.equals("fr_FR")) {
			location = location.replace("pr?s de", "");
		} else {
			// español
			location = location.replace("cerca de", "");
		}
		location = location.trim();
	}

	/**
	 * Switches the pager, then fills the page if it wasn't filled yet; the load methods guard
	 * themselves with their flags.
	 */
	public void activarPestaniaBasicData(View v) {
		mScrollHorizontal.setActiveTab(0);
		loadBasicData();
	}

	public void activarPestaniaEstadisticas(View v) {
		mScrollHorizontal.setActiveTab(1);
		loadStatic();
	}

	public void activarPestaniaPerfil(View v) {
		mScrollHorizontal.setActiveTab(2);
		loadPerfil();

	}

	/**
	 * Builds one of three popup menus: owner (photos, comments, delete, rate), logged-in non-owner
	 * (photos, comments, add or remove favorite, rate) and anonymous (photos, comments, rate).
	 * Each listener maps a clicked position to the order its list was built in, so adding,
	 * removing or reordering an entry needs the matching change in that listener.
	 */
	public void onclickOptionRuta(View v) {

		if (SessionData.IDUSER != null
				&& SessionData.IDUSER.intValue() != 0
				&& SessionData.COOKIESession != null) {

			// Opciones de la ruta:
			if (SessionData.IDUSER.intValue() == Integer.parseInt(mTrack.getUser()
                    .getIdUsuario())) {
				// Opciones del propietario de la ruta.
				List<String> options = new ArrayList<String>();
				options.add(getString(R.string.optionShowPhotos));
				options.add(getString( R.string.optionShowComments));
				options.add(getString( R.string.optionDeleteTrack));
				options.add(getString(R.string.optionRatingTrack));
				new OptionMenuHoloAdapter(mContext, options);
				// DialogUtils.popUpMenu anchors the menu at the tapped view v.
				final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(mContext, v, options, true);
				alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int item, long id) {
                        alertDialogTrackOptions.hide();
                        if (item == 0)
                            onButtonVerFotos(null);
                        else if (item == 1)
                            onButtonVerComentarios();
                        else if (item == 2)
                            onButtonEliminar(null);
                        else if (item == 3)
                            onButtonTrackRating();
                    }
                });
				alertDialogTrackOptions.show();

			} else {
				// Usuario registrado que no es el propietario de la ruta.
				List<String> options = new ArrayList<String>();
				options.add(getString(R.string.optionShowPhotos));
				options.add(getString( R.string.optionShowComments));
				// The favorite entry also needs a session id; when added it takes position 2,
				// which the listener below sends to add or remove according to mIsFavorite.
				if (SessionData.IDUSER != null && SessionData.IDUSER != 0
						&& SessionData.jSessionId != null) {
					// mIsFavorite is read by cargarDatosRutas only when a session existed, so it
					// stays false for users who were not logged in when the track loaded. A
					// successful add or removal updates it.
					if (!mIsFavorite) {
						options.add(getString(R.string.optionAddFavourites));
					} else {
						options.add(getString(R.string.optionDelFavourites));
					}

				}
				options.add(getString(R.string.optionRatingTrack));

				new OptionMenuHoloAdapter(mContext, options);
				final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(mContext, v, options, true);
				alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int item, long id) {
                        alertDialogTrackOptions.hide();
                        if (item == 2) {
                            if (!mIsFavorite) {
                                onButtonAgregarFavorita();
                            } else {
                                onButtonQuitarFavorita();
                            }
                        } else if (item == 0)
                            onButtonVerFotos(null);
                        else if (item == 1)
                            onButtonVerComentarios();
                        else if (item == 3)
                            onButtonTrackRating();
                    }
                });
				alertDialogTrackOptions.show();

			}
		} else {
			// Anonimo:
			List<String> options = new ArrayList<String>();
			options.add(getString(R.string.optionShowPhotos));
			options.add(getString( R.string.optionShowComments));
			options.add(getString(R.string.optionRatingTrack));
			new OptionMenuHoloAdapter(mContext, options);
			final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(mContext, v, options, true);
			alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int item, long id) {
                    alertDialogTrackOptions.hide();
                    if (item == 0)
                        onButtonVerFotos(null);
                    else if (item == 1)
                        onButtonVerComentarios();
                    else if (item == 2)
                        onButtonTrackRating();
                }
            });
			alertDialogTrackOptions.show();
		}

	}

	/**
	 * Chooses a zoom from the track's latitude span. The KML preview is cut at the first space and
	 * split on ","; each chunk split on "|" gives longitude at index 0 and latitude at index 1,
	 * scaled by 1E6 to microdegrees. Chunk 1 seeds the bounds and the loop reads chunks 1 to
	 * length−2; latMax ends as the smallest latitude and latMin as the largest.
	 */
	private int calculeScaleMap() {
		int latMax = 0;
		int lonMax = 0;
		int latMin = 0;
		int lonMin = 0;
		int niv = 11;

		try {
			// 40.578104,-0.550454|0,43.209820,-1.524700 40.587085,-0.549840
			String kml = mTrack.getPointKMLPreview();
			String[] puntos = kml.split(" ")[0].split(",");
			String[] coordenadas = puntos[1].split("\\|");
			latMax = (int) (Double.parseDouble(coordenadas[1]) * 1E6);
			latMin = (int) (Double.parseDouble(coordenadas[1]) * 1E6);
			lonMax = (int) (Double.parseDouble(coordenadas[0]) * 1E6);
			lonMin = (int) (Double.parseDouble(coordenadas[0]) * 1E6);
			for (int i = 1; i < puntos.length - 1; i++) {
				String[] coordenadasAct = puntos[i].split("\\|");
				int latAct = (int) (Double.parseDouble(coordenadasAct[1]) * 1E6);
				int lonAct = (int) (Double.parseDouble(coordenadasAct[0]) * 1E6);
				if (latAct < latMax)
					latMax = latAct;

				if (latAct > latMin)
					latMin = latAct;

				if (lonAct < lonMax)
					lonMax = lonAct;

				if (lonAct > lonMin)
					lonMin = lonAct;

			}
		} catch (Exception e) {

		}

		int deltaX = (latMax - latMin) / 1000;
		int deltaY = (lonMax - lonMin) / 1000;

		// deltaX is the negative span over 1000, so its absolute value is compared. For example, a
		// span of 0.03° is 30000 microdegrees, giving 30 and zoom 14; under 25 gives 15, and 110
		// or more gives 11. If parsing fails before any point, all bounds stay 0 and the zoom is
		// 15.
		if (Math.abs(deltaX) < 25)
			niv = 15;
		else if (Math.abs(deltaX) < 50)
			niv = 14;
		else if (Math.abs(deltaX) < 80)
			niv = 13;
		else if (Math.abs(deltaX) < 110)
			niv = 12;
		else
			niv = 11;

		return niv;

	}

	/**
	 * Centre of the same bounding box as calculeScaleMap, averaging the extreme latitudes and
	 * longitudes in microdegrees: latitudes 40.50 and 40.60 give 40550000. A parse error keeps the
	 * bounds read so far, and an error before the first point gives (0, 0).
	 */
	private GeoPoint getStartGeoPoint() {

		int latMax = 0;
		int lonMax = 0;
		int latMin = 0;
		int lonMin = 0;

		try {
			// 40.578104,-0.550454|0,43.209820,-1.524700 40.587085,-0.549840
			String kml = mTrack.getPointKMLPreview();
			String[] puntos = kml.split(" ")[0].split(",");
			String[] coordenadas = puntos[1].split("\\|");
			latMax = (int) (Double.parseDouble(coordenadas[1]) * 1E6);
			latMin = (int) (Double.parseDouble(coordenadas[1]) * 1E6);
			lonMax = (int) (Double.parseDouble(coordenadas[0]) * 1E6);
			lonMin = (int) (Double.parseDouble(coordenadas[0]) * 1E6);
			for (int i = 1; i < puntos.length - 1; i++) {
				String[] coordenadasAct = puntos[i].split("\\|");
				int latAct = (int) (Double.parseDouble(coordenadasAct[1]) * 1E6);
				int lonAct = (int) (Double.parseDouble(coordenadasAct[0]) * 1E6);
				if (latAct < latMax)
					latMax = latAct;

				if (latAct > latMin)
					latMin = latAct;

				if (lonAct < lonMax)
					lonMax = lonAct;

				if (lonAct > lonMin)
					lonMin = lonAct;

			}
		} catch (Exception e) {

		}

		int x = (latMax + latMin) / 2;
		int y = (lonMax + lonMin) / 2;

		return new GeoPoint(x, y);

	}

	/**
	 * Adds a start marker at chunk 1, then one path overlay in the given color for each
	 * consecutive pair up to chunk length−2. A parse error stops drawing and keeps the overlays
	 * already added.
	 */
	private void DrawKmlPath(GeoPoint dest, int color, MapView mMapView01) {

		try {

			String kml = mTrack.getPointKMLPreview();
			String[] puntos = kml.split(" ")[0].split(",");
			String[] coordenadas = puntos[1].split("\\|");
			GeoPoint gp1;
			GeoPoint gp2 = new GeoPoint(
					(int) (Double.parseDouble(coordenadas[1]) * 1E6),
					(int) (Double.parseDouble(coordenadas[0]) * 1E6));
			mMapView01.getOverlays().add(
					new MyOverLay(gp2, gp2, MyOverLay.MODE_START));
			for (int i = 1; i < puntos.length - 1; i++) {
				coordenadas = puntos[i].split("\\|");
				gp1 = gp2;
				gp2 = new GeoPoint((int) (Double.parseDouble(coordenadas[1]) * 1E6),
						(int) (Double.parseDouble(coordenadas[0]) * 1E6));
				mMapView01.getOverlays().add(
						new MyOverLay(gp1, gp2, MyOverLay.MODE_PATH, color));
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Fetches on a worker. Any exception leaves mUrlImages as it was (null at first), and message
	 * 14 is posted either way, so drawPhotos runs and hides the album when there is nothing to
	 * show.
	 */
	private void getPhotosRutas() {
		Thread photosThread = new Thread() {
			@Override
			public void run() {

				try {
					mUrlImages = photoService.getPhotosRutas(mTrackId);
				} catch (Exception e) {

				}
				handler.sendEmptyMessage(14);
			}
		};
		photosThread.start();
	}

	/**
	 * Adds one thumbnail frame per photo to the album strip and hands a map of image URL to
	 * ImageView to showPicRemote for loading. A null or empty collection hides the album table.
	 */
	private void drawPhotos() {
		if (mUrlImages != null && mUrlImages.size() > 0) {
			Map<String, ImageView> requiredPics = new HashMap<String, ImageView>();

			mPhotoLastIndex = 0;

			TableLayout tabla = (TableLayout) findViewById(R.id.tableAlbum);

			LinearLayout listAlbum = (LinearLayout) mBasicDataContainer
					.findViewById(R.id.listAlbumImagen);

			Iterator<Photo> iteImage = mUrlImages.iterator();
			mPhotoLastIndex = 0;
			while (iteImage.hasNext()) {
				Photo img = iteImage.next();
				LinearLayout linearLayout = new LinearLayout(mContext);
				int anchoPantalla = getWidth(mContext);
				// The frame and the image are sized from the screen width: 720 px gives 257 by 288
				// px.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						(int) (anchoPantalla / 2.8f), (int) (anchoPantalla / 2.5f));
				linearLayout.setLayoutParams(layoutParams);

				ImageView iv1 = new ImageView(mContext);
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
						(int) (anchoPantalla / 2.8f), (int) (anchoPantalla / 2.5f));
				iv1.setLayoutParams(layoutParams1);

				iv1.setScaleType(ImageView.ScaleType.FIT_XY);
				iv1.setPadding(14, 20, 14, 0);
				// The id is the photo's position, read back in the click listener as indexPhoto.
				iv1.setId(mPhotoLastIndex);
				iv1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						Intent intent = new Intent(TrackActivity.this,
								AlbumViewerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("idRuta", mTrack.getId());
						bundle.putSerializable("indexPhoto", clickedView.getId());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				String image;

				// Prefers the small photo URL and falls back to the original; with neither, the
				// view is not put in the map and stays empty.
				if (img.getUrlSmallPhoto() != null) {
					image = (img.getUrlSmallPhoto());
				} else {

					image = img.getUrlOriginalPhoto();

				}

				if (img != null && image != null) {
					// The map is keyed by URL, so when two photos share a URL only the later view
					// is kept and the earlier thumbnail is not loaded.
					requiredPics.put(image, iv1);
				}

				linearLayout.addView(iv1, 0);

				listAlbum.addView(linearLayout);
				linearLayout.setOrientation( LinearLayout.VERTICAL);
				mPhotoLastIndex++;
			}

			showPicRemote(requiredPics, MainConstants.CACHE_TRACK_PHOTOS,
					mImageLastViewProcess, mLoadedLastImageProcess,
					handlerPhotoHelper);

		} else {
			TableLayout tabla = (TableLayout) mBasicDataContainer
					.findViewById(R.id.tableAlbum);
			tabla.setVisibility(View.GONE);

		}
	}

	/**
	 * Gets a loader id in msg.what, takes the PhotoLoader stored under "<CACHE_TRACK_PHOTOS>_<id>"
	 * in mPhotoBuffer, shows its bitmap and removes the entry, so each loaded image is applied
	 * once. The entry must exist when the message arrives; a missing key makes get return null and
	 * the next line throw.
	 */
	private Handler handlerPhotoHelper = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int id = msg.what;

			PhotoLoader photoLoader = mPhotoBuffer
					.get( MainConstants.CACHE_TRACK_PHOTOS + "_" + id);

			photoLoader.getImageViewProcess().setImageBitmap(
					photoLoader.getLoadedImageProcess());

			mPhotoBuffer.remove( MainConstants.CACHE_TRACK_PHOTOS + "_" + id);

		}
	};

	/**
	 * Shows the whole description in a dialog; the button leading here is visible only when the
	 * text measured as long.
	 */
	public void onButtonShowFullDescription(View v) {

		mResultDialog = DialogUtils.customAlertDialog(mContext, "Info",
				mTrack.getDescripcion(), R.drawable.iconapp, getString(R.string.aceptar), mActivity, true);
		((DialogHolo) mResultDialog)
				.getButtonPositive().setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								mResultDialog.dismiss();
							}
						});

		mResultDialog.show();

	}

	/**
	 * Request code 30 is the one onActivityResult handles.
	 */
	public void onClickEdit(View v) {
		Intent intent = new Intent(this, EditBasicDataTrack.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("track", mTrack);
		intent.putExtras(bundle);
		startActivityForResult(intent, 30);
	}

	/**
	 * Only request 30 with a non-null "track" extra is handled, and the result code isn't checked.
	 * The header and description are refreshed, but the statistics and profile tabs keep their
	 * earlier values because their loaded flags stay set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		if (requestCode == 30
				&& resultIntent != null
				&& resultIntent.getSerializableExtra("track") != null) {
			mTrack = (Track) resultIntent
					.getSerializableExtra("track");
			if (mTrack != null) {
				setInicializeScreen();
				setDescription();
			}

		}
	}

	/**
	 * The worker sends the rating, then the comment only if it is non-empty, then posts message 6
	 * so the shown average includes the new rating. The comment call parses the track id with
	 * Integer.valueOf, so the id must be numeric. The surrounding try covers only creating and
	 * starting the thread, not exceptions inside run.
	 */
	private void enviarValoracion(final float rating, final String comment) {
		try {
			Thread ratingThread = new Thread() {
				public void run() {

					Log.d("Bribedex", String.valueOf(ratingValue));

					trackService.updateRatting(mTrack.getId(),
							rating, SessionData.IDUSER);
					if (comment != null && !"".equals(comment)) {
						trackService.saveNewCommentTrack(comment,
								Integer.valueOf(mTrack.getId()),
								SessionData.IDUSER);
					}
					handler2.sendEmptyMessage(6);
				}
			};

			ratingThread.start();
		} catch (Exception e) {
			Log.e("Bribedex", e.getMessage());
		}
	}
}
