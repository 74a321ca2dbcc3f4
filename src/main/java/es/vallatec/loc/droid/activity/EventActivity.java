/*
 * Shows one event's details on a screen with three tab containers (info, track map, participants),
 * and lets the signed-in user confirm, mark as maybe, or withdraw participation. The launching
 * intent supplies the event id. A worker thread fetches the event, and handler message 0 then
 * fills the header and the info tab on the UI thread. The track and participants tabs are filled
 * the first time they are activated, with one loaded flag per tab; participants come from a second
 * worker thread and are drawn by handler message 2. Subscription changes run
 * updateEventSubscription on worker threads, and handler2 turns each result into a dialog whose
 * Accept button patches the participant table, so evento must be loaded before any tab or menu
 * action reads it.
 */
package es.vallatec.loc.droid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.consts.MainConstants;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.adapter.ParticipanteAdapter;
import es.vallatec.loc.droid.bean.DatosSubcription;
import es.vallatec.loc.droid.bean.EventDistance;
import es.vallatec.loc.droid.bean.EventPrice;
import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;
import es.vallatec.loc.droid.componets.TabHorizontalScrollView;
import es.vallatec.loc.droid.util.DateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base class ActivityBribedex supplies mContext, mActivity, eventService, userService and the
 * dialog helpers used here; initContainerData overrides its callback for tab changes.
 */
public class EventActivity extends ActivityBribedex {

    /**
     * Event identifier read from the "eventId" extra in onCreate and passed to the event fetch.
     */
    private String idEvento = null;

    private Dialog dialogCarga = null;
    /**
     * Loading panel, shown from onCreate until handler message 0 replaces it with scrollEvento.
     */
    private LinearLayout layoutLaodingData = null;
    /**
     * Written by the fetch thread in cargarDatosEvento and read on the UI thread only after
     * handler message 0, so every view method below assumes it is non-null.
     */
    private Evento evento = null;
    /**
     * Filled by the participants thread before it sends message 2; the handler casts it to List,
     * so the service result has to be a List.
     */
    private Collection<User> attachUsers = null;
    /**
     * Set true by the participants thread once the fetch returns, and reset in
     * actualizarListaSubcripcion before a reload.
     */
    private boolean cargadosAsistentes = false;
    /**
     * Only dismissed, when non-null, before a required-data dialog opens.
     */
    private AlertDialog alertDialogOptionMoreOption;
    /**
     * Receives leerSettings() at the start of each subscription action.
     */
    private Login user;
    /**
     * Payload sent to updateEventSubscription; the three actions share and mutate this one object,
     * so DNI and phone set by an earlier action stay on it.
     */
    private DatosSubcription datosSubcripcion = null;
    /**
     * Shared by both handlers and the description dialog; each listener dismisses whichever dialog
     * the field holds when it is clicked, so a second dialog created before the first is closed
     * replaces the reference.
     */
    private DialogHolo dialogResultado;
    /**
     * Dialog asking for DNI and phone when the event requires them; its listeners read the text
     * fields back through this field.
     */
    private DialogHolo dialogDatosObligatorios;
    /*DOM Init*/
    private ScrollView scrollEvento;

    /*Utils*/
    private TabHorizontalScrollView mScrollHorizontal = null;

    /**
     * Map inside the track tab, looked up when the track first loads.
     */
    private MapView mMapView;

    /*Flags*/
    private boolean mInfoLoaded;
    /**
     * The three flags are set once their tab has been filled, so later tab switches do not rebuild
     * views or start another fetch; actualizarListaSubcripcion clears mParticipantsLoaded to force
     * a reload.
     */
    private boolean mTrackLoaded;
    /**
     * Set as soon as the participants thread starts, not when it finishes, so a second activation
     * during the fetch does not start another thread.
     */
    private boolean mParticipantsLoaded;
    /**
     * Tab content roots inflated in createTabs, in index order 0 info, 1 track, 2 participants.
     */
    private LinearLayout mInfoContainer;
    private LinearLayout mParticipantsContainer;
    private LinearLayout mTrackContainer;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws; removing the
        // title bar is done first for that reason.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Assigned before super.onCreate, so they already hold this activity when the superclass
        // code runs.
        mContext = this;
        mActivity = this;
		super.onCreate(savedInstanceState);
        setContentView(R.layout.event);

        // The scroll view is handed to the slide menu helper, and the same view is fetched again
        // below as scrollEvento.
        setMenuSlide((ScrollView) findViewById(R.id.scrollEvento), mActivity);

		/*DOM init*/
        layoutLaodingData = (LinearLayout) findViewById(R.id.layoutLoadingData);
        scrollEvento = (ScrollView) findViewById(R.id.scrollEvento);

        // Shows only the loading panel until handler message 0 reveals the event content.
        layoutLaodingData.setVisibility(View.VISIBLE);
        scrollEvento.setVisibility(View.GONE);

        // Tabs are built before the fetch starts, because handler messages read mInfoContainer and
        // mParticipantsContainer.
        createTabs();

		// Obtenemos los datos del identificador del evento
		Bundle bundle = getIntent().getExtras();
        mContext = this;
        mActivity = this;
        cargadosAsistentes = false;

        crearPublicidad();

        // Precondition: the intent that starts this activity must carry a String extra named
        // "eventId".
        idEvento = (String) bundle.get("eventId");

