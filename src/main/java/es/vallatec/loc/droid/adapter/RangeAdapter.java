/*
 * Lists a set of strings, one per row, writing each into the numrange text view of a
 * listitemrange_row layout. The adapter's click handler does nothing, and getList returns the list
 * passed to the constructor.
 */
package es.vallatec.loc.droid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.vallatec.loc.droid.activity.R;

import java.util.List;

public class RangeAdapter extends BaseAdapter implements OnClickListener{

	/**
	 * List de Rangos
	 */
	private List<String> mListRange;

	/**
	 * Objeto contexto
	 */
	private Context mContext;

	/**
	 * Constructor.
	 * @param pContext 	Contexto
	 * @param pListRange list de rangos.
	 */
	public RangeAdapter(Context pContext, List<String> pListRange) {
		mContext = pContext;
		mListRange = pListRange;
	}
	
	public int getCount() {
		// The list passed to the constructor must not be null, because its size is read here with
		// no check.
		return mListRange.size();
	}
	
	/**
	 * Get list
	 * @return List<String>.
	 */	
	public List<String> getList(){
		
		return mListRange;
	}

	public Object getItem(int position) {
		return mListRange.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		final String entry = this.mListRange.get(position);
	
		// Inflates only when no view is offered for reuse; a reused row just has its text
		// replaced.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitemrange_row, null);
		}
		
		//NOMBRE HIJO
		TextView childname = (TextView) convertView.findViewById(R.id.numrange);
		childname.setText(entry.toString());
		
	   return convertView;
		
	}

	public void onClick(View v) {
		
	}

	
	

}
