/*
 * Fills a grid of nearby users from a CUserGridList. Each cell shows the nickname, a desire text
 * based on the user's desire and the signed-in user's sex, a distance corner label, up to three
 * desire-level circles, online status and the avatar. setUsers swaps the list and notifies, and a
 * null list counts as empty. Avatars load in SMALL size and are skipped when a recycled cell
 * already shows the same user ID.
 */
package com.pritetec.loocator;

import android.content.res.Resources;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CListAdapterUsersGrid extends BaseAdapter
{
	private CApp mApp = null;
	private CUserGridList mUsers = null;
	
	public CListAdapterUsersGrid(CApp rApp)
	{
		mApp = rApp;
	}
	private CApp App()
	{
		return mApp;
	}
	
	public void setUsers(CUserGridList rUsers)
	{
		mUsers = rUsers;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return (mUsers == null) ? (0) : (mUsers.size());
	}
	
	@Override
	public CUserGrid getItem(int position)
	{
		// Out-of-range positions return null, and getItemId maps that null to 0.
		return ((position < 0) || (position >= getCount())) ? (null) : (mUsers.get(position));
	}
	
	@Override
	public long getItemId(int position)
	{
		CUserGrid o = getItem(position);
		return (o != null) ? (o.getID()) : (0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		boolean bReuseImage = false; 
		CUserGrid user = getItem(position);
		View view;
		if (convertView == null)
		{
			view = App().getInflater().inflate(R.layout.grid_item_list, parent, false);
		}
		else
		{
			view = convertView;
			if (T.toInt(view.getTag()) == user.getID())
				bReuseImage = true;
		}
		view.setTag(user.getID());
		
		TextView txt = (TextView)view.findViewById(R.id.txt_grid_nick);
		txt.setText(user.getNickname());
		txt = null;
		
		txt = (TextView)view.findViewById(R.id.txt_grid_desire);
		txt.setText(CUserProfile.getDesireText(App(), user.getDesire(), App().User().getSex()));
		txt = null;
		
        Resources res = parent.getResources();
        CViewCorner corner = (CViewCorner)(view.findViewById(R.id.corner));
        corner.setText(App().getDistStrShort(user.getDistance()));
        corner.setTextSize(res.getDimension(R.dimen.corner_distance_text));
        corner.setTextMargin(res.getDimension(R.dimen.corner_distance_margin));
        
        CViewCircles circles = (CViewCircles)view.findViewById(R.id.circles);
		circles.setMaxCircles(3);
		circles.setAlign(Paint.Align.RIGHT);
		// All three circles are hidden first so a recycled cell does not keep the previous level.
		// The first getDesireLvl circles are then shown; for example, level 2 shows circles 0 and
		// 1.
		circles.setCircleVisible(0, false);
		circles.setCircleVisible(1, false);
		circles.setCircleVisible(2, false);
		for (int i=0; i<user.getDesireLvl(); i++)
			circles.setCircleVisible(i, true);
		
		ImageView img = (ImageView)view.findViewById(R.id.img_online);
		if (user.isOnline())
			img.setImageResource(R.drawable.img_stat_on);
		else
			img.setImageResource(R.drawable.img_stat_off);
		img = null;
		
		if (!bReuseImage)
		{
			ImageView img1 = (ImageView)view.findViewById(R.id.img);
			App().LoadImage(img1, user.getAvatar(), user.isSexPhotosOpened(), EAttachType.SMALL, R.drawable.photo_empty, R.drawable.photo_sex, true, false, true);
			img1 = null;
		}
		
		return view;
	}
}
