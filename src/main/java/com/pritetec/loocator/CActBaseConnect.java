/*
 * Activity base that waits for the application to connect before building any screen. Once
 * connected, a user who is not logged in is sent to the login screen and this activity closes.
 * Otherwise it sets the connected flag and calls the onConnect hook, where subclasses set up their
 * UI. It also owns an optional ad banner and passes it destroy, save and restore calls.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.startad.lib.SADView;

public class CActBaseConnect extends CActBase
{
	protected SADView mSadView;
	private boolean mConnected;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// savedInstanceState is final so the callback can hand it to onConnect; App().connect
		// decides when the Runnable runs.
		App().connect(this, new Runnable() {
			
			@Override
			public void run()
			{
				checkConnect(savedInstanceState);
			}
		});
		
	}

	private void checkConnect(Bundle savedInstanceState)
	{
		if (!App().isLoggined())
		{
			startActivity(new Intent(this, CActLogin.class));
			finish();
		}
		else
		{
			// Set before onConnect so subclass code running there already sees isConnected() as
			// true.
			mConnected = true;
			onConnect(savedInstanceState);
		}
	}
	
	protected void onConnect(Bundle savedInstanceState)
	{
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	protected void showBanner()
	{
		// The null check makes repeated calls add only one banner view.
		if (mSadView == null)
		{
			RelativeLayout banner_container = (RelativeLayout) findViewById(R.id.banner_container);
			if (banner_container != null)
			{
				mSadView = new SADView(this, "YOUR_SAD_APP_ID");
				banner_container.addView(mSadView);
				// The language string resource picks the ad language: "ru" in any letter case
				// loads Russian ads, and any other value loads English.
				if(getString(R.string.language).equalsIgnoreCase("ru"))
					mSadView.loadAd("ru");
				else
					mSadView.loadAd("en");
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		if (mSadView != null)
			mSadView.destroy();

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Banner state is saved or restored only if showBanner has already created the view.
		if (mSadView != null)
			mSadView.saveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		if (mSadView != null)
			mSadView.restoreInstanceState(savedInstanceState);
	}

}
