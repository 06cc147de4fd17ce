/*
 * Callback given an incoming event type and count; it returns a boolean.
 */
package com.pritetec.loocator;

public interface IBtnNewEvent {
    boolean showBtnNewEvent(EIncomingType rEvent, int rCount);
}
