package es.vallatec.loc.droid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.adapter.ExplorerAdapter;
import es.vallatec.loc.droid.bean.Archivo;
import es.vallatec.loc.droid.bean.DatoRuta;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.parser.ParserDataToGPX;
import es.vallatec.loc.droid.parser.ParserDataToKML;
import es.vallatec.loc.droid.parser.ParserGPXtoData;
import es.vallatec.loc.droid.parser.ParserKMLtoData;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Explorador de los ficheros de la tarjeta sd
 * y de las acciones a realizar sobre las track
 *
 */

public class Explorador extends ActivityBribedex {
	
	/**
	 * Extensiones de fichero admitidas
	 */
	private List extAllows = new ArrayList();
	/**
	 * La lista de archivos encontrados en la tarjeta sd
	 */
    private List<Archivo> listFile;
    
    private ListView list;
    
    /**
     * El item del archivo pulsado
     */
    Archivo archivoSeleccionado = null;
    
    /**
	 * El dialog que se muestra al usuario para que elija una opcion (Subir a Wikiloc, Enviar, Ver en Google Maps,
	 * Abrir con OruxMaps, Convertir o Eliminar)
	 */
	AlertDialog alertOpciones = null;
	
	/**
	 * El archivo resultante de la conversion
	 */
	private Archivo archivoConversion;

	
	/**
	 * El gestior de cuadro de diálogo con el usuario
	 */
	private Dialog dialogCarga = null;
	
	/**
	 * El gestior de cuadro de diálogo con el usuario
	 */
	private Dialog dialogCargaAnalis = null;
	
