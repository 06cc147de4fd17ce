/*
 * Base adapter over a CUserProfileList that subclasses finish by supplying getView. It serves the
 * count, the items and their IDs from the list, and gives access to the app, the inflater and
 * strings.
 */
package com.pritetec.loocator;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

//
// Abstract adapter for profiles
//
public abstract class CListAdapter extends BaseAdapter 
{
	//
	// Fields
	//
	private CApp mApp;
	private CUserProfileList mUsers;
	
	//
	// Constructor
	//
	public CListAdapter(CApp rApp, CUserProfileList rUsers) 
	{
		mApp = rApp;
		mUsers = rUsers;
	}
	
	//
	// "Clear" view data
	//
	public void clear()
	{
		// Empties the current list object instead of replacing it, then tells the view to refresh.
		Users().clear();
		notifyDataSetChanged();
	}
	
	//
	// Get application reference
	//
	protected CApp App() 
	{
		return mApp;
	}
	
	//
	// Inflater wrapper
	//
	protected LayoutInflater getInflater()
	{
		return App().getInflater();
	}
	
	//
	// Access data container
	//
	protected CUserProfileList Users()
	{
		return mUsers;
	}
	
	//
	// Initialize data container
	//
	public void setUsers(CUserProfileList rUsers) 
	{
		// Replaces the list and notifies the view, so the view shows the new data at once.
		mUsers = rUsers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		return Users().size();
	}

	@Override
	public CUserProfile getItem(int position) 
	{
		return Users().get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The item ID is the profile ID, so the position must be valid.
		return getItem(position).getID();
	}
	
	public String getString(int id)
	{
		return App().getString(id);
	}
}
