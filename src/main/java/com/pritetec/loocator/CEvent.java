/*
 * Pairs an event type with an optional payload; instances come only from the create factories, and
 * neither field is reassigned afterward.
 */
package com.pritetec.loocator;

public final class CEvent {

	// ----------------------------------------------------------------------
	// Properties
	// ----------------------------------------------------------------------
	private EEventType mType;
	private Object mData;
	
	// ----------------------------------------------------------------------
	// Const/Dest
	// ----------------------------------------------------------------------
	public static CEvent create(EEventType rType) {
		// The one-argument form leaves the payload null.
		return new CEvent(rType,null);
	}

	public static CEvent create(EEventType rType, Object rData) {
		return new CEvent(rType,rData);
	}
	
	private CEvent(EEventType rType, Object rData) {
		mType = rType;
		mData = rData;
	}

	// ----------------------------------------------------------------------
	// Getters
	// ----------------------------------------------------------------------
	public EEventType getType() {
		return mType;
	}

	/**
	 * Returned as Object, so callers cast it to whatever type the event carries.
	 */
	public Object getData() {
		return mData;
	}
	
}
