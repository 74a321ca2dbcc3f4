/*
 * Runs the app's home screen: it shows a splash view, checks the stored credentials on a
 * background thread and, when online, starts separate worker threads that fetch popular events,
 * nearby news, latest tracks and top users. It also checks a local SQLite database for sessions
 * that are not yet synchronised. Each worker stores its result in a field and posts a numeric code
 * to the main-thread handler. That handler draws the matching strip of tiles, replaces the splash
 * with the main view on code 7, or opens another screen. Menu buttons first run a
 * login-and-session check on a thread and then route through the same handler, either to the
 * user's profile, trainings, tracks, events or GPS tracker, or to a login/register dialog. Remote
 * thumbnails are requested through showPicRemote, and three helper handlers apply each loaded
 * bitmap by id from the shared photo buffer.
 */
package es.vallatec.loc.droid.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.activity.extension.UtilActivity;
import com.bribedex.consts.MainConstants;
import com.bribedex.gps.DataBaseHelper;
import com.bribedex.gps.SessionInfo;
import com.bribedex.gps.StartTrackerMainActivity;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.adapter.PostAdapter;
import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.bean.PhotoLoader;
import es.vallatec.loc.droid.bean.Post;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Worker threads write the result fields below, and only code run by the main-thread handlers
 * turns them into views, after the matching message has arrived.
 */
public class MainBribedexActivity extends ActivityBribedex {

    /**
     * muestra la imagen finalzada desde el handler
     */
    private ImageView mImageLastEventViewProcess;

    /**
     * muestra la imagen finalzada desde el handler
     */
    private ImageView mImageLastViewProcess;

    /**
     * muestra la imagen finalzada desde el handler
     */
    private ImageView mImageTopUserViewProcess;

    /**
     * muestra la imagen finalzada desde el handler
     */
    private Bitmap mLoadedLastEventImageProcess;

    /**
     * muestra la imagen finalzada desde el handler
     */
    private Bitmap mLoadedLastImageProcess;

    /**
     * muestra la imagen finalzada desde el handler
     */
    private Bitmap mLoadedTopUserImageProcess;

    /**
     * Contador para los indices de fotos del album
     */
    private int mPhotoEventLastIndex;
    /**
     * Contador para los indices de fotos del album
     */
    private int mPhotoLastIndex;
    /**
     * Contador para los indices de fotos del album
     */
    private int mPhotoUserTopIndex;
    /**
     * Holds the most recent dialog from the help, about, pending-session, login and new-provider
     * prompts. The button listeners read this field rather than a local, so they dismiss whichever
     * of these dialogs was built last.
     */
    private DialogHolo mDialogResultado;
    /**
     * Raw list filled by the searchNews thread and read by drawNews on message 20. Its elements
     * are cast to Post.
     */
    private List mListNews;
    /**
     * Tracks returned by photoService.getPhotosLast. drawPhotosLast iterates it as Track, and its
     * click listener casts it to List to index it by view id, so a non-List collection would fail
     * on click.
     */
    private Collection mUrlLastImages;
    /**
     * Users from geTopUsers(0, 24). It is subject to the same List cast as mUrlLastImages in the
     * tile click listener.
     */
    private Collection mUrlTopUsers;
    /**
     * Events from getPopularEventLast(30), drawn on message 21.
     */
    private List<Evento> mPopularEventLast;
    /**
     * Pending sessions read in validateSessionsPendings. Only a non-null, non-empty result opens
     * the sync dialog.
     */
    private List<SessionInfo> mSessions;
    /**
     * -1 until processUserLogin sets it. Message 7 treats 0 the same as -1.
     */
    private int userId = -1;
    /**
     * Written by recuperarCordenadas from the news and events worker threads. Both stay 0 until
     * that method runs, and searchNews passes them to getActualidadUserNear.
     */
    private double mLat = 0;
    private double mLon = 0;
    /**
     * Static and shared by every instance. It is opened in onCreate or validateSessionsPendings
     * when it is not already open.
     */
    public static SQLiteDatabase mDB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called first, before any of the service calls started further down.
        es.vallatec.loc.droid.connection.ConnectionBribedex.applyHostSetting();
        // requestWindowFeature has to run before setContentView, because Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On API levels above 9, permitAll turns off the StrictMode thread checks, so network or
        // disk work done on the main thread, such as the database reads in
        // validateSessionsPendings, is not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trackingloc);
        setMenuSlide((ScrollView) findViewById(R.id.scroll_options_main),
                mActivity);
        this.mActivity = this;
        this.mContext = this;
        // The database is opened before initRequestCache, so that cleanup thread receives an open
        // mDB. Because the field is static, a connection already open from an earlier instance is
        // reused.
        if (mDB == null || !mDB.isOpen()) {
            mDB = openOrCreateDatabase("BRIBEDEX_DB",
				Context.MODE_PRIVATE, null);
        }
        initRequestCache();

