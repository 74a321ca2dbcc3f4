package es.vallatec.loc.droid.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;

import es.vallatec.loc.droid.adapter.EventAdapter;
import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.bean.FilterEvento;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.List;

/**
 * ProfileEventActivity
 * Vista con los eventos de un usuario
 * 
 */
public class ProfileEventActivity extends ActivityBribedex {

	/*
	 * Constantes
	 */
	public static final int ACTIVIDADTODAS = 0;

	/*
	 * Variables globales
	 */
	private Dialog dialogCarga = null;
	private List<Evento> listaEvento = new ArrayList<Evento>();
	private List<Evento> listaEventoTemp = new ArrayList<Evento>();
	private int mActualPage = 0;
	/**
	 * Requests ask for one row more than this. A full 13-row reply is how another page is
	 * detected.
	 */
	protected static final int PAGE_INTERVAL = 12;
	/**
	 * With PAGE_INTERVAL at 12 this is 10. It is the row count passed in the first request of each
	 * search.
	 */
	private int intervaloPagina = PAGE_INTERVAL - 2;
	private boolean isReading = false;
	private FilterEvento mFilterEvent;
	AlertDialog alert = null;
	private AlertDialog alertDialogOptionSearch;
	private LinearLayout searchData;
	private ListView listViewEventos;
	private Integer mUserId;
	private boolean finish = false;

	/*
	 * Handler manejador de la interfaz gráfica
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Context context = getApplicationContext();

			switch (msg.what) {
			case 0:
				// A null or empty result shows the no-results text and hides both the list and the
				// loading layout.
				if (listaEvento != null && listaEvento.size() > 0) {
					TextView noFountEvent = (TextView) findViewById(R.id.noFountEvent);
					noFountEvent.setVisibility(View.GONE);

					ListView listViewEvento = (ListView) findViewById(R.id.listEventosEncontradas);
					listViewEvento.setVisibility(View.VISIBLE);
					searchData.setVisibility(View.GONE);

					ListView listViewSearchResult = (ListView) findViewById(R.id.listEventosEncontradas);
					EventAdapter arrayAdapter = new EventAdapter(mActivity, context, listaEvento,
							null);
					listViewSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
							Evento evento = (Evento) ((AdapterView<?>) adapterView).getAdapter().getItem(
									position);

							Intent intent = new Intent(ProfileEventActivity.this,
									EventActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("eventId", evento.getId());
							intent.putExtras(bundle);

							if (evento.getId() != null)
								startActivity(intent);
						}
					});
					listViewSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(final AbsListView view, final int scrollState) {

						}

						@Override
						public void onScroll(final AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							// Runs on the main thread, where the activity builds this handler.
							// Workers send what 0 after the first page and what 1 after each later
							// page, so the views are only touched here.
							if (!isReading && !finish
									&& (visibleItemCount < totalItemCount
											&& firstVisibleItem + visibleItemCount == totalItemCount)) {
								paginarEventos();
							}
						}
					});
					listViewSearchResult.setAdapter(arrayAdapter);

				} else {
					TextView noFountEvent = (TextView) findViewById(R.id.noFountEvent);
					noFountEvent.setVisibility(View.VISIBLE);
					ListView listViewEvento = (ListView) findViewById(R.id.listEventosEncontradas);
					listViewEvento.setVisibility(View.GONE);

					LinearLayout layoutSearchingData = (LinearLayout) findViewById(R.id.layoutSearchingData);
					layoutSearchingData.setVisibility(View.GONE);
				}
				break;
			case 1: {
				listViewEventos.setVisibility(View.VISIBLE);
				searchData.setVisibility(View.GONE);
				ListView listViewSearchResult = (ListView) findViewById(R.id.listEventosEncontradas);
				// The cast relies on the what 0 branch having already set an EventAdapter on this
				// list. A what 1 message that comes before it would fail here.
				EventAdapter adapter = (EventAdapter) listViewSearchResult.getAdapter();

				adapter.update(listaEventoTemp);
				((BaseAdapter) listViewSearchResult.getAdapter()).notifyDataSetChanged();

				isReading = false;
			}
				break;
			}
		}
	};

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventsearchresult);

		listViewEventos = (ListView) findViewById(R.id.listEventosEncontradas);
		searchData = (LinearLayout) findViewById(R.id.layoutSearchingData);

		listViewEventos.setVisibility(View.GONE);
		searchData.setVisibility(View.VISIBLE);

		// The intent must carry a "userId" extra as a string that parses to an integer. Without
		// extras or with non-numeric text, the activity fails on creation.
		mUserId = Integer.valueOf(getIntent().getExtras().getString("userId"));

		initEventFilter();

		// Assigned before buscarEventos starts the worker, because the handler passes mActivity to
		// the EventAdapter.
		mContext = this;
		mActivity = this;

		// creo el menu del slide
		setMenuSlide((LinearLayout) findViewById(R.id.containerListEvent), mActivity);

		buscarEventos();

		if (!isOnline()) {
			showActiveNet();
		}
	}

	/**
	 * onResume: crea la publicidad
	 */
	@Override
	protected void onResume() {
		super.onResume();
		crearPublicidad();
	}

