/*
 * Lists participants, each row showing a display name, user id, a confirmed or doubtful status and
 * a photo loaded through ImageLoader; entries flagged as paginators render a footer row instead.
 * Each row view caches its child views in a ViewHolder stored as the view's tag. The list grows
 * through update, which drops the last entry before appending a page, or is replaced through
 * updateRutasUser. Neither method notifies the view, so callers have to call notifyDataSetChanged
 * themselves.
 */
package es.vallatec.loc.droid.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.User;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ParticipanteAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Static, so all instances share it, and each constructor replaces it with one from its own
	 * activity.
	 */
	private static LayoutInflater inflater = null;

	public static String pathGestorDoc = "http://www.docs.example/gestorDoc/";

	private Activity activity;

	private List<User> listUsuario;

	public ImageLoader imageLoader;

	public ParticipanteAdapter(Activity pActivity, List<User> listUsuario)
	{
		activity = pActivity;
		this.listUsuario = listUsuario;
		inflater = (LayoutInflater) pActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(pActivity);
	}

	@Override
	public int getCount()
	{
		return listUsuario.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listUsuario.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		ViewHolder holder;
		User entry = listUsuario.get(position);
		// The holder is built only for a newly inflated view; the else branch relies on a recycled
		// view still carrying the holder set here as its tag.
		if (convertView == null)
		{
			vi = inflater.inflate(R.layout.listparticipante_row, null);
			holder = new ViewHolder();
			holder.nameUsuario = (TextView) vi.findViewById(R.id.idUsario);
			holder.imageViewUsuario = (ImageView) vi.findViewById(R.id.imgUsuario);
			holder.estado = ((TextView) vi.findViewById(R.id.estado));
			holder.idsuer = (TextView) vi.findViewById(R.id.iduser);

			vi.setTag(holder);
			convertView = vi;
		}
		else
			holder = (ViewHolder) vi.getTag();

		// A recycled view may have shown either layout, so both branches set the visibility of
		// both.
		if (entry.isPaginator())
		{
			((LinearLayout) convertView.findViewById(R.id.layoutPaginator)).setVisibility(LinearLayout.VISIBLE);
			((LinearLayout) convertView.findViewById(R.id.layoutUsuario)).setVisibility(LinearLayout.GONE);
			// A paginator at position 0, with no user rows before it, shows the no-results text
			// without the spinner; at any later position it shows the spinner and the next label.
			if (position != 0 && listUsuario.size() != position)
			{ // si es mayor a 0, entonces debe mostrar el boton de siguientes o
				// mensaje de no hay mas contenidos
				((ProgressBar) convertView.findViewById(R.id.imgSync)).setVisibility(ProgressBar.VISIBLE);

				((TextView) convertView.findViewById(R.id.textSiguiente)).setText(convertView.getContext().getString(R.string.siguiente));
			}
			else
			{

				((ProgressBar) convertView.findViewById(R.id.imgSync)).setVisibility(ProgressBar.GONE);

				((TextView) convertView.findViewById(R.id.textSiguiente)).setText(convertView.getContext().getString(R.string.noresult));
			}

		}
		else
		{
			((LinearLayout) convertView.findViewById(R.id.layoutUsuario)).setVisibility(LinearLayout.VISIBLE);
			((LinearLayout) convertView.findViewById(R.id.layoutPaginator)).setVisibility(LinearLayout.GONE);
			String nameuser = null;
			// Falls back to the user id when the user has no display name.
			if (listUsuario.get(position).getNameUser() != null)
			{
				nameuser = listUsuario.get(position).getNameUser();
			}
			else
			{
				nameuser = listUsuario.get(position).getIdUsuario();
			}
			holder.nameUsuario.setText(nameuser);
			// The image view's tag holds the photo source of the user currently bound to it.
			holder.imageViewUsuario.setTag(listUsuario.get(position).getSrcMiFoto());
			holder.idsuer.setText(((listUsuario.get(position).getIdUsuario())));

			// Active users show Confirmado in green; all others show Dudoso in the
			// dificultad_media colour.
			if (listUsuario.get(position).isActivo())
			{
				holder.estado.setText("Confirmado");
				holder.estado.setTextColor(convertView.getContext().getResources().getColor(R.color.holo_green_light));
			}
			else
			{
				holder.estado.setText("Dudoso");
				holder.estado.setTextColor(convertView.getContext().getResources().getColor(R.color.dificultad_media));
			}
			imageLoader.DisplayImage(listUsuario.get(position).getSrcMiFoto(), activity, holder.imageViewUsuario);
		}

		return vi;
	}

	public static class ViewHolder
	{
		public TextView nameUsuario;

		public ImageView imageViewUsuario;

		public TextView estado;

		public TextView idsuer;
	}

	@Override
	public void onClick(View view)
	{
		// Removes the User held in the clicked view's tag and redraws the rows.
		User entry = (User) view.getTag();
		listUsuario.remove(entry);
		notifyDataSetChanged();
	}

	public void update(List<User> listaUsuarioTemp)
	{
		// Drops the current last entry before appending; for example, 10 users plus a trailing
		// paginator become those 10 users followed by the new page. An empty list skips the
		// removal.
		if (listUsuario != null && listUsuario.size() > 0)
		{
			listUsuario.remove(listUsuario.size() - 1);
		}
		listUsuario.addAll(listaUsuarioTemp);
	}

	public void updateRutasUser(List<User> listaUsuarioTemp)
	{
		// Keeps the caller's list itself rather than a copy, so later update calls change that
		// list.
		listUsuario = listaUsuarioTemp;
	}

	/**
	 * Fetches and decodes the image synchronously on the calling thread and sets it on the view,
	 * and an IOException leaves the view unchanged. The nested finally blocks close the stream
	 * before disconnecting, whatever happens inside.
	 */
	protected void downloadFile(String imageHttpAddress, ImageView imageView)
	{
		try
		{
			URL imageUrl = new URL(imageHttpAddress);
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			try
			{
				conn.connect();
				InputStream is = conn.getInputStream();
				try
				{
					Bitmap loadedImage = BitmapFactory.decodeStream(is);
					imageView.setImageBitmap(loadedImage);
				}
				finally
				{
					is.close();
				}
			}
			finally
			{
				conn.disconnect();
			}
		}
		catch (IOException e)
		{
		}
	}

}
