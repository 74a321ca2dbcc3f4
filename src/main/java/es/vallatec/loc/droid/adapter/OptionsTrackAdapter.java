/*
 * Binds OptionsTrack entries to optiontrack_row views, showing each entry's name and point count.
 * As a click listener, it removes the clicked view's tag object from the list and redraws the
 * rows.
 */
package es.vallatec.loc.droid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.Archivo;
import es.vallatec.loc.droid.bean.OptionsTrack;

import java.util.List;

public class OptionsTrackAdapter extends BaseAdapter implements View.OnClickListener
{

	private Context context;

	private List<OptionsTrack> listOptionsTrack;

	public OptionsTrackAdapter(Context context, List<OptionsTrack> listOptionsTrack)
	{
		this.context = context;
		this.listOptionsTrack = listOptionsTrack;
	}

	@Override
	public int getCount()
	{
		// Unlike the menu and partials adapters, this does not treat a null list as empty, so the
		// list has to be set before the view asks for a count.
		return listOptionsTrack.size();
	}

	public List<OptionsTrack> getList()
	{
		return listOptionsTrack;
	}

	@Override
	public Object getItem(int position)
	{
		return listOptionsTrack.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{

		OptionsTrack entry = listOptionsTrack.get(position);
		// Inflates only when no recycled row is given; the file layout is made visible on every
		// bind because a reused row keeps its earlier state.
		if (convertView == null)
		{
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.optiontrack_row, null);
		}
		((LinearLayout) convertView.findViewById(R.id.layoutFichero)).setVisibility(LinearLayout.VISIBLE);
		TextView childname = ((TextView) convertView.findViewById(R.id.name));
		childname.setText(entry.getName());
		TextView tamanio = ((TextView) convertView.findViewById(R.id.points));
		tamanio.setText(entry.getNumPoints());
		return convertView;
	}

	@Override
	public void onClick(View view)
	{
		Archivo entry = (Archivo) view.getTag();
		listOptionsTrack.remove(entry);
		notifyDataSetChanged();
	}

}
