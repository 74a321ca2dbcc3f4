package com.bribedex.common;

/**
 * Common interface for all classes that implements message box callback.
 */
public interface IMessageBoxCallback
{
	/**
	 * Receives the integer result of a message box.
	 */
	public void MessageBoxResult(int result);

}
