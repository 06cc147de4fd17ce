package com.pritetec.loocator;

public enum EAttachType {
	ORIG, WORK, MIDDLE, SMALL, PREV;

	/**
	 * Each of the five values maps to its own one-letter code.
	 */
	public String toChar() {
		switch (this) {
		case ORIG:
			return "o";
		case WORK:
			return "w";
		case MIDDLE:
			return "m";
		case SMALL:
			return "s";
		case PREV:
			return "p";
		default:
			return "";
		}
	}
}