	/**
	 * El gestior de cuadro de diálogo con el usuario
	 */
	private Dialog dialogConversion = null;

	
	/**
	 * Los datos de conexiones con la web de wikiloc
	 */	 
	private HashMap datosConexion = null;
	 
	
	/**
	 * la posicion seleccionada para borrarla
	 */
	private int posicionSelected = -1;
	
	
	static final String[][] shades = null;
	/**
	 * El handler que se encarga de controlar la aparicion de menus despues de pulsar en un item.
	 */
	private Handler handler = new Handler (){
		// Built while the activity is constructed on the main thread, so this runs there and can
		// show dialogs. Only message 0 is handled; the list click listener sets
		// archivoSeleccionado before sending it.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:	
									
				// The offered target is the other format. A path holding both ".gpx" and ".kml"
				// gets "GPX" because the KML check runs last, and a path holding neither leaves
				// tipoFormato null.
				String tipoFormato = null;
				if(isGPX(archivoSeleccionado.getRutaCompleta())){
					tipoFormato = "KML";
				}
				if(isKML(archivoSeleccionado.getRutaCompleta())){
					tipoFormato = "GPX";
				}
				
				
				
				// onClick below dispatches on these positions (0 upload to 5 delete), so
				// reordering this array means changing the index checks too.
				final CharSequence[] items = {getString(R.string.subirWikiloc) ,
												getString(R.string.enviar),
												getString(R.string.abrirGooglemaps),
												getString(R.string.abrirOruxmap),
												getString(R.string.convertira) + " " + tipoFormato,
												getString(R.string.eliminar)};
				
				
			    AlertDialog.Builder builder = new AlertDialog.Builder(Explorador.this);
			    builder.setTitle(archivoSeleccionado.getNombre());
			    builder.setItems(items, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			        
			        	if(item ==0){
			        		
			        		
			        		//comprobamos la sesion del usuario
							Login user = leerSettings();
							datosConexion = profileService.getValidSession(user.getLogin(), user.getPassword());
			                
			                if((Boolean)datosConexion.get("validada")){
								//estamos listo para empezar con el proceso
								alertOpciones.dismiss();
								
								if (SessionData.COOKIESession == null || SessionData.IDUSER == null || SessionData.IDUSER.intValue() == -1)
							    {
							        showCuentaNovalidada();
							    }
							    else{
							    	subirFichero();
							    }
			                }else{
			                	String textToShow = getString(R.string.fallosubirwikiloc);
								int duration = Toast.LENGTH_SHORT;
								Toast toast = Toast.makeText(getApplicationContext(), textToShow, duration);
								toast.show();
			                }
			                
			        	}else if(item ==1){
			        		alertOpciones.dismiss();
			        		enviarFichero();
			        	}else if(item ==2){
			        		alertOpciones.dismiss();
			        		verEnGoogleMaps(archivoSeleccionado.getRutaCompleta());
			        		
			        	}else if(item ==3){
			        		alertOpciones.dismiss();
			        		abrirConOruxMap();
			        		
			        	}else if(item ==4){
			        		alertOpciones.dismiss();
			        		// The progress dialog is shown before the worker starts. Message 2 of
			        		// handler2 dismisses it, and onResume does if the activity was left
			        		// first.
			        		dialogConversion = ProgressDialog.show(Explorador.this,
													               "  "+getString(R.string.transformado),
													               getString(R.string.transformandoInfo), true);
			        		dialogConversion.show();
			        		parsearFichero();
			        		
			        	}else if(item ==5){
			        		alertOpciones.dismiss();
			        		borrarFichero();
			        	}
			        }
			    });
			     alertOpciones = builder.create();
			     alertOpciones.show();
				break;
			}
		}
	};
	

	/**
	 * El handler que se utiliza para el proceso: 0 muestra el analisis, 1 quita el archivo borrado de la lista,
	 * 2 avisa del fin de la conversion y 3 añade el archivo convertido a la lista
	 */
	private Handler handler2 = new Handler (){
		public void handleMessage(Message msg) {
			getApplicationContext();
			switch (msg.what) {
			case 0:			
				dialogCargaAnalis = ProgressDialog.show(Explorador.this,
						"  "+getString(R.string.analizando),
						getString(R.string.analizandoInfo), true);
				
				dialogCargaAnalis.show();
				
				
				break;
			case 1:			
				// posicionSelected indexes listFile because the adapter was built from this same
				// list object. An int argument removes by index, not by value.
				listFile.remove(posicionSelected);
                ((ExplorerAdapter)list.getAdapter()).update(listFile);
                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();				
				break;
			case 2:			
				dialogConversion.dismiss();
				if (archivoConversion == null) {
					showErrorConversion();
				} else {
					showOkConversion();
				}
				break;
			case 3:			
				// The converted file goes to the end of the list, not next to its source.
				listFile.add(archivoConversion);
                ((ExplorerAdapter)list.getAdapter()).update(listFile);
                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();				
				break;
			}
		}
	};
	
	/**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.explorer);

        extAllows.add("gpx");
        extAllows.add("kml");
        
        
        File archivoSD = Environment.getExternalStorageDirectory();
        // Must exist before getListaArchivos, which appends to this field and returns it.
        listFile = new ArrayList<Archivo>();
        
        List<Archivo> listArchivos = getListaArchivos(archivoSD);
        list = (ListView) findViewById(R.id.listExplorer);
        ExplorerAdapter adapter = new ExplorerAdapter(Explorador.this,listArchivos);

       //y ahora enseñamos el listado
       list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		         
		         archivoSeleccionado = (Archivo) ((Adapter) adapterView.getAdapter()).getItem(position);
		         posicionSelected = position;
		         handler.sendEmptyMessage(0);
		    	
		         
		    }
		});  
       
       list.setAdapter(adapter);

    }
    
    /**
     * Añade a la lista los archivos de la carpeta indicada
     */
    private List<Archivo> getListaArchivos(File file){
		// listFiles() returns null when the path is not a readable directory, leaving the list
		// empty. Only the top level is read, and only its .gpx and .kml entries are listed.
		File listFileFolder [] = file.listFiles();
		
		if(listFileFolder != null)
		{
			for (File fileProcess : listFileFolder) {
				if (isExtensionAllow(fileProcess, extAllows)) {
					Archivo archivo = getDatosFile(fileProcess);
					listFile.add(archivo);
				}
			}	
		}
		return listFile;
	}
    
    /**
     * Crea el archivo con los datos del fichero
     */
    private Archivo getDatosFile(File file){
		Archivo archivo = new Archivo();
		archivo.setNombre(file.getName());
		// Size in bytes, kept as text, e.g. "2048"; the date is kept the same way in milliseconds.
		archivo.setTamanio(String.valueOf(file.length()));
		archivo.setFecha(String.valueOf(file.lastModified()));
		// An entry that is neither a file nor a directory gets no tipo.
		if(file.isFile()){
			archivo.setTipo("fichero");
		}else if(file.isDirectory()){
			archivo.setTipo("directorio");
		}
		// Both fields hold the entry's own full path, not its parent folder.
		archivo.setDirectory(file.getPath());
		archivo.setRutaCompleta(file.getPath());
		return archivo;
	}
    
    
    /**
     * Comprobar si es un fichero valido validos mires si es kml o gpx
     * @param file
     * @return
     */
    private boolean isExtensionAllow(File file,List extAllows){
		boolean allow = false;
		
		// A null or empty list admits nothing.
		if(extAllows == null || extAllows.size() == 0){
			return false;
		}
		
		String nameFile = file.getName();
		for (Iterator iterator = extAllows.iterator(); iterator.hasNext();) {
			String extension = (String) iterator.next();
			if(extension != null){
				// Case-insensitive substring match anywhere in the name, so "ruta.GPX.bak" passes
				// for "gpx".
				if(nameFile.toUpperCase().contains("."+extension.toUpperCase())){
					allow = true;
				}
			}
					
		}
		return allow;
	}
    
    
  //for gpx files  
  private boolean isGPX(String nameFile){
	  // Tests the ending of the upper-cased path, so "/sdcard/a.gpx/notas.txt" is not GPX.
	  return nameFile.toUpperCase().endsWith(".GPX");
  }
  //for kml files  
  private boolean isKML(String nameFile){
	  // Same case-insensitive rule as isGPX.
	  return nameFile.toUpperCase().endsWith(".KML");
  }
    
    /**
     * Muestra el dialogo de analisis desde un hilo aparte
     */
    private void subirFichero() 
	{
    	
    	// The thread only posts message 0; handler2 creates the dialog on the main thread.
    	Thread thread = new Thread ()
    	{
    		public void run()
    	    {
    			handler2.sendEmptyMessage(0);
    	    }
    	};
    	thread.start();
	}
    
    private void parsearFichero() 
	{
    	
    	// Conversion reads and writes files, so it runs off the main thread; message 2 follows
    	// once parsearFichero(String) returns, whether or not conversion succeeded.
    	Thread thread = new Thread ()
    	{
    		public void run()
    	    {
    			parsearFichero(archivoSeleccionado.getRutaCompleta());
    			handler2.sendEmptyMessage(2);
    	    }
    	};
    	thread.start();
	}
    
    private void enviarFichero(){
    	// Any exception here is dropped without feedback to the user.
    	try {
    		Intent sendIntent = new Intent(Intent.ACTION_SEND);
    		// A single empty recipient leaves the address field blank for the user to fill.
    		String[] mailto = {""};
    		sendIntent.putExtra(Intent.EXTRA_EMAIL,mailto);
    		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(archivoSeleccionado.getRutaCompleta())));
    		sendIntent.putExtra(Intent.EXTRA_SUBJECT,"");
    		sendIntent.putExtra(Intent.EXTRA_TEXT,"");
    		sendIntent.setType("image/jpg");
    		String title = "track "+archivoSeleccionado.getNombre();
    		startActivity(Intent.createChooser(sendIntent, title));

       		  
           } catch (Exception e) {
           	
           }

     }
    
	
	/**
	 * borrar del sdcard
	 */
	private void borrarFichero(){
		
		try {
			File file = new File(archivoSeleccionado.getRutaCompleta());
			// delete() returns false rather than throwing when the file stays, and message 1 is
			// still sent, so the entry leaves the list either way.
			file.delete();
			handler2.sendEmptyMessage(1);
			
		} catch (Exception e) {
			
		}
	}
	  /**
     * abrir con Orux
     */
    private void abrirConOruxMap(){
    	// Exceptions, such as no activity handling text/xml, are ignored.
    	try {
			// Create a new Intent with Intent.ACTION_VIEW.
			Intent i = new Intent(Intent.ACTION_VIEW);

			// Set the MIME type to text/xml.
			i.setDataAndType(Uri.fromFile(new File(archivoSeleccionado.getRutaCompleta())), "text/xml");

			// Start the Activity (picking an application that matches the
			// Intent).
			startActivity(i);
					
			
		} catch (Exception e) {}
    }
	
	/**
	 * ver en google maps
	 */
	private void verEnGoogleMaps(String rutaCompleta){


   		Intent intent = new Intent(this, MiMapActivity.class);
   		 Bundle bundle = new Bundle();
   		 // The path travels under the key "pathRuta"; the receiving activity must read the same
   		 // key.
   		 bundle.putString("pathRuta", rutaCompleta);
   		 intent.putExtras(bundle);
   		 startActivity(intent);
	}
	
	
	/**
	 * Convierte el fichero de GPX a KML o de KML a GPX
	 */
	private void parsearFichero(String rutaCompleta){

		try {
			
			archivoConversion = new Archivo();
			if(isGPX(rutaCompleta)){
				ParserGPXtoData parserToData = new ParserGPXtoData();
				parserToData.leer(new File(rutaCompleta));
				parserToData.getDatoRuta();
				ParserDataToKML  parserToKML = new ParserDataToKML();
				parserToKML.parser(parserToData.getDatoRuta());
				String kml = parserToKML.getKml();
				// Replaces every occurrence in the path, e.g. "/sdcard/ruta.GPX" becomes
				// "/sdcard/ruta.kml". Only ".gpx" and ".GPX" are rewritten.
				String nameRuta = rutaCompleta.replace(".gpx", ".kml").replace(".GPX", ".kml");
				File kmlFile = new File(nameRuta);
				FileWriter writer; 
				// createNewFile() returns false for an existing file; FileWriter then truncates
				// it, so an earlier conversion is overwritten.
				kmlFile.createNewFile();
				writer = new FileWriter(kmlFile);
				writer.append(kml);
				writer.flush();
				writer.close();
				
				archivoConversion.setRutaCompleta(nameRuta);
				archivoConversion.setNombre(kmlFile.getName());
				// Read after close so the length reflects the written text.
				archivoConversion.setTamanio(String.valueOf(kmlFile.length()));
				archivoConversion.setFecha(String.valueOf(kmlFile.lastModified()));
				archivoConversion.setTipo("fichero");
				archivoConversion.setDirectory(kmlFile.getPath());
			}
			if(isKML(rutaCompleta)){
				ParserKMLtoData parserToData = new ParserKMLtoData();
				parserToData.leer(rutaCompleta);
				DatoRuta datoRuta = parserToData.getDatoRuta();
				ParserDataToGPX parserToGPX = new ParserDataToGPX();
				parserToGPX.parser(datoRuta);
				String gpx = parserToGPX.getGpx();
				// Same rules as the GPX branch: "/sdcard/ruta.kml" becomes "/sdcard/ruta.gpx".
				String nameRuta = rutaCompleta.replace(".kml", ".gpx").replace(".KML", ".gpx");
				File gpxFile = new File(nameRuta);
				FileWriter writer; 
				gpxFile.createNewFile();
				writer = new FileWriter(gpxFile);
				writer.append(gpx);
				writer.flush();
				writer.close();
				
				archivoConversion.setRutaCompleta(nameRuta);
				archivoConversion.setNombre(gpxFile.getName());
				archivoConversion.setTamanio(String.valueOf(gpxFile.length()));
				archivoConversion.setFecha(String.valueOf(gpxFile.lastModified()));
				archivoConversion.setTipo("fichero");
				archivoConversion.setDirectory(gpxFile.getPath());
			}
			// handler2 reads archivoConversion on the main thread once this message arrives.
			handler2.sendEmptyMessage(3);
				
		} catch (Exception e) {
			// Message 2 shows the error on the main thread.
			archivoConversion = null;
		}
	}
	
		/**
	     * Se ha cerrado la actividad y se vuelve a ella,
	     */
	    @Override
	    protected void onResume() 
	    {
	    	// Dialogs opened before leaving may still be showing on return; dismiss failures are
	    	// ignored.
	    	try {
	    		if(dialogCargaAnalis!=null)
	    		{
	    			dialogCargaAnalis.dismiss();
	    		}
	    		
	    		if(dialogConversion!=null)
	    		{
	    			dialogConversion.dismiss();
	    		}
			} catch (Exception e) {
			}
	    	crearPublicidad();
	    	
	        super.onResume();
	    } 
	    
	    
	    private void showErrorConversion(){
			String textToShow = getString(R.string.falloconversion);
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(Explorador.this, textToShow, duration);
			toast.show();
		}
	    
	    private void showOkConversion(){
			String textToShow = getString(R.string.exitoconversion);
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(Explorador.this, textToShow, duration);
			toast.show();
		}
	    
	    
	}
