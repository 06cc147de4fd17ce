/*
 * Three progress states: not started, running and finished.
 */
package com.pritetec.loocator;

public enum EActionState {
	NONE, RUNNING, COMPLETED
}
