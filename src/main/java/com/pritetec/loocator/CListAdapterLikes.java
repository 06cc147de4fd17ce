/*
 * Supplies list rows for a list of user IDs. Each row looks its user up in a CUserArray by ID,
 * shows the nickname, puts the one shared attachment preview (or a placeholder) in img2 and loads
 * that user's avatar into img1. setData swaps both collections without calling a notify method. A
 * recycled row whose tag already holds the same user ID keeps its avatar, so scrolling back and
 * forth does not reload it.
 */
package com.pritetec.loocator;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of users who liked; each row shows that user's avatar in img1 and the bitmap from
 * setAttachmentPreview in img2.
 */
public class CListAdapterLikes extends BaseAdapter
{
	private CApp mApp = null;
	/**
	 * Starts empty rather than null, so getCount returns 0 before setData is called.
	 */
	private CIntList mLikes = new CIntList();
	private CUserArray mUsers = new CUserArray();
	private Bitmap mAttachmentPreview = null;
	public void setAttachmentPreview(Bitmap rBitmap)
	{
		mAttachmentPreview = rBitmap;
	}
	
	public CListAdapterLikes(CApp rApp)
	{
		mApp = rApp;
	}
	protected CApp App()
	{
		return mApp;
	}
	
	public void setData(CIntList rLikes, CUserArray rUsers)
	{
		mLikes = rLikes;
		mUsers = rUsers;
	}

	@Override
	public int getCount()
	{
		return mLikes.size();
	}
	
	@Override
	public Integer getItem(int position)
	{
		return mLikes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row ID is the user ID itself, unboxed from getItem.
		return getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		try
		{
			boolean bReuseImage = false; 
			int nUserID = getItem(position); 
			CUser user = mUsers.get(nUserID);
			if (convertView == null)
			{
				view = App().getInflater().inflate(R.layout.list_item_like, parent, false);
			}
			else
			{
				view = convertView;
				// The tag holds the user ID written by the previous bind of this view. A match,
				// compared by absolute value, means img1 already shows this user's avatar.
				if (Math.abs(T.toInt(view.getTag())) == nUserID)
					bReuseImage = true;
			}
			view.setTag(nUserID);
			
			TextView txt = (TextView)view.findViewById(R.id.txt_grid_nick1);
			txt.setText(user.getNickname());
			txt = null;
			
			CRoundedImageView img2 = (CRoundedImageView)view.findViewById(R.id.img2);
			if (mAttachmentPreview != null)
			{
				img2.setImageBitmap(mAttachmentPreview, false);
			}
			else
			{
				img2.setImageResource(R.drawable.photo_empty_small_round);
			}
			
			if (!bReuseImage)
			{
				CRoundedImageView img1 = (CRoundedImageView)view.findViewById(R.id.img1);
				App().LoadImage(img1, user.getAvatar(), user.isSexPhotosOpened(), EAttachType.PREV, R.drawable.photo_empty_small_round, R.drawable.photo_sex_small_rounded, true, false, true);
				img1 = null;
			}
		}
		catch(Exception ex)
		{
			// Any exception is logged, and the method returns whatever view it had reached. That
			// is null if the failure came before inflation or reuse.
			T.err(ex);
		}
		return view;
	}
}
