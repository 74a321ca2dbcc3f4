/*
 * Shows a paged list of events matching a filter passed in the launching intent, and lets the user
 * narrow that filter by modality or difficulty. A search runs on a background thread that fetches
 * the first page and posts message 0 to the handler, which builds the list adapter and attaches a
 * scroll listener. Reaching the end of the list starts another thread for the next page, which
 * comes back as message 1 and is appended to the adapter. The fields paginaActual, finish,
 * isReading and numBusqueda are shared by those threads and the handler, and decide which page
 * comes next and when loading stops.
 */
package es.vallatec.loc.droid.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;

import es.vallatec.loc.droid.R;
import es.vallatec.loc.droid.adapter.EventAdapter;
import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.bean.Evento;
import es.vallatec.loc.droid.bean.FilterEvento;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.List;

public class EventosActivity extends ActivityBribedex{

	public static final int ACTIVIDADTODAS = 0;
	private FilterEvento filterEvento;
	private AlertDialog alertDialog;
	private AlertDialog alertDialogOptionSearch;
	private DialogHolo alertDialogModalidad;
	private DialogHolo alertDialogDificultad;
	private Dialog dialogCarga = null;
	private ListView listViewEventos;
	
	private LinearLayout searchData;
	private List<Evento> listaEvento = new ArrayList<Evento>();
	private List<Evento> listaEventoTemp= new ArrayList<Evento>();
	/**
	 * Next page number to request, starting at 1 for each new search and advanced after every page
	 * received.
	 */
	private int paginaActual=1;
	/**
	 * Page size sent to the service; a page holding exactly this many events is taken to mean more
	 * may follow.
	 */
	private int intervaloPagina=10;
	/**
	 * True while a next-page request is in flight, so that further scroll events do not start
	 * duplicate requests.
	 */
	private boolean isReading=false;
	/**
	 * Search counter, incremented by buscarEventos and attached to each page request so that late
	 * answers from an older filter can be recognised.
	 */
	private int numBusqueda=0;
	AlertDialog alert = null;
	/**
	 * The handler is built on the UI thread, so the worker threads post their results here and
	 * every view change runs on that thread.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Context context = getApplicationContext();
            switch (msg.what) { 
	            case 0:// Poner la lista
	            	// With results, the list replaces the "not found" and "searching" views; with
	            	// a null or empty result only the "not found" text stays visible.
	            	if(listaEvento!=null && listaEvento.size()>0){
		            	((TextView)findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		            	((ListView)findViewById(R.id.listEventosEncontradas)).setVisibility(View.VISIBLE);
		            	((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.GONE);
		            	ListView list=(ListView)findViewById(R.id.listEventosEncontradas);
			            // A new adapter is made for every first page, so a new search replaces the
			            // previous list instead of adding to it.
			            EventAdapter adapter= new EventAdapter(mActivity,mContext, listaEvento, null);
			    		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
									Evento evento = (Evento)((Adapter)parent.getAdapter()).getItem(position);
					                Intent intent = new Intent(EventosActivity.this,EventActivity.class);
									Bundle bundle = new Bundle();
								    bundle.putString("eventId", evento.getId());
								    intent.putExtras(bundle);
									// The intent is only started for events that carry an id.
									if(evento.getId()!=null){
										startActivity(intent);
									}
					    		}
							});
		            	
								
				    		list.setOnScrollListener(new AbsListView.OnScrollListener(){
				    			 
				    			  @Override
				    			  public void onScrollStateChanged(AbsListView view,int scrollState) {
				    			  }

								// The visibleItemCount<totalItemCount test keeps a list that fits
								// on screen from asking for more; with 11 items of which 7 are
								// visible, firstVisibleItem 4 gives 4+7=11 and triggers the next
								// page.
								@Override
								public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,
										int totalItemCount) {
									// Cargar la siguiente pagina al llegar al final de la lista
									if(!isReading && !finish && (visibleItemCount<totalItemCount) && (firstVisibleItem+visibleItemCount==totalItemCount)){
										paginarEventos();
									}
				    			  }
				    			});
				    		
				    		// The adapter is set after the listeners, so the first scroll callback
				    		// already sees the listener that loads pages.
				    		list.setAdapter(adapter);
		            	}else{
		            		((TextView)findViewById(R.id.noFountEvent)).setVisibility(View.VISIBLE);
			            	((ListView)findViewById(R.id.listEventosEncontradas)).setVisibility(View.GONE);
			            	((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.GONE);
		            	}
	            		break;
            		case 1:
            			
            			// isReading is cleared before the stale check, so a dropped page does not
            			// block loading for the current search.
            			isReading=false;
            			// A page requested before the last filter change is dropped.
            			if(msg.arg1!=numBusqueda){
            				break;
            			}
            			listaEventoTemp=(List<Evento>)msg.obj;
            			paginaActual++;
            			// A full page arrives with a paginator marker added, so 10 events become
            			// 11 and loading goes on; 7 events, or null, end paging.
            			if(listaEventoTemp==null || listaEventoTemp.size()<=intervaloPagina){
            				finish=true;
            			}
            			listViewEventos.setVisibility(View.VISIBLE);
    					searchData.setVisibility(View.GONE);
    					ListView list=(ListView)findViewById(R.id.listEventosEncontradas);
    					// Relies on the EventAdapter installed by message 0; new pages are passed
    					// to its update method rather than replacing it.
    					EventAdapter adapterMas=(EventAdapter) list.getAdapter();
    					adapterMas.update(listaEventoTemp);
    					((BaseAdapter)list.getAdapter()).notifyDataSetChanged();
		            	
    					break;
            }
        }
    };
    
    
    
	
    public void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before any content is set, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eventsearchresult);
        listViewEventos=(ListView)findViewById(R.id.listEventosEncontradas);
        searchData=(LinearLayout)findViewById(R.id.layoutSearchingData);
        setMenuSlide((LinearLayout)findViewById(R.id.containerListEvent), mActivity);
        
        listViewEventos.setVisibility(View.GONE);
    	searchData.setVisibility(View.VISIBLE);
    	
		Bundle bundle = this.getIntent().getExtras();
		// The filter arrives as the "filterEvento" extra and is then changed in place by the
		// filter buttons below.
		filterEvento = (FilterEvento)bundle.get("filterEvento");
        // mContext and mActivity are set before the first search because the handler builds its
        // adapter with them.
        mContext=this;
        mActivity=this;
        buscarEventos();
        //Si no tenemos internet, obligamos a ponerlo
        if(!isOnline()){
        	showActiveNet();
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		crearPublicidad();
	}
	
	/**
	 * Starts a fresh search: page 1, a new search number that makes pending page answers stale,
	 * paging re-enabled, keyboard hidden.
	 */
	public void buscarEventos(){
		paginaActual=1;
		numBusqueda++;
		finish=false;
		ocultarTeclado();
		procesarListaEvents();

	}