        // Without a network connection the event is never fetched, so the loading panel stays and
        // the tabs stay empty.
        if (!isOnline()) {
            showActiveNet();
        } else {
            cargarDatosEvento(idEvento);
        }

	}

    /**
     * The content, indicator-button and underline lists are built in the same order, so position
     * 0, 1 and 2 mean info, track and participants in all three lists and in initContainerData.
     */
    private void createTabs() {
        mScrollHorizontal = (TabHorizontalScrollView) findViewById(R.id.slideContainer);

        List<LinearLayout> contentTabs = new ArrayList<LinearLayout>();

        // Containers are inflated without a parent; TabHorizontalScrollView receives them through
        // setContentTabs.
        mInfoContainer = (LinearLayout) View.inflate(mContext, R.layout.event_info, null);
        mTrackContainer = (LinearLayout) View.inflate(mContext, R.layout.event_track, null);
        mParticipantsContainer = (LinearLayout) View.inflate(mContext, R.layout.event_participants, null);

        contentTabs.add(mInfoContainer);
        contentTabs.add(mTrackContainer);
        contentTabs.add(mParticipantsContainer);

        mScrollHorizontal.setContentTabs(contentTabs);

        List<Button> indicatorTabs = new ArrayList<Button>();
        List<LinearLayout> linearTabs = new ArrayList<LinearLayout>();

        linearTabs.add((LinearLayout) findViewById(R.id.selected_tab_info));
        linearTabs.add((LinearLayout) findViewById(R.id.selected_tab_track));
        linearTabs.add((LinearLayout) findViewById(R.id.selected_tab_participants));

        indicatorTabs.add((Button) findViewById(R.id.btn_info));
        indicatorTabs.add((Button) findViewById(R.id.btn_track));
        indicatorTabs.add((Button) findViewById(R.id.btn_participants));

        // Text colors are passed as resolved color values, while the underline colors are passed
        // as resource ids.
        mScrollHorizontal.setTabIndicator(this, indicatorTabs, getResources().getColor(R.color.tab_text_active), getResources().getColor(R.color.tab_text_unactive),
                linearTabs, R.color.holo_red_dark, R.color.tab_btn_unactive);
    }


    /**
     * Index follows the order of createTabs; each branch loads its tab only if its flag is still
     * false, and the load methods check the same flag again.
     */
    @Override
    public void initContainerData(int containerIndex) {
        if (containerIndex == 0) {
            // Componente de información del evento
            if (!mInfoLoaded) {
                loadInfo();
            }
        } else if (containerIndex == 1) {
            // Componente de recorrido
            if (!mTrackLoaded) {
                loadTrack();
            }
        } else if (containerIndex == 2) {
            // Componente de participantes
            if (!mParticipantsLoaded) {
                loadParticipants();
            }
        }

    }

	/**
	 * Fetches the event off the UI thread; the result goes into the shared evento field, and empty
	 * message 0 tells handler to render it.
	 */
	private void cargarDatosEvento(final String idEvento) {
		// Obtenemos el evento
		Thread threadEvento = new Thread() {
            @Override
			public void run() {
				evento = eventService.getEventById(idEvento);
				handler.sendEmptyMessage(0);
			}
		};
		threadEvento.start();
	}

    /**
     * Precondition: evento is loaded. Fills difficulty, distance and price lines, meeting date and
     * time, event type and author, then swaps the progress marker for the content. The header
     * views come from the activity, the others from mInfoContainer.
     */
    private void loadInfo() {
        if (!mInfoLoaded) {
            // Dificultad
            TextView dificultadTextView = (TextView) findViewById(R.id.dificultad);
            TextView dificultadBaseTextView = (TextView) mInfoContainer.findViewById(R.id.dicultadbase);
            // Only skill codes "1", "2" and "3" set a label, written both in the header and in the
            // info tab; any other code leaves the texts from the layout.
            if (evento.getSkill() != null) {
                if (evento.getSkill().equals("1")) {
                    dificultadTextView.setText("Facil");
                    dificultadBaseTextView.setText("Facil");
                } else if (evento.getSkill().equals("2")) {
                    dificultadTextView.setText("Media");
                    dificultadBaseTextView.setText("Media");
                } else if (evento.getSkill().equals("3")) {
                    dificultadTextView.setText("Dificil");
                    dificultadBaseTextView.setText("Dificil");
                }
            }
            // Distancia total
            LinearLayout distancia = (LinearLayout) findViewById(R.id.distanciaTotalBasic);
            // Builds one vertical layout of text lines, one per distance-and-price pair, and
            // appends it once to the distance container.
            if (evento.getDistancias() != null && evento.getDistancias().size() > 0) {
                LinearLayout linearLayout = new LinearLayout(mContext);
                getWidth(mContext);
                // Converts 38dp into pixels for the fixed height of each distance line.
                float offsetText = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics());
                android.view.ViewGroup.LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                for (EventDistance eventDistance : evento.getDistancias()) {
                    double distance = eventDistance.getDistancia();
                    // Distances of exactly 0 add no line at all.
                    if (distance != 0) {
                        // A distance with no price list, or an empty one, gets one line, e.g. 10.0
                        // gives "10.0 km -  Sin Precio".
                        if (eventDistance.getPrecios()==null || eventDistance.getPrecios().size()<=0){
                            String literalDistancia = String.valueOf(distance) + " km" + " - " + " Sin Precio";
                            anadirDistancia(linearLayout, offsetText, literalDistancia);
                        }else {
                            // Each price adds its own line. With distance 10.0, price "15", start
                            // code S and end code E the line reads "10.0 km - 15€ ( S - E )"; with
                            // no end code it reads "10.0 km - 15€ ( S - - )", and with no start
                            // code the bracket part is left out.
                            for (EventPrice price : eventDistance.getPrecios()) {
                                String literalDistancia = String.valueOf(distance) + " km" + " - " + price.getPrecio() + "\u20ac";
                                if (price.getCodFechaInicio() != null) {
                                    literalDistancia = literalDistancia + " ( " + price.getCodFechaInicio()+
                                            " - ";
                                    if (price.getCodFechaFin() != null) {
                                        literalDistancia = literalDistancia + price.getCodFechaFin() + " )";
                                    } else {
                                        literalDistancia = literalDistancia + "- )";
                                    }
                                }
                                anadirDistancia(linearLayout, offsetText, literalDistancia);
                            }
                        }
                    }
                }

                distancia.addView(linearLayout);
            }

            // Fecha y hora
            TextView textFecha = (TextView) findViewById(R.id.fecha);
            TextView textFechaEncuentro = (TextView) mInfoContainer.findViewById(R.id.fechaEncuentro);
            // The meeting date string is parsed, formatted by DateUtils, and written to both the
            // header and the info tab.
            String formatDate = DateUtils.getDateFormatUTC(DateUtils.getDateForString(evento.getFechaEncuentroStr()));

            textFechaEncuentro.setText(formatDate);
            textFecha.setText(formatDate);

            TextView textHora = (TextView) findViewById(R.id.hora);
            TextView textHoraEncuentro = (TextView) mInfoContainer.findViewById(R.id.horaEncuentro);
            textHora.setText(evento.getHoraEncuentro());
            textHoraEncuentro.setText((evento.getHoraEncuentro()));

            TextView tipoEventDes = (TextView) mInfoContainer.findViewById(R.id.tipoEventDes);
            tipoEventDes.setText(evento.getTipoEvento());

            TextView textAutor = (TextView) mInfoContainer.findViewById(R.id.nameAutor);
            textAutor.setText(evento.getAuthor());

            LinearLayout progressBar = (LinearLayout) mInfoContainer.findViewById(R.id.marker_progress_info);
            progressBar.setVisibility(View.GONE);

            LinearLayout container = (LinearLayout) mInfoContainer.findViewById(R.id.container_tab_info);
            container.setVisibility(View.VISIBLE);

            // Set last, so a run that throws before this point leaves the flag false and the next
            // activation runs it again.
            mInfoLoaded = true;
        }
    }

    /**
     * Adds one bold 12sp line, dark text on white, whose height is the pixel value from
     * offsetText.
     */
    private void anadirDistancia(LinearLayout linearLayout, float offsetText, String literalDistancia) {
        TextView textDistance = new TextView(mContext);
        textDistance.setText(literalDistancia);
        textDistance.setTextColor(Color.parseColor("#111111"));
        textDistance.setBackgroundColor(Color.parseColor("#FFFFFF"));
        textDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textDistance.setTypeface(null, Typeface.BOLD);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                (int) offsetText);
        textDistance.setLayoutParams(layoutParams);
        linearLayout.addView(textDistance);
    }

    /**
     * Without a route, shows the text panel and hides the map; with a route, draws the track,
     * centers the map on it and sets a zoom that fits its latitude span. The progress marker is
     * hidden in both cases.
     */
    private void loadTrack() {
        if (!mTrackLoaded) {
            mMapView = (MapView) findViewById(R.id.mapviewPreview);
            // preparamos el mapa y dibujamos la ruta prevista
            if (evento.getRuta() == null) {
                LinearLayout textRecorrido = (LinearLayout) mTrackContainer.findViewById(R.id.container_tab_preview);
                textRecorrido.setVisibility(View.VISIBLE);
                LinearLayout containerMapPreview = (LinearLayout) mTrackContainer.findViewById(R.id.container_tab_map_preview);
                containerMapPreview.setVisibility(View.GONE);
            } else {
                LinearLayout textRecorrido = (LinearLayout) mTrackContainer.findViewById(R.id.container_tab_preview);
                textRecorrido.setVisibility(View.GONE);
                LinearLayout containerMapPreview = (LinearLayout) mTrackContainer.findViewById(R.id.container_tab_map_preview);
                containerMapPreview.setVisibility(View.VISIBLE);

                // All three route helpers parse the same KML preview string and silently ignore
                // parse failures.
                mMapView.setBuiltInZoomControls(true);

                // Center of the route's bounding box, used as the map's animation target.
                GeoPoint srcGeoPoint = getStartGeoPoint();
                DrawKmlPath(null, Color.RED, mMapView);

                MapController mc = mMapView.getController();
                mc.animateTo(srcGeoPoint);
                mc.setZoom(calculeScaleMap());
            }

            LinearLayout progressBar = (LinearLayout) mTrackContainer.findViewById(R.id.marker_progress_track);
            progressBar.setVisibility(View.GONE);

            mTrackLoaded = true;
        }
    }

    /**
     * Starts the fetch of attendees and returns at once; the table is built by handler message 2
     * on the UI thread.
     */
    private void loadParticipants() {
        if (!mParticipantsLoaded) {
            // Cargamos los asistentes del evento si no se han cargado
            Thread threadCargarAsistentes = new Thread() {
                @Override
                public void run() {
                    // Runs on the worker thread; the fields are written before sendEmptyMessage,
                    // so the handler sees them filled.
                    attachUsers = eventService.getEventUserAttach(evento.getId());
                    cargadosAsistentes = true;
                    handler.sendEmptyMessage(2);
                }
            };
            threadCargarAsistentes.start();

            mParticipantsLoaded = true;
        }
    }

	/**
	 * Results of subscription changes: 0 confirmed, 1 maybe, 2 removed. Each dialog's Accept
	 * button updates the participant list with the same code. Code 3 is the not-registered prompt
	 * sent from the options menu, and 4 a change that did not reach the backend.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                case 0:
                    dialogResultado = customAlertDialog(mContext, "Confirmado", "Has confirmado tu participacion en el evento", R.drawable.iconapp, "Aceptar");
                    dialogResultado.getButtonPositive().setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            dialogResultado.dismiss();
                            actualizarListaSubcripcion(0);
                        }
                    });
                    dialogResultado.show();
                    break;
			case 1:
				dialogResultado = customAlertDialog(mContext, "Posible Confirmacion", "Has confirmado tu posbile participacion en el evento", R.drawable.iconapp, "Aceptar");
				dialogResultado.getButtonPositive().setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialogResultado.dismiss();
						actualizarListaSubcripcion(1);
					}
				});
				dialogResultado.show();
				break;
			case 2:
				dialogResultado = customAlertDialog(mContext, "No Confirmacion", "Has eliminado tu participacion en el evento", R.drawable.iconapp, "Aceptar");
				dialogResultado.getButtonPositive().setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialogResultado.dismiss();
						actualizarListaSubcripcion(2);
					}
				});
				dialogResultado.show();
				break;
			case 4:
				dialogResultado = customAlertDialog(mContext, "Error", "No se ha podido actualizar tu participacion en el evento", R.drawable.iconapp, "Aceptar");
				dialogResultado.getButtonPositive().setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialogResultado.dismiss();
					}
				});
				dialogResultado.show();
				break;
			case 3:
				dialogResultado = DialogUtils.customAlertDialog(mContext, "No Registrado", "El usuario no esta registrado en el sistema, debes registrarte o crear una nueva cuenta", R.drawable.iconapp, "Aceptar", "Cancelar", mActivity);
				dialogResultado.getButtonPositive().setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, LoginActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtras(bundle);
						startActivity(intent);
						dialogResultado.dismiss();
					}
				});
				dialogResultado.getButtonNegative().setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialogResultado.dismiss();
					}
				});
				dialogResultado.show();
				break;
			}
		}
	};

    /**
     * Renders results on the UI thread: 0 after the event fetch, 2 after the participants fetch,
     * and 3 when a subscription action finds no valid session. Its message 3 differs from
     * handler2's message 3, which is sent by the options menu.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Application context, used in case 3 to start the login screen.
            final Context context = EventActivity.this.getApplicationContext();
            switch (msg.what) {
                case 0:
                    // Cargamos los datos generales
                    TextView textNombre = (TextView) findViewById(R.id.nameEvento);
                    textNombre.setText(evento.getName());

                    // The locality counts only when it is non-null, non-empty and not the text
                    // "null"; a valid address is then put in front, e.g. address "A" and locality
                    // "B" show as "A,B".
                    if (evento.getLocalidadEncuentro() != null && !"".equals(evento.getLocalidadEncuentro()) && !"null".equals(evento.getLocalidadEncuentro())) {
                        String direccion = evento.getLocalidadEncuentro().trim();
                        if (evento.getDireccionEncuentro() != null && !"".equals(evento.getDireccionEncuentro()) && !"null".equals(evento.getDireccionEncuentro())) {
                            direccion = evento.getDireccionEncuentro().trim() + "," + direccion;
                        }
                        TextView textDireccion = (TextView) findViewById(R.id.puntoEncuentro);
                        textDireccion.setText(direccion);

                        // The banner download sits inside the locality branch, so an event without
                        // a valid locality shows no banner even when it has a photo.
                        if (evento.getOriginalPhoto() != null && !"".equals(evento.getOriginalPhoto())) {
                            downloadFile(MainConstants.URL_GESTOR_DOC + evento.getOriginalPhoto(), (ImageView) findViewById(R.id.eventBanner));
                        }
                    }

                    TextView textDescripcionBreve = (TextView) findViewById(R.id.decription);
                    // The short description is rendered as HTML.
                    if (evento.getDescripcion() != null && !"".equals(evento.getDescripcion())) {
                        textDescripcionBreve.setText(Html.fromHtml(evento.getDescripcion()));
                    }

                    // The "more" button appears only when a detailed description exists; otherwise
                    // the short text is replaced by "Sin descripción", even when a short
                    // description was set just above.
                    if (evento.getDescripcionDetallada() != null && !"".equals(evento.getDescripcionDetallada())) {
                        Button moreInfo = (Button) findViewById(R.id.ButtonShowFullDescription);
                        moreInfo.setVisibility(View.VISIBLE);
                    } else {
                        textDescripcionBreve.setText("Sin descripci\u00f3n");
                        Button moreInfo = (Button) findViewById(R.id.ButtonShowFullDescription);
                        moreInfo.setVisibility(View.GONE);
                    }

                    ImageView imageViewTipoRuta = (ImageView) findViewById(R.id.imgTipoEvento);
                    // Codes "1" to "4" select the sport1 to sport4 icons; a null code hides the
                    // icon, and any other code keeps the layout's image.
                    if (evento.getPicto() != null) {
                        if (evento.getPicto().equals("1")) {
                            imageViewTipoRuta.setImageResource(R.drawable.sport1);
                        }
                        else if (evento.getPicto().equals("2")) {
                            imageViewTipoRuta.setImageResource(R.drawable.sport2);
                        }
                        else if (evento.getPicto().equals("3")) {
                            imageViewTipoRuta.setImageResource(R.drawable.sport3);
                        }
                        else if (evento.getPicto().equals("4")) {
                            imageViewTipoRuta.setImageResource(R.drawable.sport4);
                        }
                    }else{ imageViewTipoRuta.setVisibility(View.GONE);  }


                    // Replaces the loading panel with the event content.
                    scrollEvento.setVisibility(View.VISIBLE);
                    LinearLayout layoutLoadingData = (LinearLayout) findViewById(R.id.layoutLoadingData);
                    layoutLoadingData.setVisibility(View.GONE);

                    // The info tab is filled right away; the other tabs wait for activation.
                    loadInfo();
                    break;
                // Builds the participant table from attachUsers, adds at most 11 rows, and shows
                // "see more" or the empty-state panel.
                case 2:
                    // Ocultamos el boton Ver más y el marcador de progreso de la informacion
                    LinearLayout buttonShowMore =  (LinearLayout)mParticipantsContainer.findViewById(R.id.showMore);
                    buttonShowMore.setVisibility(View.GONE);
                    // Hides the info tab's progress marker; the participants marker is hidden at
                    // the end of this case.
                    LinearLayout markerProgressParticipants =  (LinearLayout) mInfoContainer.findViewById(R.id.marker_progress_info);
                    markerProgressParticipants.setVisibility(View.GONE);

                    TableLayout listUsuariosAttach = (TableLayout)mParticipantsContainer.findViewById(R.id.listParticipants);
                    mParticipantsContainer.findViewById(R.id.container_tab_participants).setVisibility(View.VISIBLE);
                    findViewById(R.id.container_tab_no_participants).setVisibility(View.GONE);
                    // The adapter builds each row view with getView(i, null, null), so no views
                    // are reused.
                    final ParticipanteAdapter usuarioAdapter = new ParticipanteAdapter(EventActivity.this, (List<User>) attachUsers);

                    int i = 0;
                    // The loop breaks right after adding the row at index 10, so up to 11 rows (0
                    // to 10) are added. A list of 5 ends with i = 5, and a list of 10 ends with i
                    // = 10 without reaching the break.
                    for(i = 0 ; i< attachUsers.size() ; i++) {
                        final User usuario = ((List<User>) attachUsers).get(i);

                        View layoutItem = usuarioAdapter.getView(i, null, null);

                        TableRow tr = new TableRow(mContext);
                        tr.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                        tr.setGravity(Gravity.CENTER);
                        tr.addView(layoutItem, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
                        tr.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(EventActivity.this, Profile.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("userId", usuario.getIdUsuario());
                                intent.putExtras(bundle);
                                startActivity( intent );
                            }
                        });
                        listUsuariosAttach.addView(tr);
                        // Each row opens Profile with the participant's id under "userId".
                        if(i==10){
                            break;
                        }
                    }

                    // "See more" appears only when the loop stopped at i = 10 and more than 11
                    // users exist: 12 users show it, while 11 or 10 users do not.
                    if(i==10 && attachUsers.size() > i + 1){
                        LinearLayout showMore =  (LinearLayout)mParticipantsContainer.findViewById(R.id.showMore);
                        showMore.setVisibility(View.VISIBLE);
                        LinearLayout tagNoParticipant =  (LinearLayout) findViewById(R.id.container_tab_no_participants);
                        tagNoParticipant.setVisibility(View.GONE);
                    }else if(i==0){
                        LinearLayout showMore =  (LinearLayout)mParticipantsContainer.findViewById(R.id.showMore);
                        showMore.setVisibility(View.GONE);

                        LinearLayout tagParticipant =  (LinearLayout) mParticipantsContainer.findViewById(R.id.container_tab_participants);
                        tagParticipant.setVisibility(View.GONE);
                        LinearLayout tagNoParticipant =  (LinearLayout) findViewById(R.id.container_tab_no_participants);
                        tagNoParticipant.setVisibility(View.VISIBLE);
                    }
                    LinearLayout markerProgressParticipants2 =  (LinearLayout) mParticipantsContainer.findViewById(R.id.marker_progress_participants);
                    markerProgressParticipants2.setVisibility(View.GONE);
                    break;
                // Login prompt for subscription actions started without a valid session; Accept
                // goes to LoginActivity and Cancel just closes. Both hide the keyboard.
                case 3:
                    dialogResultado = customAlertDialog(mContext, EventActivity.this.getString(R.string.buttonValidar),
                            EventActivity.this.getString(R.string.noValitateToTrack), R.drawable.iconapp, EventActivity.this.getString(R.string.aceptar), EventActivity.this.getString(R.string.cancelar));

                    dialogResultado.getButtonPositive().setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            dialogResultado.dismiss();
                            ocultarTeclado();
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                    });
                    dialogResultado.getButtonNegative().setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            dialogResultado.dismiss();
                            ocultarTeclado();
                        }
                    });
                    dialogResultado.show();
                    break;
            }
        }
    };

	/**
	 * Tab button handlers: each makes its tab active, then loads it; the load methods do nothing
	 * if the tab is already filled.
	 */
	public void activarPestaniaInfo(View view) {
		mScrollHorizontal.setActiveTab(0);
		loadInfo();
	}

	public void activarPestaniaRecorrido(View view) {
		mScrollHorizontal.setActiveTab(1);
		loadTrack();
	}

	public void activarPestaniaParticipantes(View view) {
		mScrollHorizontal.setActiveTab(2);
		loadParticipants();
	}

    /**
     * Offers three choices whose positions map to actions: 0 leave, 1 maybe, 2 confirm.
     */
    public void onclickOptionEvento(View view){
        List<String> options = new ArrayList<String>();
        options.add(getString(R.string.noInscription));
        options.add(getString(R.string.doubtIncription));
        options.add(getString(R.string.yesInscription));

        new OptionMenuHoloAdapter(mContext, options);
        final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(mContext, view, options, true);

        // Each choice needs both IDUSER and COOKIESession set; otherwise handler2 message 3 shows
        // the register prompt. The action methods also reject IDUSER -1, and they prompt through
        // handler message 3 instead.
        alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int item, long id) {
                alertDialogTrackOptions.hide();
                if(item==0){
                    if (SessionData.IDUSER != null && SessionData.COOKIESession != null) {
                        onButtonNoIscribirme();
                    } else {
                        handler2.sendEmptyMessage(3);
                    }
                }else if(item==1){
                    if (SessionData.IDUSER != null && SessionData.COOKIESession != null) {
                        onButtonPuedeAsista();
                    } else {
                        handler2.sendEmptyMessage(3);
                    }
                }else if(item==2){
                    if (SessionData.IDUSER != null && SessionData.COOKIESession != null) {
                        onButtonConfirmar();
                    } else {
                        handler2.sendEmptyMessage(3);
                    }
                }
            }
        });

        alertDialogTrackOptions.show();

    }

    /**
     * Confirms attendance with state "ASISTENTE". When the event requires DNI or phone, a dialog
     * collects them first and sending waits for its Accept; otherwise it sends right away. The
     * result arrives as handler2 message 0, or 4 when it fails.
     */
    private void onButtonConfirmar() {
        user = leerSettings();
        // Unlike the other two actions, this one starts from the event's own subscription data,
        // which may be null.
        datosSubcripcion = evento.getDatosSubcription();
        if (SessionData.COOKIESession != null && SessionData.IDUSER != null && SessionData.IDUSER.intValue() != -1) {
            if(evento.getDatosSubcription()!=null && (evento.getDatosSubcription().isDniRequired() || evento.getDatosSubcription().isPhoneRequired()) ){
                dialogDatosObligatorios = customAlertDataSubcriptionDialog(mContext, "Datos Requeridos para participar", R.drawable.iconapp, this.getString(R.string.aceptar), this.getString(R.string.cancelar));

                // Only the required fields are shown; Accept still reads both fields, so a hidden
                // field sends its current text.
                if(!evento.getDatosSubcription().isDniRequired()){ dialogDatosObligatorios.getTextDni().setVisibility(View.GONE);
                }else{ dialogDatosObligatorios.getTextDni().setVisibility(View.VISIBLE); }

                if(!evento.getDatosSubcription().isPhoneRequired()){ dialogDatosObligatorios.getTextPhone().setVisibility(View.GONE);
                }else{ dialogDatosObligatorios.getTextPhone().setVisibility(View.VISIBLE); }

                dialogDatosObligatorios.getButtonPositive().setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialogDatosObligatorios.dismiss();
                        if(datosSubcripcion == null){datosSubcripcion = new DatosSubcription();}
                        ocultarTeclado();
                        // The DNI and phone texts are sent as typed; no format check happens here.
                        String phone = dialogDatosObligatorios.getTextPhone().getText().toString();
                        String dni = dialogDatosObligatorios.getTextDni().getText().toString();
                        datosSubcripcion.setDni(dni);
                        datosSubcripcion.setPhone(phone);
                        datosSubcripcion.setEstadoSubcripcion("ASISTENTE");
                        confirmarSubcripcion(datosSubcripcion);
                    }
                });
                dialogDatosObligatorios.getButtonNegative().setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialogDatosObligatorios.dismiss();
                        ocultarTeclado();
                    }
                });
                // Any open options dialog is closed so the data dialog is the only one showing.
                if (alertDialogOptionMoreOption != null) {
                    alertDialogOptionMoreOption.dismiss();
                }
                dialogDatosObligatorios.show();
            } else {
                // Events with no required data create an empty payload if needed and send only the
                // state.
                if(datosSubcripcion == null){datosSubcripcion = new DatosSubcription();}
                datosSubcripcion.setEstadoSubcripcion("ASISTENTE");
                confirmarSubcripcion(datosSubcripcion);
            }
        } else {
            // Reached when the cookie or user id is missing, or the user id is -1.
            handler.sendEmptyMessage(3);
        }
    }


    /**
     * Same flow as onButtonConfirmar with state "OBSERVADOR", result through posibleSubcripcion
     * (handler2 message 1 or 4). datosSubcripcion is not reset from the event here, so it reuses
     * the object left by an earlier action.
     */
    private void onButtonPuedeAsista() {
        user = leerSettings();
        if (SessionData.COOKIESession != null && SessionData.IDUSER != null && SessionData.IDUSER.intValue() != -1) {
            if(evento.getDatosSubcription()!=null && (evento.getDatosSubcription().isDniRequired() || evento.getDatosSubcription().isPhoneRequired()) ){
                dialogDatosObligatorios = customAlertDataSubcriptionDialog(mContext, "Datos Requeridos para participar", R.drawable.iconapp, this.getString(R.string.aceptar), this.getString(R.string.cancelar));

                if(!evento.getDatosSubcription().isDniRequired()){ dialogDatosObligatorios.getTextDni().setVisibility(View.GONE);
                }else{ dialogDatosObligatorios.getTextDni().setVisibility(View.VISIBLE); }

                if(!evento.getDatosSubcription().isPhoneRequired()){ dialogDatosObligatorios.getTextPhone().setVisibility(View.GONE);
                }else{ dialogDatosObligatorios.getTextPhone().setVisibility(View.VISIBLE); }

                dialogDatosObligatorios.getButtonPositive().setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialogDatosObligatorios.dismiss();
                        if(datosSubcripcion == null){datosSubcripcion = new DatosSubcription();}
                        ocultarTeclado();
                        String phone = dialogDatosObligatorios.getTextPhone().getText().toString();
                        String dni = dialogDatosObligatorios.getTextDni().getText().toString();
                        datosSubcripcion.setDni(dni);
                        datosSubcripcion.setPhone(phone);
                        datosSubcripcion.setEstadoSubcripcion("OBSERVADOR");
                        posibleSubcripcion(datosSubcripcion);
                    }
                });
                dialogDatosObligatorios.getButtonNegative().setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dialogDatosObligatorios.dismiss();
                        ocultarTeclado();
                    }
                });
                if (alertDialogOptionMoreOption != null) {
                    alertDialogOptionMoreOption.dismiss();
                }
                dialogDatosObligatorios.show();
            } else {
                if(datosSubcripcion == null){datosSubcripcion = new DatosSubcription();}
                datosSubcripcion.setEstadoSubcripcion("OBSERVADOR");
                posibleSubcripcion(datosSubcripcion);
            }
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * No data dialog appears for leaving; only the state "NO_INSCRITO" is sent. The result arrives
     * as handler2 message 2, or 4 when it fails.
     */
    private void onButtonNoIscribirme() {
        user = leerSettings();
        if (SessionData.COOKIESession != null && SessionData.IDUSER != null && SessionData.IDUSER.intValue() != -1) {
            // The shared payload is reused, so any DNI and phone set earlier are sent along with
            // the new state.
            if(datosSubcripcion == null){datosSubcripcion = new DatosSubcription();}
            datosSubcripcion.setEstadoSubcripcion("NO_INSCRITO");
            eliminarSubcripcion(datosSubcripcion);
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * The network call runs on its own thread, and handler2 message 0 follows as soon as it
     * returns, or 4 when it fails.
     */
    private void confirmarSubcripcion(final DatosSubcription datosSubcription){
        // Confirma la asistencia al evento

        Thread threadConfirmaEvento = new Thread() {
            @Override
            public void run() {
                handler2.sendEmptyMessage(eventService.updateEventSubscription(evento.getId(), datosSubcription) ? 0 : 4);
            }
        };
        threadConfirmaEvento.start();
    }

    /**
     * Sends the "maybe" payload on a worker thread; handler2 gets 1 on success, 4 on failure.
     */
    private void posibleSubcripcion(final DatosSubcription datosSubcription){
        // Confirma la posible asistencia al evento

        Thread threadPosibleConfirmaEvento = new Thread() {
            @Override
            public void run() {
                handler2.sendEmptyMessage(eventService.updateEventSubscription(evento.getId(), datosSubcription) ? 1 : 4);
            }
        };
        threadPosibleConfirmaEvento.start();
    }

    /**
     * Sends the withdrawal payload on a worker thread; handler2 gets 2 on success, 4 on failure.
     */
    private void eliminarSubcripcion(final DatosSubcription datosSubcription){
        Thread threadNoConfirmaEvento = new Thread() {
            @Override
            public void run() {
                handler2.sendEmptyMessage(eventService.updateEventSubscription(evento.getId(),datosSubcription) ? 2 : 4);
            }
        };
        threadNoConfirmaEvento.start();
    }

    /**
     * Patches the participant table after a successful change: 0 shows the current user as
     * "Confirmado", 1 as "Dudoso", and 2 removes the user's row. Only a missing or empty table
     * reloads all participants from the server.
     */
    private void actualizarListaSubcripcion(int actionSubcription) {
        TableLayout listUsuariosAttach = (TableLayout)mParticipantsContainer.findViewById(R.id.listParticipants);
        boolean procesado = false;
        // Each row's first child is the adapter's item layout; its iduser and estado text views
        // identify the user and show the state.
        if(listUsuariosAttach!=null && listUsuariosAttach.getChildCount()>0){
            for(int i=0; i< listUsuariosAttach.getChildCount()  ; i++){
                TableRow rowAsistentes = (TableRow) listUsuariosAttach.getChildAt(i);
                if(rowAsistentes.getChildCount()>0 ){
                    LinearLayout linearLayoutitemUser = (LinearLayout) rowAsistentes.getChildAt(0);
                    if(linearLayoutitemUser != null && linearLayoutitemUser.getChildCount()>0){
                        TextView estadoTView = (TextView)((LinearLayout) rowAsistentes.getChildAt(0)).findViewById(R.id.estado);
                        TextView idUsertTView = (TextView)((LinearLayout) rowAsistentes.getChildAt(0)).findViewById(R.id.iduser);
                        if(idUsertTView!=null) {
                            // The iduser text must be a decimal integer, or Integer.valueOf throws
                            // NumberFormatException.
                            int idUser = Integer.valueOf(idUsertTView.getText().toString());

                            if (SessionData.IDUSER != null && idUser == SessionData.IDUSER.intValue()) {
                                if(actionSubcription == 0){
                                    estadoTView.setText("Confirmado");
                                    procesado = true;
                                }
                                if(actionSubcription == 1){
                                    estadoTView.setText("Dudoso");
                                    procesado = true;
                                }else if(actionSubcription == 2){
                                    // Removing the row shifts the later rows down by one index
                                    // during this loop.
                                    listUsuariosAttach.removeViews(i,1);
                                    procesado = true;
                                }
                            }

                        }
                    }
                }
            }
            // Confirm or maybe with no row for the current user appends a new row built from the
            // user's basic data; withdrawal with no matching row changes nothing.
            if(!procesado && (actionSubcription == 0 || actionSubcription == 1)){
                // The user lookup is made on the calling thread, which is the UI thread when this
                // runs from a handler2 dialog.
                final User user = userService.getUserDataBasic(String.valueOf(SessionData.IDUSER));

                List<User> attachUsers = new ArrayList<User>();
                attachUsers.add(user);
                final ParticipanteAdapter usuarioAdapter = new ParticipanteAdapter(EventActivity.this, (List<User>) attachUsers);

                View layoutItem = usuarioAdapter.getView(0, null, null);

                TableRow tr = new TableRow(mContext);
                tr.addView(layoutItem);
                tr.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(EventActivity.this, Profile.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", user.getIdUsuario());
                        intent.putExtras(bundle);
                        startActivity( intent );
                    }
                });
                listUsuariosAttach.addView(tr);

            }
            // With rows present the table is patched in place and no reload happens.
            return;
        }
        // Clearing the flags lets loadParticipants start a new fetch, which handler message 2
        // renders into the table.
        cargadosAsistentes=false;
        mParticipantsLoaded = false;
        loadParticipants();
    }

    /**
     * Computes the center of the route's bounding box in microdegrees (degrees × 1E6, the unit
     * GeoPoint uses). If parsing fails at the first point the bounds stay 0, giving GeoPoint(0,
     * 0); a failure later keeps the bounds reached so far.
     */
    private GeoPoint getStartGeoPoint() {

        int maxLatitude = 0;
        int minLatitude = 0;
        int maxLongitude = 0;
        int minLongitude = 0;

        try {
            String kml = evento.getRuta().getPointKMLPreview();

            // Only the first space-separated token is used; its comma-separated parts are
            // "lng|lat" pairs.
            String[] kmlRows = kml.split(" ");
            String coord[] = kmlRows[0].split(",");

            // Reading starts at index 1, and the loop stops before the last index, so parts 0 and
            // length-1 never count toward the bounds.
            String lngLat[] = coord[1].split("\\|");
            // E.g. "2.0|40.0" gives latitude 40000000 and longitude 2000000.
            int latitude = (int) (Double.parseDouble(lngLat[1]) * 1E6);
            int longitude = (int) (Double.parseDouble(lngLat[0]) * 1E6);
            minLatitude = latitude;
            maxLatitude = latitude;
            minLongitude = longitude;
            maxLongitude = longitude;

            // With points 2.0|40.0 and 2.1|40.2 the bounds are lat 40000000 to 40200000, so the
            // center is (40100000, 2050000).
            for (int i = 1; i < coord.length - 1; i++) {
                lngLat = coord[i].split("\\|");
                latitude = (int) (Double.parseDouble(lngLat[1]) * 1E6);
                longitude = (int) (Double.parseDouble(lngLat[0]) * 1E6);
                if (latitude < minLatitude) {
                    minLatitude = latitude;
                }
                if (latitude > maxLatitude) {
                    maxLatitude = latitude;
                }
                if (longitude < minLongitude) {
                    minLongitude = longitude;
                }
                if (longitude > maxLongitude) {
                    maxLongitude = longitude;
                }
            }
        } catch (Exception e) {
        }
        // Midpoints in int; the largest sum, 2 × 180000000 for longitude, fits in int.
        int Lat = (minLatitude + maxLatitude) / 2;
        int Lng = (minLongitude + maxLongitude) / 2;

        GeoPoint srcGeoPoint = new GeoPoint(Lat, Lng);

        return srcGeoPoint;
    }

    /**
     * Adds a start marker at the first parsed point, then one colored path overlay per later
     * point, each joined to the one before. The same first-token, index-1-to-length-2 parsing as
     * getStartGeoPoint applies, and any exception stops drawing with the overlays added so far
     * kept.
     */
    private void DrawKmlPath(GeoPoint dest, int color, MapView mMapView01) {
        try {

            String kml = evento.getRuta().getPointKMLPreview();

            String[] kmlRows = kml.split(" ");
            String coord[] = kmlRows[0].split(",");

            String lngLat[] = coord[1].split("\\|");
            int latitude = (int) (Double.parseDouble(lngLat[1]) * 1E6);
            int longitude = (int) (Double.parseDouble(lngLat[0]) * 1E6);
            GeoPoint startGP = new GeoPoint(latitude, longitude);
            // The start marker gets the same point as both ends.
            mMapView01.getOverlays().add(new MyOverLay(startGP, startGP, MyOverLay.MODE_START));
            GeoPoint gp1;
            GeoPoint gp2 = startGP;

            // gp2 carries the previous point into the next pass, so consecutive overlays join into
            // one line.
            for (int i = 1; i < coord.length - 1; i++) {
                lngLat = coord[i].split("\\|");
                gp1 = gp2;
                latitude = (int) (Double.parseDouble(lngLat[1]) * 1E6);
                longitude = (int) (Double.parseDouble(lngLat[0]) * 1E6);
                gp2 = new GeoPoint(latitude, longitude);
                mMapView01.getOverlays().add(new MyOverLay(gp1, gp2, MyOverLay.MODE_PATH, color));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Picks a map zoom level from the route's latitude span only, using the same parsing and
     * bounds as getStartGeoPoint.
     */
    private int calculeScaleMap() {
        int scale = 3;

        int maxLatitude = 0;
        int minLatitude = 0;
        int maxLongitude = 0;
        int minLongitude = 0;

        try {
            String kml = evento.getRuta().getPointKMLPreview();

            String[] kmlRows = kml.split(" ");
            String coord[] = kmlRows[0].split(",");

            String lngLat[] = coord[1].split("\\|");
            int latitude = (int) (Double.parseDouble(lngLat[1]) * 1E6);
            int longitude = (int) (Double.parseDouble(lngLat[0]) * 1E6);
            minLatitude = latitude;
            maxLatitude = latitude;
            minLongitude = longitude;
            maxLongitude = longitude;

            for (int i = 1; i < coord.length - 1; i++) {
                lngLat = coord[i].split("\\|");
                latitude = (int) (Double.parseDouble(lngLat[1]) * 1E6);
                longitude = (int) (Double.parseDouble(lngLat[0]) * 1E6);
                if (latitude < minLatitude) {
                    minLatitude = latitude;
                }
                if (latitude > maxLatitude) {
                    maxLatitude = latitude;
                }
                if (longitude < minLongitude) {
                    minLongitude = longitude;
                }
                if (longitude > maxLongitude) {
                    maxLongitude = longitude;
                }
            }
        } catch (Exception e) {

        }
        // min minus max is zero or negative, so abs is taken below; dividing by 1000 turns
        // microdegrees into thousandths of a degree.
        int Lat = (minLatitude - maxLatitude) / 1000;
        int Lng = (minLongitude - maxLongitude) / 1000;

        // A span of 0.03° is 30000 microdegrees, so 30 falls under 50 and gives zoom 14; 25 or
        // less maps to 15, and 110 or more to 11.
        if (Math.abs(Lat) < 25) {
            scale = 15;
        } else if (Math.abs(Lat) < 50) {
            scale = 14;
        } else if (Math.abs(Lat) < 80) {
            scale = 13;
        } else if (Math.abs(Lat) < 110) {
            scale = 12;
        } else {
            scale = 11;
        }
        return scale;
    }

    /**
     * Shows the detailed description as HTML; the button is visible only when that text exists
     * (handler message 0).
     */
    public void onButtonShowFullDescription(View view) {
        dialogResultado = DialogUtils.customAlertDialog(mContext, "Info", Html.fromHtml(evento.getDescripcionDetallada()), R.drawable.iconapp, this.getString(R.string.aceptar), mActivity, true);
        dialogResultado.getButtonPositive().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialogResultado.dismiss();
            }
        });
        dialogResultado.show();
    }

    /**
     * The meeting coordinates are strings; Double.valueOf throws for null or non-numeric values
     * before the map opens.
     */
    public void onClickViewPointStart(View view) {
        Double latEncuentro = Double.valueOf(evento.getLantitudEncuentro());
        Double lngEncuentro = Double.valueOf(evento.getLongitudEncuentro());

        // Converted to integer microdegrees, e.g. 40.5 becomes 40500000, and sent as "ilat" and
        // "ilng".
        Integer ilat = (int) (latEncuentro * 1E6);
        Integer ilng = (int) (lngEncuentro * 1E6);
        Intent intent = new Intent(EventActivity.this,MapLocationPointActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ilat", ilat);
        bundle.putInt("ilng",ilng);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the author's profile only when an author name is present, passing getLinkAutor under
     * the same "userId" key the participant rows use.
     */
    public void onIrUsuario(View view) {
        if (evento.getAuthor() != null && !"".equals(evento.getAuthor())) {
            Intent intent = new Intent( EventActivity.this, Profile.class );
            Bundle bundle = new Bundle();
            bundle.putSerializable("userId", evento.getLinkAutor());
            intent.putExtras(bundle);
            startActivity( intent );
        }
    }

}
