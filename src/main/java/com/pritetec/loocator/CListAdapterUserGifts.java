/*
 * Lists received gifts. Each CUserGift row shows its sender, found in mUsers by the gift's user
 * ID, with nickname, message, date, avatar and the gift image. setData sets both collections
 * together and notifies, and every row needs its sender present in mUsers. Gift images come from
 * bundled resources when CGiftImages has one for the gift ID. Otherwise they load from the gift's
 * full path with disc caching.
 */
package com.pritetec.loocator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CListAdapterUserGifts extends BaseAdapter
{
	private CApp mApp = null;
	private CUserGiftList mUserGifts = null;
	private CUserArray mUsers = null;
	
	public CListAdapterUserGifts(CApp rApp)
	{
		mApp = rApp;
	}
	protected CApp App()
	{
		return mApp;
	}
	
	public void setData(CUserGiftList rUserGifts, CUserArray rUsers)
	{
		mUserGifts = rUserGifts;
		mUsers = rUsers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return (mUserGifts == null) ? (0) : (mUserGifts.size());
	}
	
	/**
	 * Passes straight through to the app's string resources.
	 */
	public String getString(int id)
	{
		return App().getString(id);
	}
	
	@Override
	public CUserGift getItem(int position)
	{
		return mUserGifts.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return getItem(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		boolean bReuseImage = false; 
		CUserGift usergift = getItem(position);
		CUser user = mUsers.get(usergift.getUserID());
		View view;
		if (convertView == null)
		{
			view = App().getInflater().inflate(R.layout.list_item_usergift, parent, false);
		}
		else
		{
			view = convertView;
			// The tag holds the sender's user ID, so consecutive gifts from the same sender reuse
			// the avatar without reloading it.
			if (T.toInt(view.getTag()) == user.getID())
				bReuseImage = true;
		}
		view.setTag(user.getID());
		
		TextView txt = (TextView)view.findViewById(R.id.txt_grid_nick);
		txt.setText(user.getNickname());
		txt = null;
		
		txt = (TextView)view.findViewById(R.id.txt_message);
		txt.setText(usergift.getMessage());
		txt = null;
		
		txt = (TextView)view.findViewById(R.id.txt_date);
		txt.setText(App().formatDateTime(usergift.getDate()));
		txt = null;
		
		if (!bReuseImage)
		{
			ImageView img = (ImageView)view.findViewById(R.id.img);
			App().LoadImage(img, user.getAvatar(), user.isSexPhotosOpened(), EAttachType.PREV, R.drawable.photo_empty_small_round, R.drawable.photo_sex_small_rounded, true, false, true);
			img = null;
		}
		
		// Unlike the avatar, the gift image is set on every bind, because the same sender can
		// appear with different gifts.
		ImageView img = (ImageView)view.findViewById(R.id.img_gift);
		int resId = CGiftImages.get(usergift.getGiftID());
		if (resId > 0)
			img.setImageResource(resId);
		else
		{
			DisplayImageOptions options = (new DisplayImageOptions.Builder()).cacheOnDisc(true).build();
			ImageLoader.getInstance().displayImage(usergift.getFullPath(), img, options);
		}
		
		return view;
	}
}
