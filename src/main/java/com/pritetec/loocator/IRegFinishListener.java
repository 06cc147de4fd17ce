package com.pritetec.loocator;

/**
 * Listener called when registration finishes; it takes no arguments and returns nothing.
 */
public interface IRegFinishListener {
	public void onRegFinish();
}
