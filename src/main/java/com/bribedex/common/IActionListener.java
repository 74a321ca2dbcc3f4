package com.bribedex.common;

/**
 * Defines a common interface for the clases that implement asynchronous calls.
 */
public interface IActionListener
{
	/**
	 * Method called from the Thread instance when completes successfully. 
	 */
	public void OnComplete();
	
	/**
	 * Method called from the Thread instance when fails. 
	 */
	public void OnFailure();
}
