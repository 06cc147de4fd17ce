package com.pritetec.loocator;

/**
 * Five values for the kind of incoming item.
 */
public enum EIncomingType {
	MESSAGE, INVITE, ASKSEXPREF, GIFT, ASKPHOTOS;
}