	/**
	 * buscarEventos: Se obtiene los eventos
	 */
	public void buscarEventos() {
		// Each new search starts again from page 0. The first reply replaces listaEvento and gets
		// a fresh adapter.
		mActualPage = 0;
		finish = false;
		ocultarTeclado();
		procesarListaEventos();
	}

	/**
	 * procesarListaEventos
	 */
	private void procesarListaEventos() {
		new Thread() {
			public void run() {
				// Recogemos los eventos del usuario
				listaEvento = eventService.getEventosForUser(
						mUserId.toString(), mActualPage, intervaloPagina);

				listaEvento = eventService.getEventosForUser(
						String.valueOf(mUserId), mActualPage, PAGE_INTERVAL + 1);

				// Paginacion
				mActualPage = mActualPage + 1;
				// Asks for up to 13 rows (PAGE_INTERVAL + 1). If more than PAGE_INTERVAL (12)
				// come back, a paginator Evento is added as the last row. Otherwise finish is set
				// and scrolling loads nothing more.
				if (listaEvento != null && listaEvento.size() > PAGE_INTERVAL) {
					   Evento obj = new Evento();
					    obj.setPaginator(true);
					   listaEvento.add(obj);
				} else
					finish = true;

				handler.sendEmptyMessage(0);

			}
		}.start();
	}

	/**
	 * 
	 * Método que pagina y carga el resto de datos
	 */
	private void paginarEventos() {
		// Set on the main thread before the worker starts. It is cleared in the worker and again
		// in the what 1 branch, once the new rows are shown.
		isReading = true;
		new Thread() {
			public void run() {

				// obtenemos la siguiente página de eventos
				listaEventoTemp = eventService.getEventosForUser(mUserId
						.toString(), mActualPage, PAGE_INTERVAL + 1);

				// Paginacion
				mActualPage = mActualPage + 1;
				// Of up to 13 rows asked for, a 13th row (more than 12) adds a trailing paginator
				// Evento. A shorter or null page sets finish, so no later page is requested.
				if (listaEventoTemp != null
						&& listaEventoTemp.size() > PAGE_INTERVAL) {
					Evento obj = new Evento();
					obj.setPaginator(true);
					listaEventoTemp.add(obj);

				} else
					finish = true;

				// Refresco la lista
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * onSubirEventos: sin implementar
	 * 
	 * @param view
	 *            Vista que invoca al metodo
	 */
	public void onSubirEventos(View view) {
	}

	/*
	 * 
	 * Busqueda
	 */
	private DialogHolo alertDialogModalidad;
	private DialogHolo alertDialogDificultad;

	/**
	 * onclickSearch: metodo que captura el evento onclick sobre el
	 * botón de busqueda de eventos
	 * 
	 */
	public void onclickSearch(View v) {
		// Creamos el dialog con las opciones de búsqueda
		alertDialogOptionSearch = createDialogOptionSearchCustom();

		getWindowManager().getDefaultDisplay();

		alertDialogOptionSearch.show();

		WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
		// Sets the dialog at the top right, 64 px down and 400 px wide, with the height taken from
		// its content.
		WMLP.gravity = Gravity.TOP | Gravity.RIGHT;
		WMLP.y = 64; // y position
		WMLP.height = WindowManager.LayoutParams.WRAP_CONTENT;
		WMLP.width = 400;

		alertDialogOptionSearch.getWindow().setAttributes(WMLP);

		alertDialogOptionSearch.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
	}

	/**
	 * createDialogOptionSearchCustom
	 * Creamos el dialog con las opciones de búsqueda
	 */
	@SuppressLint("NewApi")
	public AlertDialog createDialogOptionSearchCustom() {

		// Array de strings que pasaremos a la lista
		List<String> options = new ArrayList<String>();
		// The order here gives the click indexes: 0 opens the modalidad dialog, 1 opens the
		// dificultad dialog.
		options.add("Modalidad");
		options.add("Dificultad");

		OptionMenuHoloAdapter mAdapter = new OptionMenuHoloAdapter(mContext,
				options);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				alertDialogOptionSearch.dismiss();
				if (item == 0) {
					onOptionModalidad();
				} else if (item == 1) {
					onOptionDificultad();
				}
			}
		});

		return builder.create();
	}

	/**
	 * onOptionModalidad
	 * 
	 */
	public void onOptionModalidad() {
		alertDialogModalidad = DialogUtils.dialogModalidad(mContext, this);
		alertDialogModalidad.show();
	}

