package com.pritetec.loocator;

public enum EAskState {
	None, Asking, Opened, Closed;
	/**
	 * Codes 1 to 3 map to Asking, Opened and Closed; any other int gives None.
	 */
	public static EAskState fromInt(int value) {
		switch (value) {
		case 1:
			return Asking;
		case 2:
			return Opened;
		case 3:
			return Closed;
		default:
			return None;
		}
	}
}
