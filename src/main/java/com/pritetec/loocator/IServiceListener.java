package com.pritetec.loocator;

/**
 * Listener called when a service connection is made; it carries no data.
 */
public interface IServiceListener {
	public void onServiceConnected();
}
