package com.pritetec.loocator;

/**
 * Listener called on each tick with the CTimer that fired it.
 */
public interface ITimerListener {
	public void onTimerTick(CTimer timer);
}
