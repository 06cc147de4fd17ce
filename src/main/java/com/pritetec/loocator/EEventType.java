package com.pritetec.loocator;

/**
 * Two values that tell apart the kinds of incoming event.
 */
public enum EEventType {
	INCOMING, INCOMING_GCM;
}
