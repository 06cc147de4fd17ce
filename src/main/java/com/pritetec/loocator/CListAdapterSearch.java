/*
 * Lists search results, one row per CUserSearch with nickname, an age/height/weight block,
 * distance, online status, an optional sex-preference view and the avatar. setUsers and clear swap
 * the list and notify the view, and a null list counts as empty. The message icon in each row
 * carries the user as its tag and gets the listener from setOnClickListener. Each bind reads
 * mListener at that moment, so rows drawn before the listener is set keep the old value. Avatars
 * reload only when a recycled row shows a different user.
 */
package com.pritetec.loocator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CListAdapterSearch extends BaseAdapter
{
	private View.OnClickListener mListener = null;
	public void setOnClickListener(View.OnClickListener listener)
	{
		mListener = listener;
	}
	
	private CApp mApp = null;
	private CUserSearchList mUsers = null;
	
	public CListAdapterSearch(CApp rApp)
	{
		mApp = rApp;
	}
	private CApp App()
	{
		return mApp;
	}
	
	public void clear()
	{
		mUsers = null;
		notifyDataSetChanged();
	}
	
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
		// Out-of-range positions give null, and getItemId turns that null into 0.
		return position < 0 || position >= getCount() ? null : mUsers.get(position);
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
		boolean bReuseImage = false; 
		CUserSearch user = getItem(position);
		View view;
		if (convertView == null)
		{
			view = App().getInflater().inflate(R.layout.list_item, parent, false);
		}
		else
		{
			view = convertView;
			// The same user ID in the recycled row's tag means the avatar is already shown, so it
			// is not reloaded.
			if (T.toInt(view.getTag()) == user.getID())
				bReuseImage = true;
		}
		view.setTag(user.getID());
		
		TextView txt = (TextView)view.findViewById(R.id.txt_grid_nick);
		txt.setText(user.getNickname());
		txt = null;
		
		// Age is always included; height and weight are added only when above 0. Example: age 30,
		// height 180, weight 0 gives "Age: 30\nHeight: 180\n".
		String s = App().getString(R.string.age) + ": " + user.getAge() + "\n";
		if (user.getHeight() > 0)
			s += App().getString(R.string.height) + ": " + user.getHeight() + "\n";
		if (user.getWeight() > 0)
			s += App().getString(R.string.weight) + ": " + user.getWeight();
		
	    TextView txtInfo = (TextView)view.findViewById(R.id.txt_user_info);
		txtInfo.setText(s);
		txtInfo = null;
		
		txt = (TextView)view.findViewById(R.id.txt_distance);
		txt.setText(App().getDistStrShort(user.getDistance()) + " " + App().getString(R.string.from_you));
		txt = null;

		ImageView img = (ImageView)view.findViewById(R.id.img_msg);
		img.setTag(user);
		img.setOnClickListener(mListener);
		img = null;
		
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.view_sex_pref);
		if (user.isSexPrefOpened())
		{
			// When preferences are open the layout is rebuilt from them. Otherwise it is emptied,
			// so a recycled row does not keep the previous user's views.
			user.getSexPref().initViewSexPref(layout, 28, 1);
		}
		else
		{
			layout.removeAllViews();
		}
		
		ImageView imgOnline = (ImageView)view.findViewById(R.id.img_online);
		if (user.isOnline())
			imgOnline.setImageResource(R.drawable.img_stat_on);
		else
			imgOnline.setImageResource(R.drawable.img_stat_off);
		imgOnline = null;
		
		if (!bReuseImage)
		{
			ImageView imgAvatar = (ImageView)view.findViewById(R.id.img);
			App().LoadImage(imgAvatar, user.getAvatar(), user.isSexPhotosOpened(), EAttachType.PREV, R.drawable.photo_empty_small_round, R.drawable.photo_sex_small_rounded, true, false, true);
			imgAvatar = null;
		}
		
		return view;
	}
}
