package com.pritetec.loocator;

import android.support.v4.app.DialogFragment;

/**
 * Tells a listener that a dialog closed, along with the requested click code.
 */
public interface IDialogListener {
	public void Dialog_Closed(DialogFragment dialog, int requestedClick);
}
