/*
 * A base dialog fragment that gives subclasses access to the app, the user and the task manager,
 * and reports to an optional listener when it closes.
 */
package com.pritetec.loocator;

import android.support.v4.app.DialogFragment;

public class CDlgFrg extends DialogFragment 
{
    private IDialogListener mListener;

    /**
     * Works only while the fragment is attached, because getActivity is null otherwise.
     */
    protected CApp App() { return (CApp)getActivity().getApplication(); }

    protected CUserProfile User() { return App().User(); }

    protected CTaskMng TaskMng() {return App().TaskMng(); }

    public void setListener(IDialogListener rListener) { mListener = rListener; }

    protected void doClose(int rResult)
    {
        // The dialog is dismissed first, then the listener gets the result code, if a listener is
        // set.
        dismiss();
        if(mListener != null)
            mListener.Dialog_Closed(this, rResult);
    }
}
