/*
 * Backs a ListView of Track rows, drawing each entry either as a pagination footer or as a track
 * row with sport icon, name, distance, difficulty, location, author and date. Row taps and the
 * options button are forwarded to the FragmentBribedex given to the constructor, with the track id
 * parsed to an Integer; subclasses can send them elsewhere. The list is held by reference and
 * changed in place by the update, add and delete methods, only some of which call
 * notifyDataSetChanged. mActivity and mContext are static, so all instances share the values
 * stored by the latest constructor call.
 */
package es.vallatec.loc.droid.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.FragmentBribedex;
import com.bribedex.activity.fragment.MyFavoritesFragment;

import es.vallatec.loc.droid.activity.MyTrack;
import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.Track;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class TrackAdapter extends BaseAdapter implements View.OnClickListener  {
	
	/**
	 * Held by reference, so the caller's list and this adapter see the same changes; getList and
	 * getListRuta return this same object.
	 */
	protected List<Track> listRuta;
	protected int mDeleteTrackId;
	/**
	 * Static and set only by the activity constructor; onClickRowGeneral uses it for the slide
	 * transition when it is non-null.
	 */
	protected static Activity mActivity;
	protected AlertDialog alertDialogOptionMoreOption;
	/**
	 * Static context used by getView to obtain the LayoutInflater; each constructor overwrites it.
	 */
	protected static Context mContext;
	protected int mSelectedTrack;
	/**
	 * Set by TrackAdapterActivity, whose overrides send row clicks here instead of to fragment.
	 */
	protected ActivityBribedex activity;
	/**
	 * Set only by the fragment constructor; the base click handlers call it.
	 */
	protected FragmentBribedex fragment;
	
	/**
	 * Leaves fragment unset; TrackAdapterActivity uses this constructor and overrides both click
	 * handlers.
	 */
	public TrackAdapter(Activity activity, Context context, List<Track> listRuta) {		
		mContext =context;
		mActivity = activity;
		this.listRuta=listRuta;		
	}	
	
	/**
	 * Does not touch mActivity, so it keeps any value a previous activity constructor stored.
	 */
	public TrackAdapter(Context context, List<Track> listRuta,FragmentBribedex fragmentBribeDex) {		
		mContext =context;
		this.listRuta=listRuta;	
		this.fragment=fragmentBribeDex;
	}	
	
	
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return listRuta==null?0:listRuta.size();
	}
	
	
	public List<Track> getList(){
		return listRuta;
	}
	
	@Override
	public Object getItem(int position) {
		return listRuta.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift when items are inserted or removed.
		return position;
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
				
		final Track entry = listRuta.get(position);
		
		// Inflates only when the ListView offers no recycled view; every branch below sets
		// visibilities and texts explicitly because a recycled view keeps the state of its
		// previous row.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listtrack_row, null);
			TextView localidadInicial = (TextView)convertView.findViewById(R.id.localidad);
			// Saves the original colour list as a tag keyed by its own id, so a later bind can
			// undo the red applied to temporary tracks.
			localidadInicial.setTag(R.id.localidad, localidadInicial.getTextColors());
				
		}
		
		// Paginator entries show the footer layout and hide the track layout.
		if(entry.isPaginator()){
			((LinearLayout)convertView.findViewById(R.id.layoutPaginator)).setVisibility(View.VISIBLE);
			((LinearLayout)convertView.findViewById(R.id.layoutRuta)).setVisibility(View.GONE);
			
			// A footer at position 0 means there are no tracks, so it shows the no-results text
			// without a spinner; for [track, track, paginator] the footer at 2 shows the spinner
			// and the next text.
			if(position!=0 && listRuta.size()!=position ){				
				((ProgressBar)convertView.findViewById(R.id.imgSync)).setVisibility(View.VISIBLE);
				((TextView)convertView.findViewById(R.id.textSiguiente)).setText(convertView.getContext().getString(R.string.siguiente));
			}else {
				((ProgressBar)convertView.findViewById(R.id.imgSync)).setVisibility(View.GONE);
				((TextView)convertView.findViewById(R.id.textSiguiente)).setText(convertView.getContext().getString(R.string.noresult));
			
			}		
		}else{
			
			((LinearLayout)convertView.findViewById(R.id.layoutPaginator)).setVisibility(View.GONE);
			((LinearLayout)convertView.findViewById(R.id.layoutRuta)).setVisibility(View.VISIBLE);
		
			//layout general track
			LinearLayout btnTrack = (LinearLayout)convertView.findViewById(R.id.trackRow);
			// Listeners are recreated on each bind so they capture this row's position and entry,
			// not those of the view's earlier use.
			btnTrack.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v)
	            {
	                onClickRowGeneral(position,entry);      
	            }
	        });

			//para mostrar el menu option
			LinearLayout btnOption = (LinearLayout)convertView.findViewById(R.id.btnOptionMoreTrackRowOption);
			btnOption.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v)
	            {
	            	onClickRowOption(position,entry,v);
	            }
	        });
			
			//Tipo Ruta
			ImageView imageViewTipoRuta=((ImageView)convertView.findViewById(R.id.imgTipoRuta));
			// Picto codes "1" to "4" choose sport1 to sport4; any other non-null code leaves the
			// icon visible with the recycled view's previous image.
			if(entry.getPicto()!=null){
				((ImageView)imageViewTipoRuta).setVisibility(View.VISIBLE);
				if(entry.getPicto().equals("1")){
					 ((ImageView)imageViewTipoRuta).setImageResource(R.drawable.sport1);
				}else if(entry.getPicto().equals("2")){
					 ((ImageView)imageViewTipoRuta).setImageResource(R.drawable.sport2);
				}else if(entry.getPicto().equals("3")){
					 ((ImageView)imageViewTipoRuta).setImageResource(R.drawable.sport3);
				}else if(entry.getPicto().equals("4")){
					 ((ImageView)imageViewTipoRuta).setImageResource(R.drawable.sport4);
				}
			}else{
				((ImageView)imageViewTipoRuta).setVisibility(View.GONE);
			}
			
			
			//Nombre
			TextView nameRuta = (TextView)convertView.findViewById(R.id.nameRuta);
			if(entry.getName()!=null){
				nameRuta.setText(entry.getName());
			}else{
				// Empty text clears a name left over from a recycled row.
				nameRuta.setText("");
			}

			
			//Distancia total
			TextView distanciaTotal = (TextView)convertView.findViewById(R.id.distanciaTotal);
			if(entry.getDistanciaTotal() != null){
				distanciaTotal.setText(entry.getDistanciaTotal());
				distanciaTotal.setVisibility(View.VISIBLE);
			}else{
				distanciaTotal.setVisibility(View.GONE);
			}	
			
			//temp track
			if("0".equals(entry.getEstado())){
				TextView localidad =(TextView)convertView.findViewById(R.id.localidad);
				localidad.setText("TEMPORAL - Sin Track Asociado"); 
				localidad.setTextColor(Color.RED);
				localidad.setVisibility(View.VISIBLE);
				
				// Checked because this id may not exist in the inflated layout, in which case
				// findViewById returns null.
				if(convertView.findViewById(R.id.medidaDistanciaTotal)!=null){
					((TextView)convertView.findViewById(R.id.medidaDistanciaTotal)).setVisibility(View.GONE);
				}
				((TextView)convertView.findViewById(R.id.dificultad)).setVisibility(View.GONE);
				((TextView)convertView.findViewById(R.id.medida)).setVisibility(View.GONE);
				
			}else{
				
				//Medida distancia total
				TextView medidaDistanciaTotal = (TextView)convertView.findViewById(R.id.medida);
				
				if(entry.getMedidaDistanciaTotal() != null){
					medidaDistanciaTotal.setText(entry.getMedidaDistanciaTotal());
					medidaDistanciaTotal.setVisibility(View.VISIBLE);
				}else{
					medidaDistanciaTotal.setVisibility(View.GONE);
				}
				
				
				//Dificultad
				((TextView)convertView.findViewById(R.id.dificultad)).setVisibility(View.VISIBLE);
				
				// Skill codes "1" to "3" become Facil, Media and Dificil; other codes keep
				// whatever text the view already had.
				if(entry.getSkill() != null){
					if(entry.getSkill().equals("1")){
						((TextView)convertView.findViewById(R.id.dificultad)).setText("Facil");
					}else if(entry.getSkill().equals("2")){
						((TextView)convertView.findViewById(R.id.dificultad)).setText("Media");
					}else if(entry.getSkill().equals("3")){
						((TextView)convertView.findViewById(R.id.dificultad)).setText("Dificil");
					}				
				}else{
					
					((TextView)convertView.findViewById(R.id.textSiguiente)).setVisibility(View.VISIBLE);
					
					// With no skill, the row also shows the footer text: position 0 gets the
					// no-results message, later positions get the spinner and "Siguiente", and the
					// difficulty slot shows "by" plus the user name.
					if(position ==0){
						((ProgressBar)convertView.findViewById(R.id.imgSync)).setVisibility(View.GONE);
						((TextView)convertView.findViewById(R.id.textSiguiente)).setText("No se han encontrado resultados");
					}else{
						((ProgressBar)convertView.findViewById(R.id.imgSync)).setVisibility(View.VISIBLE);
						((TextView)convertView.findViewById(R.id.textSiguiente)).setText("Siguiente");
						
						
						if(entry.getUser() != null){
							TextView autor = (TextView)convertView.findViewById(R.id.dificultad);
							autor.setText("by "+entry.getUser().getNameUser());
						}
						
					}
				}

				((TextView)convertView.findViewById(R.id.medida)).setVisibility(View.VISIBLE);
				((TextView)convertView.findViewById(R.id.distanciaTotal)).setVisibility(View.VISIBLE);
				
				//CCAA
				TextView localidad =(TextView)convertView.findViewById(R.id.localidad);
				// Restores the colour saved at inflation, undoing the red from a temporary track
				// bound earlier to this view.
				localidad.setTextColor((ColorStateList)localidad.getTag(R.id.localidad));
				if(entry.getLocalizacion() != null){
					localidad.setText(entry.getLocalizacion()); 
					localidad.setVisibility(View.VISIBLE);
				}else{
					localidad.setVisibility(View.GONE);
				}	
				
			}
			
			//Autor
			TextView autor = (TextView)convertView.findViewById(R.id.autor);
			if(entry.getUser() != null){
				autor.setText(entry.getUser().getNameUser());
			}else{
				// Cleared so a recycled row does not keep another track's author.
				autor.setText("");
			}
			
			//Fecha
			final TextView fecha = (TextView)convertView.findViewById(R.id.fecha);
			fecha.setText(entry.getFecha());
				
		}
		
		return convertView;
	}
	
	/**
	 * Quita de la lista el track asociado a la vista.
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		// Removes the Track stored as the view's tag; List.remove drops the first equal element
		// and does nothing if none matches.
		final Track entry = (Track)view.getTag();
        listRuta.remove(entry);
        notifyDataSetChanged();
    }  
	
	/**
	 * Actualiza el Adapter con una lista nueva
	 * 
	 * @param listaRutaTemp
	 */
	public void update(List<Track> listaRutaTemp) {		
		 					
		//Si existe un SiguienteBeans lo borramos.
		if(listRuta!=null && listRuta.size()>0){
			// Drops the last element, expected to be the paginator entry, before appending the
			// next page: [a, b, P] plus [c, d, P] gives [a, b, c, d, P].
			listRuta.remove(listRuta.size()-1);
		}
		
		// listRuta must be non-null here; no notifyDataSetChanged is called, so the caller must
		// refresh the view.
		listRuta.addAll(listaRutaTemp);
	}  
	
	/**
	 * Actualiza el Adapter con una lista nueva.
	 * 
	 * @param listaRutaTemp
	 */
	public void updateRutasUser(List<Track> listaRutaTemp) {		
		// Replaces the reference, so later changes to the old list no longer reach this adapter.
		listRuta=listaRutaTemp;	
		notifyDataSetChanged();
	}  

	/**
	 * ClearList
	 */
	public void clear() {
		// Does not notify; the view shows the empty list only after the next notifyDataSetChanged.
		listRuta =new ArrayList<Track>();		
	}
	
	
	public void anadirFavoritas() {
		
	}  

	/**														
	 * Añade un track al principio de la lista
	 */
	public void addTrack(Track track) {
				
		// Inserts at the top and notifies; exceptions from showTracks are swallowed, so the insert
		// stands even if that call fails.
		listRuta.add(0,track);	
		notifyDataSetChanged();		
		try {
			//mostramos el mensaje de las rutas
			MyFavoritesFragment.showTracks();
		} catch (Exception e) {}
	}	
	

	/**
	 * Borra un track
	 * @param position
	 */
	public void refreshDelete(int position) {
		listRuta.remove(position);		
		notifyDataSetChanged();
	}  
	
	/**
	 * Borra una ruta en favoritos
	 * @param position
	 */
	public void refreshDeleteFavorite(int position) {		
		// Same removal as refreshDelete, but without notifying the view.
		listRuta.remove(position);
	}  
	
	/**
	 * Borra las favoritos
	 * @param trackDeleteId
	 */
	public void refreshDeleteFavoriteTrack(Integer trackDeleteId) {

		//borramos la ruta de todos sitios
		List<Track> listaTrackDelete=((TrackAdapter)MyTrack.myFavoritesFragment.mList.getAdapter()).getList();
		
		// Removes the first track whose string id equals the decimal text of trackDeleteId (42
		// matches "42") from the favourites fragment's adapter list, not from this adapter's list.
		for ( Iterator<Track> i = listaTrackDelete.iterator(); i.hasNext(); ) {
			Track track =  i.next();				
			if(track.getId().equals(trackDeleteId.toString())){
				i.remove();
				break;
			}				
		}	
		
		// When this adapter's own list is empty, clears the static favourites and shows the empty
		// state, ignoring any exception from that call.
		if(listRuta==null || listRuta.size()==0){
			MyFavoritesFragment.mFavorites=null;
			try {
				MyFavoritesFragment.showNoTracks();
			} catch (Exception e) {}		
		}
		
		MyTrack.myFavoritesFragment.showTrackSearchView(null);
	}  
	
	public void refreshDeleteTrack(Integer trackDeleteId){
	
        // Same id match as above, on this adapter's list, without notifying.
        for ( Iterator<Track> i = listRuta.iterator(); i.hasNext(); ) {
			Track track =  i.next();				
			if(track.getId().equals(trackDeleteId.toString())){
				i.remove();
				break;
			}				
		}	      
	}
	
	public List<Track> getListRuta() {
		return listRuta;
	}

	public void setListRuta(List<Track> listRuta) {
		this.listRuta = listRuta;
	}

	public void refreshAddFavoriteTrack(Track track) {
		listRuta.add(0,track);
		notifyDataSetChanged();	
		try {
			//mostramos el mensaje de las rutas
			MyFavoritesFragment.showTracks();
		} catch (Exception e) {}
	}

	public void onClickRowOption(int position,final Track entry,final View view){
		// Integer.valueOf throws NumberFormatException when the track id is not numeric.
		fragment.onClickRowOption(Integer.valueOf(entry.getId()), view, position);		
	}
	
	public void onClickRowGeneral(final int position,final Track entry){ 
		fragment.onClickRowGeneral(Integer.valueOf(entry.getId()), position);		
		// The slide transition is applied only when an activity was stored by the activity
		// constructor.
		if(mActivity!=null){
			mActivity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);}		
	}	
}