	   /**
	    * Fetches the first page off the UI thread and stores it in listaEvento, which message 0
	    * then reads.
	    */
	   private void procesarListaEvents() {
    	    Thread searchThread = new Thread() {
    	      public void run() {
    	    	 
    	    	  	listaEvento = eventService.buscarEventos(filterEvento,paginaActual,intervaloPagina);
    	    	  	paginaActual++;
    	    	  	// Example: 10 events with page size 10 get an eleventh paginator item and
    	    	  	// leave finish false; fewer than 10, or null, set finish so scrolling stops
    	    	  	// loading.
    	    	  	if(listaEvento!=null && listaEvento.size()==intervaloPagina){
    	    	  		Evento evento= new Evento();
    	    	  		evento.setPaginator(true);
    	    	  		listaEvento.add(evento);
    	    	  	}else{
    	    	  		finish=true;
    	    	  	}
    	    	  	handler.sendEmptyMessage(0);
    	    	  }
    	    };
    	    searchThread.start();
    	  }
	   
	   /**
	    * Set once the last page has been seen; read by the scroll listener and reset by
	    * buscarEventos.
	    */
	   private boolean finish=false;

	   private void paginarEventos(){
   	    isReading=true;
   	    // The search number and page are copied before the thread starts, so the request and its
   	    // tag match the state at the moment of scrolling.
   	    final int busqueda=numBusqueda;
   	    final int pagina=paginaActual;
   	    Thread paginador= new Thread() {
   	      public void run() {
	    	  	List<Evento> listaPagina = eventService.buscarEventos(filterEvento,pagina,intervaloPagina);
	    	  	if(listaPagina!=null && listaPagina.size()==intervaloPagina){
	    	  		Evento evento= new Evento();
	    	  		evento.setPaginator(true);
	    	  		listaPagina.add(evento);
	    	  	}
	    	  	// what=1 selects the append branch, arg1 carries the search number checked there,
	    	  	// and obj carries the page, which may be null.
	    	  	handler.sendMessage(handler.obtainMessage(1, busqueda, 0, listaPagina));
   	    }
   	    };
   	    paginador.start();
   	  }


	public void onSubirEventos(View view){
	}
	   
