/*
 * Shows blocked users as rows with nickname, age, optional height and weight, online state and
 * avatar. setUsers and clear replace the list and notify the view, and with no list the count is
 * 0. getView reuses recycled rows and keeps the avatar when the row's tag already holds the same
 * user ID.
 */
package com.pritetec.loocator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

//
// Adapter for banned users
//
public class CListAdapterIgnore extends BaseAdapter 
{
	//
	// Fields
	//
	private CApp mApp;
	private CUserSearchList mUsers;
	
	//
	// Constructors
	//
	public CListAdapterIgnore(CApp rApp) 
	{
		mApp = rApp;
	}
	
	//
	// Application accessor
	//
	private CApp App() 
	{
		return mApp;
	}
	
	//
	// "Clear" data-container
	//
	public void clear()
	{
		mUsers = null;
		notifyDataSetChanged();
	}
	
	//
	// Setup data container
	//
	public void setUsers(CUserSearchList rUsers) 
	{
		mUsers = rUsers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		return mUsers == null ? 0 : mUsers.size();
	}

	@Override
	public CUserSearch getItem(int position) 
	{
		// An out-of-range position gives null, and getItemId then returns 0.
		return position >= 0 && position < getCount() ? mUsers.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		CUserSearch o = getItem(position);
		return o != null ? o.getID() : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view;
		boolean bReuseImage = false;
		CUserSearch user = getItem(position);
		if (convertView == null)
			view = (View) App().getInflater().inflate(R.layout.list_item_ignore, parent, false);
		else
		{
			view = convertView;
			// The recycled row shows this same user, so the avatar load below is skipped.
			if (T.toInt(view.getTag()) == user.getID())
				bReuseImage = true;
		}
		view.setTag(user.getID());

        // Nickname
		TextView txt = (TextView) view.findViewById(R.id.txt_grid_nick);
		txt.setText(user.getNickname());
		
        // User info
		String s = App().getString(R.string.age) + ": " + user.getAge() + "\n";
		if (user.getHeight() > 0)
			s += App().getString(R.string.height) + ": " + user.getHeight() + "\n";
		if (user.getWeight() > 0)
			s += App().getString(R.string.weight) + ": " + user.getWeight();
		txt = (TextView) view.findViewById(R.id.txt_user_info);
		txt.setText(s);
		
        // Online
		ImageView img = (ImageView)view.findViewById(R.id.img_online); 
        if (user.isOnline())
        	img.setImageResource(R.drawable.img_stat_on);
        else
        	img.setImageResource(R.drawable.img_stat_off);

        // Show avatar, only if user was changed
        if (!bReuseImage)
        {
			// The avatar is loaded only when the row now shows a different user.
			ImageView avatar = (ImageView) view.findViewById(R.id.img);
        	App().LoadImage(avatar, user.getAvatar(), user.isSexPhotosOpened(), 
        					EAttachType.PREV, 
        					R.drawable.photo_empty_small_round, R.drawable.photo_sex_small_rounded, 
        					true, false, true);
        }
		
		return view;
	}
}
