/*
 * Shows a list of strings as menu rows using one layout, recycling row views when the list view
 * supplies them. A second constructor also stores a dark value, which defaults to 0. onClick
 * removes the string held in the clicked view's tag and refreshes the list.
 */
package es.vallatec.loc.droid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.vallatec.loc.droid.activity.R;

import java.util.List;

public class OptionMenuHoloAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<String> listOptions; 
	private int dark;
	
	public OptionMenuHoloAdapter(Context context, List<String> listOptions) {
		this.context = context;
		this.listOptions = listOptions;
		this.dark = 0;
	}
	
	public OptionMenuHoloAdapter(Context context, List<String> listOptions,  int dark) {
		this.context = context;
		this.listOptions = listOptions;
		this.dark = dark;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return listOptions == null ? 0: listOptions.size();
	}
	
	public List<String> getList(){
		return this.listOptions;
	}

	@Override
	public Object getItem(int posicion) {
		return listOptions.get(posicion);
	}
	@Override
	public long getItemId(int posicion) {
		return posicion;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		String entry = listOptions.get(position);

		// Recycled rows only need their text replaced, so the layout is inflated only when no view
		// is supplied.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.row_menuholo, null);
		}
		TextView textViewOption= (TextView) convertView.findViewById(R.id.option);
		textViewOption.setText(entry);
		
		return convertView;
	} 
	
	@Override
	public void onClick(View v) {
		// Removes the first option equal to the tag's string, so duplicate options lose one copy
		// per click.
		final String entry = (String) v.getTag();
		listOptions.remove(entry);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the options without notifying, so the caller must call notifyDataSetChanged for the
	 * list to redraw.
	 */
	public void updateRutasUser(List<String> listOptionsTemp){
		this.listOptions = listOptionsTemp;														
	}
	
}
