/*
 * Base activity for the app's fragment screens. It adds a settings menu entry and tracks whether
 * the activity is in the foreground. It also gives shortcuts to the application object's user and
 * task managers, and typed view lookups that return null instead of throwing on a wrong view type.
 */
package com.pritetec.loocator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CFrgActBase extends FragmentActivity implements ITaskListener {

	/**
	 * True only between onResume and onPause, so isActive reports whether the activity is in the
	 * foreground.
	 */
	private boolean mActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates R.menu.main and makes its settings item open CActSettings. Returning true from the
	 * click consumes it, and returning true here lets the menu be shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.action_settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				startActivity(new Intent(CFrgActBase.this, CActSettings.class));
				return true;
			}
		});
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActive = false;
	}

	public boolean isActive() {
		return mActive;
	}

	/**
	 * Empty by default; subclasses override it to receive task results.
	 */
	@Override
	public void TaskExecuted(Object task, String result) {

	}

	/**
	 * Casts getApplication(), so the application class must be CApp or every shortcut below throws
	 * ClassCastException.
	 */
	protected CApp App() {
		return (CApp) getApplication();
	}

	protected CUserMng UserMng() {
		return App().UserMng();
	}

	protected CTaskMng TaskMng() {
		return App().TaskMng();
	}

	protected CUserProfile User() {
		return UserMng().User();
	}

    /**
     * Returns null both when no view has the id and when the view is not a TextView. EditText and
     * Button extend TextView, so they pass this check too.
     */
    protected TextView findTextViewByID(int rID) {
        View v = findViewById(rID);
        if (v == null || !(v instanceof TextView))
            v = null;
        return (TextView) v;
    }

    /**
     * Same rule as findTextViewByID: a missing view or a view of another type gives null.
     */
    protected EditText findEditTextByID(int rID) {
        View v = findViewById(rID);
        if (v == null || !(v instanceof EditText))
            v = null;
        return (EditText) v;
    }

    protected Button findButton(int rID) {
        View v = findViewById(rID);
        if (v == null || !(v instanceof Button))
            v = null;
        return (Button) v;
    }

}
