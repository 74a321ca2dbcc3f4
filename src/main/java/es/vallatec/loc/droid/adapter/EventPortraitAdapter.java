/*
 * Binds a list of Evento objects to tiles showing the event name, a location line, a date plus
 * time, and a cover image. Each tile is sized to half of the shorter screen side, so it keeps the
 * same width in portrait and landscape. getView inflates a row only when there is no recycled
 * view, caches its child views in a ViewHolder stored as the view's tag, and reads the holder back
 * on reuse. Cover images are requested through the ImageLoader built in the constructor from the
 * activity.
 */
package es.vallatec.loc.droid.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.util.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class EventPortraitAdapter extends BaseAdapter implements View.OnClickListener {
	
	private Activity mActivity;
	private Context mContext;
	private List<Evento> mEvents;
	
	/**
	 * Created by the three-argument constructor and used by getView for every row that has a photo
	 * URL.
	 */
	public ImageLoader imageLoader;		
	
	public EventPortraitAdapter(){}
	
	public EventPortraitAdapter(Activity activity, Context context, List<Evento> mEvents){
		this.mActivity = activity;		
		this.mContext = context;
		this.mEvents = mEvents;
		this.imageLoader = new ImageLoader( activity);
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view shows nothing instead of failing.
		return mEvents == null ? 0:mEvents.size();
	}
	
	public List<Evento> getList(){
		return this.mEvents;
	}

	@Override
	public Object getItem(int posicion) {
		return mEvents.get(posicion);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		Evento entry = mEvents.get(position);
		final ViewHolder holder;

		// A recycled view already carries its ViewHolder tag, so inflating and the findViewById
		// lookups happen once per row view.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = layoutInflater.inflate(R.layout.listportrailevent_row, null);
			holder = new ViewHolder();

			holder.nameEvent = (TextView) vi.findViewById(R.id.name);
			holder.cover = (ImageView) vi.findViewById(R.id.cover);
	
			holder.location = (TextView) vi.findViewById(R.id.localtion);
			holder.date = (TextView) vi.findViewById(R.id.date);		

			vi.setTag(holder);
			convertView = vi;
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		// Each cell takes half of the shorter side of the screen
		Display display =   this.mActivity.getWindowManager().getDefaultDisplay();
		int width  = display.getWidth();
		int height = display.getHeight();
		
		// For example, a 1920x1080 landscape screen gives width 1080, the same as a 1080x1920
		// portrait screen.
		if(width >= height){
			width = height;
		}
		LinearLayout imageParent= (LinearLayout) vi.findViewById(R.id.container ); 
		// With width 1080 the container is (1080-10)/2 = 535 px wide and 280 px tall.
		imageParent.setLayoutParams(new LinearLayout.LayoutParams( (width-10)/2 , 280));
		holder.nameEvent.setText(entry.getName());
		
		// The location line is shown only when the town is not null, not empty and not the literal
		// text "null"; a valid street is put in front, joined by a comma with no space.
		if(entry.getLocalidadEncuentro() != null && !"".equals(entry.getLocalidadEncuentro()) 
				&& !"null".equals(entry.getLocalidadEncuentro())) {
		
			String direccion = entry.getLocalidadEncuentro().trim();
			if(entry.getDireccionEncuentro() != null && !"".equals(entry.getDireccionEncuentro()) 
					&& !"null".equals(entry.getDireccionEncuentro())){
				direccion  =  entry.getDireccionEncuentro().trim() +"," + direccion;
				}
			holder.location.setText(direccion);
		} else {
			holder.location.setText("");
		}
		// The stored date string is parsed and reformatted through DateUtils, and the time string
		// is added after a space exactly as stored.
		String formatDate = DateUtils.getDateFormatUTC(DateUtils.getDateForString(entry.getFechaEncuentroStr()));
		String formatHora = entry.getHoraEncuentro(); 
				
		holder.date.setText(formatDate +" " +formatHora);
		
		ImageView cover= (ImageView) vi.findViewById(R.id.cover);  
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);	
		// The cover is 20 px shorter than the 280 px container so the text fits below it, and it
		// uses the same width.
		cover.setLayoutParams( new LinearLayout.LayoutParams( (width-10)/2 , 220));
		
		if (entry.getOriginalPhoto() != null && !"".equals(entry.getOriginalPhoto()))  {
			//Descarga iMagen del server
			imageLoader.DisplayImage(entry.getOriginalPhoto(), this.mActivity, holder.cover);
		} else {
			// Clearing the drawable stops a recycled row from still showing the previous event's
			// cover.
			holder.cover.setImageDrawable(null);
		}
		// In the inflate branch convertView was set to the new view, so both branches return the
		// row that was filled in.
		return convertView;
	}
	
	/**
	 * Opens the HTTP connection, decodes the whole stream into a bitmap and sets it, all on the
	 * calling thread. An IOException leaves the view unchanged, and the stream and connection are
	 * closed in every case.
	 */
	protected void downloadFile(String imageHttpAddress, ImageView imageView){
		URL imageUrl = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		
	    try{
	       imageUrl = new URL(imageHttpAddress);
	       conn = (HttpURLConnection)imageUrl.openConnection();
	       conn.connect();
	       is = conn.getInputStream();
	       Bitmap loadedImage = BitmapFactory.decodeStream(is);
	       
	       
	       imageView.setImageBitmap(loadedImage);
	       
	    }catch(IOException e){
	    }finally{
	       if(is != null){
	          try{ is.close(); }catch(IOException e){}
	       }
	       if(conn != null){
	          conn.disconnect();
	       }
	    }
	    
	}
		

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Holds the row's four child views so getView can fill a recycled row without looking them up
	 * again.
	 */
	public static class ViewHolder {
		public TextView nameEvent;
		public ImageView cover;
		public TextView location;
		public TextView date;
	}

}
