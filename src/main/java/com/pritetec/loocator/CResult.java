/*
 * Holds an immutable success flag and message, built only through the factories; the one-argument
 * form uses an empty message.
 */
package com.pritetec.loocator;

public class CResult {

	private boolean mOk = false;
	private String mMsg = "";

	private CResult(boolean ok, String msg) {
		mOk = ok;
		mMsg = msg;
	}

	public static CResult create(boolean ok) {
		return new CResult(ok, "");
	}

	public static CResult create(boolean ok, String msg) {
		return new CResult(ok, msg);
	}

	public boolean isOk() {
		return mOk;
	}

	public String getMsg() {
		return mMsg;
	}
}
