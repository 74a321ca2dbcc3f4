package com.bribedex.common;

public class DebugTracker
{	
	/**
	 * Writes a message to the running application log.
	 * 
	 * @param message the message to be writed to the running applicaton log.
	 */
	public static void Write(String message)
	{
		// Each message gets its own new thread, so log lines may appear out of order.
		Thread t = new Thread(new DebugLogWriter(message));
		t.start();		
	}
	
}