        ((LinearLayout) findViewById(R.id.splash_view))
                .setVisibility(LinearLayout.VISIBLE);
        ((LinearLayout) findViewById(R.id.main_view))
                .setVisibility(LinearLayout.GONE);
        // The splash stays visible and the main view hidden until message 7. processUserLogin
        // sends that message after its try block even when login throws an exception, and it also
        // runs when the device is offline.
        comprobarUsuario();
        // The content fetches and the pending-session check run only when isOnline() is true. Each
        // fetch has its own thread and its own handler code, so the strips appear in whatever
        // order their threads finish.
        if (isOnline()) {
            this.getPopularEventsLast();
            this.searchNews();
            this.loadLastPhotos();
            this.loadTopUsers();
            this.validateSessionsPendings();
        }
    }

    /**
     * Fetches the latest tracks on a worker thread. Message 14 is sent even when the call throws,
     * so drawPhotosLast then sees mUrlLastImages null or unchanged, and a null value makes it hide
     * the table.
     */
    public void loadLastPhotos() {
        Thread lastPhotosThread = new Thread() {
            @Override
            public void run() {
                try {
                    leerSettings();
                    mUrlLastImages = photoService.getPhotosLast();
                } catch (Exception e) {
                    Log.d("Bribedex", "LoadLastPhotos, " + e.getMessage());
                }
                handler.sendEmptyMessage(14);
            }
        };
        lastPhotosThread.start();
    }

    /**
     * Requests 24 top users starting at offset 0, and drawTopUsers shows at most 15 of them. As in
     * loadLastPhotos, message 13 is sent after a failure too.
     */
    public void loadTopUsers() {
        Thread topUsersThread = new Thread() {
            @Override
            public void run() {
                try {
                    mUrlTopUsers = userService.geTopUsers(0, 24);
                } catch (Exception e) {
                    Log.d("Bribedex", "LoadLastPhotos, " + e.getMessage());
                }
                handler.sendEmptyMessage(13);
            }
        };
        topUsersThread.start();
    }

    /**
     * Runs processUserLogin off the main thread, since that method calls userService.
     */
    public void comprobarUsuario() {
        Thread loginThread = new Thread() {
            @Override
            public void run() {
                processUserLogin();
            }
        };
        loginThread.start();

    }

    /**
     * Reads the stored credentials, resolves them to a numeric id with getIdUser, and loads the
     * basic user record into USER using the id as text, e.g. 42 becomes "42". An exception at any
     * step is logged and skips the later assignments. If getIdUser succeeded but getUserDataBasic
     * failed, userId keeps the new id. Message 7 follows in both cases.
     */
    public void processUserLogin() {

        try {
            Login user = leerSettings();

            this.userId = userService.getIdUser(user.getLogin(),
                    user.getPassword());
            USER = userService.getUserDataBasic(this.userId + "");
        } catch (Exception e) {
            Log.d("Bribedex", "processUserLogin, " + e.getMessage());
        }
        handler.sendEmptyMessage(7);
    }

    /**
     * Opens Search with an empty extras bundle and without any login check. onClickActualidad
     * below does the same for ActualidadActivity.
     */
    public void onClickSearch(View v) {
        Intent i = new Intent(this, Search.class);
        Bundle bundle = new Bundle();
        i.putExtras(bundle);
        startActivity(i);
    }

    public void onClickActualidad(View v) {
        Intent i = new Intent(this, ActualidadActivity.class);
        Bundle bundle = new Bundle();
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Goes through comprobarDatosUsuario, which leads either to message 0 (profile) or to message
     * 1 (login dialog).
     */
    public void onClickMiCuenta(View v) {
        comprobarDatosUsuario();
    }

    /**
     * When logged in, this ends in message 3 (TrainersActivity); otherwise it ends in message 1.
     */
    public void onClickEntrenamiento(View v) {

        obtenerEntrenamientos();

    }

    /**
     * When logged in, this ends in message 6 (MyTrack); otherwise it ends in message 1.
     */
    public void onClickRutas(View v) {
        obtenerRutas();
    }

    /**
     * When logged in, this ends in message 4 (MyEvent); otherwise it ends in message 1.
     */
    public void onClickEventos(View v) {
        obtenerEventos();
    }

    /**
     * The session check in inicializarGuardarRutaGPS runs on its own thread, and the tracker
     * screen is started here without waiting for that check's result.
     */
    public void onClickGps(View v) {
        inicializarGuardarRutaGPS();
        Intent i = new Intent(this, StartTrackerMainActivity.class);
        Bundle bundle = new Bundle();
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Five methods share this session check: obtenerEventos, inicializarGuardarRutaGPS,
     * obtenerEntrenamientos, obtenerRutas and comprobarDatosUsuario. They differ only in the code
     * sent on success, which is 4 here.
     */
    private void obtenerEventos() {
        Thread sessionCheckThread = new Thread() {
            @Override
            public void run() {
                Login user = leerSettings();
                // Credentials count as present only if both login and password are non-null and
                // still non-blank after trimming, so "  " fails. Then the static SessionData must
                // hold a cookie and an IDUSER that is neither null nor -1. Any missing piece sends
                // message 1.
                if (user.getLogin() != null && !"".equals(user.getLogin().trim())
                        && user.getPassword() != null && !"".equals(user.getPassword().trim())) {

                    if (SessionData.COOKIESession != null && SessionData.IDUSER != null
                            && SessionData.IDUSER != -1) {
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(1);
                    }

                } else {
                    handler.sendEmptyMessage(1);
                }

            }
        };

        sessionCheckThread.start();

    }

    /**
     * Same check as obtenerEventos, with success sending message 8 (StartTrackerMainActivity).
     */
    public void inicializarGuardarRutaGPS() {
        Thread sessionCheckThread = new Thread() {
            @Override
            public void run() {
                Login user = leerSettings();
                if (user.getLogin() != null && !"".equals(user.getLogin().trim())
                        && user.getPassword() != null && !"".equals(user.getPassword().trim())) {

                    if (SessionData.COOKIESession != null && SessionData.IDUSER != null
                            && SessionData.IDUSER != -1) {
                        handler.sendEmptyMessage(8);
                    } else {
                        handler.sendEmptyMessage(1);
                    }

                } else {
                    handler.sendEmptyMessage(1);
                }

            }
        };

        sessionCheckThread.start();

    }

    /**
     * Same check as obtenerEventos, with success sending message 3.
     */
    public void obtenerEntrenamientos() {
        Thread sessionCheckThread = new Thread() {
            @Override
            public void run() {
                Login user = leerSettings();
                if (user.getLogin() != null && !"".equals(user.getLogin().trim())
                        && user.getPassword() != null && !"".equals(user.getPassword().trim())) {

                    if (SessionData.COOKIESession != null && SessionData.IDUSER != null
                            && SessionData.IDUSER != -1) {
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(1);
                    }

                } else {
                    handler.sendEmptyMessage(1);
                }

            }
        };

        sessionCheckThread.start();
    }

    /**
     * Same check as obtenerEventos, with success sending message 6.
     */
    public void obtenerRutas() {
        Thread sessionCheckThread = new Thread() {
            @Override
            public void run() {
                Login user = leerSettings();
                if (user.getLogin() != null && !"".equals(user.getLogin().trim())
                        && user.getPassword() != null && !"".equals(user.getPassword().trim())) {

                    if (SessionData.COOKIESession != null && SessionData.IDUSER != null
                            && SessionData.IDUSER != -1) {
                        handler.sendEmptyMessage(6);
                    } else {
                        handler.sendEmptyMessage(1);
                    }

                } else {
                    handler.sendEmptyMessage(1);
                }

            }
        };

        sessionCheckThread.start();
    }

    /**
     * Same check as obtenerEventos, with success sending message 0, which opens the profile with
     * SessionData.IDUSER.
     */
    public void comprobarDatosUsuario() {
        Thread sessionCheckThread = new Thread() {
            @Override
            public void run() {
                Login user = leerSettings();
                if (user.getLogin() != null && !"".equals(user.getLogin().trim())
                        && user.getPassword() != null && !"".equals(user.getPassword().trim())) {
                    if (SessionData.COOKIESession != null && SessionData.IDUSER != null
                            && SessionData.IDUSER != -1) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        sessionCheckThread.start();
    }

    public void onOptionMenu(View v) {

        // The clicked index is the position in this list, so the order in which entries are added
        // (add account, help, about) must match the 0, 1 and 2 branches of the listener below.
        List<String> opciones = new ArrayList<String>();
        opciones.add(getString(R.string.addCount));
        opciones.add(getString(R.string.help));
        opciones.add(getString(R.string.aboutOf));
        final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(
                this.mContext, v, opciones, true);
        alertDialogTrackOptions
                .getListMenuOptions()
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View arg1,
                                            int indice, long arg3) {

                        alertDialogTrackOptions.hide();

                        // Indices outside 0 to 2 only close the menu.
                        if (indice == 0) {
                            onButtonAnadirCuenta();
                        } else if (indice == 1) {
                            onButtonAyuda();
                        } else if (indice == 2) {
                            onButtonAcercaDe();
                        }
                    }
                });
        alertDialogTrackOptions.show();

    }

    private void onButtonAnadirCuenta() {

        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);

    }

    /**
     * The help and about dialogs are built the same way and stored in mDialogResultado. Their
     * single OK button dismisses the dialog and then calls ocultarTeclado.
     */
    private void onButtonAyuda() {
        mDialogResultado = DialogUtils.customAlertDialog(this.mContext,
                getString(R.string.info),
                getString(R.string.helpBribeDex), R.drawable.iconapp,
                getString(R.string.aceptar), this.mActivity);

        mDialogResultado.getButtonPositive().setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogResultado.dismiss();
                        ocultarTeclado();
                    }
                });
        mDialogResultado.show();

    }

    private void onButtonAcercaDe() {

        mDialogResultado = DialogUtils.customAlertDialog(this.mContext,
                getString(R.string.info),
                getString(R.string.aboutOfDescription), R.drawable.iconapp,
                getString(R.string.aceptar), this.mActivity);
        mDialogResultado.getButtonPositive().setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogResultado.dismiss();
                        ocultarTeclado();
                    }
                });
        mDialogResultado.show();

    }

    /**
     * Deletes expired cached request rows on a worker thread, using the static mDB that onCreate
     * opens first. The logged time uses integer division, so 1500 ms prints as 1 and anything
     * under 1000 ms prints as 0. Failures are only logged.
     */
    public void initRequestCache() {
        Thread cleanCacheThread = new Thread() {
            @Override
            public void run() {
                try {
                    long initTime = System.currentTimeMillis();
                    DataBaseHelper.deleteExpiredRequestData(mDB);
                    Log.i("Bribedex",
                            "clean cache tooks "
                                    + (System.currentTimeMillis() - initTime)
                                    / 1000 + "segs");
                } catch (Exception e) {
                    Log.d("Bribedex",
                            "initRequestCache, " + e.getMessage());
                }
            }
        };

        cleanCacheThread.start();
    }

    /**
     * Opens the database on the UI thread when the static mDB is not already open. The dialog is
     * offered only when at least one pending session is returned.
     */
    private void validateSessionsPendings() {

        if (mDB == null || !mDB.isOpen()) {
            mDB = openOrCreateDatabase("BRIBEDEX_DB",
				Context.MODE_PRIVATE, null);
        }
        // Runs on the calling thread. From onCreate that is the main thread, before the onCreate
        // call returns.
        mSessions = DataBaseHelper.peddingSession(mDB);
        if (mSessions != null && mSessions.size() > 0) {
            optionSessionsPendings();
        }
    }

    /**
     * Offers to open the pending-session list. Yes dismisses the dialog and starts
     * SessionsActivity from a new thread; No only dismisses it.
     */
    private void optionSessionsPendings() {
        mDialogResultado = customAlertDialog(this.mContext,
                "Sesiones sin Sincronizar",
                "Tiene sesiones pendientes de sincronizar, \u00f8desea ir a listado de sessiones para sincronizarlas con bribedex?",
                R.drawable.iconapp,
                "Si",
                "No");

        mDialogResultado.getButtonPositive().setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialogResultado.dismiss();
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(
                                        MainBribedexActivity.this,
                                        SessionsActivity.class);
                                startActivity(intent);
                            }
                        };
                        thread.start();

                    }
                });

        mDialogResultado.getButtonNegative().setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogResultado.dismiss();
                    }
                });
        mDialogResultado.show();
    }

    /**
     * Refreshes the coordinates, then requests the first 10 posts near them, starting at offset 0.
     * Message 20 goes out only when the block finishes without a NullPointerException. Such an
     * exception is logged and no news is drawn, and other exception types are not caught here.
     */
    private void searchNews() {
        Thread newsThread = new Thread() {
            @Override
            public void run() {
                try {
                    recuperarCordenadas();
                    mListNews = userService.getActualidadUserNear(mLat, mLon,
                            0, 10);
                    handler.sendEmptyMessage(20);
                } catch (NullPointerException n) {
                    Log.d("Bribedex", "Search News, " + n.getMessage());
                }
            }
        };
        newsThread.start();
    }

    /**
     * Chooses the best provider for an empty Criteria, including disabled providers because of the
     * false flag, and reads that provider's last known fix without waiting for a new one.
     */
    private void recuperarCordenadas() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(bestProvider);
        // With no stored fix, getLatitude throws a NullPointerException and the catch sets the
        // fixed fallback pair. The same catch also overwrites real values with the fallback if
        // saveCoordenatesInSession throws one after they were read.
        try {
            mLat = location.getLatitude();
            mLon = location.getLongitude();
            locationService.saveCoordenatesInSession(mLat, mLon);
        } catch (NullPointerException e) {
            mLat = 40.396764;
            mLon = -3.713379;
        }
    }

    /**
     * Requests 30 popular events on a worker thread and sends message 21, with the same
     * NullPointerException handling as searchNews. recuperarCordenadas runs here as well, so both
     * worker threads can write mLat and mLon.
     */
    private void getPopularEventsLast() {
        Thread popularEventsThread = new Thread() {
            @Override
            public void run() {
                try {
                    recuperarCordenadas();
                    mPopularEventLast = (List) eventService.getPopularEventLast(30);
                    handler.sendEmptyMessage(21);
                } catch (NullPointerException n) {
                    Log.d("Bribedex",
                            "getPopularEventLast, " + n.getMessage());
                }
            }
        };
        popularEventsThread.start();
    }

    /**
     * Runs on message 14. It builds up to 10 track tiles in list_imagen_album and collects each
     * tile's image URL together with its ImageView, then hands them all to showPicRemote at once.
     * A null or empty collection hides table_album_photos_last instead.
     */
    private void drawPhotosLast() {

        if (mUrlLastImages != null && mUrlLastImages.size() > 0) {
            Map<String, ImageView> requiredPics = new HashMap<String, ImageView>();

            TableLayout layout = (TableLayout) this
                    .findViewById(R.id.table_album_photos_last);

            LinearLayout listAlbum = (LinearLayout) findViewById(R.id.list_imagen_album);
            Iterator<Track> iteImage = mUrlLastImages.iterator();
            // Reset on every call. It caps the loop at 10 and also becomes each ImageView's id,
            // which the click listener uses as the list position.
            mPhotoLastIndex = 0;

            while (iteImage.hasNext() && mPhotoLastIndex < 10) {

                final Track track = iteImage.next();
                LinearLayout linearLayout = new LinearLayout(this.mContext);

                // Screen width from getWidth, with any value above 720 replaced by 1000. At 720
                // the tiles are (int)(720/2.8)=257 px wide and the images (int)(720/2.5)=288 px
                // tall. At 1080 the cap gives 357 and 400.
                int width = getWidth(this.mContext);
                if (width > 720) {
                    width = 1000;
                }

                // 38 dp converted to pixels for the caption bar, e.g. 76 px at density 2. The tile
                // height is the image height plus this value: 288 + 76 = 364 at width 720.
                float paddingText = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 38, this.getResources()
                                .getDisplayMetrics());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int) (width / 2.8F), (int) (width / 2.5F + paddingText));

                linearLayout.setLayoutParams(layoutParams);

                LinearLayout linearLayoutImage = new LinearLayout(
                        this.mContext);

                LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) (width / 2.5F));

                linearLayoutImage.setLayoutParams(layoutParamsImage);

                linearLayoutImage.setBackgroundColor(Color.parseColor("#111111"));

                ImageView iv1 = new ImageView(this.mContext);

                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                        (int) (width / 2.8F), (int) (width / 2.5F));
                iv1.setLayoutParams(layoutParams1);
                // FIT_XY stretches the bitmap to the fixed box and ignores its aspect ratio.
                iv1.setScaleType(ScaleType.FIT_XY);
                iv1.setPadding(8, 10, 8, 0);
                iv1.setId(mPhotoLastIndex);
                iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext,
                                TrackActivity.class);
                        Bundle bundle = new Bundle();
                        Track itemTrack = (Track) ((List) mUrlLastImages).get(v.getId());
                        bundle.putSerializable("track", track);
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                });

                linearLayoutImage.addView(iv1, 0);

                // The small photo URL is preferred, with the original URL as fallback. A track
                // without a photo or URL leaves its ImageView empty. URLs are map keys, so two
                // tracks sharing a URL leave only the later ImageView to be filled.
                if (track != null && track.getPhoto() != null) {
                    String image;
                    if (track.getPhoto().getUrlSmallPhoto() != null) {
                        image = track.getPhoto().getUrlSmallPhoto();
                    } else {
                        image = track.getPhoto().getUrlOriginalPhoto();
                    }

                    if (image != null) {
                        requiredPics.put(image, iv1);
                    }

                }

                TextView textPhoto = new TextView(this.mContext);
                // The caption is the track name in upper case, on a dark bar whose height is the
                // 38 dp value.
                textPhoto.setText(track.getName().toUpperCase());
                textPhoto.setTextColor(Color.parseColor("#FFFFFF"));
                textPhoto.setBackgroundColor(Color.parseColor("#222222"));
                textPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                textPhoto.setTypeface(null, Typeface.BOLD);

                textPhoto.setPadding(14, 12, 14, 12);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) paddingText);

                textPhoto.setLayoutParams(layoutParams2);
                linearLayout.addView(linearLayoutImage, 0);
                linearLayout.addView(textPhoto, 1);

                listAlbum.addView(linearLayout);
                // Vertical stacking places the image box above the caption. Setting it after the
                // addView calls still takes effect, because LinearLayout applies orientation when
                // it measures.
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                mPhotoLastIndex++;

            }
            // handlerPhotoLastHelper looks up loaders under this same CACHE_MAIN_LAST_PHOTOS name,
            // so the name passed here and the one in that handler must stay in step.
            showPicRemote(requiredPics, MainConstants.CACHE_MAIN_LAST_PHOTOS, this.mImageLastViewProcess,
                    this.mLoadedLastImageProcess, handlerPhotoLastHelper);

        } else {
            TableLayout tableAlbum = (TableLayout) findViewById(R.id.table_album_photos_last);
            tableAlbum.setVisibility(TableLayout.GONE);
        }
    }

    /**
     * Runs on message 13 and uses the same tile sizes as drawPhotosLast for up to 15 users. Each
     * tile stacks the ranking text, the image with the main_profile drawable as its background,
     * and the upper-cased name. The literal "cache_user_top_photos" is also the key prefix in
     * handlerPhotoTopUserHelper. Null or empty data hides table_top_users.
     */
    private void drawTopUsers() {
        if (mUrlTopUsers != null && mUrlTopUsers.size() > 0) {
            Map<String, ImageView> requiredPics = new HashMap<String, ImageView>();

            TableLayout layout = (TableLayout) this
                    .findViewById(R.id.table_top_users);

            LinearLayout listAlbum = (LinearLayout) findViewById(R.id.list_album_image_users);

            Iterator<User> iteUser = mUrlTopUsers.iterator();

            mPhotoUserTopIndex = 0;

            while (iteUser.hasNext() && mPhotoUserTopIndex < 15) {

                final User user = iteUser.next();
                LinearLayout linearLayoutContainer = new LinearLayout(this.mContext);

                int width = getWidth(this.mContext);
                if (width > 720) {
                    width = 1000;
                }

                float paddingText = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 38, this.getResources()
                                .getDisplayMetrics());

                // The container's height wraps its three children instead of being fixed as in the
                // track tiles.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int) (width / 2.8F), LinearLayout.LayoutParams.WRAP_CONTENT);

                linearLayoutContainer.setLayoutParams(layoutParams);

                LinearLayout linearLayoutImage = new LinearLayout(
                        this.mContext);

                LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) (width / 2.5F));

                linearLayoutImage.setLayoutParams(layoutParamsImage);

                linearLayoutImage.setBackgroundColor(Color.parseColor("#111111"));

                ImageView iv1 = new ImageView(this.mContext);

                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                        (int) (width / 2.8F), (int) (width / 2.5F));
                iv1.setLayoutParams(layoutParams1);
                iv1.setScaleType(ScaleType.FIT_XY);
                iv1.setPadding(8, 10, 8, 0);
                // The loop position serves as the id. The click listener casts mUrlTopUsers to
                // List, and the bundle carries the captured user under "user".
                iv1.setId(mPhotoUserTopIndex);
                iv1.setBackgroundResource(R.drawable.main_profile);

                iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext, Profile.class);
                        Bundle bundle = new Bundle();
                        User itemUser = (User) ((List) mUrlTopUsers).get(v.getId());
                        bundle.putSerializable("user", user);
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                });

                linearLayoutImage.addView(iv1, 0);

                if (user != null && user.getSrcMiFoto() != null) {
                    String image = null;
                    if (user.getSrcMiFoto() != null) {
                        // A photo path containing "gestorDocnull" is replaced by the default
                        // icon address.
                        if (user.getSrcMiFoto().contains("gestorDocnull")) {
                            image = es.vallatec.loc.droid.connection.ConnectionBribedex.IMG_HOST + "/img/userIcon.png";
                        } else {
                            image = user.getSrcMiFoto();
                        }
                    }


                    if (image != null) {
                        requiredPics.put(image, iv1);
                    }

                }

                TextView textPhoto = new TextView(this.mContext);
                textPhoto.setText(user.getNameUser().toUpperCase());
                textPhoto.setTextColor(Color.parseColor("#FFFFFF"));
                textPhoto.setBackgroundColor(Color.parseColor("#222222"));
                textPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                textPhoto.setTypeface(null, Typeface.BOLD);

                textPhoto.setPadding(14, 0, 14, 2);

                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) paddingText);

                textPhoto.setLayoutParams(layoutParams2);

                TextView textRankingPosition = new TextView(this.mContext);
                // Shows text such as "Ranking: 3" built from getPosition().
                textRankingPosition.setText("Ranking: " + user.getPosition());
                textRankingPosition.setTextColor(Color.parseColor("#555555"));
                textRankingPosition.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                textRankingPosition.setLines(1);
                textRankingPosition.setPadding(12, 2, 12, 2);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                textRankingPosition.setLayoutParams(layoutParams3);

                // Child order is ranking (0), image (1), name (2), so the ranking line sits above
                // the photo.
                linearLayoutContainer.addView(textRankingPosition, 0);

                linearLayoutContainer.addView(linearLayoutImage, 1);
                linearLayoutContainer.addView(textPhoto, 2);

                listAlbum.addView(linearLayoutContainer);
                linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);

                mPhotoUserTopIndex++;

            }
            showPicRemote(requiredPics, "cache_user_top_photos", this.mImageTopUserViewProcess,
                    this.mLoadedTopUserImageProcess, handlerPhotoTopUserHelper);

        } else {
            TableLayout tableAlbum = (TableLayout) findViewById(R.id.table_top_users);
            tableAlbum.setVisibility(TableLayout.GONE);
        }
    }

    private void drawNews() {

        TableLayout listSessionsAttach = (TableLayout) findViewById(R.id.listComentarios);
        PostAdapter newAdapter = new PostAdapter(this, mListNews);
        try {
            for (int i = 0; i < mListNews.size(); i++) {
                final Post post = (Post) mListNews.get(i);
                View layoutItem = newAdapter.getView(i, null, null);
                TableRow tr = new TableRow(this.mContext);
                tr.setLayoutParams(new LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT));
                tr.setGravity(Gravity.CENTER);
                tr.addView(layoutItem,
                        new TableRow.LayoutParams(
                                LayoutParams.FILL_PARENT,
                                LayoutParams.FILL_PARENT, 1f));
                tr.setId(i);
                listSessionsAttach.addView(tr);

            }
        } catch (Exception e) {
            Log.d("Bribedex", "drawNews, " + e.getMessage());
        }
        Log.d("Bribedex", "partials loaded");
    }

    /**
     * Runs on message 21 and draws up to 10 event tiles that stack date, location, image and name.
     * The pictures are the events' original photos, requested through UtilActivity.showPicRemote
     * under CACHE_EVENT_LAST_PHOTOS, which handlerPhotoLastEventHelper uses as its key prefix.
     * Null or empty data hides table_popular_events.
     */
    private void drawPopularEvents() {
        if (mPopularEventLast != null && mPopularEventLast.size() > 0) {
            Map<String, ImageView> requiredPics = new HashMap<String, ImageView>();

            TableLayout layout = (TableLayout) this
                    .findViewById(R.id.table_popular_events);

            LinearLayout listAlbum = (LinearLayout) findViewById(R.id.list_album_image_event);

            Iterator<Evento> iteEvento = mPopularEventLast.iterator();

            mPhotoEventLastIndex = 0;

            while (iteEvento.hasNext() && mPhotoEventLastIndex < 10) {

                final Evento evento = iteEvento.next();
                LinearLayout linearLayoutContainer = new LinearLayout(this.mContext);

                int width = getWidth(this.mContext);
                if (width > 720) {
                    width = 1000;
                }

                float paddingText = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 38, this.getResources()
                                .getDisplayMetrics());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int) (width / 2.8F), LinearLayout.LayoutParams.WRAP_CONTENT);

                linearLayoutContainer.setLayoutParams(layoutParams);

                LinearLayout linearLayoutImage = new LinearLayout(
                        this.mContext);

                LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) (width / 2.5F));

                linearLayoutImage.setLayoutParams(layoutParamsImage);

                linearLayoutImage.setBackgroundColor(Color.parseColor("#111111"));

                ImageView iv1 = new ImageView(this.mContext);

                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                        (int) (width / 2.8F), (int) (width / 2.5F));
                iv1.setLayoutParams(layoutParams1);
                iv1.setScaleType(ScaleType.FIT_XY);
                iv1.setPadding(8, 10, 8, 0);
                // The event id text is parsed to an int and used as the view id, so it must be
                // numeric, since parseInt throws otherwise. The click listener sends it back as a
                // string under "eventId", e.g. "57" becomes 57 and then "57" again.
                iv1.setId(Integer.parseInt(evento.getId()));

                iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(MainBribedexActivity.this, EventActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("eventId", String.valueOf(v.getId()));
                        i.putExtras(bundle);
                        if (evento.getId() != null) {
                            startActivity(i);
                        }
                    }
                });

                linearLayoutImage.addView(iv1);

                // Keyed by URL, so events sharing a photo leave only the last ImageView in the
                // map.
                if (evento != null && evento.getOriginalPhoto() != null) {
                    requiredPics.put(evento.getOriginalPhoto(), iv1);
                }

                TextView textPhoto = new TextView(this.mContext);
                textPhoto.setText(evento.getName().toUpperCase());
                textPhoto.setTextColor(Color.parseColor("#FFFFFF"));
                textPhoto.setBackgroundColor(Color.parseColor("#222222"));
                textPhoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                textPhoto.setTypeface(null, Typeface.BOLD);

                textPhoto.setPadding(14, 0, 14, 2);

                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) paddingText);

                textPhoto.setLayoutParams(layoutParams2);

                TextView textDataLocation = new TextView(this.mContext);
                textDataLocation.setText(evento.getLocalidadEncuentro());
                textDataLocation.setTextColor(Color.parseColor("#555555"));
                textDataLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                textDataLocation.setLines(1);
                textDataLocation.setPadding(12, 2, 12, 2);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                textDataLocation.setLayoutParams(layoutParams3);

                TextView textDataDate = new TextView(this.mContext);
                textDataDate.setText(evento.getFechaEncuentroStr());
                textDataDate.setTextColor(Color.parseColor("#555555"));
                textDataDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                textDataDate.setPadding(12, 12, 12, 2);
                textDataDate.setLines(1);
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                textDataDate.setLayoutParams(layoutParams4);

                // Child order is date, location, image, name, so the two grey text lines sit above
                // the picture.
                linearLayoutContainer.addView(textDataDate, 0);
                linearLayoutContainer.addView(textDataLocation, 1);
                linearLayoutContainer.addView(linearLayoutImage, 2);
                linearLayoutContainer.addView(textPhoto, 3);

                listAlbum.addView(linearLayoutContainer);
                linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);

                mPhotoLastIndex++;
                mPhotoEventLastIndex++;
            }
            UtilActivity.showPicRemote(requiredPics, MainConstants.CACHE_EVENT_LAST_PHOTOS, this.mImageLastEventViewProcess,
                    this.mLoadedLastEventImageProcess, handlerPhotoLastEventHelper);
        } else {
            TableLayout tableAlbum = (TableLayout) findViewById(R.id.table_popular_events);
            tableAlbum.setVisibility(TableLayout.GONE);
        }
    }

    /**
     * showPopularEvents, showLastTracks and showTopUsers open the full list screens, each with an
     * empty bundle and without any login check.
     */
    public void showPopularEvents(View v) {
        Intent i = new Intent(this, PopularEventActivity.class);
        Bundle bundle = new Bundle();
        i.putExtras(bundle);
        startActivity(i);
    }

    public void showLastTracks(View v) {
        Intent i = new Intent(this, LastTrackActivity.class);
        Bundle bundle = new Bundle();
        i.putExtras(bundle);
        startActivity(i);
    }

    public void showTopUsers(View v) {
        Intent i = new Intent(this, TopUserActivity.class);
        Bundle bundle = new Bundle();
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Created during activity construction, so it binds to the main looper, and every code posted
     * by the worker threads is handled here on the UI thread. Codes: 0 profile, 1 login/register
     * dialog, 2 and 3 trainings, 4 events, 6 tracks, 7 end of splash, 8 GPS tracker, 10
     * new-provider warning, 12 sync toast, 13/14/20/21 draw a strip, 15 to 17 apply a loaded
     * bitmap. Other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent i;
            Bundle bundle;
            getApplicationContext();
            switch (msg.what) {
                case 0:
                    i = new Intent(MainBribedexActivity.this, Profile.class);
                    bundle = new Bundle();
                    // The profile gets the id as a string under "userId", while the trainings,
                    // events and tracks screens get an int under the same key.
                    bundle.putString("userId", String.valueOf(SessionData.IDUSER));
                    i.putExtras(bundle);
                    startActivity(i);
                    break;
                case 1:
                    // The positive button opens LoginActivity and the negative button opens
                    // AltaUserActivity. Each dismisses the dialog after starting its screen.
                    mDialogResultado = DialogUtils.customAlertDialog(
                            MainBribedexActivity.this.mContext,
                            getString(R.string.warning),
                            getString(R.string.noLogin),
                            R.drawable.iconapp, getString(R.string.sessioninit),
                            getString(R.string.register), mActivity, true);
                    mDialogResultado
                            .getButtonPositive()
                            .setOnClickListener(
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(
                                                    MainBribedexActivity.this,
                                                    LoginActivity.class);
                                            Bundle bundle = new Bundle();
                                            i.putExtras(bundle);
                                            startActivity(i);
                                            mDialogResultado.dismiss();
                                        }
                                    });

                    mDialogResultado.getButtonNegative().setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(
                                            MainBribedexActivity.this,
                                            AltaUserActivity.class);
                                    Bundle bundle = new Bundle();
                                    i.putExtras(bundle);
                                    startActivity(i);
                                    mDialogResultado.dismiss();
                                }
                            });

                    mDialogResultado.show();
                    break;
                // Codes 2 and 3 open the same screen with the same extras.
                case 2:
                    i = new Intent(MainBribedexActivity.this,
                            TrainersActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("userId", SessionData.IDUSER);

                    i.putExtras(bundle);
                    startActivity(i);
                    break;
                case 3:
                    i = new Intent(MainBribedexActivity.this,
                            TrainersActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("userId", SessionData.IDUSER);

                    i.putExtras(bundle);
                    startActivity(i);
                    break;
                case 4:
                    i = new Intent(MainBribedexActivity.this, MyEvent.class);
                    bundle = new Bundle();
                    bundle.putInt("userId", SessionData.IDUSER);

                    i.putExtras(bundle);
                    startActivity(i);
                    break;
                case 6:
                    i = new Intent(MainBribedexActivity.this, MyTrack.class);
                    bundle = new Bundle();
                    bundle.putInt("userId", SessionData.IDUSER);

                    i.putExtras(bundle);
                    startActivity(i);
                    break;

                case 7:
                    ((LinearLayout) findViewById(R.id.splash_view))
                            .setVisibility(LinearLayout.GONE);
                    ((LinearLayout) findViewById(R.id.main_view))
                            .setVisibility(LinearLayout.VISIBLE);
                    // The new-provider prompt is queued only when login left no usable id (-1
                    // after a failure, or 0 returned) and isInicialize() is false.
                    // guardarInicialice(1) is called right after queueing. sendEmptyMessage posts
                    // to this same handler, so the dialog opens on a later pass of the loop, after
                    // this case returns.
                    if ((userId == -1 || userId == 0) && !isInicialize()) {
                        sendEmptyMessage(10);
                        guardarInicialice(1);
                    }
                    break;
                case 8:
                    i = new Intent(MainBribedexActivity.this,
                            StartTrackerMainActivity.class);
                    bundle = new Bundle();

                    i.putExtras(bundle);
                    startActivity(i);
                    break;
                // Accept hides the keyboard and opens AltaUserActivity; cancel only dismisses the
                // dialog and hides the keyboard.
                case 10:
                    mDialogResultado = DialogUtils.customAlertDialog(
                            MainBribedexActivity.this.mContext,
                            getString(R.string.warning),
                            getString(R.string.warningNewProvider),
                            R.drawable.iconapp, getString(R.string.aceptar),
                            getString(R.string.cancelar), mActivity);

                    // aceptar
                    mDialogResultado
                            .getButtonPositive()
                            .setOnClickListener(
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDialogResultado.dismiss();
                                            ocultarTeclado();
                                            Intent i = new Intent(
                                                    MainBribedexActivity.this,
                                                    AltaUserActivity.class);
                                            Bundle bundle = new Bundle();
                                            i.putExtras(bundle);
                                            startActivity(i);
                                        }
                                    });

                    // calcelar
                    mDialogResultado.getButtonNegative().setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialogResultado.dismiss();
                                    ocultarTeclado();
                                }
                            });
                    mDialogResultado.show();
                    break;
                case 12:
                    CharSequence textToast = "Sincronizacion finalizada";
                    int durationToast = Toast.LENGTH_SHORT;

                    Toast toast = Toast.makeText(MainBribedexActivity.this.mContext,
                            textToast, durationToast);
                    toast.show();
                    break;
                case 13: {
                    drawTopUsers();
                    break;
                }
                case 14: {
                    drawPhotosLast();
                    break;
                }
                // Codes 15 to 17 each copy a Bitmap field into its paired ImageView field. The
                // view field must be non-null when the message arrives, otherwise setImageBitmap
                // throws.
                case 15:
                    mImageLastViewProcess
                            .setImageBitmap(mLoadedLastImageProcess);
                    break;
                case 16:
                    mImageLastEventViewProcess
                            .setImageBitmap(mLoadedLastEventImageProcess);
                    break;
                case 17:
                    mImageTopUserViewProcess
                            .setImageBitmap(mLoadedTopUserImageProcess);
                    break;
                case 20:
                    drawNews();
                    break;
                case 21:
                    drawPopularEvents();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Reads msg.what as a photo id and looks up the PhotoLoader under CACHE_MAIN_LAST_PHOTOS + "_"
     * + id, e.g. id 4 gives that name followed by "_4". The loader's bitmap is set on its own
     * ImageView and the entry is removed, so a second message for the same id finds nothing and
     * does nothing.
     */
    private Handler handlerPhotoLastHelper = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = msg.what;

            PhotoLoader photoLoader = mPhotoBuffer
                    .get(MainConstants.CACHE_MAIN_LAST_PHOTOS + "_" + id);
            if (photoLoader != null) {
                photoLoader.getImageViewProcess().setImageBitmap(
                        photoLoader.getLoadedImageProcess());
                mPhotoBuffer.remove(MainConstants.CACHE_MAIN_LAST_PHOTOS
                        + "_" + id);
            }
        }
    };

    /**
     * Same lookup-apply-remove sequence as handlerPhotoLastHelper, keyed by
     * "cache_user_top_photos_" + id to match the name drawTopUsers passes to showPicRemote.
     */
    private Handler handlerPhotoTopUserHelper = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = msg.what;

            PhotoLoader photoLoader = mPhotoBuffer.get("cache_user_top_photos" + "_"
                    + id);
            if (photoLoader != null) {
                photoLoader.getImageViewProcess().setImageBitmap(
                        photoLoader.getLoadedImageProcess());
                mPhotoBuffer.remove("cache_user_top_photos"
                        + "_" + id);
            }
        }
    };

    /**
     * Same lookup-apply-remove sequence, keyed by CACHE_EVENT_LAST_PHOTOS + "_" + id to match
     * drawPopularEvents.
     */
    private Handler handlerPhotoLastEventHelper = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = msg.what;

            PhotoLoader photoLoader = mPhotoBuffer
                    .get(MainConstants.CACHE_EVENT_LAST_PHOTOS + "_" + id);
            if (photoLoader != null) {
                photoLoader.getImageViewProcess().setImageBitmap(
                        photoLoader.getLoadedImageProcess());
                mPhotoBuffer.remove(MainConstants.CACHE_EVENT_LAST_PHOTOS
                        + "_" + id);
            }
        }
    };

}
