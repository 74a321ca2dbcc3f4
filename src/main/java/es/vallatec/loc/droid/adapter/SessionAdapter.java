/*
 * Lists SessionInfo entries, showing sync status, sport icon, name, distance, difficulty and start
 * time for each. getView fills a row layout that also contains a paginator part, which it always
 * hides. Distance becomes feet or miles for imperial sessions and meters or kilometers otherwise,
 * and is then rounded to two decimals.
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

import com.bribedex.common.Utilities;
import com.bribedex.gps.DataBaseHelper;
import com.bribedex.gps.SessionInfo;

import es.vallatec.loc.droid.activity.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class SessionAdapter extends BaseAdapter {

	private Context mContext;
	private List<SessionInfo> mSessionInfo;
	
	public SessionAdapter(Context pContext, List<SessionInfo> pSessionInfo) {
		this.mContext = pContext;
		this.mSessionInfo = pSessionInfo;			
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return (mSessionInfo == null) ? 0 : mSessionInfo.size();
	}
	
	public List<SessionInfo> getList(){
		
		return mSessionInfo;
	}

	@Override
	public Object getItem(int position) {
		return mSessionInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {		
		final SessionInfo entry = (SessionInfo) this.mSessionInfo.get(position);
	
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listtracksession_row, null);
		}

	
			//Ocultamos la vista de paginator
			LinearLayout layoutPaginator = (LinearLayout) convertView.findViewById(R.id.layoutPaginator);
			// The layout shares a paginator part with other lists, and this adapter hides it on
			// every call.
			layoutPaginator.setVisibility(View.GONE);
			
			//Ponemos la vista de Ruta
			LinearLayout layoutRuta = (LinearLayout) convertView.findViewById(R.id.layoutRuta);
			layoutRuta.setVisibility(View.VISIBLE);
			
			
			
			TextView textViewSyncStatus = (TextView) convertView.findViewById(R.id.syncstatus);
			// Only a fully synced session (FULL_SYNC) shows "Sync". Every other value shows "Pending".
			if(entry.getSync()== DataBaseHelper.FULL_SYNC){
				textViewSyncStatus.setText("Sync");
			}else{
				textViewSyncStatus.setText("Pending");
			}


			ImageView imageViewTipoRuta = (ImageView) convertView.findViewById(R.id.imgTipoRuta);
			// Made visible first so that a recycled row whose icon was hidden shows it again.
			// Modality 1 to 4 then selects a sport drawable, and any other value hides the icon.
			imageViewTipoRuta.setVisibility(View.VISIBLE);
			//Existe tipoRuta
			if(entry.getSportModality()==1){
				imageViewTipoRuta.setImageResource(R.drawable.sport1);
			}else if(entry.getSportModality()==2){
				imageViewTipoRuta.setImageResource(R.drawable.sport2);
			}else if(entry.getSportModality()==3){
				imageViewTipoRuta.setImageResource(R.drawable.sport3);
			}else if(entry.getSportModality()==4){
				imageViewTipoRuta.setImageResource(R.drawable.sport4);
			}else{
				imageViewTipoRuta.setVisibility(View.GONE);
			}
			
			TextView nameRuta = (TextView) convertView.findViewById(R.id.nameRuta);
			// Without a real name, the row shows "track-" followed by the session name.
			if(entry.getNameReal()!= null){
				nameRuta.setText(entry.getNameReal());
			}else{
				nameRuta.setText("track-"+entry.getNameSession());
			}
			
			double distanceValue = entry.getTotalDistance();
			String distanceUnit;
			
			// Imperial sessions switch from feet to miles above 3281 ft, so 6000 ft becomes 6000 /
			// 5280 = 1.136 miles. Metric sessions switch to kilometers only above 1000 m, so
			// exactly 1000 m stays in meters.
			if(entry.isImperial()){
				distanceUnit = mContext.getString(R.string.feet);
				
				distanceValue = Utilities.MetersToFeet(distanceValue);
				
				if(distanceValue > 3281 ){
					distanceUnit = mContext.getString(R.string.miles);
					distanceValue = distanceValue / 5280;
				}
		
			}else{
				distanceUnit = mContext.getString(R.string.meters);
				
				
				if(distanceValue > 1000 ){
					distanceUnit = mContext.getString(R.string.kilometers);
					distanceValue = distanceValue / 1000;
				}
				
			}
			
			
			// Rounds to two decimals: 1.1363 becomes Math.round(113.63) / 100.0 = 1.14, which is
			// shown as "1.14" followed by the unit string.
			distanceValue = Math.round(distanceValue*100.0)/100.0;
			TextView distanciaTotal = (TextView) convertView.findViewById(R.id.distanciaTotal);
			distanciaTotal.setText(String.valueOf(distanceValue)+" "+ distanceUnit);
					
				
			// Difficulty 1, 2 and 3 map to Facil, Media and Dificil. Any other value, including 0,
			// also shows Facil.
			if(entry.getDificultad() == 1){
				TextView dificultad = (TextView) convertView.findViewById(R.id.dificultad);
				dificultad.setText("Facil");
			}else if(entry.getDificultad() == 2 ){
				TextView dificultad = (TextView) convertView.findViewById(R.id.dificultad);
				dificultad.setText("Media");
			}else if(entry.getDificultad() == 3){
				TextView dificultad = (TextView) convertView.findViewById(R.id.dificultad);
				dificultad.setText("Dificil");
			}else{
				TextView dificultad = (TextView) convertView.findViewById(R.id.dificultad);
				dificultad.setText("Facil");
			}
			
			
			TextView fecha = (TextView) convertView.findViewById(R.id.fecha);
			SimpleDateFormat formatDate = new  SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			formatDate = new  SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			// The start date is printed as dd/MM/yyyy HH:mm:ss in GMT rather than in the device's
			// time zone.
			formatDate.setTimeZone(TimeZone.getTimeZone("GMT"));
			String date = formatDate.format(entry.getStartDate());
			fecha.setText(date);
			
	   return convertView;
	}

}
