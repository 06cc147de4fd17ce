package com.pritetec.loocator;

/**
 * Single-method listener that receives the CEvent objects passed to onEvent.
 */
public interface IEventListener {
	public void onEvent(CEvent event);
}
