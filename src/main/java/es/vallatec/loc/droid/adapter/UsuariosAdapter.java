/*
 * Binds a list of User entries to list view rows and drives follow and unfollow actions from each
 * row. getView fills a recycled row through a ViewHolder, or turns the row into a paging row when
 * the entry is a paginator. Tapping a row opens the Profile activity, and tapping its option
 * button shows a one-item popup menu. That menu item either routes through handler to a
 * not-registered dialog, or calls seguir or noseguir, which run the profile service on a new
 * thread and report back to handler3 with message 0 or 1. A request and its reply share the fields
 * mFollowUser, resultado and dialogProgress, so each new request overwrites what the previous one
 * left there.
 */
package es.vallatec.loc.droid.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.LoginActivity;
import es.vallatec.loc.droid.activity.Profile;
import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UsuariosAdapter extends BaseAdapter implements View.OnClickListener {
	private List<User> users;
	public ImageLoader imageLoader;

	/**
	 * Static, so every instance shares it, and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;

	public static String pathGestorDoc = "http://www.docs-host.example/gestorDoc/";

	private Activity mActivity;
	private Context mContext;
	private DialogHolo dialogResultado;
	private Dialog dialogProgress;
	/**
	 * Status code written by the worker thread in seguir or noseguir and read in handler3; 0 is
	 * treated as success and any other value as failure.
	 */
	private Integer resultado;
	/** The user whose follow state the last follow or unfollow request changes. */
	private User mFollowUser;

	private Integer mSelectedUser;
	private Integer mDeleteUserId;
    /**
     * Chooses between the light and the default row layout, but only when a new row is inflated;
     * recycled rows keep the layout they were built with.
     */
    private boolean mLightTheme =false;


	/**
	 * Receives the outcome of a follow request (message 0) or an unfollow request (message 1) on
	 * the thread that created the adapter, so the dialogs are built there and not on the worker
	 * thread. Both cases first close the progress dialog that seguir or noseguir opened.
	 */
	Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialogProgress.dismiss();
				// The cached user's follow flag changes only on success, and that flag decides
				// which label the next popup offers.
				if (resultado == 0) {
					mFollowUser.setSeguido(true);
                    dialogResultado = DialogUtils.customAlertDialog(mContext,
                            "Has empezado a seguirlo",
                            "Has emoezado a seguirlo, a partir de ahora puedes consultar su informacion",
                            R.drawable.iconapp,"Aceptar",mActivity);

					dialogResultado.getButtonPositive().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogResultado.dismiss();
								}
							});

					dialogResultado.show();
				} else {
                    dialogResultado = DialogUtils.customAlertDialog(mContext,
                            "Error",
                            "No se ha podido añadir a tu lista de seguidos",
                            R.drawable.iconapp,"Aceptar",mActivity);
					dialogResultado.getButtonPositive().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogResultado.dismiss();
								}
							});
					dialogResultado.show();

				}
				break;
			case 1:
				dialogProgress.dismiss();
				if (resultado == 0) {
					// Clearing the flag makes the next popup for this user offer "Seguir" again.
					mFollowUser.setSeguido(false);
                    dialogResultado = DialogUtils.customAlertDialog(mContext,
                            "Has dejado de seguirlo",
                            "Has dejado de seguirlo",
                            R.drawable.iconapp,"Aceptar",mActivity);

					dialogResultado.getButtonPositive().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogResultado.dismiss();
								}
							});
					dialogResultado.show();
				} else {
                    dialogResultado = DialogUtils.customAlertDialog(mContext,
                            "Error",
                            "No se ha podido eliminar de tu lista de seguidos",
                            R.drawable.iconapp,"Aceptar",mActivity);
					dialogResultado.getButtonPositive().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogResultado.dismiss();
								}
							});
					dialogResultado.show();
				}
				break;
			}
		}
	};

	public UsuariosAdapter(Activity pActivity, List<User> pUsers,
			Context pContext, boolean mLightTheme) {
		mActivity = pActivity;
		mContext = pContext;
		users = pUsers;
		inflater = (LayoutInflater) pActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(pActivity);
        this.mLightTheme = mLightTheme;
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int position) {
		return users.get(position);
	}

	/**
	 * The row position doubles as the item id.
	 */
	public long getItemId(int position) {
		return position;
	}

	static public class ViewHolder {
		public TextView nameUsuario;
		public TextView localidad;
		public TextView numRutas;
		public TextView numEntrenamientos;
		public TextView numSeguidos;
		public TextView numSeguidores;
		public TextView numEventos;
		public TextView ranking;
		public ImageView imageViewUsuario;
	}

	/**
	 * Reuses convertView when given, so the findViewById lookups for the holder happen only once
	 * per inflated row. All text, visibility and listeners are set again on each call, because a
	 * recycled row may still carry the state of another entry.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final User entry = users.get(position);
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {

            if(mLightTheme){
                vi = inflater.inflate(R.layout.listuser_row_light, null);
            }else{
                vi = inflater.inflate(R.layout.listuser_row, null);
            }
			holder = new ViewHolder();
			holder.nameUsuario = (TextView) vi.findViewById(R.id.idUsario);
			holder.imageViewUsuario = (ImageView) vi
					.findViewById(R.id.imgUsuario);
			holder.localidad = (TextView) vi.findViewById(R.id.localidad);
			holder.numRutas = (TextView) vi.findViewById(R.id.numRutas);
			holder.numEventos = (TextView) vi.findViewById(R.id.numEventos);
			holder.numEntrenamientos = (TextView) vi
					.findViewById(R.id.numEntrenamientos);
			holder.numSeguidores = (TextView) vi
					.findViewById(R.id.numSeguidores);
			holder.numSeguidos = (TextView) vi.findViewById(R.id.numSeguidos);
			holder.ranking = (TextView) vi.findViewById(R.id.idRanking);

			vi.setTag(holder);
			convertView = vi;
		} else {

			holder = (ViewHolder) vi.getTag();
		}
		// A paginator entry hides the user layout and shows the paging layout in the same row
		// view.
		if (entry.isPaginator()) {
			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.layoutPaginator);
			layout.setVisibility(View.VISIBLE);
			((LinearLayout) convertView.findViewById(R.id.layoutUsuario))
					.setVisibility(View.GONE);
			// At position 0 no users come before the paginator, so the spinner is hidden and the
			// no-result text is shown. At any later position the spinner and the next-page text
			// are shown instead.
			if (position == 0 || users.size() == position) {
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
		} else {
			// The option button is shown only when there is a non-zero user id and a session id;
			// otherwise it is hidden for this bind.
			if (SessionData.IDUSER == null || SessionData.IDUSER == 0|| SessionData.jSessionId==null) {
				((LinearLayout) convertView.findViewById(R.id.btnOptionMoreTrackRowOption)).setVisibility(View.GONE);
			}else{
				((LinearLayout) convertView.findViewById(R.id.btnOptionMoreTrackRowOption)).setVisibility(View.VISIBLE);
			}
			((LinearLayout) convertView.findViewById(R.id.layoutUsuario))
					.setVisibility(View.VISIBLE);
			((LinearLayout) convertView.findViewById(R.id.layoutPaginator))
					.setVisibility(View.GONE);
			String nameuser;
			// Falls back to the user id as the label when no display name is set.
			if (users.get(position).getNameUser() != null) {
				nameuser = users.get(position).getNameUser();
			} else {
				nameuser = users.get(position).getIdUsuario();

			}
			holder.ranking
					.setText(String.valueOf(users.get(position).getPosition()));
			holder.nameUsuario.setText(nameuser);

			// Tags the image view with the photo address that is passed to the image loader below.
			holder.imageViewUsuario.setTag(users.get(position).getSrcMiFoto());
			// Entries without an address, or with an address but no locality, show "Desconocida".
			String localidad = "Desconocida";
			if (users.get(position).getDireccion() != null
					&& users.get(position).getDireccion().getLocalidad() != null) {
				localidad = users.get(position).getDireccion().getLocalidad();
			}
			holder.localidad.setText(localidad);

			holder.numEntrenamientos
					.setText(String.valueOf(users.get(position)
							.getNumEntrenamientos()));
			holder.numEventos.setText(String.valueOf(users.get(position)
					.getNumEventos()));
			holder.numRutas.setText(String.valueOf(users.get(position)
					.getNumRutas()));
			holder.numSeguidores.setText(String.valueOf(users.get(position)
					.getNumSeguidores()));
			holder.numSeguidos.setText(String.valueOf(users.get(position)
					.getNumSeguidos()));

			imageLoader.DisplayImage(users.get(position).getSrcMiFoto(),
					mActivity, holder.imageViewUsuario);

			LinearLayout btnUser = (LinearLayout) convertView
					.findViewById(R.id.layoutUsuario);
			// Both listeners capture this call's position and entry. Setting them again on every
			// bind keeps a recycled row from acting on the entry it showed before.
			btnUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickRowGeneral(position, entry);
				}
			});
			LinearLayout btnOption = (LinearLayout) convertView
					.findViewById(R.id.btnOptionMoreTrackRowOption);
			btnOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickRowOption(position, entry, view);
				}
			});

		}
		return vi;
	}

	// Añadir usuarios al listado, agregandolo al ultimo para que no sobreescriba
	public void update(List<User> listaUsuarioTemp) {
		// Drops the current last entry before appending, so a trailing paginator row from the
		// previous page is not left between the old and new users. An empty list loses nothing,
		// but users must not be null, since addAll is called on it.
		if (users != null && users.size() > 0) {
			users.remove(users.size() - 1);
		}
		users.addAll(listaUsuarioTemp);
	}

	// Añadir usuarios al listado, actualizando toda la lista
	public void updateRutasUser(List<User> listaUsuarioTemp) {
		// Stores the given list itself, not a copy, so later update calls change the caller's list
		// in place.
		users = listaUsuarioTemp;
	}

	/**
	 * Blocks the calling thread for the whole download. The stream and the connection are each
	 * closed in a finally block, and an IOException leaves the image view unchanged. If
	 * BitmapFactory cannot decode the data it returns null, which clears the view.
	 */
	protected void downloadFile(String imageHttpAddress,
			ImageView imageViewName) {
		URL imageUrl = null;
		try {
			imageUrl = new URL(imageHttpAddress);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			try {
				conn.connect();
				InputStream is = conn.getInputStream();
				try {
					Bitmap loadedImage = BitmapFactory.decodeStream(is);
					imageViewName.setImageBitmap(loadedImage);
				} finally {
					is.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
		}
	}

	public void onClickRowGeneral(int position, User entry) {

		// Integer.valueOf throws NumberFormatException when the user id is not numeric, so a tap
		// then opens nothing.
		onClickRowGeneral(Integer.valueOf(entry.getIdUsuario()), position);
	}

	public void onClickRowGeneral(Integer pUserId, int position) {

		mSelectedUser = pUserId;
		User user = users.get(position);

		// Profile receives the id as a string, the serialized User and the row position. It is
		// started with request code 20, so its result comes back to the hosting activity's
		// onActivityResult.
		Intent intent = new Intent(mContext, Profile.class);
		mDeleteUserId = pUserId.intValue();
		Bundle bundle = new Bundle();
		bundle.putString("userId", String.valueOf(mSelectedUser));
		bundle.putSerializable("user", user);
		bundle.putInt("rowPosition", position);
		intent.putExtras(bundle);
		if (pUserId!=null) {
			mActivity.startActivityForResult(intent, 20);
		}
	}

	public void onClick(View view) {

	}

	public void onClickRowOption(int position, final User entry, View view) {
		// The user id is parsed here as in onClickRowGeneral, so a non-numeric id throws before
		// any menu appears.
		onClickRowOption(Integer.valueOf(entry.getIdUsuario()), view, position);
	}

	/**
	 * Called when the option button of a user row is clicked
	 * 
	 * @param trackId
	 * @param view
	 * @param position
	 */
	public void onClickRowOption(Integer trackId, final View view,
			final int position) {
		showPopUpMenu(view, trackId, position);
	}

	/**
	 * Shows the popup menu anchored on the selected button
	 * 
	 * @param view
	 */
	public void showPopUpMenu(View view, Integer trainerId,
			final Integer position) {

		// The menu holds a single entry whose label depends on whether the user is already
		// followed, so item 0 always means toggle the current state.
		final User selectedUser = users.get(position);
		List<String> options = new ArrayList<String>();

		if (selectedUser.isSeguido()) {
			options.add("No Seguir");
		} else {
			options.add("Seguir");
		}


        new OptionMenuHoloAdapter(mContext, options);
        final DialogHolo alertDialogUserOptions = DialogUtils.popUpMenu(mContext,view,options,false);
        alertDialogUserOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                alertDialogUserOptions.hide();
                switch (position) {
                    case 0: {
                        // Without a user id or a session cookie, the handler shows the
                        // not-registered dialog and no service call is made.
                        if (SessionData.IDUSER == null || SessionData.COOKIESession == null) {
                            handler.sendEmptyMessage(3);
                        }else{
                            // Stored before the request starts so that handler3 updates the right
                            // user when the reply arrives.
                            mFollowUser = selectedUser;
                            if(selectedUser.isSeguido()){
                                noseguir(selectedUser.getIdUsuario());
                            }else{
                                seguir(selectedUser.getIdUsuario());
                            }
                        }

                    }
                    default:
                        break;
                }
            }
        });
        alertDialogUserOptions.show();
	}

    /**
     * Handles message 3 by offering the login screen. mContext is cast to Activity here, so the
     * adapter needs an Activity as its context for this path.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    dialogResultado = DialogUtils.customAlertDialog(mContext,
                            "No Registrado",
                            "El usuario no esta registrado en el sistema, debes registrarte o crear una nueva cuenta",
                            R.drawable.iconapp,"Aceptar", "Cancelar",(Activity) mContext);
                    dialogResultado.getButtonPositive().setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent;
                                    Bundle bundle = new Bundle();
                                    // LoginActivity is started with an empty bundle, and the
                                    // dialog is dismissed after the launch.
                                    intent = new Intent(mActivity, LoginActivity.class);
                                    intent.putExtras(bundle);
                                    mActivity.startActivity(intent);
                                    dialogResultado.dismiss();
                                }
                            });
                    dialogResultado.getButtonNegative().setOnClickListener(
                            new View.OnClickListener() {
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
	 * Shows a progress dialog, then calls seguirUsuario on a new thread. The result reaches
	 * handler3 through the resultado field and not inside the message, so handler3 reads whatever
	 * value was stored last.
	 */
	public void seguir(final String userId) {
        dialogProgress = DialogUtils.customProgressDialog(mContext,
                "Se añadiendo el usuario a la lista de tus seguidos, espere",mActivity);
        dialogProgress.show();
		new Thread() {
			public void run() {
				resultado = ActivityBribedex.profileService.seguirUsuario(userId);
				handler3.sendEmptyMessage(0);
			}

		}.start();
	}

	/**
	 * Same flow as seguir, but it calls noSeguirUsuario and sends message 1; the progress text is
	 * the same one seguir uses.
	 */
	public void noseguir(final String userId) {
        dialogProgress = DialogUtils.customProgressDialog(mContext,
                "Se añadiendo el usuario a la lista de tus seguidos, espere",mActivity);
        dialogProgress.show();
		new Thread() {
			public void run() {
				resultado = ActivityBribedex.profileService.noSeguirUsuario(userId);
				handler3.sendEmptyMessage(1);
			}

		}.start();

	}

}
