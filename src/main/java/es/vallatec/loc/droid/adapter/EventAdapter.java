/*
 * Backs a list of Evento rows: each row is drawn either as a paginator placeholder or as an event
 * card, and the event list can be grown, replaced or trimmed through the update, add and refresh
 * methods. Tapping a card opens EventActivity for a result, while its option button opens a
 * three-item attendance menu. Each attendance choice checks SessionData, may collect DNI and phone
 * in a dialog, then calls updateEventSubscription on a worker thread. The worker posts a result
 * code to handler2, which runs on the handler's thread, shows the outcome and asks
 * MyEventOwnerFragment to refresh. A missing session posts code 3 to handler instead, which offers
 * the login screen.
 */
package es.vallatec.loc.droid.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.activity.extension.FragmentBribedex;
import com.bribedex.activity.fragment.MyEventOwnerFragment;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.EventActivity;
import es.vallatec.loc.droid.activity.LoginActivity;
import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.DatosSubcription;
import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts both as the list's data source and as the starting point of the subscription flow; the row
 * click hooks are public overloads so a subclass can replace either the Evento-based or the
 * id-based step.
 */
@SuppressLint("ResourceAsColor")
public class EventAdapter extends BaseAdapter implements View.OnClickListener {

	// Local Data

	protected List<Evento> events;

	/**
	 * Kept in a field so the button listeners created in registrationEvent and doubtEvent can
	 * reach the dialog; each call replaces it with a new one.
	 */
	private DialogHolo dialogDatosObligatorios;

	/**
	 * Per instance, so each adapter keeps the context it was built with. getView, the dialogs
	 * and the intents all read it.
	 */
	protected Context mContext;
	/**
	 * Used to start EventActivity for a result, to start LoginActivity and to own the progress
	 * dialogs.
	 */
	protected Activity mActivity;

	protected FragmentBribedex fragment;
	/**
	 * Written by onClickRowGeneral with the same id as mSelectedEvent.
	 */
	protected int mDeleteEventId;
	protected int mSelectedEvent;

	/**
	 * Replaced by every subscription request before its worker thread starts, so it holds the
	 * progress dialog of the newest request.
	 */
	protected Dialog dialogProgress;

	protected AlertDialog alertDialogOptionMoreOption;

	/**
	 * Shared by handler and handler2; each message overwrites it, and the listeners dismiss
	 * whatever it holds when they run.
	 */
	private DialogHolo dialogResultado;

	/**
	 * Keeps the context and the activity apart. The subscription dialogs cast mContext to
	 * Activity, so the context passed here must be an Activity for those flows to work.
	 */
	public EventAdapter(Activity pActivity, Context context, List<Evento> pEvents,
			FragmentBribedex fragmentBribeDex) {
		mContext = context;
		this.events = pEvents;
		this.mActivity = pActivity;
		this.fragment = fragmentBribeDex;
	}

	/**
	 * Uses the activity as context and leaves fragment unset.
	 */
	public EventAdapter(Activity pActivity, List<Evento> pEvents) {
		mContext = pActivity;
		this.events = pEvents;
		this.mActivity = pActivity;
	}

	/**
	 * A null list counts as empty, so the ListView shows no rows instead of failing.
	 */
	public int getCount() {
		return this.events == null ? 0 : this.events.size();
	}

	public List<Evento> getList() {
		return this.events;
	}

	public Object getItem(int position) {
		return events.get(position);
	}

	/**
	 * The id is the row index, not the event id, so ids move when rows shift; after addEvent the
	 * old row 0 reports id 1.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills a recycled or new row. Every branch sets the visibility of both the paginator and the
	 * event layouts, because a recycled view keeps whatever state its previous item left behind.
	 */
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final Evento entry = events.get(position);

