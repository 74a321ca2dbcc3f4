/*
 * Binds a list of Trainer entries to list rows and turns row taps into screens, menus and a delete
 * confirmation. getView fills each recycled row either as a paginator entry or as a training
 * summary. It wires the row tap to onClickRowGeneral, which opens TrainerActivity for result with
 * request code 20. It also wires the option button, shown only to the owning user, to the
 * Eliminar/Ver Estadisticas popup. The option path stores the trainer id in mSelectedTrainer and
 * the row position in mDeleteTrackId, and deleting then runs through handler message 1, a
 * confirmation dialog and deleteTrainerConfirm. update, updateRutasUser, clear and removeTrainer
 * change the data without calling notifyDataSetChanged, so callers must do that.
 */
package es.vallatec.loc.droid.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.LoginActivity;
import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.activity.TrainerActivity;
import es.vallatec.loc.droid.activity.TrainersActivity;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.bean.Trainer;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class TrainerAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Used for inflating rows, reading strings and building dialogs; the handler casts it to
	 * Activity, so it must be one.
	 */
	private Context mContext;

	private List<Trainer> listTrainer;

	private Activity mActivity;
	/**
	 * The option-button path stores the row index here, and deleteTrainerConfirm passes it to
	 * TrainersActivity.deleteTrack; onClickRowGeneral also writes the trainer id here, so it holds
	 * whatever the last callback stored.
	 */
	private Integer mDeleteTrackId;
	/**
	 * Trainer id parsed from Trainer.getId, set by deleteTrainer and onClickRowGeneral, read by
	 * deleteTrainerConfirm and sent to the service by removeTrainer.
	 */
	private Integer mSelectedTrainer;

	/**
	 * One field serves both handler cases; the button listeners read it when clicked and dismiss
	 * whichever dialog it holds at that moment.
	 */
	private DialogHolo dialogResultado;


	// 1: ask to confirm the deletion, 3: user is not logged in
	private Handler handler = new Handler() {
		// A Handler built with no arguments runs messages on the looper of the thread that created
		// it, so a menu listener can post a message and the dialog is built in a later pass.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Only deleteTrainer sends case 1, after setting mSelectedTrainer; accepting runs
				// deleteTrainerConfirm and cancelling only dismisses.
				dialogResultado = DialogUtils.customAlertDialog(mContext, "Eliminado Entreno",
						"¿Estas seguro de que deseas eliminar el entrenamiento?",
						R.drawable.iconapp, "Aceptar", "Cancelar", (Activity) mContext);
				dialogResultado.getButtonPositive().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteTrainerConfirm();
						dialogResultado.dismiss();
					}
				});
				dialogResultado.getButtonNegative().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					dialogResultado.dismiss();
					}
				});
				dialogResultado.show();
				break;

			case 3:
				dialogResultado = DialogUtils.customAlertDialog(mContext, "No Registrado",
						"El usuario no esta registrado en el sistema, debes registrarte o crear una nueva cuenta",
						R.drawable.iconapp, "Aceptar", "Cancelar", (Activity) mContext);
				dialogResultado.getButtonPositive().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The bundle is empty, so LoginActivity starts with no extras.
						Intent intent = new Intent(mActivity, LoginActivity.class);
						Bundle bundle = new Bundle();

						intent.putExtras(bundle);

						mActivity.startActivity(intent);
					dialogResultado.dismiss();
					}
				});
				dialogResultado.getButtonNegative().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogResultado.dismiss();
					}
				});
				dialogResultado.show();
				break;
			}
		}
	};


	public TrainerAdapter(Context mContext, List<Trainer> listTrainer, Activity pActivity) {
		this.mContext = mContext;
		this.listTrainer = listTrainer;

		this.mActivity = pActivity;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still index listTrainer directly.
		return (listTrainer == null ? 0 : listTrainer.size());
	}

	public List<Trainer> getList() {
		return listTrainer;
	}

	@Override
	public Object getItem(int position) {
		return listTrainer.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift whenever rows are removed or inserted.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final Trainer entry = listTrainer.get(position);

		// A recycled row keeps the views, texts and visibilities of its previous position, so
		// every branch below resets what it uses.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listtrainer_row, null);
		}

		// Both layouts live in one row view, and each branch shows one and hides the other because
		// a recycled view may come from the other kind of row.
		if (entry.isPaginator()) {

			((LinearLayout) convertView.findViewById(R.id.layoutPaginator)).setVisibility(View.VISIBLE);
			((LinearLayout) convertView.findViewById(R.id.layoutTrainer)).setVisibility(View.GONE);



			// At position 0 the spinner is hidden and the noresult string is shown; a paginator at
			// any later position shows the spinner and the siguiente string.
			if (position == 0 || listTrainer.size() == position) {
				((ProgressBar) convertView.findViewById(R.id.imgSync))
						.setVisibility(View.GONE);

				((TextView) convertView.findViewById(R.id.textSiguiente))
						.setText(convertView.getContext().getString(
								R.string.noresult));

			} else {

				((ProgressBar) convertView.findViewById(R.id.imgSync))
				.setVisibility(View.VISIBLE);

				((TextView) convertView.findViewById(R.id.textSiguiente))
						.setText(convertView.getContext().getString(
								R.string.siguiente));
			}
		}
		else {

			// The option button appears only when the row's user id equals the logged-in IDUSER;
			// with a null IDUSER it is hidden on every row.
			if (SessionData.IDUSER != null && entry.getUserId().intValue() == SessionData.IDUSER.intValue()) {
				((LinearLayout) convertView.findViewById(R.id.btnOptionMoreTrackRowOption)).setVisibility(View.VISIBLE);
			} else {
				((LinearLayout) convertView.findViewById(R.id.btnOptionMoreTrackRowOption)).setVisibility(View.GONE);
			}

			((LinearLayout) convertView.findViewById(R.id.layoutPaginator)).setVisibility(View.GONE);
			((LinearLayout) convertView.findViewById(R.id.layoutTrainer)).setVisibility(View.VISIBLE);

			TextView duracionTv = (TextView) convertView.findViewById(R.id.duracion);

			// An empty string and the literal text "null" count as missing too, so a duration of
			// "null" shows as "00:00:00".
			if (entry.getDuracionStr() != null && !"".equals(entry.getDuracionStr())
					&& !"null".equals(entry.getDuracionStr())) {
				duracionTv.setText(entry.getDuracionStr());

			} else {
				duracionTv.setText("00:00:00");
			}

			ImageView imageViewTipoRuta = (ImageView) convertView.findViewById(R.id.imgTipoRuta);

			// Codes "1" to "4" pick sport1 to sport4; any other non-null code leaves the view
			// visible with the image it already holds.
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

			TextView nameRuta = (TextView) convertView.findViewById(R.id.nameRuta);

			if (entry.getName() != null) {
				nameRuta.setText(entry.getName());
			} else {
				nameRuta.setText("");
			}

			TextView distanciaTotal = (TextView) convertView.findViewById(R.id.distanciaTotal);

			// Only the non-null branch sets VISIBLE, so a null distance shows "0" with whatever
			// visibility the recycled view had.
			if (entry.getDistanciaTotal() != null) {
				distanciaTotal.setText(entry.getDistanciaTotal());
				distanciaTotal.setVisibility(View.VISIBLE);

			} else {
				distanciaTotal.setText("0");
			}

			TextView velocidadMedia = (TextView) convertView.findViewById(R.id.velocidadmedia);

			if (entry.getVelocidadMedia() != null && !"".equals(entry.getVelocidadMedia())
					&& !"null".equals(entry.getVelocidadMedia())) {
				velocidadMedia.setText(entry.getVelocidadMedia());

			} else {
				velocidadMedia.setText("0");
			}

			((TextView) convertView.findViewById(R.id.textSiguiente)).setVisibility(View.VISIBLE);

			// Uses the same position-0 rule as the paginator branch, with literal strings instead
			// of resources.
			if (position == 0) {
				((ProgressBar) convertView.findViewById(R.id.imgSync))
						.setVisibility(View.GONE);

				((TextView) convertView.findViewById(R.id.textSiguiente)).setText("No se han encontrado resultados");
			} else {
				((ProgressBar) convertView.findViewById(R.id.imgSync))
				.setVisibility(View.VISIBLE);

				((TextView) convertView.findViewById(R.id.textSiguiente)).setText("Siguiente");
			}

			TextView fecha = (TextView) convertView.findViewById(R.id.fecha);

			fecha.setText(entry.getFechaEntrenoStr());

			TextView hora = (TextView) convertView.findViewById(R.id.hora);

			hora.setText(entry.getHoraEntrenoStr());

			LinearLayout btnTrainer = (LinearLayout) convertView.findViewById(R.id.layoutTrainer);
			// Listeners are attached again on every bind, so the captured position and entry match
			// the row currently shown.
			btnTrainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickRowGeneral(position, entry);
				}
			});

			LinearLayout btnOption = (LinearLayout) convertView.findViewById(R.id.btnOptionMoreTrackRowOption);
			btnOption.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickRowOption(position, entry, view);
				}

			});

		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The clicked view must carry a Track as its tag; any other tag type throws
		// ClassCastException.
		Track entry = (Track) v.getTag();

		listTrainer.remove(entry);

		this.notifyDataSetChanged();
	}

	public void onClickRowOption(int position, Trainer entry, View pView) {
		// Stores the row position before the popup opens, so the later delete confirmation knows
		// which row was chosen.
		mDeleteTrackId = position;
		onClickRowOption(Integer.valueOf(entry.getId()), pView, position);
	}

	public void update(List<Trainer> listaTrainerTemp) {
		// Drops the current last element before appending, so 11 rows plus 10 new ones give 20; an
		// empty list loses nothing.
		if (listTrainer != null && listTrainer.size() > 0) {
			listTrainer.remove(listTrainer.size() - 1);
		}

		listTrainer.addAll(listaTrainerTemp);

	}

	public void updateRutasUser(List<Trainer> listaTrainerTemp) {

		// Keeps the caller's list object itself, so later changes made by either side are shared.
		this.listTrainer = listaTrainerTemp;

	}

	public void clear() {
		listTrainer = new ArrayList<Trainer>();
	}

	public void onClickRowGeneral(int position, Trainer entry) {
		// The entry id must be a numeric string, or Integer.valueOf throws NumberFormatException.
		onClickRowGeneral(Integer.valueOf(entry.getId()), position);
	}

	public void onClickRowGeneral(Integer pTrackId, int position) {

		mSelectedTrainer = pTrackId;
		final Trainer trainer = listTrainer.get(position);

		Intent intent = new Intent(mContext, TrainerActivity.class);

		this.mDeleteTrackId = (int) pTrackId;

		Bundle bundle = new Bundle();
		// TrainerActivity receives the id as a string plus rowPosition, the tapped index.
		bundle.putString("trainerId", String.valueOf(mSelectedTrainer));
		bundle.putInt("rowPosition", position);

		intent.putExtras(bundle);

		if (pTrackId != null) {
			mActivity.startActivityForResult(intent, 20);
		}

		// The slide transition is applied right after the start request.
		mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void onClickRowOption(Integer track, View view, int position) {
		showPopUpMenu(view, track, position);
	}

	public void showPopUpMenu(View pView, Integer trainerId, Integer position) {

		// The trainer is looked up now, so the menu acts on this entry even if the list changes
		// before an option is picked.
		final Trainer selectedTrainer = listTrainer.get(position);

		List<String> options = new ArrayList<String>();
		options.add("Eliminar");
		options.add("Ver Estadisticas");
		new OptionMenuHoloAdapter(mContext, options);
		
		final DialogHolo alertDialogTrainerOptions = DialogUtils.popUpMenu(mContext, pView, options, false);

		alertDialogTrainerOptions.getListMenuOptions().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
				alertDialogTrainerOptions.hide();
				// The cases follow the order the labels were added to options: 0 is "Eliminar"
				// and 1 is "Ver Estadisticas". Reordering the labels means reordering these cases.
				switch (pos) {
				case 0:
					// Both options need IDUSER and the session cookie; otherwise message 3 shows
					// the login prompt.
					if (SessionData.IDUSER != null && SessionData.COOKIESession != null) {
						deleteTrainer(selectedTrainer);
					} else {
						handler.sendEmptyMessage(3);
					}
					break;
				case 1:
					if (SessionData.IDUSER != null && SessionData.COOKIESession != null) {
						estadisticShow(selectedTrainer);
					} else {
						handler.sendEmptyMessage(3);
					}
					break;

				}
			}
		});
		alertDialogTrainerOptions.show();


	}

	private void deleteTrainer(Trainer selectedTrainer) {
		mSelectedTrainer = Integer.parseInt(selectedTrainer.getId());
		// Message 1 only shows the confirmation; nothing is deleted until the user accepts.
		handler.sendEmptyMessage(1);
	}

	private void estadisticShow(Trainer selectedTrainer) {

		// Unlike onClickRowGeneral, this starts without a result request, rowPosition extra or
		// slide transition.
		Intent intent = new Intent(mActivity, TrainerActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("trainerId", selectedTrainer.getId());

		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	public void deleteTrainerConfirm() {
		TrainersActivity.deleteTrack(mSelectedTrainer, mDeleteTrackId);

	}

	public void removeTrainer(Integer deleteTrackId) {

		// The service call uses mSelectedTrainer, not the deleteTrackId parameter.
		ActivityBribedex.trainerService.deleteTrainer(SessionData.jSessionId, String.valueOf(mSelectedTrainer));

		// intValue selects List.remove(int index) rather than remove(Object), so a value of 3
		// deletes the fourth row.
		listTrainer.remove(deleteTrackId.intValue());


	}

}
