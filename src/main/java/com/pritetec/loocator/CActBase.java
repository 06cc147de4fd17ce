/*
 * Abstract base activity that tracks whether it is in the foreground, from onResume to onPause. It
 * opens the settings screen from the options menu and forwards shortcuts to the services held by
 * the application object. It also offers view lookups that return null instead of throwing.
 * Subclasses override TaskExecuted, which does nothing here, to react to task callbacks.
 */
package com.pritetec.loocator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public abstract class CActBase extends Activity implements ITaskListener
{
	/**
	 * True only between onResume and onPause; read through isActive.
	 */
	private boolean mActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		
		// The main menu resource must contain action_settings, because findItem returns null
		// otherwise.
		MenuItem mitSettings = menu.findItem(R.id.action_settings);
		mitSettings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				startActivity(new Intent(CActBase.this, CActSettings.class));
				// Returning true marks the click as handled, so no other menu handling runs.
				return true;
			}
		});
		return true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mActive = true;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		mActive = false;
	}
	
	public boolean isActive()
	{
		return mActive;
	}
	
	protected CApp App()
	{
		// Assumes the application class declared for the app is CApp; otherwise this cast throws
		// ClassCastException.
		return (CApp)getApplication();
	}
	
	protected CService Service()
	{
		return App().Service();
	}
	
	protected CUserMng UserMng()
	{
		return App().UserMng();
	}
	
	protected CTaskMng TaskMng()
	{
		return App().TaskMng();
	}
	
	protected void Exec(CTask<?> rTask)
	{
		// A null callback means the task runs with no result handler.
		TaskMng().Exec(rTask, null);
	}
	
	protected void Exec(CTask<?> rTask, ICallRes<?> rCall)
	{
		TaskMng().Exec(rTask, rCall);
	}
	
	protected CUserProfile User()
	{
		return UserMng().User();
	}
	
	protected CSharedPref Pref()
	{
		return App().Pref();
	}
	
	@Override
	public void TaskExecuted(Object task, String result)
	{
	}
	
	protected void requestFocus(int rID)
	{
		View vw = findViewById(rID);
		if (vw != null)
			vw.requestFocus();
	}

	protected Button findButtonByID(int rID)
	{
		View vw = findViewById(rID);
		// Returns null both when no view has this id and when the view is of another type, so
		// callers get null rather than a ClassCastException.
		if (vw==null || !(vw instanceof Button))
			vw = null;

		return (Button)vw;
	}

	protected EditText findEditTextByID(int rID)
	{
		View vw = findViewById(rID);
		if (vw==null || !(vw instanceof EditText))
			vw = null;

		return (EditText)vw;
	}

	protected TextView findTextViewByID(int rID)
	{
		// Button and EditText both extend TextView, so this lookup also returns those views.
		View vw = findViewById(rID);
		if (vw==null || !(vw instanceof TextView))
			vw = null;
		
		return (TextView)vw;
	}

	protected String getEditText(int rID)
	{
		return getEditText( findEditTextByID(rID) );
	}

	protected String getEditText(EditText rEdit)
	{
		// A missing field yields an empty string, never null; text is trimmed, so "  abc " becomes
		// "abc".
		String txt = "";
		if (rEdit != null)
			txt = rEdit.getText().toString().trim();
		
		return txt;
	}

	protected void showMsg(String rMsg)
	{
		Toast.makeText(this, rMsg, Toast.LENGTH_LONG).show();
	}

}
