/*
 * Shows a title-less dialog with a male and a female button. Either tap ends the dialog through
 * doClose with the chosen ESex as an int, so the caller gets one number rather than a view.
 */
package com.pritetec.loocator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Asks for a sex and closes with its ESex int.
 */
public class CDlgChooseSex extends CDlgFrg implements View.OnClickListener
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The no-title feature has to be requested before the dialog's window gets its content,
		// which is why it is set here before the view is returned.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = inflater.inflate(R.layout.dlg_choose_sex, container, false);
		root.findViewById(R.id.btn_sex_male).setOnClickListener(this);
		root.findViewById(R.id.btn_sex_female).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v)
	{
		// Only the two sex buttons carry this listener, so any id other than the male button means
		// Female.
		doClose((v.getId() == R.id.btn_sex_male ? ESex.Male : ESex.Female).toInt());
	}
}