		// Inflates only when the ListView has no view to recycle, which saves a layout inflation
		// on each scroll step.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.listevent_row, null);
		}

		if (entry.isPaginator()) {
			LinearLayout layoutpaginator;
			layoutpaginator = (LinearLayout) convertView.findViewById(R.id.layoutPaginator);
			layoutpaginator.setVisibility(View.VISIBLE);

			LinearLayout layoutEvent;
			layoutEvent = (LinearLayout) convertView.findViewById(R.id.layoutEvent);
			layoutEvent.setVisibility(View.GONE);

			// A paginator at position 0 hides the spinner and shows the no-result text; any other
			// paginator position shows the spinner with the "next" text.
			if ((position == 0) || (events.size() == position)) {
				((ProgressBar) convertView.findViewById(R.id.imgSync)).setVisibility(View.GONE);
				((TextView) convertView.findViewById(R.id.textSiguiente)).setText(convertView.getContext().getString(
						R.string.noresult));
			} else {
				((ProgressBar) convertView.findViewById(R.id.imgSync)).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.textSiguiente)).setText(convertView.getContext().getString(
						R.string.siguiente));
			}
		} else {

			LinearLayout layoutpaginator;
			layoutpaginator = (LinearLayout) convertView.findViewById(R.id.layoutPaginator);
			layoutpaginator.setVisibility(View.GONE);

			LinearLayout layoutEvent;
			layoutEvent = (LinearLayout) convertView.findViewById(R.id.layoutEvent);
			layoutEvent.setVisibility(View.VISIBLE);

			// Listeners are set again on every bind, because a recycled row would otherwise keep
			// closures over the position and entry of its previous item.
			LinearLayout btnEvent = (LinearLayout) convertView.findViewById(R.id.trackRow);
			btnEvent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onClickRowGeneral(position, entry);
				}
			});

			LinearLayout btnOption = (LinearLayout) convertView.findViewById(R.id.btnOptionMoreTrackRowOption);
			btnOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickRowOption(position, entry, view);
				}

			});

			// Set the Event type icon
			ImageView imageViewTipoRuta;
			imageViewTipoRuta = (ImageView) convertView.findViewById(R.id.imgTipoRuta);

			// Picto codes "1" to "4" choose sport1 to sport4; a null picto hides the icon, and any
			// other value leaves the image view as it was.
			if (entry.getPicto() != null) {
				imageViewTipoRuta.setVisibility(View.VISIBLE);
				if (entry.getPicto().equals("1")) {
					imageViewTipoRuta.setImageResource(R.drawable.sport1);
				} else if (entry.getPicto().equals("2")) {
					imageViewTipoRuta.setImageResource(R.drawable.sport2);
				} else if (entry.getPicto().equals("3")) {
					imageViewTipoRuta.setImageResource(R.drawable.sport3);
				} else if (entry.getPicto().equals("4")) {
					imageViewTipoRuta.setImageResource(R.drawable.sport4);
				}
			} else {
				imageViewTipoRuta.setVisibility(View.GONE);
			}

			// Set the Event Name
			TextView nameEvent = (TextView) convertView.findViewById(R.id.nameEvento);
			if (entry.getName() != null) {
				nameEvent.setText(entry.getName());
			} else {
				nameEvent.setText("");
			}

			// Set the Event Date
			TextView eventDate = (TextView) convertView.findViewById(R.id.fecha);
			// Both null and empty dates show as blank text.
			if ((entry.getFechaEncuentroStr() != null) && !("".equals(entry.getFechaEncuentroStr()))) {
				eventDate.setText(entry.getFechaEncuentroStr());
			} else {
				eventDate.setText("");
			}

			// Set the Event Time
			TextView eventTime = (TextView) convertView.findViewById(R.id.hora);
			if (entry.getHoraEncuentro() != null) {
				eventTime.setText(entry.getHoraEncuentro());
			}

			// Set the Event Skill
			((TextView) convertView.findViewById(R.id.dificultad)).setVisibility(View.VISIBLE);
			// Skill "1", "2" and "3" give the three difficulty labels. A null skill instead shows
			// the textSiguiente view, with the same position 0 versus other position split as the
			// paginator branch.
			if (entry.getSkill() != null) {
				if (entry.getSkill().equals("1")) {
					((TextView) convertView.findViewById(R.id.dificultad)).setText("Facil");
				} else if (entry.getSkill().equals("2")) {
					((TextView) convertView.findViewById(R.id.dificultad)).setText("Media");
				} else if (entry.getSkill().equals("3")) {
					((TextView) convertView.findViewById(R.id.dificultad)).setText("Dificil");
				}
			} else {
				((TextView) convertView.findViewById(R.id.textSiguiente)).setVisibility(View.VISIBLE);
				if (position == 0) {
					((ProgressBar) convertView.findViewById(R.id.imgSync)).setVisibility(View.GONE);
					((TextView) convertView.findViewById(R.id.textSiguiente)).setText("No se han encontrado resultados");
				} else {
					((ProgressBar) convertView.findViewById(R.id.imgSync)).setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.textSiguiente)).setText("Siguiente");

					// Set the Trail Autor
					if (entry.getAuthor() != null) {
						// Only reached when skill is null and position is not 0; the difficulty
						// view then shows "by " plus the author.
						TextView autor = ((TextView) convertView.findViewById(R.id.dificultad));
						autor.setText("by " + entry.getAuthor());
					}
				}
			}

			// Set the Event Location
			TextView eventLocation = (TextView) convertView.findViewById(R.id.puntoEncuentro);
			// Builds "address, town - province", skipping any null part. Example: address A, town
			// B and province C give "A, B - C"; only C gives "C"; only A gives "A, " with its
			// separator kept.
			String eventLocationStr = "";

			if (entry.getDireccionEncuentro() != null) {
				eventLocationStr = eventLocationStr + entry.getDireccionEncuentro() + ", ";
			}

			if (entry.getLocalidadEncuentro() != null) {
				eventLocationStr = eventLocationStr + entry.getLocalidadEncuentro() + " - ";
			}

			if (entry.getProvinciaEncuentro() != null) {
				eventLocationStr = eventLocationStr + entry.getProvinciaEncuentro();
			}

			eventLocation.setText(eventLocationStr);

			// Set the Event Author
			TextView author = (TextView) convertView.findViewById(R.id.autor);
			author.setText(entry.getAuthor());

		}

		return convertView;
	}

	@Override
	public void onClick(View view) {
		// Removal goes through the view's tag, so it only affects the list when that tag is one of
		// its elements.
		Track entry = (Track) view.getTag();
		events.remove(entry);
	}

	/**
	 * Drops the current last row before appending the new page. Example: 11 rows plus a page of 10
	 * gives 11 - 1 + 10 = 20 rows.
	 */
	public void update(List<Evento> pEventTemp) {
		if ((events != null) && (events.size() > 0)) {
			events.remove(events.size() - 1);
		}
		events.addAll(pEventTemp);

	}

	/**
	 * Swaps in the caller's list object itself, so later changes to that list show in the adapter.
	 */
	public void updateRutasUser(List<Evento> pEventTemp) {
		events = pEventTemp;
	}

	/**
	 * Assigns a fresh list instead of emptying the old one, so a list obtained earlier from
	 * getList keeps its elements.
	 */
	public void clear() {
		events = new ArrayList<Evento>();

	}

	public void anadirFavoritas() {
	}

	/**
	 * Inserts at the top, which shifts every existing row down by one index.
	 */
	public void addEvent(Evento pEvent) {
		events.add(0, pEvent);
	}

	public void refreshDelete(int position) {
		events.remove(position);

	}

	public void refreshDeleteFavorite(int position) {
		events.remove(position);

	}

	/**
	 * Removes at most the first event whose id equals the given one; breaking right after
	 * itEvent.remove ends the loop. No match leaves the list unchanged.
	 */
	public void refreshDeleteFavoriteTrack(Integer pEventDeleteId) {
		Iterator<Evento> itEvent = events.iterator();
		while (itEvent.hasNext()) {

			Evento e = itEvent.next();

			if (Integer.valueOf(e.getId()).intValue() == pEventDeleteId.intValue()) {
				itEvent.remove();
				break;
			}
		}
	}

	public void refreshDeleteEvents(Integer trackDeleteId) {
		Iterator<Evento> itEvent = events.iterator();
		while (itEvent.hasNext()) {
			Evento evento = itEvent.next();
			if (Integer.valueOf(evento.getId()).intValue() == trackDeleteId.intValue()) {
				itEvent.remove();
				break;
			}
		}

	}

	public List<Evento> getListEvent() {
		return events;

	}

	public void setListEvent(List<Evento> pEvents) {
		events = pEvents;

	}

	/**
	 * Converts the entry's id to an Integer and passes it to the id-based overload, so a subclass
	 * that overrides only that overload still receives clicks from getView.
	 */
	public void onClickRowOption(int position, Evento entry, View view) {
		// Subclasses can override this
		onClickRowOption(Integer.valueOf(entry.getId()), view, position);
	}

	public void onClickRowGeneral(int position, Evento entry) {
		// Subclasses can override this
		onClickRowGeneral(Integer.valueOf(entry.getId()), position);
	}

	/**
	 * By default each option button opens the attendance pop-up for that row.
	 */
	public void onClickRowOption(Integer trackId, View view, int position) {
		// Subclasses can override this
		showPopUpMenu(view, trackId, position);
	}

	/**
	 * Records the id as both the selected and the delete id, then sends it as a string extra
	 * "eventId" together with "rowPosition".
	 */
	public void onClickRowGeneral(Integer pEventId, int position) {
		// Subclasses can override this
		mSelectedEvent = pEventId;
		Evento evento;
		evento = events.get(position);

		Intent i = new Intent(mContext, EventActivity.class);

		mDeleteEventId = pEventId;
		Bundle b = new Bundle();
		b.putString("eventId", String.valueOf(mSelectedEvent));
		b.putInt("rowPosition", position);
		i.putExtras(b);
		if (pEventId != null) {
			// Request code 20 lets the activity's onActivityResult tell this result apart from
			// others.
			mActivity.startActivityForResult(i, 20);
		}
	}

	/**
	 * selectedEvent is read when the menu opens, so the chosen action targets that event even if
	 * the list changes before an item is picked.
	 */
	public void showPopUpMenu(View view, Integer trackId, Integer position) {

		final Evento selectedEvent = events.get(position);
		final List<String> trackList = new ArrayList<String>();
		trackList.add("Asistir\u00e9");
		trackList.add("Puede que asista");
		trackList.add("No Asistir\u00e9");

		new OptionMenuHoloAdapter(mContext, trackList);

		final DialogHolo alertDialogEventOptions = DialogUtils.popUpMenu(mContext, view, trackList, false);

		// set the onclick listeners for the option
		alertDialogEventOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The position here is the menu item, not the list row: 0, 1 and 2 match the order of
			// trackList and lead to registrationEvent, doubtEvent and noRegistrationEvent.
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				alertDialogEventOptions.hide();

				// The menu only checks that a session exists; the called methods check again and
				// also treat IDUSER -1 as logged out, sending code 3 in the same way.
				switch (position) {

				case 0:
					// Se envia la peticion REST con los parametros necesarios para registrar al usuario
					if ((SessionData.IDUSER != null) && (SessionData.COOKIESession != null)) {
						registrationEvent(selectedEvent);
					} else {
						handler.sendEmptyMessage(3);
					}
					break;
				case 1:
					// Se envia la peticion REST con los parametros necesarios para la posible asistencia
					if ((SessionData.IDUSER != null) && (SessionData.COOKIESession != null)) {
						doubtEvent(selectedEvent);
					} else {
						handler.sendEmptyMessage(3);
					}
					break;
				case 2:
					// Se envia la peticion REST con los parametros necesarios para eliminar la inscripcion
					if ((SessionData.IDUSER != null) && (SessionData.COOKIESession != null)) {
						noRegistrationEvent(selectedEvent);
					} else {
						handler.sendEmptyMessage(3);
					}

					break;
				default:
					break;
				}
			}
		});

		alertDialogEventOptions.show();
	}

	private void registrationEvent(final Evento pEvent) {

		// Reuses the event's own DatosSubcription when it has one, so the DNI, phone and state set
		// below are written into that event's object.
		final DatosSubcription datosSubcripcion = pEvent.getDatosSubcription() != null ? pEvent
				.getDatosSubcription() : new DatosSubcription();
		if ((SessionData.COOKIESession != null) && (SessionData.IDUSER != null) && (SessionData.IDUSER != -1)) {
			// The data dialog opens only when DNI or phone is required; otherwise the request goes
			// out right away with state ASISTENTE.
			if ((pEvent.getDatosSubcription() != null)
					&& (pEvent.getDatosSubcription().isDniRequired() || pEvent.getDatosSubcription()
							.isPhoneRequired())) {
				dialogDatosObligatorios = DialogUtils
						.customAlertDataSubcriptionDialog(
								mContext,
								"Datos Requeridos para participar",
								R.drawable.iconapp,
								mContext.getResources().getString(R.string.aceptar),
								mContext.getResources().getString(R.string.cancelar), (Activity) mContext);

				// Only the required fields are shown. Example: a phone-only requirement hides the
				// DNI field and shows the phone field.
				if (!pEvent.getDatosSubcription().isDniRequired()) {
					dialogDatosObligatorios.getTextDni().setVisibility(View.GONE);
				} else {
					dialogDatosObligatorios.getTextDni().setVisibility(View.VISIBLE);
				}

				if (!pEvent.getDatosSubcription().isPhoneRequired()) {
					dialogDatosObligatorios.getTextPhone().setVisibility(View.GONE);
				} else {
					dialogDatosObligatorios.getTextPhone().setVisibility(View.VISIBLE);
				}

				dialogDatosObligatorios.getButtonPositive().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogDatosObligatorios.dismiss();
						// Both fields are read whether shown or hidden, and their text is stored
						// before the state is set and the request starts.
						String phone = dialogDatosObligatorios.getTextPhone().getText().toString();
						String dni = dialogDatosObligatorios.getTextDni().getText().toString();
						datosSubcripcion.setDni(dni);
						datosSubcripcion.setPhone(phone);
						datosSubcripcion.setEstadoSubcripcion("ASISTENTE");
						confirmarSubcripcion(datosSubcripcion, pEvent);
					}
				});
				// Cancelling closes the dialog without sending any request.
				dialogDatosObligatorios.getButtonNegative().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogDatosObligatorios.dismiss();
					}
				});

				dialogDatosObligatorios.show();
			} else {
				datosSubcripcion.setEstadoSubcripcion("ASISTENTE");
				confirmarSubcripcion(datosSubcripcion, pEvent);
			}
		} else {
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Same steps as registrationEvent, but the state is OBSERVADOR and the request goes through
	 * posibleSubcripcion, whose success code is 1.
	 */
	private void doubtEvent(final Evento pEvent) {
		final DatosSubcription datosSubcripcion = pEvent.getDatosSubcription() != null ? pEvent
				.getDatosSubcription() : new DatosSubcription();
		if ((SessionData.COOKIESession != null) && (SessionData.IDUSER != null) && (SessionData.IDUSER != -1)) {
			if ((pEvent.getDatosSubcription() != null)
					&& (pEvent.getDatosSubcription().isDniRequired() || pEvent.getDatosSubcription()
							.isPhoneRequired())) {
				dialogDatosObligatorios = DialogUtils
						.customAlertDataSubcriptionDialog(
								mContext,
								"Datos Requeridos para participar",
								R.drawable.iconapp,
								mContext.getResources().getString(R.string.aceptar),
								mContext.getResources().getString(R.string.cancelar), (Activity) mContext);

				if (!pEvent.getDatosSubcription().isDniRequired()) {
					dialogDatosObligatorios.getTextDni().setVisibility(View.GONE);
				} else {
					dialogDatosObligatorios.getTextDni().setVisibility(View.VISIBLE);
				}

				if (!pEvent.getDatosSubcription().isPhoneRequired()) {
					dialogDatosObligatorios.getTextPhone().setVisibility(View.GONE);
				} else {
					dialogDatosObligatorios.getTextPhone().setVisibility(View.VISIBLE);
				}

				dialogDatosObligatorios.getButtonPositive().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogDatosObligatorios.dismiss();
						String phone = dialogDatosObligatorios.getTextPhone().getText().toString();
						String dni = dialogDatosObligatorios.getTextDni().getText().toString();
						datosSubcripcion.setDni(dni);
						datosSubcripcion.setPhone(phone);
						datosSubcripcion.setEstadoSubcripcion("OBSERVADOR");
						posibleSubcripcion(datosSubcripcion, pEvent);
					}
				});

				dialogDatosObligatorios.getButtonNegative().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogDatosObligatorios.dismiss();
					}
				});

				dialogDatosObligatorios.show();
			} else {
				datosSubcripcion.setEstadoSubcripcion("OBSERVADOR");
				posibleSubcripcion(datosSubcripcion, pEvent);
			}
		} else {
			handler.sendEmptyMessage(3);
		}

	}

	/**
	 * Needs no extra data, so no dialog is shown; the state NO_INSCRITO is sent straight away.
	 */
	private void noRegistrationEvent(final Evento pEvent) {
		if ((SessionData.COOKIESession != null) && (SessionData.IDUSER != null) && (SessionData.IDUSER != -1)) {
			// A null DatosSubcription is replaced by a new one, so the request always carries a
			// subscription object.
			DatosSubcription datosSubcripcion = pEvent.getDatosSubcription();
			if (datosSubcripcion == null) {
				datosSubcripcion = new DatosSubcription();
			}
			datosSubcripcion.setEstadoSubcripcion("NO_INSCRITO");
			eliminarSubcripcion(datosSubcripcion, pEvent);
		} else {
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Shows a progress dialog, then makes the blocking service call on a new thread so the UI
	 * thread stays free.
	 */
	private void confirmarSubcripcion(final DatosSubcription datosSubcription, final Evento pEvent) {
		dialogProgress = DialogUtils.customProgressDialog(mContext,
				"Se esta actualizando el estado de su subscripcion", mActivity);
		dialogProgress.show();
		new Thread() {
			public void run() {
				// Success maps to 0 and failure to 4; the code crosses back to handler2's thread,
				// the thread where dialogs may be touched.
				handler2.sendEmptyMessage(ActivityBribedex.eventService.updateEventSubscription(pEvent.getId(), datosSubcription) ? 0 : 4);
			}
		}.start();
	}

	private void posibleSubcripcion(final DatosSubcription datosSubcription, final Evento pEvent) {
		dialogProgress = DialogUtils.customProgressDialog(mContext,
				"Se esta actualizando el estado de su subscripcion", mActivity);
		dialogProgress.show();
		new Thread() {
			public void run() {
				// Same call as confirmarSubcripcion; only the success code, 1, differs.
				handler2.sendEmptyMessage(ActivityBribedex.eventService.updateEventSubscription(pEvent.getId(), datosSubcription) ? 1 : 4);
			}
		}.start();
	}

	private void eliminarSubcripcion(final DatosSubcription datosSubcription, final Evento pEvent) {
		dialogProgress = DialogUtils.customProgressDialog(mContext,
				"Se esta actualizando el estado de su subscripcion", mActivity);
		dialogProgress.show();
		new Thread() {
			public void run() {
				// Success code 2 leads to the removed-participation message.
				handler2.sendEmptyMessage(ActivityBribedex.eventService.updateEventSubscription(pEvent.getId(), datosSubcription) ? 2 : 4);
			}
		}.start();
	}

	/**
	 * Calls MyEventOwnerFragment's static notifier; it runs only after the user accepts a success
	 * dialog.
	 */
	private void actualizarListaSubcripcion() {
		MyEventOwnerFragment.notificationChangeStatusEvent();
	}

	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	 * that constructs the adapter, which should be the main thread. Codes: 0 confirmed, 1
	 * possible, 2 removed, 4 failed. Each code dismisses the progress dialog stored last in dialogProgress.
	 */
	private Handler handler2 = new Handler() {
		// Codes 0, 1 and 2 each show their own success text and refresh on accept; code 3 is never
		// sent here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialogProgress.dismiss();
				dialogResultado = DialogUtils.customAlertDialog(mContext, "Confirmado",
						"Has confirmado tu participacion en el evento", R.drawable.iconapp, "Aceptar",
						(Activity) mContext);
				dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogResultado.dismiss();
						actualizarListaSubcripcion();

					}
				});
				dialogResultado.show();
				break;
			case 1:
				dialogProgress.dismiss();
				dialogResultado = DialogUtils.customAlertDialog(mContext, "Posible Confirmacion",
						"Has confirmado tu posbile participacion en el evento", R.drawable.iconapp, "Aceptar",
						(Activity) mContext);
				dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogResultado.dismiss();
						actualizarListaSubcripcion();
					}
				});
				dialogResultado.show();
				break;
			case 2:
				dialogProgress.dismiss();
				dialogResultado = DialogUtils.customAlertDialog(mContext, "No Confirmacion",
						"Has eliminado tu participacion en el evento", R.drawable.iconapp, "Aceptar",
						(Activity) mContext);
				dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogResultado.dismiss();
						actualizarListaSubcripcion();
					}
				});
				dialogResultado.show();
				break;
			// On failure the accept button only closes the dialog and does not trigger the list
			// refresh.
			case 4:
				dialogProgress.dismiss();
				dialogResultado = DialogUtils.customAlertDialog(mContext, "Error",
						"No se ha podido actualizar tu participacion en el evento", R.drawable.iconapp, "Aceptar",
						(Activity) mContext);
				dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogResultado.dismiss();
					}
				});
				dialogResultado.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Built like handler2 with the no-argument constructor; only code 3, sent when no usable
	 * session exists, is handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				dialogResultado = DialogUtils
						.customAlertDialog(
								mContext,
								"No Registrado",
								"El usuario no esta registrado en el sistema, debes registrarte o crear una nueva cuenta",
								R.drawable.iconapp, "Aceptar", "Cancelar", (Activity) mContext);

				dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Opens LoginActivity with an empty bundle before closing the prompt;
						// cancelling only closes it.
						final Intent i2 = new Intent(mActivity, LoginActivity.class);
						Bundle b2 = new Bundle();
						i2.putExtras(b2);
						mActivity.startActivity(i2);
						dialogResultado.dismiss();
					}
				});
				dialogResultado.getButtonNegative().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogResultado.dismiss();
					}
				});
				dialogResultado.show();
				break;
			default:
				break;
			}
		}
	};
}
