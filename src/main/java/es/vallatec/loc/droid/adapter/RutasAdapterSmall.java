/*
 * Shows Track entries in a compact list, where a paginator entry is drawn as a spinner and "next"
 * row instead of a route. getView chooses the paginator part or the route part of the same row
 * layout and hides the other. It then fills the icon, name, distance, unit, difficulty, place and
 * date from the Track. update appends a new page after dropping the last entry, updateRutasUser
 * swaps the whole list, and onClick removes the Track held in a clicked view's tag.
 */
package es.vallatec.loc.droid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.Track;

import java.util.List;

public class RutasAdapterSmall extends BaseAdapter implements OnClickListener {

	/**
	 * Objeto contexto
	 */
	private Context context;

	/**
	 * lista de rutas
	 */
	private List<Track> listRuta;

	/**
	 * Constructor Busqueda Adapter.
	 * @param pContext	 		objeto contexto.
	 * @param pListRuta List de Rutas.
	 */
	public RutasAdapterSmall(Context pContext,List<Track> pListRuta) {
		
		context = pContext;
		this.listRuta = pListRuta;
	}

	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return (listRuta == null) ? 0 : listRuta.size();
	}
	
	/**
	 * Get list
	 * @return List<Track>.
	 */	
	public List<Track> getList(){
		
		return listRuta;
	}

	public Object getItem(int position) {
		return listRuta.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		final Track entry = (Track) this.listRuta.get(position);
		
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listrutasmall_row, null);
		}

		
		// Both parts live in one layout, so each call sets both visibilities. Otherwise a recycled
		// row could show the paginator and the route together.
		if(entry.isPaginator()){
			/**Es Siguiente**/

			//Obtengo la vista y la visualizo
			LinearLayout layoutPaginator = (LinearLayout) convertView.findViewById(R.id.layoutPaginator);
			layoutPaginator.setVisibility(View.VISIBLE);
			
			//Ocultamos la vista de reuta
			LinearLayout layoutComentario = (LinearLayout) convertView.findViewById(R.id.layoutRuta);
			layoutComentario.setVisibility(View.GONE);
		
			// A paginator at position 0 means no routes came back, so the spinner is hidden and
			// the "no results" string is shown. At any later position, such as 20, the spinner and
			// the "next" string are shown.
			if(position == 0 || listRuta.size() == position ){
				
				ProgressBar image = (ProgressBar) convertView.findViewById(R.id.imgSync);
				image.setVisibility(View.GONE);
				
				TextView textSiguiente = (TextView) convertView.findViewById(R.id.textSiguiente);
				textSiguiente.setText(convertView.getContext().getString(R.string.noresult));
				
			}else{
				
				ProgressBar image = (ProgressBar) convertView.findViewById(R.id.imgSync);
				image.setVisibility(View.VISIBLE);
				
				TextView textSiguiente = (TextView) convertView.findViewById(R.id.textSiguiente);
				textSiguiente.setText(convertView.getContext().getString(R.string.siguiente));
			}
		}else{
		
			//Ponemos la vista de Ruta
			LinearLayout layoutRuta = (LinearLayout) convertView.findViewById(R.id.layoutRuta);
			layoutRuta.setVisibility(View.VISIBLE);

			//Ocultamos la vista de paginator
			LinearLayout layoutPaginator = (LinearLayout) convertView.findViewById(R.id.layoutPaginator);
			layoutPaginator.setVisibility(View.GONE);
			
			// Picto "1" to "4" selects a sport drawable, and a null picto hides the icon.
			ImageView imageViewTipoRuta = (ImageView) convertView.findViewById(R.id.imgTipoRuta);

			//Existe tipoRuta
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

			
			TextView nameRuta = (TextView) convertView.findViewById(R.id.nameRuta);
			if(entry.getName()!= null){
				nameRuta.setText(entry.getName());
			}else{
				nameRuta.setText("");
			}

			TextView distanciaTotal = (TextView) convertView.findViewById(R.id.distanciaTotal);
				// The distance value and its unit are hidden independently when null, so a row can
				// show one without the other.
				if(entry.getDistanciaTotal()!=null){
					distanciaTotal.setText(entry.getDistanciaTotal());
					distanciaTotal.setVisibility(View.VISIBLE);
				}else{
					distanciaTotal.setVisibility(View.GONE);
				}

			TextView medidaDistanciaTotal = (TextView) convertView.findViewById(R.id.medidaDistanciaTotal);
			if(entry.getMedidaDistanciaTotal()!= null){
				medidaDistanciaTotal.setText(entry.getMedidaDistanciaTotal());
				medidaDistanciaTotal.setVisibility(View.VISIBLE);
			}else{
				medidaDistanciaTotal.setVisibility(View.GONE);
			}
			
			// Skill "1", "2" and "3" map to Facil, Media and Dificil. A null skill instead sets
			// the sync spinner and the next text: at position 0 the spinner is hidden with a
			// no-results message, and elsewhere it is shown, as in the paginator branch but with
			// fixed strings.
			if(entry.getSkill() != null){
				if(entry.getSkill().equals("1")){
						TextView dificultad = (TextView) convertView.findViewById(R.id.dificultad);
					dificultad.setText("Facil");
				}else if(entry.getSkill().equals("2")){
						TextView dificultad = (TextView) convertView.findViewById(R.id.dificultad);
					dificultad.setText("Media");
				}else if(entry.getSkill().equals("3")){
						TextView dificultad = (TextView) convertView.findViewById(R.id.dificultad);
					dificultad.setText("Dificil");
				}
			}else{
				if(position==0){
					ProgressBar image = (ProgressBar) convertView.findViewById(R.id.imgSync);
					image.setVisibility(View.GONE);
					
					TextView textSiguiente = (TextView) convertView.findViewById(R.id.textSiguiente);
					textSiguiente.setText("No se han encontrado resultados");
				}else{
					ProgressBar image = (ProgressBar) convertView.findViewById(R.id.imgSync);
					image.setVisibility(View.VISIBLE);
					
					TextView textSiguiente = (TextView) convertView.findViewById(R.id.textSiguiente);
					textSiguiente.setText("Siguiente");
				}
			}

			TextView localidad = (TextView) convertView.findViewById(R.id.localidad);
			// A null location hides the view, so the space it takes disappears from the row.
			if(entry.getLocalizacion() != null){
				localidad.setText(entry.getLocalizacion());
				localidad.setVisibility(View.VISIBLE);
			}else{
				localidad.setVisibility(View.GONE);
			}

			TextView fecha = (TextView) convertView.findViewById(R.id.fecha);
			// The date is written with no null check, unlike the other fields.
			fecha.setText(entry.getFecha());

		}
	   return convertView;
	}

	/**
	 * The clicked view must carry a Track as its tag. That Track is removed from the list, and the
	 * list view is asked to redraw.
	 */
	public void onClick(View view) {
		Track entry = (Track) view.getTag();
		listRuta.remove(entry);
		notifyDataSetChanged();
	}
	
	/**
	 * Drops the current last entry, if there is one, before appending. For example, [r1, r2, p]
	 * with [r3, r4, p2] gives [r1, r2, r3, r4, p2].
	 */
	public void update(List<Track> listaRutaTemp){
		if(listRuta!=null &&listRuta.size() > 0){
			listRuta.remove(listRuta.size()-1);
		}
		listRuta.addAll(listaRutaTemp);
	}
	
	/**
	 * Replaces the list reference without notifying the list view.
	 */
	public void updateRutasUser(List<Track> listaRutaTemp){
		listRuta = listaRutaTemp;
	}

}
