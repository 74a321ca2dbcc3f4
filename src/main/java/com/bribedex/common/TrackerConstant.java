/*
 * Integer codes for the tracker's stopped, resumed, paused and started states.
 */
package com.bribedex.common;

public class TrackerConstant {

	public static int STOPED_STATUS = 0;
	public static int RESUMED_STATUS = 1;
	public static int PAUSED_STATUS = 2;
	public static int STARTED_STATUS = 3;
	
}
