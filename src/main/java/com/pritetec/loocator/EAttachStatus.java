package com.pritetec.loocator;

/**
 * Converts to and from ints 0 to 2. fromInt maps any unknown int to None, so it comes back as 0.
 */
public enum EAttachStatus {
	None, Normal, Sex;

	public static EAttachStatus fromInt(int value) {
		switch (value) {
		case 1:
			return Normal;
		case 2:
			return Sex;
		default:
			return None;
		}
	}

	public int toInt() {
		switch (this) {
		case Normal:
			return 1;
		case Sex:
			return 2;
		default:
			return 0;
		}
	}
}
