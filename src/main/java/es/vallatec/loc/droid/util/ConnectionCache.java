package es.vallatec.loc.droid.util;

import com.bribedex.gps.DataBaseHelper;

import es.vallatec.loc.droid.activity.MainBribedexActivity;
import es.vallatec.loc.droid.bean.CacheRequest;

/**
 * Utilidades con metodos que sirven para la cache de las peticiones HTTP
 */
public class ConnectionCache {

	/**
	 * Devuelve el json cacheado de la peticion si sigue siendo valido
	 */
	public static String getRequestBribeDex(String requestUrl, String httpType) {

		String json = null;
		CacheRequest cacheRequest;

		cacheRequest = retrieveRequest(requestUrl, httpType);

		// Sin entrada en cache o sin tiempo de validez
		if (cacheRequest == null || cacheRequest.getTime() == 0) {
			return null;
		}
		long actualTime = System.currentTimeMillis();
		// An entry is valid only while the current time is strictly before its stored expiry; a
		// stored time of zero never counts.
		if (actualTime < cacheRequest.getTime()) {
			json = cacheRequest.getJson();
			return json;
		} else {
			return null;
		}
	}

	public static void saveRequestBribeDex(String requestUrl, String httpType,
			String params, String json, long secondsInvalidation) {

		// The stored time is an absolute expiry in milliseconds: an entry saved now with 3600
		// seconds expires one hour later.
		long validateTime = System.currentTimeMillis();
		validateTime += secondsInvalidation * 1000;

		DataBaseHelper.deteleRequest(MainBribedexActivity.mDB, requestUrl);
		DataBaseHelper.saveRequest(MainBribedexActivity.mDB, requestUrl,
				validateTime, httpType, params, json);
	}

	public static void deleteRequestOpen(String requestUrl) {
		DataBaseHelper.deteleRequest(MainBribedexActivity.mDB, requestUrl);
	}

	/**
	 * 'Cache' implementada mediante la base de datos
	 */
	private static CacheRequest retrieveRequest(String requestUrl, String httpType) {
		// Lookup is by URL only and httpType is not used, so entries saved with different methods
		// for one URL are not told apart.
		return DataBaseHelper.loadRequest(MainBribedexActivity.mDB, requestUrl);
	}
}
