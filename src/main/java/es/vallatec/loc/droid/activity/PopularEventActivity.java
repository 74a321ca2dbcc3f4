/*
 * Shows a two-column grid of popular events, each card holding the event name, a photo, a date and
 * a place. onCreate shows the loading layout and calls getPopularEventsLast, which starts a worker
 * thread. That thread reads the last known location, then fetches the events. With results, it
 * calls drawPopularEvents on the UI thread; with none, it sends message 1 to handler to show the
 * no-results view. drawPopularEvents builds one card per event and groups the cards into rows of
 * two. It passes the photo URLs and their image views to UtilActivity.showPicRemote, then sends
 * message 0 so the grid replaces the loading layout. Loaded photos are applied through
 * handlerPhotoLastEventHelper, and tapping a photo opens EventActivity for that event.
 */
package es.vallatec.loc.droid.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.UtilActivity;
import com.bribedex.consts.MainConstants;

import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.bean.PhotoLoader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PopularEventActivity extends ActivityBribedex {

	/************************************************************************/ 
	/*		ATTRIBUTES														*/
	/************************************************************************/
		
	private Context mContext = null;
	/**
	 * Holds the event grid; it stays hidden until handler gets message 0.
	 */
	private ScrollView mScrollViewLoading = null;
	/**
	 * Bound to the layoutLoadingData view, so it is the loading layout; it is visible at start and
	 * hidden by both handler messages.
	 */
	private LinearLayout mAlbumView = null;
	/**
	 * Shown only when handler gets message 1, that is, when the fetch returns no events.
	 */
	private LinearLayout mNoFoundPhotosView = null;
	/**
	 * Set by recuperarCordenadas on the worker thread, to the last known fix or to fixed defaults.
	 */
	private double mLat = 0;
	private double mLon = 0;
	private String idUsuario;
	private String idRuta;
	
	/**
	 * Written by the worker thread and read by drawPopularEvents on the UI thread after
	 * runOnUiThread hands over control.
	 */
	private List<Evento> mPopularEventLast;
	
	/**
	 * Counts cards added; each time it reaches an even value, the open two-card row is attached to
	 * the grid.
	 */
	private int mPhotoLastIndex = 0;
	private int mPhotoEventLastIndex = 0;

	private ImageView mImageLastEventViewProcess;
	private Bitmap mLoadedLastEventImageProcess;
	
	// Datos
	private Collection urlImages;

	/************************************************************************/
	/*		METHODS															*/
	/************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popularevent);
	
		mContext = this;
		mActivity = this;
		
		getIntent().getExtras();
		
		mScrollViewLoading = (ScrollView)this.findViewById(R.id.scrollPhotos);
		mAlbumView = (LinearLayout)this.findViewById(R.id.layoutLoadingData);
		mNoFoundPhotosView = (LinearLayout)this.findViewById(R.id.noFoundPhotos);

		// Por defecto, mostramos la carga de datos
		mScrollViewLoading.setVisibility(ScrollView.GONE);
		mAlbumView.setVisibility(LinearLayout.VISIBLE);
		mNoFoundPhotosView.setVisibility(LinearLayout.GONE);
		
		TextView textRuta = (TextView) this.findViewById(R.id.nameRuta);
		textRuta.setText("Ultimos eventos");
		
		// Returns at once; location lookup and the event fetch run on a separate thread.
		getPopularEventsLast();
	}
	
	private void getPopularEventsLast() {
		
		new Thread() {
			
            @Override
            public void run() {               
                // A NullPointerException in this block ends the thread without sending any
                // message, so the loading layout stays on screen.
                try {
                	// Runs before the fetch, so mLat/mLon, and the session coordinates when a fix
                	// exists, are set by the time events are requested.
                	recuperarCordenadas();
                	mPopularEventLast = (List<Evento>) eventService.getPopularEventLast(30);

					// A null list and an empty list both lead to message 1.
					if(mPopularEventLast!=null && mPopularEventLast.size()>0){
						// Views are added on the main thread.
						runOnUiThread(new Runnable() {
							public void run() {
								drawPopularEvents();
							}
						});
					} else {
						handler.sendEmptyMessage(1);
					}
                } catch (NullPointerException e) {
                }
            }
        }.start();
    
    }
	
	/**
	 * Picks a provider with an empty Criteria and reads its last known fix. When the provider or
	 * the fix is null, the resulting NullPointerException is caught and default coordinates are
	 * used instead.
	 */
	private void recuperarCordenadas() {
		LocationManager mLocationManager = (LocationManager)
		getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Passing false lets a disabled provider be returned as well.
		String bestProvider = mLocationManager.getBestProvider(criteria, false);
		Location location = mLocationManager.getLastKnownLocation(bestProvider);
		 
		try {
			mLat = location.getLatitude();
			mLon = location.getLongitude();
			
			// Reached only with a real fix; the default coordinates are not saved to the session.
			locationService.saveCoordenatesInSession(mLat, mLon);
		}
		catch (NullPointerException e){
			// Coordenadas por defecto si no hay ubicacion conocida.
			mLat = 40.396764;
			mLon = -3.713379;
		}
	}
	
	/**
	 * Pinta fotografias en el mosaico de visualizacion
	 * 
	 */
	private void drawPopularEvents() {
		
		if(mPopularEventLast!=null && mPopularEventLast.size()>0){
			
			// URLs de las imagenes a visualizar
			Map<String,ImageView> requiredPics = new HashMap<String,ImageView>();
			
			LinearLayout gridView = (LinearLayout)this.findViewById(R.id.grid_view);
			
			Iterator<Evento> iteEvento = mPopularEventLast.iterator();
			
			mPhotoEventLastIndex = 0;
			// Open row that receives cards until it holds two, then is attached and replaced.
			LinearLayout linearLayoutDivide = new LinearLayout(mContext);
			LinearLayout.LayoutParams lparamsDivide = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			linearLayoutDivide.setOrientation(LinearLayout.HORIZONTAL);
			linearLayoutDivide.setBackgroundColor(Color.BLACK);
			linearLayoutDivide.setLayoutParams(lparamsDivide);
			
			
			
			while(iteEvento.hasNext()){
				
				Evento evento = iteEvento.next();
				// Container of photo in album
				LinearLayout linearLayout = new LinearLayout(mContext);
				// Each card is half the window width: with a width of 720, the card is 360 wide
				// and the photo 360 by 257 (720/2.8 = 257.1, truncated).
				int windowsWidth = getWidth(mContext);
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58, this.getResources().getDisplayMetrics());
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((int)(windowsWidth/2.0F), LayoutParams.WRAP_CONTENT);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setLayoutParams(lparams);
				
				// Photo in container
				ImageView iv1 = new ImageView(mContext);
				LinearLayout.LayoutParams lparams22 = new LinearLayout.LayoutParams((int)(windowsWidth/2.0F), (int)(windowsWidth/2.8F));
				iv1.setLayoutParams(lparams22);

				iv1.setScaleType(ImageView.ScaleType.FIT_XY);
				iv1.setPadding(3, 18, 3, 0);
				
				// Evento de selección
				iv1.setId(Integer.parseInt(evento.getId()));
				iv1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent i = new Intent(PopularEventActivity.this, EventActivity.class);
		
						// Creamos el Bundle
						Bundle bundle = new Bundle();
		
						// Guardamos el String
						bundle.putString("eventId", String.valueOf( v.getId() ) );
		
						// Añadimos el Bundle al Intent
						i.putExtras(bundle);
		
						if (evento.getId()!=null)
							PopularEventActivity.this.startActivity(i);
						
					}
				});
				
				// The map is keyed by URL, so when two events share a photo URL only the later
				// ImageView is kept. Events with no photo keep an empty image view.
				if(evento!=null && evento.getOriginalPhoto()!=null)
					// Mapa fotos
					requiredPics.put( evento.getOriginalPhoto() ,iv1);

				// Text photo
				TextView textPhoto = new TextView(mContext);
				textPhoto.setText(evento.getName().toUpperCase());
				textPhoto.setTextColor(Color.WHITE);
				// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the name is 14sp.
				textPhoto.setTextSize(2, 14);
				textPhoto.setTypeface(null, Typeface.BOLD);
				textPhoto.setPadding(14, 12, 14, 12);
				LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
				textPhoto.setLayoutParams(lparams2);
				
				// Text location
				TextView textDataLocation = new TextView(mContext);
				textDataLocation.setText(evento.getLocalidadEncuentro());
				textDataLocation.setTextColor(Color.parseColor("#777777"));
				textDataLocation.setBackgroundColor(Color.parseColor("#111111"));
				textDataLocation.setTextSize(2, 11);
				textDataLocation.setLines(1);
				textDataLocation.setPadding(12, 2, 12, 8);
				LinearLayout.LayoutParams lparams311 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				textDataLocation.setLayoutParams(lparams311);

				// Text date
				TextView textDataDate = new TextView(mContext);
				textDataDate.setText(evento.getFechaEncuentroStr());
				textDataDate.setTextColor(Color.parseColor("#777777"));
				textDataDate.setBackgroundColor(Color.parseColor("#111111"));
				textDataDate.setTextSize(2, 11);
				textDataDate.setPadding(12, 0, 12, 0);
				textDataDate.setLines(1);
				LinearLayout.LayoutParams lparams31 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				textDataDate.setLayoutParams(lparams31);
				
				// Fixed indices stack the card from top to bottom: name, photo, date, place.
				linearLayout.addView(textPhoto, 0);
				linearLayout.addView(iv1, 1);
				linearLayout.addView(textDataDate, 2);
				linearLayout.addView(textDataLocation, 3);

				linearLayoutDivide.addView(linearLayout);

				mPhotoLastIndex++;

				// Trace with 5 events: the count reaches 2 and 4, attaching two full rows; the
				// fifth card stays in the open row and is attached after the loop.
				if(mPhotoLastIndex % 2 == 0){
					gridView.addView(linearLayoutDivide);
					
					linearLayoutDivide = new LinearLayout(mContext);
					lparamsDivide = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	
					linearLayoutDivide.setOrientation(LinearLayout.HORIZONTAL);
					linearLayoutDivide.setBackgroundColor(Color.BLACK);
					linearLayoutDivide.setLayoutParams(lparamsDivide);
					
				}
			}

			// Fila incompleta con el ultimo evento
			if(linearLayoutDivide.getChildCount() > 0){
				gridView.addView(linearLayoutDivide);
			}
			
			// Photos load away from this method; handlerPhotoLastEventHelper is passed so loaded
			// bitmaps can be set on their views.
			UtilActivity.showPicRemote(requiredPics, MainConstants.CACHE_EVENT_LAST_PHOTOS, mImageLastEventViewProcess, 
					mLoadedLastEventImageProcess, handlerPhotoLastEventHelper );

		}

		// Reached only from the UI thread with a non-empty list, so it always reveals the grid
		// here.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Muestra u oculta el mosaico segun el resultado de la carga
	 * **/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created as a field with no looper argument, so it handles messages on the thread
			// that built the activity, the main thread; that is why the worker thread may post to
			// it.
			switch (msg.what) {
				// Eventos cargados.
				case 0:
					
					// Activamos el mosaico y ocultamos el mensaje
					// de no encontrar fotografias
					mScrollViewLoading.setVisibility(ScrollView.VISIBLE);
					mAlbumView.setVisibility(LinearLayout.GONE);
					mNoFoundPhotosView
							.setVisibility(LinearLayout.GONE);

				break;
				
				// Procesamiento ha retornado sin datos.
				case 1:
										
					// Desactivamos el mosaico y mostramos el mensaje
					// de no encontrar fotografias
					mScrollViewLoading.setVisibility(ScrollView.GONE);
					mAlbumView.setVisibility(LinearLayout.GONE);
					mNoFoundPhotosView
							.setVisibility(LinearLayout.VISIBLE);																							
				break;
			}
		}
	};

	/**
	 * msg.what is the photo position. The PhotoLoader is looked up under the cache key plus "_"
	 * plus that position, e.g. "<key>_3" for position 3.
	 */
	private Handler handlerPhotoLastEventHelper = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int position = msg.what;
			PhotoLoader photoHelper = mPhotoBuffer.get(MainConstants.CACHE_EVENT_LAST_PHOTOS+"_"+position);
			
			if(photoHelper!=null){
				ImageView imageView = photoHelper.getImageViewProcess();
				imageView.setImageBitmap(photoHelper.getLoadedImageProcess());
				// Removed once applied, so a repeated message for the same position does nothing.
				mPhotoBuffer.remove(MainConstants.CACHE_EVENT_LAST_PHOTOS+"_"+position);
			}

		}
	};


}
