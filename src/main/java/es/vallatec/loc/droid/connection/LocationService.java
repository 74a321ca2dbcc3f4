/*
 * Implements the location service over HTTP. One method posts the user's coordinates to the app
 * server with the shared session cookie. Two others reverse-geocode coordinates into a Direccion,
 * one through the Google geocoding JSON API and one through a Nominatim reverse endpoint. Each
 * method builds its own DefaultHttpClient and shuts its connection manager down in finally, so no
 * client state is shared between calls. Failures are printed and swallowed: the geocoders then
 * return null and the save returns normally.
 */
package es.vallatec.loc.droid.connection;

import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.bean.Direccion;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationService extends BaseService implements ILocationService{

	public LocationService(){
		
	}
	
	@Override
	public void saveCoordenatesInSession(double lat, double lon) {
		// A fresh client per call; the finally block releases it whether or not the post succeeds.
		HttpClient client = new DefaultHttpClient();
		try {
			
			HttpPost httppost = new HttpPost(ConnectionBribedex.HOSTNAME+"/rest/saveCoordenatesInSession");
			httppost.getParams().setParameter("http.protocol.expect-continue", false);
			httppost.getParams().setParameter("Accept-Encoding", "gzip,deflate");
			httppost.getParams().setParameter("Accept-Language",
					"en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
			
			// Two form fields, latUser and lngUser, carry the coordinates as String.valueOf text,
			// for example 40.4168 and -3.7038.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    nameValuePairs.add(new BasicNameValuePair("latUser", String.valueOf(lat)));
		    nameValuePairs.add(new BasicNameValuePair("lngUser", String.valueOf(lon)));
		    
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httppost.getParams().setParameter("http.protocol.expect-continue", false);
			((AbstractHttpClient) client).getCookieStore().clear();
			((AbstractHttpClient) client).getCookieStore().addCookie(SessionData.COOKIESession);
			httppost.getParams().setParameter("Accept-Encoding", "gzip,deflate");
			httppost.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
			
			// The body is read only to consume the response before shutdown; neither it nor the
			// status code is checked, so the caller learns nothing of the outcome.
			HttpResponse response = client.execute(httppost);
			EntityUtils.toString(response.getEntity()).toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	public Direccion getLocationForCoordenadasGoogleApi(double lat, double lng) {

		Direccion direccion = null;
		HttpClient client = new DefaultHttpClient();
		
		try {

			// The coordinates are concatenated straight into the query, for example lat 40.4168
			// and lng -3.7038 give latlng=40.4168,-3.7038.
			HttpGet httpget = new HttpGet(ConnectionBribedex.GOOGLEAPIS_HOST+"/maps/api/geocode/json?latlng="+lat+","+lng+"&sensor=true");
		
			httpget.getParams().setParameter("http.protocol.expect-continue", false);
			httpget.getParams().setParameter("Accept-Encoding", "gzip,deflate");
			httpget.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
			
			HttpResponse resEntity = client.execute(httpget);

			if(resEntity != null){
				String respuesta = EntityUtils.toString(resEntity.getEntity());
				String direccionStr = null;
				String direccionStrAproximada = null;
				String localidad = null;
				String provincia = null;
				String pais = null;
			   
				JSONObject jsonObject = new JSONObject(respuesta);
			    String code = jsonObject.getString("status");
			    // Any status other than OK leaves direccion null; a missing status field throws
			    // and, through the outer catch, also yields null.
			    if(code.equals("OK"))
			    {
			    	JSONArray jsonArray = jsonObject.getJSONArray("results");
			    
			    	// Each result is classified only by the first entry of its types array, and a
			    	// later result of the same type overwrites an earlier value.
			    	for (int i=0; i < jsonArray.length(); i++) {
			    		JSONObject jsonObj = (JSONObject) jsonArray.get(i);
			    		String type = jsonObj.getJSONArray("types").get(0).toString();
			    		
			    		// street_address is tested in its own if, outside the else-if chain below,
			    		// and takes the short_name of its second address component as a fallback
			    		// street.
			    		if ("street_address".equals(type))
			    		{
			    			try{
			    				// Each lookup has its own empty catch, so a result with too few
			    				// components leaves just that field null without leaving the loop.
			    				direccionStrAproximada = ((JSONObject)jsonObj.getJSONArray("address_components").get(1)).getString("short_name");
			    			}catch(Exception ex){
			    				
			    			}
			    		}
	
			    		if ("route".equals(type))
			    		{
			    			try{
			    				direccionStr = ((JSONObject)jsonObj.getJSONArray("address_components").get(0)).getString("short_name");
			    			}catch(Exception ex){
			    				
			    			}
			    		}else if ("locality".equals(type))
			    		{
			    			try{
			    				localidad = ((JSONObject)jsonObj.getJSONArray("address_components").get(0)).getString("short_name");
			    				if (localidad == null){
			    					localidad = ((JSONObject)jsonObj.getJSONArray("address_components").get(0)).getString("long_name");
			    				}
			    			}catch(Exception ex){
			    				
			    			}
			    		}else if ("administrative_area_level_2".equals(type))
			    		{
			    			try{
				    			provincia = ((JSONObject)jsonObj.getJSONArray("address_components").get(0)).getString("long_name");
			    			}catch(Exception ex){
			    				
			    			}
			    		}else if ("country".equals(type))
			    		{
			    			try{
			    				pais = ((JSONObject)jsonObj.getJSONArray("address_components").get(0)).getString("long_name");
			    			}catch(Exception ex){
			    				
			    			}
			    		}
			    	}
	
						// A Direccion is built whenever the status is OK, even if no part matched;
						// null parts appear as the text null in the joined string, so a lone
						// country Spain gives null,null,null,Spain.
						direccion = new Direccion();
						// The street_address value is used only when no route result supplied a
						// street.
						if (direccionStr ==  null){
							direccionStr = direccionStrAproximada;
						}
						direccion.setDireccion(direccionStr+","+localidad+","+provincia+","+pais);
						direccion.setProvincia(provincia);
						direccion.setLocalidad(localidad);
						direccion.setCalle(direccionStr);
						direccion.setPais(pais);
			    }
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return direccion;
	}

	@Override
	public Direccion getLocationForCoordenadasStreetMaps(double lat, double lng) {
	Direccion direccion = null;
		HttpClient client = new DefaultHttpClient();
		
		try {

			// zoom=18 asks Nominatim for its most detailed, building-level match, and
			// addressdetails=1 asks for the broken-down address object read below.
			HttpGet httpget = new HttpGet(ConnectionBribedex.NOMINATIM_HOST+"/reverse?format=json&lat="
						+lat+"&lon="+lng+"&zoom=18&addressdetails=1");
		
			httpget.getParams().setParameter("http.protocol.expect-continue", false);
			httpget.getParams().setParameter("Accept-Encoding", "gzip,deflate");
			httpget.getParams().setParameter("Accept-Language","en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
			
			HttpResponse resEntity = client.execute(httpget);

			if(resEntity != null){
				String respuesta = EntityUtils.toString(resEntity.getEntity());
				String addressFull = null;
				String localidad = null;
				String provincia = null;
				String pais = null;
				String address = null;
				String address0 = null;
				String address1 = null;
				String address2 = null;
				String address3 = null;
				
				JSONObject jsonObject = new JSONObject(respuesta);
				// display_name and address are required: if either is missing, getString or
				// getJSONObject throws and the method returns null via the catch.
				addressFull = jsonObject.getString("display_name");
				JSONObject jsonObjectAddress = jsonObject.getJSONObject("address");
				
			    // The remaining keys are optional; an absent key leaves its variable null.
			    if (jsonObjectAddress.has("road")){
			    	address0 = jsonObjectAddress.getString("road");
			    }
			    if (jsonObjectAddress.has("butcher")){
			    	address1 = jsonObjectAddress.getString("butcher");
			    }
			    if (jsonObjectAddress.has("industrial")){
			    	address2 = jsonObjectAddress.getString("industrial");
			    }
			    if (jsonObjectAddress.has("suburb")){
			    	address3 = jsonObjectAddress.getString("suburb");
			    }
			    if (jsonObjectAddress.has("city")){
			    	localidad = jsonObjectAddress.getString("city");
			    }
			    if (jsonObjectAddress.has("county")){
			    	provincia = jsonObjectAddress.getString("county");
			    }
			    if (jsonObjectAddress.has("country")){
			    	pais = jsonObjectAddress.getString("country");
			    }
			    
			    // The street is road, then butcher appended with no separator, then industrial
			    // and suburb each after ", ". For example, road "Calle Mayor" and suburb "Centro"
			    // give "Calle Mayor, Centro". With no road, the result starts with ", ".
			    address = "";
			    if (address0 != null && !"".equals(address0)){
			    	address = address0;
			    }
			    if (address1 != null&& !"".equals(address1)){
			    	address += address1;
			    }
			    if (address2 != null && !"".equals(address2)){
			    	address += ", "+address2;
			    }
			    if (address3 != null&& !"".equals(address3)){
			    	address+= ", "+address3;
			    }
						
				// Unlike the Google variant, the Direccion text is the server's full display_name
				// rather than a joined string.
				direccion = new Direccion();
				direccion.setDireccion(addressFull);
				direccion.setProvincia(provincia);
				direccion.setLocalidad(localidad);
				direccion.setCalle(address);
				// The suburb is also stored as the administrative province, so it appears both
				// there and at the end of the street.
				direccion.setAdministrativeProvince(address3);
				direccion.setPais(pais);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return direccion;
	}
}
