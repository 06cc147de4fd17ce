package com.pritetec.loocator;

import android.os.Bundle;

/**
 * The screen that GcmBroadcastReceiver's own notifications open.
 */
public class CActTest extends CActBase
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_test);
	}
}
