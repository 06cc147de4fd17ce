package com.pritetec.loocator;

/**
 * Generic callback that receives one result of type V through run.
 */
public interface ICallRes<V> extends IAbstractCallback {
	public void run(V rResult);
}
