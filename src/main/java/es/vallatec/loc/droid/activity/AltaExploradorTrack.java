package es.vallatec.loc.droid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;

import es.vallatec.loc.droid.R;
import es.vallatec.loc.droid.adapter.ExplorerAdapter;
import es.vallatec.loc.droid.bean.Archivo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AltaExploradorTrack extends ActivityBribedex {
	
    static final String[][] shades = null;
    
	private Archivo archivoConversion;
    //Lista de extansiones permitidas
	private List extAllows = new ArrayList();
	Archivo archivoSeleccionado = null;
	AlertDialog alertOpciones = null;
	private ListView list;
	private List<Archivo> listFile;
	private Dialog dialogCarga = null;
	private Dialog dialogCargaAnalis = null;
	private Dialog dialogConversion = null;
	private HashMap datosConexion = null;
	private int posicionSelected = -1;
	private File fileExplorer = null;

    @SuppressWarnings("unchecked")
	public void onCreate(Bundle icicle) {
	  super.onCreate(icicle);
	  
	  setContentView(R.layout.explorer);
	  
	  //Inicializacion array con extensiones
	  extAllows.add("gpx");
	  extAllows.add("kml");
	   

	  //Cargo el explorador en el root del sdcard
	  fileExplorer = Environment.getExternalStorageDirectory();

	  //Cargo el listview con el fichero dado
	  listFile = new ArrayList<Archivo>();
	  List<Archivo> listArchivos = getListaArchivos(fileExplorer);
	  
	  //Cargamos la ruta del fichero
	  TextView txtNamePath = (TextView) findViewById(R.id.namepath);
	  txtNamePath.setText(fileExplorer.getPath());
	  
	  cargarListAdapterFiles(listArchivos);
	}

	private void cargarListAdapterFiles(List<Archivo> listArchivos) {

		//Cargamos el explorador en el listview
        list = (ListView) findViewById(R.id.listExplorer);

        //Finalmente cargamos la lista y el explorador.
        ExplorerAdapter adapter = new ExplorerAdapter(this, listArchivos);
        
		// The listener is set again on every reload, replacing the previous one on the same
		// ListView.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				
				//Obtenemos el tipo de archivo
				archivoSeleccionado = (Archivo) adapterView.getAdapter().getItem(position);
				posicionSelected = position;
				// These type strings map to handler messages 0, 1 and 2, so they must stay in step
				// with the cases in handleMessage.
				if (archivoSeleccionado.getTipo().equals("fichero"))
				{					
					//Devolvemos el archivo seleccionado
					handler.sendEmptyMessage(0);
				}else if (archivoSeleccionado.getTipo().equals("directorio")){
					
					handler.sendEmptyMessage(1);
					
				}else if (archivoSeleccionado.getTipo().equals("back")){
					
					handler.sendEmptyMessage(2);
					
				}
			}}
		);
		
		//cargamos adaptador
		list.setAdapter(adapter);
      
	}

	private List<Archivo> getListaArchivos(File file)
	{
		//Obtenemos los ficheros
		File[] listArchivos = file.listFiles();
		// Each call replaces the listFile field with a new list.
		listFile = new ArrayList<Archivo>();

		//Si no estas en la raiz añadimos el archivo atrás
		if (!Environment.getExternalStorageDirectory().getPath().equals(file.getPath()))
		{
			Archivo archivoBack = archivoBack(file);
			listFile.add(archivoBack);
		}
		
		// listFiles returns null for an unreadable folder or a non-folder, and then the list holds
		// at most the back entry.
		if (listArchivos != null)
		{
			for (File fileProcess : listArchivos){
				
					//Obtenemos datos de fichero
					Archivo archivo = getDatosFile(fileProcess);
					listFile.add(archivo);
				}
		}
		
		return listFile;

	}
	
	private Archivo getDatosFile(File file)
	{
		//Creamos el objeto archivo.
		Archivo archivo = new Archivo();
		archivo.setNombre(file.getName());
		// Size is the byte count and date is epoch milliseconds, both stored as text.
		archivo.setTamanio(String.valueOf(file.length()));
		archivo.setFecha(String.valueOf(file.lastModified()));
		
		if (file.isFile())
			archivo.setTipo("fichero");
		else if (file.isDirectory())
			archivo.setTipo("directorio");
		
		archivo.setDirectory(file.getPath());
		archivo.setRutaCompleta(file.getPath());
		archivo.setRutaCompletaPadre(file.getParentFile().getPath());
		
		return archivo;
	}
	
	private Archivo archivoBack(File file)
	{
		

		//Creamos el objeto archivo.
		Archivo archivo = new Archivo();
		archivo.setNombre("...");
		archivo.setTamanio("");
		archivo.setFecha("");
		archivo.setTipo("back");		
		// The back entry's full path is the parent folder, which case 2 loads to go up one level.
		archivo.setRutaCompleta(file.getParentFile().getPath());
		
		return archivo;
	}

	private boolean isExtensionAllow(File file, List extAllows)
	{
		boolean allow = false;
		//Obtenemos el listado de extensiones y comprobamos que el fichero pasado tiene esa extension
		if ((extAllows == null) || (extAllows.size() == 0)){
			return false;
		}

		//Obtenemos el nombre del fichero
		String nameFile = file.getName();

		//Recorremos la lista de extensiones y comprobamos el fichero
		Iterator ite = extAllows.iterator();
		while (ite.hasNext())
		{
			String extension = (String) ite.next();
			if (extension != null)
			{
				//Comprobamos que contiene la extension
				if ((nameFile.toUpperCase().contains("."+extension.toUpperCase())))
				{	
					allow = true;
				}				
			}
		}
		
		return allow;
			
		
	}
	
	/**
	 * Created while the activity is built, so its messages run on the UI thread where the views
	 * can be updated.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg)
		{
			List<Archivo> listArchivos ;
			switch (msg.what)
			{
				//fichero seleccionado
				case 0 : 
					Intent i = new Intent(AltaExploradorTrack.this, AltaExploradorTrack.class);
					// The chosen Archivo goes back to the caller under the extra key
					// archivoSeleccionado.
					i.putExtra("archivoSeleccionado", archivoSeleccionado);
					
					setResult(android.app.Activity.RESULT_OK,i);
		        	finish();
					break;
				//	Abrir directorio
				case 1: 
					listArchivos = getListaArchivos(new File(archivoSeleccionado.getRutaCompleta()));
										
					//Cargamos la ruta del fichero
					  TextView txtNamePath = (TextView) findViewById(R.id.namepath);
					  txtNamePath.setText(archivoSeleccionado.getRutaCompleta());  
					  
					cargarListAdapterFiles(listArchivos);
				  break;
				//	retroceder directorio
				case 2: 
					//Cargamos la ruta del fichero
					  TextView txtNamePath1 = (TextView) findViewById(R.id.namepath);
					  txtNamePath1.setText(archivoSeleccionado.getRutaCompleta());
					listArchivos = getListaArchivos(new File(archivoSeleccionado.getRutaCompleta()));
					cargarListAdapterFiles(listArchivos);
					break;
				default:
			}

		}	  
	  };
}
