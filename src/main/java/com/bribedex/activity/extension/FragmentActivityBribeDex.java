/*
 * Adds account storage and small view helpers on top of the dialog activity. guardarSettings
 * writes the user's login, password, validation flag and id to the private file setting.txt as a
 * small XML document, and leerSettings parses them back. eliminarCuenta clears the session fields
 * in SessionData, overwrites the file with empty values, then deletes it. getIdUsuario checks that
 * session state before asking the user service for an id with the saved credentials. The static
 * connectionBribeDex is a single ConnectionBribedex shared by every instance and subclass.
 */
package com.bribedex.activity.extension;

import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.connection.ConnectionBribedex;
import es.vallatec.loc.droid.connection.IConnectionBribedex;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class FragmentActivityBribeDex extends DialogFragmentActivity {
	
	/**
	 * Creamos la conexion con los servicios bribeDex
	 */
	public static IConnectionBribedex connectionBribeDex = new ConnectionBribedex();
	
		
	/**
	 *  Borramos las preferencias del usuario guardadas en el setting.txt
	 */
	public boolean eliminarCuenta() {
		
		// limpiamos la COOKISession.
    	SessionData.COOKIESession = null;
    	SessionData.jSessionId = null;
		
		// The file is first overwritten with empty fields, so even when deleteFile returns false
		// the stored login and password are blank. The return value is deleteFile's result.
		Login user = new Login();
		user.setId("");
		user.setLogin("");
		user.setPassword("");
		guardarSettings(user,MODE_PRIVATE);
		return deleteFile("setting.txt");
	}
	
	/**
	 * Leemos los datos del usuario guardados en setting.txt
	 */
	public Login leerSettings() {
		
		Login user = null;
		try {
			FileInputStream fIn = openFileInput("setting.txt");
			
			// available() is taken as the whole file size and read in a single call. The bytes are
			// decoded with the platform default charset.
			int length = fIn.available();
			byte[] bytes = new byte[length];
			fIn.read(bytes);
			fIn.close();
			String result = new String(bytes);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
	        Document doc = db.parse(stringToInputString(result));
	        user = new Login();

	        // Each tag is read only when it is present and has text. A missing or empty tag leaves
	        // that Login field at its default.
	        if(doc.getElementsByTagName("login")!=null && doc.getElementsByTagName("login").item(0)!=null && doc.getElementsByTagName("login").item(0).getFirstChild()!=null) {
	        	user.setLogin(doc.getElementsByTagName("login").item(0).getFirstChild().getNodeValue());
	        }
	        if(doc.getElementsByTagName("password")!=null && doc.getElementsByTagName("password").item(0)!=null && doc.getElementsByTagName("password").item(0).getFirstChild()!=null) {
		        user.setPassword(doc.getElementsByTagName("password").item(0).getFirstChild().getNodeValue());
	        }
	        if(doc.getElementsByTagName("id")!=null && doc.getElementsByTagName("id").item(0)!=null && doc.getElementsByTagName("id").item(0).getFirstChild()!=null) {
		        user.setId(doc.getElementsByTagName("id").item(0).getFirstChild().getNodeValue());
	        }
	        if(doc.getElementsByTagName("validada")!=null && doc.getElementsByTagName("validada").item(0)!=null && doc.getElementsByTagName("validada").item(0).getFirstChild()!=null) {
	        	// An empty or "false" validada gives false, and any other text gives true.
	        	// guardarSettings writes the boolean as "true" or "false".
	        	if(doc.getElementsByTagName("validada").item(0).getFirstChild().getNodeValue().equals("") || doc.getElementsByTagName("validada").item(0).getFirstChild().getNodeValue().equals("false")) {
		        	user.setValidada(false);
		        } else {
		        	user.setValidada(true);
		        }
	        }

			
		}catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing file or malformed XML, returns an empty Login, so
			// this method never returns null.
			user = new Login();
		}	
		
		return user;
	}
	
	/**
	 * Guardamos los valores del usuario en setting.txt, que se leen con leerSettings().
	 */
	public void guardarSettings(Login user, int modo) {
		try {
			// Clearing the world-readable and world-writeable bits keeps the file private whatever
			// mode the caller passes.
			FileOutputStream fOut = openFileOutput("setting.txt",modo & ~(MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE));
	    	PrintStream ps = new PrintStream(fOut);
	    	ps.println("<?xml version='1.0' encoding='utf-8'?>");
	    	ps.println("<Properties xmlns:android='http://schemas.android.com/apk/res/android'>");
	    	
	    	//login
	    	ps.print("<login>");
	    	// Values are escaped here and unescaped by the XML parser on read. A null value is
	    	// printed as the text "null", and leerSettings reads it back as "null".
	    	ps.print(escaparXml(user.getLogin()));
	    	ps.println("</login>");
	    	//password
	    	ps.print("<password>");
	    	ps.print(escaparXml(user.getPassword()));
	    	ps.println("</password>");
	    	//Validada
	    	ps.print("<validada>");
	    	ps.print(user.isValidada());
	    	ps.println("</validada>");
	    	//id
	    	ps.print("<id>");
	    	ps.print(escaparXml(user.getId()));
	    	ps.println("</id>");
	    	
	    	ps.println("</Properties>");
	    	ps.flush();
	    	ps.close(); 
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * "&" is replaced first so the ampersands added by the later replacements are not escaped
	 * again. For example "a<b" becomes "a&lt;b", not "a&amp;lt;b".
	 */
	private static String escaparXml(String s) {
		if(s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public void showCuentaNovalidada() {
		CharSequence text = getString(R.string.fallovalidacioncuenta);
		int duration = Toast.LENGTH_SHORT;
		Toast.makeText(this, text, duration).show();
	}
	
	protected void downloadFileSVG2(String imageHttpAddress,ImageView imageView) {
       
        Picture picture = new Picture();
        try {
        	// Any exception from fetching or drawing the picture is swallowed, and the ImageView
        	// is left unchanged.
        	picture = ActivityBribedex.trackService.getGraphic(imageHttpAddress);
            Drawable mDrawable = new PictureDrawable(picture);
            imageView.setImageDrawable(mDrawable);
        } catch (Exception e) {
        }
	}
	
	/**
	 * Does nothing here; subclasses may override it.
	 */
	public void crearPublicidad(){};
	
	/**
	 * Click handler that walks three parents up from the clicked view, then takes child 2, its
	 * first child, and that view's first child as the EditText, so the layout must have exactly
	 * that shape. Empty text counts as 0 and the value is not clamped, so "0" becomes "-1".
	 */
	public void onDelOne(View view) {
	    ViewGroup container = (ViewGroup)view.getParent().getParent().getParent();
	    ViewGroup valueRow = (ViewGroup)container.getChildAt(2);
	    ViewGroup valueLayout = (ViewGroup)valueRow.getChildAt(0);
	    EditText valueMinDistance = (EditText)valueLayout.getChildAt(0);

	    int newValue = 0;
		if(valueMinDistance!=null && valueMinDistance.getText()!=null && valueMinDistance.getText().length()>0) {
			newValue = Integer.parseInt(valueMinDistance.getText().toString());
		}
		newValue--;
		if(valueMinDistance!=null) {
			valueMinDistance.setText(String.valueOf(newValue));
		}
	}
	
	/**
	 * Mirror of onDelOne that adds one instead, so empty text becomes "1".
	 */
	public void onAddOne(View view) {
	    ViewGroup container = (ViewGroup)view.getParent().getParent().getParent();
	    ViewGroup valueRow = (ViewGroup)container.getChildAt(2);
	    ViewGroup valueLayout = (ViewGroup)valueRow.getChildAt(0);
	    EditText valueMinDistance = (EditText)valueLayout.getChildAt(0);

	    int newValue = 0;
		if(valueMinDistance!=null && valueMinDistance.getText()!=null && valueMinDistance.getText().length()>0) {
			
			newValue = Integer.parseInt(valueMinDistance.getText().toString());
		}
		
		newValue++;
		if(valueMinDistance!=null) {
			valueMinDistance.setText(String.valueOf(newValue));
		}
	}
	
	/**
	 * Obtiene del servidor el id del usuario guardado, o -1 si no hay sesion
	 */
	public int getIdUsuario() {
		// si existe la coockie y esta loguedo el usuario
		Login user = leerSettings();
		// The server is asked only when the session cookie exists and SessionData.IDUSER is set
		// and not -1. Otherwise -1 is returned without a request, though the settings file has
		// already been read.
		if(SessionData.COOKIESession != null && SessionData.IDUSER != null && SessionData.IDUSER.intValue() != -1) {
			// enviamos la peticion al servidor
	        return ActivityBribedex.userService.getIdUser(user.getLogin(), user.getPassword());
		}
		return -1;
	}
	
}
