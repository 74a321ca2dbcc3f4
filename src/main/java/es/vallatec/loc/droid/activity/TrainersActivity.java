/*
 * Shows the signed-in user's trainers as a paged list that loads more rows on scroll and drops
 * rows after deletions. onCreate reads the user id and, when online, calls cargarDatosTrainer,
 * whose worker thread fetches the first page and posts message 0 so the handler builds the adapter
 * and its click and scroll listeners. Scrolling to the bottom runs paginarTrainer, which fetches
 * the next page and posts message 4 to feed it into the adapter. A result code 3 from a trainer
 * screen, or the static deleteTrack, removes the matching row and posts message 5 to rebuild the
 * list. The static list, adapter, trainerActivity and idTrainerDelete fields let the static delete
 * methods reach this instance, while isReading and finish gate paging.
 */
package es.vallatec.loc.droid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.adapter.TrainerAdapter;
import es.vallatec.loc.droid.bean.Trainer;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrainersActivity extends ActivityBribedex {

	private Activity mActivity;
	public static final int ACTIVIDADTODAS = 0;
	/**
	 * Static so the static deleteTrainerInList can read the rows currently held by the adapter.
	 */
	public static ListView list;
	public static TrainerAdapter adapter;

	private Dialog dialogCarga = null;
	private int mUserId;

	private DialogHolo alertDialogModalidad;
	private AlertDialog alertDialogDificultad;
	private AlertDialog alertDialogOptionSearch;
	private DialogHolo alertCalendar;
	/**
	 * Holds the page fetched by paginarTrainer; the handler passes it to the adapter in message 4.
	 */
	private List<Trainer> listaTrainerTemp = new ArrayList<Trainer>();
	private FilterTrainer filterTrainer;
	private User usuario;
	/**
	 * True while a page fetch is in flight, so the scroll listener does not start a second one.
	 */
	private boolean isReading = false;
	/**
	 * Id of the last row opened or deleted; deleteTrainerInList removes the row whose id matches
	 * it.
	 */
	private static int idTrainerDelete;
	private static List<Trainer> listaTrainer = new ArrayList<Trainer>();
	AlertDialog alert = null;

	/**
	 * Set once a fetch returns fewer rows than intervaloPagina, which stops further paging.
	 */
	private boolean finish = false;
	private boolean finishTrack = false;
	/**
	 * paginaActual is the page index sent to buscarTrainer and intervaloPagina the page size: a
	 * first page of 10 rows gets a placeholder row (11 rows) and paginaActual becomes 1.
	 */
	private int paginaActual = 0;
	private int intervaloPagina = 10;

	public static TrainersActivity trainerActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Static handle so the static deleteTrack and deleteTrainerInList can reach this
		// instance and its handler.
		trainerActivity = this;

		// The window feature has to be requested before any content is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mitrainers);

		mContext = this;
		mActivity = this;

		setMenuSlide((LinearLayout) findViewById(R.id.containerListTrainer),
				mActivity);

		Bundle bundle = getIntent().getExtras();
		filterTrainer = new FilterTrainer();

		// A value of -1 is treated as no logged-in user and only logs; Bundle.getInt returns 0
		// when the key is absent.
		mUserId = bundle.getInt("userId");

		if (mUserId != -1) {

			if (!isOnline()) {
				showActiveNet();
			} else {
				cargarDatosTrainer();
			}
		} else {
			Log.d("Trackingloc", "Usuario no loeado");
		}

		// With no user the network prompt is still shown when offline.
		if (mUserId == -1 && !isOnline()) {
			showActiveNet();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		crearPublicidad();

	}

	/**
	 * Resets paging, restricts the filter author to this user, then starts the first-page fetch.
	 */
	public void cargarDatosTrainer() {
		paginaActual = 0;
		ocultarTeclado();
		filterTrainer.setAuthor(String.valueOf(mUserId));
		procesarListaTrainer();

	}

	/**
	 * The no-argument Handler binds to the thread that creates the activity, so every case runs on
	 * the UI thread even though the fetches post from workers.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Message 0 installs the first page; a full page of 10 gets a placeholder row with
			// setPaginator(true) and no id, while 7 rows set finish instead.
			case 0:
				((LinearLayout) findViewById(R.id.layoutSearchingData))
						.setVisibility(View.GONE);
				if (listaTrainer != null && listaTrainer.size() > 0) {
					if (listaTrainer.size() == intervaloPagina) {
						Trainer trainer = new Trainer();
						trainer.setPaginator(true);
						listaTrainer.add(trainer);
					} else {
						finish = true;
					}
					((ListView) findViewById(R.id.listTrainerEncontradas))
							.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.noFountTrainer))
							.setVisibility(View.GONE);
					// Moves to page 1 so the next paginarTrainer asks for the rows after this
					// page.
					paginaActual++;

					list = (ListView) findViewById(R.id.listTrainerEncontradas);
					adapter = new TrainerAdapter(mContext, listaTrainer,
							mActivity);

					list.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int position, long id) {
							Trainer trainer = (Trainer) adapterView
									.getAdapter().getItem(position);

							// Placeholder rows have no id, so tapping them starts nothing.
							if (trainer.getId() != null) {
								idTrainerDelete = Integer.valueOf(trainer.getId());
							}

							Intent intent = new Intent(TrainersActivity.this,
									TrainerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("trainerId", trainer.getId());

							intent.putExtras(bundle);
							if (trainer.getId() != null) {
								// Request code 1 lets onActivityResult remove this row when the
								// screen returns result 3.
								startActivityForResult(intent, 1);
							}

						}
					});

					list.setOnScrollListener(new OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							// Fires when the list overflows the screen and its last row is
							// visible, e.g. 11 rows with 6 visible from index 5 gives 5+6=11.
							if (!isReading && !finish) {
								if ((visibleItemCount < totalItemCount)
										&& ((firstVisibleItem
												+ visibleItemCount == totalItemCount))) {
									paginarTrainer();
								}
							}
						}
					});

					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {

					((ListView) findViewById(R.id.listTrainerEncontradas))
							.setVisibility(View.GONE);
					((TextView) findViewById(R.id.noFountTrainer))
							.setVisibility(View.VISIBLE);
				}
				break;

			case 1:
				list = (ListView) findViewById(R.id.listTrainerEncontradas);
				((TrainerAdapter) list.getAdapter()).update(listaTrainerTemp);
				((TrainerAdapter) list.getAdapter()).notifyDataSetChanged();
				isReading = false;
				break;

			// Appends the fetched page through adapter.update and clears isReading so the next
			// scroll can page again.
			case 4:
				list = (ListView) findViewById(R.id.listTrainerEncontradas);
				((TrainerAdapter) list.getAdapter()).update(listaTrainerTemp);
				((TrainerAdapter) list.getAdapter()).notifyDataSetChanged();
				isReading = false;
				break;
			case 5:

				// Same rebuild as message 0 but keeping the paging state and without advancing
				// paginaActual; sent after a row is removed.
				if (listaTrainer != null && listaTrainer.size() > 0) {

					// Adds a placeholder only while paging is unfinished and the last row has an
					// id, so an existing placeholder is not duplicated.
					if (!trainerActivity.finish
							&& listaTrainer.get(listaTrainer.size() - 1).getId() != null) {
						Trainer trainer = new Trainer();
						trainer.setPaginator(true);
						listaTrainer.add(trainer);

					}

					((ListView) trainerActivity.mActivity
							.findViewById(R.id.listTrainerEncontradas))
							.setVisibility(View.VISIBLE);
					((TextView) trainerActivity.mActivity
							.findViewById(R.id.noFountTrainer))
							.setVisibility(View.GONE);

					// A new adapter and new listeners are installed, as in message 0, over the
					// trimmed listaTrainer.
					list = (ListView) findViewById(R.id.listTrainerEncontradas);
					adapter = new TrainerAdapter(mContext, listaTrainer,
							mActivity);

					list.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int position, long id) {
							Trainer trainer = (Trainer) adapterView
									.getAdapter().getItem(position);

							if (trainer.getId() != null) {
								idTrainerDelete = Integer.valueOf(trainer.getId());
							}

							Intent intent = new Intent(TrainersActivity.this,
									TrainerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("trainerId", trainer.getId());

							intent.putExtras(bundle);
							if (trainer.getId() != null) {
								startActivityForResult(intent, 1);
							}

						}
					});

					list.setOnScrollListener(new OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							if (!isReading && !finish) {
								if ((visibleItemCount < totalItemCount)
										&& ((firstVisibleItem
												+ visibleItemCount == totalItemCount))) {
									paginarTrainer();
								}
							}
						}
					});

					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {

					((ListView) trainerActivity.mActivity
							.findViewById(R.id.listTrainerEncontradas))
							.setVisibility(View.GONE);
					((TextView) trainerActivity.mActivity
							.findViewById(R.id.noFountTrainer))
							.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * Fetches the first page on a worker thread into the static listaTrainer; paginaActual and
	 * finish are reset after the fetch, and message 0 then advances the page to 1.
	 */
	private void procesarListaTrainer() {
		new Thread() {
			public void run() {

				listaTrainer = trainerService.buscarTrainer(filterTrainer,
						paginaActual, intervaloPagina);
				paginaActual = 0;
				finish = false;
				handler.sendEmptyMessage(0);// 0 ListaTrainerEncontradas
			}
		}.start();

	}

	private void paginarTrainer() {

		// Set on the UI thread before the worker starts, so later scroll events see it.
		isReading = true;
		new Thread() {
			public void run() {
				// Asks for the current paginaActual, which advances only when a full page comes
				// back.
				listaTrainerTemp = trainerService.buscarTrainer(filterTrainer,
						paginaActual, intervaloPagina);

				// A full page gets a trailing placeholder row; a short or null page marks the list
				// finished.
				if (listaTrainerTemp != null
						&& listaTrainerTemp.size() == intervaloPagina) {
					paginaActual++;
					Trainer trainer = new Trainer();
					trainer.setPaginator(true);
					listaTrainerTemp.add(trainer);

				} else {
					finish = true;
				}
				// Sent even for a short or null page, because message 4 is what clears isReading.
				handler.sendEmptyMessage(4);
			}
		}.start();
	}

	public void onOptionModalidad() {
		alertDialogModalidad = DialogUtils.dialogModalidad(mContext, this);
		alertDialogModalidad.show();
	}

	/**
	 * Each modality handler stores its code in the filter (-1 here, 1 to 4 in the following ones),
	 * closes the dialog and then calls buscarTrainer.
	 */
	public void onButtonCualquierModalidad(View v) {
		filterTrainer.setTipoModalidad(-1);

		alertDialogModalidad.dismiss();
		buscarTrainer();
	}

	public void onButtonMtb(View v) {
		filterTrainer.setTipoModalidad(1);

		alertDialogModalidad.dismiss();
		buscarTrainer();
	}

	public void onButtonCiclismo(View v) {
		filterTrainer.setTipoModalidad(2);

		alertDialogModalidad.dismiss();
		buscarTrainer();
	}

	public void onButtonSenderismo(View v) {
		filterTrainer.setTipoModalidad(3);

		alertDialogModalidad.dismiss();
		buscarTrainer();
	}

	public void onButtonRunning(View v) {
		filterTrainer.setTipoModalidad(4);

		alertDialogModalidad.dismiss();
		buscarTrainer();
	}

	public void onButtonKmSelector() {

	}

	private void buscarTrainer() {

	}

	/**
	 * Both calendar buttons just close the dialog and hide the keyboard.
	 */
	private void onOptionFecha() {
		alertCalendar = DialogUtils
				.dialogRangeCalendar(mContext,
						"Seleccione la fecha", "Aceptar", "Cancelar",
						mActivity);
		alertCalendar.show();
		
		alertCalendar.getButtonPositive().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						alertCalendar.dismiss();
						ocultarTeclado();
					}
				});

		alertCalendar.getButtonNegative().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertCalendar.dismiss();
						ocultarTeclado();
					}
				});
	}



	/**
	 * Request code 2 makes onActivityResult reload the first page when the creation screen
	 * returns.
	 */
	public void onSubirTrainers(View v) {

		Intent intent = new Intent(this, AltaDatosBasicosTrainerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("idUsuario", String.valueOf(mUserId));
		intent.putExtras(bundle);
		startActivityForResult(intent, 2);

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// For requests 1 and 20 a result of 3 removes the row matching idTrainerDelete; getInt
		// yields 0 when no result extra is present.
		if (requestCode == 1) {

			if (data != null) {
				if (data != null && data.getExtras() != null) {
					int result = data.getExtras().getInt("result");
					if (result == 3) {
						// track a eliminar

						deleteTrainerInList();

					}
				}
			}
		} else if (requestCode == 2) {

			// Request 2 comes from AltaDatosBasicosTrainerActivity; the first page is fetched
			// again off the UI thread and message 0 rebuilds the list with the paging state.
			paginaActual = 0;
			procesarListaTrainer();

		}

		if (requestCode == 20) {
			if (data != null) {
				if (data != null && data.getExtras() != null) {
					int result = data.getExtras().getInt("result");

					if (result == 3) {
						// track a eliminar
						
						deleteTrainerInList();

					}
				}
			}
		}
	}

	/**
	 * Works on the adapter's own list so rows appended by paging are included, removes the first
	 * row whose numeric id equals idTrainerDelete (placeholders are skipped by the null check),
	 * then posts message 5. Needs list, its adapter and trainerActivity already set.
	 */
	private static void deleteTrainerInList() {
		listaTrainer = ((TrainerAdapter) list.getAdapter()).getList();

		Iterator<Trainer> ite = listaTrainer.iterator();

		while (ite.hasNext()) {
			Trainer trainer = ite.next();
			if (trainer != null && trainer.getId() != null) {

				if (idTrainerDelete == Integer.valueOf(trainer.getId())) {
					ite.remove();
					break;
				}
			}
		}
		
		trainerActivity.updateTrainerList();
	}

	/**
	 * Calls the delete service on the caller's thread before removing the row locally; the row is
	 * removed by mSelectedTrainer, and mDeleteTrainerId is not read.
	 */
	public static void deleteTrack(Integer mSelectedTrainer,
			Integer mDeleteTrainerId) {

		trainerService.deleteTrainer(SessionData.jSessionId,
				String.valueOf(mSelectedTrainer));
		idTrainerDelete = mSelectedTrainer;
		deleteTrainerInList();
	}

	/**
	 * Routes the rebuild through the handler so views are touched on the UI thread even when the
	 * caller is not.
	 */
	private void updateTrainerList() {
		handler.sendEmptyMessage(5);
	}

	/**
	 * Menu index 0 opens the date dialog and index 1 the modality dialog, matching the order the
	 * option strings are added.
	 */
	public void onTrainerOption(View v) {
		
		List<String> options = new ArrayList<String>();
		options.add(getString(R.string.optionDate));
		options.add(getString(R.string.optionModality));

		new OptionMenuHoloAdapter(mContext, options);
		final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(mContext, v, options, true);
		
		alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int item, long id) {
						alertDialogTrackOptions.hide();
						if (item == 0) {
							onOptionFecha();
						} else if (item == 1) {
							onOptionModalidad();
						}
					}
				});
		
		alertDialogTrackOptions.show();

	}
}
