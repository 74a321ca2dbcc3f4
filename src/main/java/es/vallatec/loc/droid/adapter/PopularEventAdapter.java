/*
 * Fills a list view with event rows, one row per Evento in the list given to the constructor.
 * getView inflates the row layout only when no view is offered for reuse. It then rewrites every
 * field on each call, so a recycled row never shows data from the event it held before.
 * setListEvent can swap the list, and getList and getListEvent both return that same list.
 */
package es.vallatec.loc.droid.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.Evento;

import java.util.List;

public class PopularEventAdapter extends BaseAdapter {

	protected List<Evento> events;
	protected Activity mActivity;
	
	/**
	 * Objeto contexto
	 */
	protected static Context mContext;

	public PopularEventAdapter(Activity pActivity, List<Evento> pEvents) {
		this.events = pEvents;
		this.mActivity = pActivity;
		// mContext is static, so every instance shares it. It holds the application context,
		// and getView inflates rows with this adapter's own Activity.
		mContext = pActivity.getApplicationContext();
	}

	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getView is never
		// reached with a null list.
		return (events == null) ? 0 : events.size();
	}
	
	/**
	 * Get list
	 * @return List<Evento>.
	 */	
	public List<Evento> getList(){
		
		return events;
	}

	public Object getItem(int position) {
		return events.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		// Position must lie within the list, since getItem and getView both index it directly.
		final Evento entry = (Evento) this.events.get(position);
		
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listpopularevent_row, null);
		}

		
			//Ponemos la vista del evento
			LinearLayout layoutEvent = (LinearLayout) convertView.findViewById(R.id.layoutEvent);
			layoutEvent.setVisibility(View.VISIBLE);

			ImageView imageViewTipoRuta = (ImageView) convertView.findViewById(R.id.imgTipoRuta);
			// Picto "1" to "4" selects one of the four sport drawables, and a null picto hides the
			// icon.
			if(entry.getPicto()!=null){
				imageViewTipoRuta.setVisibility(View.VISIBLE);
				if(entry.getPicto().equals("1")){
					imageViewTipoRuta.setImageResource(R.drawable.sport1);
				}else if(entry.getPicto().equals("2")){
					imageViewTipoRuta.setImageResource(R.drawable.sport2);
				}else if(entry.getPicto().equals("3")){
					imageViewTipoRuta.setImageResource(R.drawable.sport3);
				}else if(entry.getPicto().equals("4")){
					imageViewTipoRuta.setImageResource(R.drawable.sport4);
				}
			}else{
				imageViewTipoRuta.setVisibility(View.GONE);
			}

			TextView nameEvent = (TextView) convertView.findViewById(R.id.nameEvento);
			if(entry.getName()!= null){
				nameEvent.setText(entry.getName());
			}else{
				// The text is cleared explicitly because a reused row still carries the previous
				// event's name.
				nameEvent.setText("");
			}

			TextView eventDate = (TextView) convertView.findViewById(R.id.fecha);
			// A null date and an empty date both end up as an empty text.
			if(!(entry.getFechaEncuentroStr() ==null || "".equals(entry.getFechaEncuentroStr()))){
				eventDate.setText(entry.getFechaEncuentroStr());
			}else{
				eventDate.setText("");
			}

			TextView eventTime = (TextView) convertView.findViewById(R.id.hora);
			if(entry.getHoraEncuentro()!=null){
				eventTime.setText(entry.getHoraEncuentro());
			}else{
				eventTime.setText("");
			}

			TextView eventLocation = (TextView) convertView.findViewById(R.id.puntoEncuentro);
			// Builds "direccion, localidad - provincia" from whichever parts are non-null. With
			// parts A, B and C the text is "A, B - C". With only A it is "A, ", and with none it
			// stays empty.
			String eventLocationStr = "";
			if(entry.getDireccionEncuentro()!=null){
				eventLocationStr = entry.getDireccionEncuentro()+", ";
			}
			if(entry.getLocalidadEncuentro()!=null){
				eventLocationStr = eventLocationStr+entry.getLocalidadEncuentro()+" - ";
			}
			if(entry.getProvinciaEncuentro()!=null){
				eventLocationStr = eventLocationStr+entry.getProvinciaEncuentro();
			}
			eventLocation.setText(eventLocationStr);



			return convertView;
	}

	
	public List<Evento> getListEvent(){
		return this.events;
	}
	
	public void setListEvent(List<Evento> pEvents){
		// Replaces the list without calling notifyDataSetChanged, so rows already on screen keep
		// their old content until the caller triggers a refresh.
		this.events = pEvents;
	}
}
