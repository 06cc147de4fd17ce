/*
 * Shows a grid of gifts to choose from and highlights the one whose ID equals mSelID with a
 * translucent green background. A gift's image comes from a bundled resource when CGiftImages maps
 * its ID to one. Otherwise it is downloaded from the gift's full path with disc caching. setSelID
 * only stores the ID, and a cell shows the new highlight the next time it is bound.
 */
package com.pritetec.loocator;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CListAdapterSendGifts extends BaseAdapter
{
	private CApp mApp = null;
	private CGiftList mGifts = null;
	private int mSelID = 0;
	public int getSelID()
	{
		return mSelID;
	}
	public void setSelID(int r)
	{
		mSelID = r;
	}
	
	public CListAdapterSendGifts(CApp rApp)
	{
		mApp = rApp;
	}
	protected CApp App()
	{
		return mApp;
	}
	
	public void setGifts(CGiftList r)
	{
		mGifts = r;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return (mGifts == null) ? (0) : (mGifts.size());
	}
	
	@Override
	public CGift getItem(int position)
	{
		// getItem and getItemId need setGifts to have supplied a list. getCount returns 0 until
		// then.
		return mGifts.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return getItem(position).getID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final CGift gift = getItem(position);
		View v = (convertView == null) ? (App().getInflater().inflate(R.layout.grid_item_gift, parent, false)) : (convertView);
		v.setTag(gift.getID());
		ColorDrawable c = null;
		if (gift.getID() == mSelID)
		{
			// Green at alpha 120 out of 255 marks the selection. Other cells get a fully
			// transparent background, so a recycled cell loses any old highlight.
			c = new ColorDrawable(0xFF00FF00);
			c.setAlpha(120);
		}
		else
		{
			c = new ColorDrawable(0xFF000000);
			c.setAlpha(0);
		}
		v.setBackgroundDrawable(c);
		
		ImageView img = (ImageView)v.findViewById(R.id.img);
		
		int resId = CGiftImages.get(gift.getID());
		if (resId > 0)
			img.setImageResource(resId);
		else
		{
			DisplayImageOptions options = (new DisplayImageOptions.Builder()).cacheOnDisc(true).build();
			ImageLoader.getInstance().displayImage(gift.getFullPath(), img, options);
		}
		
		return v;
	}
}
