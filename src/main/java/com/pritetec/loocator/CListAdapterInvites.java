/*
 * Shows invites between the signed-in user and others. Each row has both nicknames and avatars,
 * the place, a direction arrow, the state and the answer date. setData supplies the invites
 * together with a CUserArray, which is looked up by the other user's ID; neither setter notifies
 * the view. getView sets the direction by comparing the inviting user with App().User(). The
 * inviter always fills the first nickname and image slots, so incoming rows swap which views hold
 * the signed-in user's data.
 */
package com.pritetec.loocator;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

//
// Invites adapter
//
public class CListAdapterInvites extends BaseAdapter 
{
	private CApp mApp;
	/**
	 * Starts empty so getCount works before setData is called.
	 */
	private CInviteList mInvites = new CInviteList();
	private CUserArray mUsers = new CUserArray();
	/**
	 * The signed-in user's own avatar is drawn in every row, with a placeholder while it is null.
	 */
	private Bitmap mMyAvatar;
	
	public CListAdapterInvites(CApp rApp) 
	{
		mApp = rApp;
	}
	
	protected CApp App() 
	{
		return mApp;
	}
	
	public void setMyAvatar(Bitmap rBitmap)
	{
		mMyAvatar = rBitmap;
	}
	
	public void setData(CInviteList rInvites, CUserArray rUsers) 
	{
		mInvites = rInvites;
		mUsers = rUsers;
	}

	@Override
	public int getCount() 
	{
		return mInvites.size();
	}

	@Override
	public CInvite getItem(int position) 
	{
		return mInvites.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return getItem(position).getID();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = null;
		try
		{
			boolean bReuseImage = false;
			CInvite invite = getItem(position);
			boolean bIncoming;
			int nUserID;
			// If the signed-in user sent the invite, the other party is the invited user;
			// otherwise the other party is the inviter.
			if (invite.getUserID() == App().User().getID())
			{
				nUserID = invite.getUserIDInvite();
				bIncoming = false;
			}
			else
			{
				nUserID = invite.getUserID();
				bIncoming = true;
			}
			// The user is looked up by the positive ID, before the tag sign is applied.
			CUser user = mUsers.get(nUserID);
			if (convertView == null)
				view = (View) App().getInflater().inflate(R.layout.list_item_invite, parent, false);
			else
			{
				view = convertView;
				// The tag is signed by direction, and the images swap sides with it, so only the
				// same user in the same direction keeps them.
				if (T.toInt(view.getTag()) == (bIncoming ? -nUserID : nUserID))
					bReuseImage = true;
			}
			// To decide that incoming invite insert ID with '-'
			// Then during apply photos we make sure is not the same user
			if (bIncoming)
				nUserID = -nUserID;
			// An outgoing invite to user 42 tags the row 42, and an incoming one from user 42 tags
			// it -42.
			view.setTag(nUserID);

            // Place
			TextView txt = (TextView)view.findViewById(R.id.txt_place);
			// Place 0 shows the free-text place; 1 to 6 map to predefined place strings.
			txt.setText(invite.getPlaceText(parent.getResources()));
			
			// Direction
			TextView txtMyNick;
			TextView txtUserNick;
			if (bIncoming)
			{
				txtMyNick = (TextView)view.findViewById(R.id.txt_grid_nick2);
				txtUserNick = (TextView)view.findViewById(R.id.txt_grid_nick1);
			}
			else
			{
				txtMyNick = (TextView)view.findViewById(R.id.txt_grid_nick1);
				txtUserNick = (TextView)view.findViewById(R.id.txt_grid_nick2);
			}
			
			// Nicknames
			txtMyNick.setText(App().User().getNickname());
			txtUserNick.setText(user.getNickname());
			ImageView imgDirection = (ImageView)view.findViewById(R.id.img_direction);
			if (bIncoming)
				imgDirection.setBackgroundResource(R.drawable.ar_right_incoming);
			else
				imgDirection.setBackgroundResource(R.drawable.ar_right);
			
			// State 
			ImageView imgState = (ImageView)view.findViewById(R.id.img_state);
			// Accepted and Cancelled have their own icons, and every other state shows the asking
			// icon.
			switch (invite.getInviteState())
			{
			case Accepted:
				imgState.setBackgroundResource(R.drawable.inv_state_ok);
				break;
			case Cancelled:
				imgState.setBackgroundResource(R.drawable.inv_state_cancel);
				break;
			default:
				imgState.setBackgroundResource(R.drawable.inv_state_ask);
				break;
			}
			
			// Date of answer
			TextView txtDate = (TextView)view.findViewById(R.id.txt_date);
			txtDate.setText(App().formatDateTime(invite.getDateAnswer()));
			
			// Avatars
			ImageView img1;
			ImageView img2;
			if (bIncoming)
			{
				img1 = (CRoundedImageView)view.findViewById(R.id.img2);
				img2 = (CRoundedImageView)view.findViewById(R.id.img1);
			}
			else
			{
				img1 = (CRoundedImageView)view.findViewById(R.id.img1);
				img2 = (CRoundedImageView)view.findViewById(R.id.img2);
			}
			// The signed-in user's avatar is set on every call, even for reused rows, because the
			// same bitmap comes from the adapter.
			if (mMyAvatar != null)
				((CRoundedImageView)img1).setImageBitmap(mMyAvatar, false);
			else
				img1.setImageResource(R.drawable.photo_empty_small_round);
			
            // Load user avatar only when user was changed
            if (!bReuseImage)
        		App().LoadImage(img2, user.getAvatar(), user.isSexPhotosOpened(), 
        						EAttachType.PREV, 
            					R.drawable.photo_empty_small_round,
        						R.drawable.photo_sex_small_rounded, 
        						true, false, true);
		}
		catch (Exception ex)
		{
			// Exceptions are logged, and the row is returned as far as it was filled.
			T.err(ex);
		}
		return view;
	}
}