	/**
	 * onOptionDificultad
	 * 
	 */
	public void onOptionDificultad() {
		alertDialogDificultad = DialogUtils.dialogDificultad(mContext, this);
		alertDialogDificultad.show();
	}

	/**
	 * onButtonCualquierModalidad Manejador del botón modalidad cualquiera
	 */
	public void onButtonCualquierModalidad(View view) {
		// -1 stands for any modalidad, as in initEventFilter. This handler needs onOptionModalidad
		// to have run first, or the dismiss call has no dialog to close.
		mFilterEvent.setTipoModalidad(-1);
		alertDialogModalidad.dismiss();
		((TextView) findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView) findViewById(R.id.listEventosEncontradas))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layoutSearchingData))
				.setVisibility(View.VISIBLE);
		buscarEventos();
	}

	/**
	 * onButtonMtb Manejador del botón de modalidad MTB
	 */
	public void onButtonMtb(View view) {
		// Hides the results and the no-results text, then shows the loading layout and reloads
		// from page 0.
		mFilterEvent.setTipoModalidad(1);
		alertDialogModalidad.dismiss();
		((TextView) findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView) findViewById(R.id.listEventosEncontradas))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layoutSearchingData))
				.setVisibility(View.VISIBLE);
		buscarEventos();
	}

	/**
	 * onButtonCiclismo manejador del botón de modalidad ciclismo
	 */
	public void onButtonCiclismo(View view) {
		mFilterEvent.setTipoModalidad(2);
		alertDialogModalidad.dismiss();
		((TextView) findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView) findViewById(R.id.listEventosEncontradas))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layoutSearchingData))
				.setVisibility(View.VISIBLE);
		buscarEventos();
	}

	/**
	 * onButtonRunning manejador del botón de modalidad Running
	 */
	public void onButtonRunning(View view) {
		mFilterEvent.setTipoModalidad(4);
		alertDialogModalidad.dismiss();
		((TextView) findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView) findViewById(R.id.listEventosEncontradas))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layoutSearchingData))
				.setVisibility(View.VISIBLE);
		buscarEventos();
	}

	/**
	 * onButtonSenderismo Manejador del botón de modalidad senderismo
	 * 
	 * @param view
	 *            Vista que invoca al metodo
	 */
	public void onButtonSenderismo(View view) {
		mFilterEvent.setTipoModalidad(3);
		alertDialogModalidad.dismiss();
		((TextView) findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView) findViewById(R.id.listEventosEncontradas))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layoutSearchingData))
				.setVisibility(View.VISIBLE);
		buscarEventos();
	}

	/**
	 * onButtonCualquieraDificultad manejador del botón de dificultad cualquiera
	 */
	public void onButtonCualquieraDificultad(View view) {
		// -1 stands for any dificultad. This handler needs onOptionDificultad to have run first,
		// or the dismiss call has no dialog to close.
		mFilterEvent.setTipoDificultad(-1);
		alertDialogDificultad.dismiss();
		((TextView) findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView) findViewById(R.id.listEventosEncontradas))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layoutSearchingData))
				.setVisibility(View.VISIBLE);
		buscarEventos();
	}

	/**
	 * onButtonFacil manejador del botón de dificultad facil
	 */
	public void onButtonFacil(View view) {
		// Hides the results and the no-results text, then shows the loading layout and reloads
		// from page 0.
		mFilterEvent.setTipoDificultad(1);
		alertDialogDificultad.dismiss();
		((TextView) findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView) findViewById(R.id.listEventosEncontradas))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layoutSearchingData))
				.setVisibility(View.VISIBLE);
		buscarEventos();
	}

	/**
	 * onButtonMedia manejador del botón de dificultad media
	 */
	public void onButtonMedia(View view) {
		mFilterEvent.setTipoDificultad(2);
		alertDialogDificultad.dismiss();
		((TextView) findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView) findViewById(R.id.listEventosEncontradas))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layoutSearchingData))
				.setVisibility(View.VISIBLE);
		buscarEventos();
	}

	/**
	 * onButtonDificil manejador del botón de dificultad alta
	 */
	public void onButtonDificil(View view) {
		mFilterEvent.setTipoDificultad(3);
		alertDialogDificultad.dismiss();
		((TextView) findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView) findViewById(R.id.listEventosEncontradas))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layoutSearchingData))
				.setVisibility(View.VISIBLE);
		buscarEventos();
	}

	/**
	 * initEventFilter Inicializa un objeto filtro de eventos
	 */
	private void initEventFilter() {
		// All three filter values start at -1, the same value the "cualquier" buttons set back.
		mFilterEvent = new FilterEvento();
		mFilterEvent.setTipoDificultad(-1);
		mFilterEvent.setTipoModalidad(-1);
		mFilterEvent.setTipoEvento(-1);
	}
}
