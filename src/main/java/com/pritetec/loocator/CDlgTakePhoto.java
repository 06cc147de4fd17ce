/*
 * Shows a title-less dialog with camera and gallery buttons, and closes through doClose with 1 for
 * the camera and 2 for the gallery.
 */
package com.pritetec.loocator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Asks where a photo comes from: closes with 1 for the camera and 2 for the gallery.
 */
public class CDlgTakePhoto extends CDlgFrg implements View.OnClickListener
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = inflater.inflate(R.layout.dlg_take_photo, container, false);
		root.findViewById(R.id.btn_camera).setOnClickListener(this);
		root.findViewById(R.id.btn_gallery).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v)
	{
		// Only the two buttons are wired to this listener, so every id other than the camera
		// button gives 2, the gallery.
		doClose(v.getId() == R.id.btn_camera ? 1 : 2);
	}
}
