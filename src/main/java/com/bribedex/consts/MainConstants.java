/*
 * Holds app-wide values: the base address of the document service, a GPS frequency for each sport,
 * and the key names for cached photo lists.
 */
package com.bribedex.consts;

public class MainConstants {

	public static String URL_GESTOR_DOC = "http://www.trailtracker.example/gestorDoc/";

	// gps fecuency depend of siport
	public static int MTB_FECUENCY_GPS = 4;
	public static int CYCLE_FECUENCY_GPS = 4;
	public static int WALKING_FECUENCY_GPS = 8;
	public static int RUNNING_FECUENCY_GPS = 6;

	/**
	 * Only this cache key is final; the other fields here are public static and not final, so any
	 * class can reassign them.
	 */
	public static final String CACHE_MAIN_TOP_USER_PHOTOS = "cache_user_top_photos";

	public static String CACHE_EVENT_LAST_PHOTOS = "cache_event_last_photos";
	public static String CACHE_MAIN_LAST_PHOTOS = "cache_main_last_photos";
	public static String CACHE_TRACK_PHOTOS = "cache_track_photos";
	public static String CACHE_PROFILE_PHOTOS = "cache_profile_photos";
	
}