	public void onclickSearch(View view){
	
		// A new options dialog is built on every tap.
		alertDialogOptionSearch=createDialogOptionSearchCustom();
		
		getWindowManager().getDefaultDisplay();
		alertDialogOptionSearch.show();
		
	
		// The attributes are applied after show(): the dialog sits at the top right, 64 pixels
		// down, 400 pixels wide, with a transparent background.
		WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
		WMLP.gravity = Gravity.TOP|Gravity.RIGHT;
		WMLP.y = 64;   //y position
		WMLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		WMLP.width = 400;
		alertDialogOptionSearch.getWindow().setAttributes(WMLP);
		alertDialogOptionSearch.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

	}
	
	@SuppressLint("NewApi")
	public AlertDialog createDialogOptionSearchCustom() {
		List<String> options = new ArrayList<String>();
		options.add("Modalidad");
		options.add("Dificultad");
		OptionMenuHoloAdapter adapter = new OptionMenuHoloAdapter(mContext, options);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The item index follows the order of options: 0 is Modalidad and 1 is Dificultad.
		// Reordering the list means changing these branches too.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// The options dialog closes before the chosen filter dialog opens.
		    	alertDialogOptionSearch.dismiss();
		    	if(item==0){
		    		onOptionModalidad();
		    	}else if(item==1){
		    		onOptionDificultad();
		    	}
		    }
		});
		return builder.create();
	}
	
	public void onOptionModalidad(){
		alertDialogModalidad=DialogUtils.dialogModalidad(mContext, this);
		alertDialogModalidad.show();
	}
	
	public void onOptionDificultad(){
		alertDialogDificultad=DialogUtils.dialogDificultad(mContext, this);
		alertDialogDificultad.show();
	}
	
	/**
	 * Each filter button follows the same steps: write one value into the filter, close its
	 * dialog, show only the searching view so old results disappear, then start a new search.
	 */
	public void onButtonCualquierModalidad(View view){
		filterEvento.setTipoModalidad(-1);
		alertDialogModalidad.dismiss();
		((TextView)findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView)findViewById(R.id.listEventosEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		buscarEventos();
	}
	
	public void onButtonMtb(View view){
		// Modality value 1 for this button.
		filterEvento.setTipoModalidad(1);
		alertDialogModalidad.dismiss();
		((TextView)findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView)findViewById(R.id.listEventosEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		buscarEventos();
	}
	
	public void onButtonCiclismo(View view){
		// Modality value 2 for this button.
		filterEvento.setTipoModalidad(2);
		alertDialogModalidad.dismiss();
		((TextView)findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView)findViewById(R.id.listEventosEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		buscarEventos();
	}
	
	public void onButtonRunning(View view){
		// Modality value 4 for this button; the buttons do not follow the order of the values.
		filterEvento.setTipoModalidad(4);
		alertDialogModalidad.dismiss();
		((TextView)findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView)findViewById(R.id.listEventosEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		buscarEventos();
	}
	
	public void onButtonSenderismo(View view){
		// Modality value 3 for this button.
		filterEvento.setTipoModalidad(3);
		alertDialogModalidad.dismiss();
		((TextView)findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView)findViewById(R.id.listEventosEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		buscarEventos();
	}
	
	public void onButtonCualquieraDificultad(View view){
		// Difficulty buttons use the difficulty dialog, which must have been shown through
		// onOptionDificultad before its dismiss is called here.
		filterEvento.setTipoDificultad(-1);
		alertDialogDificultad.dismiss();
		((TextView)findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView)findViewById(R.id.listEventosEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		buscarEventos();
	}

	public void onButtonFacil(View view){
		// Difficulty value 1 for this button.
		filterEvento.setTipoDificultad(1);
		alertDialogDificultad.dismiss();
		((TextView)findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView)findViewById(R.id.listEventosEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		
		
		buscarEventos();
	}

	public void onButtonMedia(View view){
		// Difficulty value 2 for this button.
		filterEvento.setTipoDificultad(2);
		alertDialogDificultad.dismiss();
		((TextView)findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView)findViewById(R.id.listEventosEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		buscarEventos();
	}	

	public void onButtonDificil(View view){
		// Difficulty value 3 for this button.
		filterEvento.setTipoDificultad(3);
		alertDialogDificultad.dismiss();
		((TextView)findViewById(R.id.noFountEvent)).setVisibility(View.GONE);
		((ListView)findViewById(R.id.listEventosEncontradas)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutSearchingData)).setVisibility(View.VISIBLE);
		
		
		buscarEventos();
	}
}
