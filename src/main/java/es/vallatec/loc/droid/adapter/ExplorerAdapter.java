/*
 * Lists Archivo entries as file-browser rows showing a name, a date and a size in Kb for files,
 * and an icon chosen by entry type and file extension. The name, extension, size and date for the
 * current row are kept in adapter fields that every getView call overwrites. Rows are not cached
 * in a holder, so each call looks up its child views again. onClick removes the entry held in the
 * clicked view's tag and refreshes the list.
 */
package es.vallatec.loc.droid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.Archivo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExplorerAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<Archivo> listAchivo; 
	
	
	/**
	 * These values are per-row scratch state; extension keeps its last value between calls and is
	 * recomputed only for "fichero" rows.
	 */
	private  String name = null;
	private  String path = null;
	private  String extension = null;
	private  String tamano = null;
	private  String date = null;
	
	
	
	
	public ExplorerAdapter(Context context, List<Archivo> listAchivo) {
		this.context = context;
		this.listAchivo = listAchivo;
	}

	@Override
	public int getCount() {
		return listAchivo.size();
	}
	
	public List<Archivo> getList(){
		return this.listAchivo;
	}

	@Override
	public Object getItem(int posicion) {
		return listAchivo.get(posicion);
	}
	@Override
	public long getItemId(int posicion) {
		return posicion;
	}
	
	@Override
	public View getView(int posicion, View convertView, ViewGroup viewGroup) {

		Archivo entry = listAchivo.get(posicion);

		// A recycled row is refilled in place, so every branch below must reset what an earlier
		// entry may have set.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.explorer_row, null);
		}
		this.name = entry.getNombre();

		LinearLayout layoutFichero = (LinearLayout) convertView.findViewById(R.id.layoutFichero);
		layoutFichero.setVisibility(View.VISIBLE);

		TextView childname = (TextView) convertView.findViewById(R.id.childname);
		childname.setText(this.name);

		TextView tamanio = (TextView) convertView.findViewById(R.id.tamanio);
		if("fichero" .equals(entry.getTipo())) {
			
			getName(entry.getDirectory());
			// Takes the text after the last dot, for example "track.GPX" gives "GPX"; a name with
			// no dot gives the whole name because lastIndexOf returns -1.
			if(name != null) { extension = getExtension(name);}
			
			// The stored byte count is parsed and divided as an integer, so 5000 bytes shows "4
			// Kb" and anything under 1024 bytes shows "0 Kb".
			tamano = String.valueOf(Long.valueOf( entry.getTamanio()) / 1024);
			
			
			date = entry.getFecha();
			
			 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			 // The stored date is read as epoch milliseconds and formatted in the device's default
			 // time zone.
			 date = sdf.format( new Date(new Long(date)));
			
			tamanio.setVisibility(View.VISIBLE);	
			
			TextView dateView = (TextView) convertView.findViewById(R.id.date);
			dateView.setText(date);
			
			tamanio.setText(tamano + " Kb");
		} else{
			// Entries that are not files hide the size and blank the date so a recycled row keeps
			// no file details.
			tamanio.setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.date)).setText("");
		}

		ImageView imageViewIconTipoFile = (ImageView) convertView.findViewById(R.id.imagen);
		// Extensions are compared in lower case: kml and gpx get their own icons, the common image
		// types share one, and anything else gets the generic file icon.
		if("fichero".equals(entry.getTipo())) {
			if("kml".equals(extension.toLowerCase()) ){
				imageViewIconTipoFile.setImageResource(R.drawable.kmlfile);
			} else if("gpx".equals(extension.toLowerCase()) ){
				imageViewIconTipoFile.setImageResource(R.drawable.gpxfile);
			} else if("png".equals(extension.toLowerCase()) || "jpg".equals(extension.toLowerCase()) ||
					"jpeg".equals(extension.toLowerCase()) ||"gif".equals(extension.toLowerCase()) || 
					"tif".equals(extension.toLowerCase())   ){
				imageViewIconTipoFile.setImageResource(R.drawable.imagefile);
			}else {
				imageViewIconTipoFile.setImageResource(R.drawable.untypefile);
			}
		}
		// Entries whose type is none of "fichero", "directorio" or "back" keep whatever icon the
		// recycled row last had.
		if("directorio".equals(entry.getTipo()) || "back".equals(entry.getTipo()) ){
			imageViewIconTipoFile.setImageResource(R.drawable.folder);
		}
		return convertView;
	} 
	
	private String getExtension(String nombre) {
		return nombre.substring(nombre.lastIndexOf(".") + 1, nombre.length());
	}
	
	/**
	 * Drops as many trailing characters as the current name field has; for example "/sd/a.kml"
	 * with name "a.kml" gives "/sd/".
	 */
	private String getName(String nombre){
		return  nombre.substring(0,nombre.length()-  name.length());
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must hold the Archivo to remove, and the first entry equal to it
		// is removed.
		final Archivo entry = (Archivo) v.getTag();
		listAchivo.remove(entry);
		notifyDataSetChanged();
	}
	
	/**
	 * The list is replaced without notifyDataSetChanged, so the caller has to trigger the refresh.
	 */
	public void update(List<Archivo> listFile){
		this.listAchivo = listFile;														
	}
	
}
