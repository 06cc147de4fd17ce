/*
 * Shows dialogs as rows. Each row has the other user's nickname, the date, the message count, the
 * last text, an attachment or audio icon, unread styling, the online state and an avatar.
 * setDialogs swaps the list without notifying the view, so the caller must trigger a refresh;
 * until a list is set, the count is 0. getView recycles rows and compares tags to skip reloading
 * images: the row's tag holds the dialog's user ID and the attachment image's tag holds its
 * attachment ID.
 */
package com.pritetec.loocator;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

//
// Adapter for dialogs
//
public class CListAdapterDialogs extends BaseAdapter 
{
	//
	// Fields
	//
	private CApp mApp;
	private CDialogList mDialogs;
	
	//
	// Constructors
	//
	public CListAdapterDialogs(CApp rApp) 
	{
		mApp = rApp;
	}
	
	protected CApp App() 
	{
		return mApp;
	}
	
	//
	// Get dialogs reference
	//
	protected CDialogList getDialogs()
	{
		return mDialogs;
	}

	//
	// Initialize dialogs
	//
	public void setDialogs(CDialogList rDialogs) 
	{
		mDialogs = rDialogs;
	}

	@Override
	public int getCount() 
	{
		return mDialogs != null ? mDialogs.size() : 0;
	}

	@Override
	public CDialog getItem(int position) 
	{
		// An out-of-range position, or no list at all, gives null, and getItemId then returns 0.
		return position >= 0 && position < getCount() ? mDialogs.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		CDialog dlg = getItem(position);
		return dlg != null ? dlg.getUserID() : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = null;
		try
		{
			boolean bReuseImage = false;
			CDialog dialog = getDialogs().get(position);
			if (convertView == null)
				view = (View) App().getInflater().inflate(R.layout.list_item_dialog, parent, false);
			else
			{
				view = convertView;
				// The recycled row already shows this user, so the avatar load below is skipped.
				if (T.toInt(view.getTag()) == dialog.getUserID())
					bReuseImage = true;
			}
			// The tag records the user for the next recycling check.
			view.setTag(dialog.getUserID());

            // Nickname
			TextView txtNick = (TextView)view.findViewById(R.id.txt_grid_nick);
			txtNick.setText(dialog.getUserNick());
			
			// Date and count
			TextView txtDate = (TextView)view.findViewById(R.id.txt_date);
			txtDate.setText(App().formatDateTime(dialog.getDate()));
			TextView txtCount = (TextView)view.findViewById(R.id.txt_count);
			txtCount.setText(App().getCountMessages(dialog.getCount()));
			
			// Message
			TextView txtMsg = (TextView)view.findViewById(R.id.txt_msg);
			// An empty text hides the message line entirely.
			if (dialog.getText().isEmpty())
				txtMsg.setVisibility(View.GONE);
			else
			{
				txtMsg.setVisibility(View.VISIBLE);
				txtMsg.setText(dialog.getText());
			}
			
			// Attachment
			ImageView img = (ImageView) view.findViewById(R.id.img_attach);
            if (dialog.getAttachmentID() > 0)
            {
				img.setVisibility(View.VISIBLE);
				// The preview loads only when this image currently holds a different attachment.
				// The attachment's status is set to Normal before loading.
				if (dialog.getAttachmentID() != T.toInt(img.getTag()))
				{
					img.setTag(dialog.getAttachmentID());
					dialog.getAttachment().setStatus(EAttachStatus.Normal);
	    			App().LoadImage(img, dialog.getAttachment(), 
	    							true, EAttachType.PREV, 
	    							R.drawable.image_empty_small,
	    							0, true, false, true);
				}
            }
            else if (dialog.getAudioID() > 0)
            {
				img.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.audio_play);
				// A tag of 0 never equals a positive attachment ID, so a later attachment on this
				// row always loads.
				img.setTag(0);
            }
            else
            {
				img.setVisibility(View.GONE);
				img.setImageDrawable(null);
				img.setTag(0);
            }
			
			// Determine item background
            if (dialog.isNew())
            {
				// Both branches set both the background and the typeface, so a recycled row does
				// not keep the previous dialog's styling.
				view.setBackgroundResource(R.drawable.back_list_item_dialog_new);
	            txtMsg.setTypeface(null, Typeface.BOLD);
            }
            else
            {
				view.setBackgroundResource(R.drawable.back_list_item_dialog);
	            txtMsg.setTypeface(null, Typeface.NORMAL);
            }
            // Online
			img = (ImageView)view.findViewById(R.id.img_online);
            if (dialog.isUserOnline())
            	img.setImageResource(R.drawable.img_stat_on);
            else
            	img.setImageResource(R.drawable.img_stat_off);

            // Show avatar, only if user was changed
            if (!bReuseImage)
            {
				// The avatar is loaded only when this row shows a different user than before.
				ImageView avatar = (ImageView) view.findViewById(R.id.img);
            	App().LoadImage(avatar, dialog.getUserAvatar(), dialog.isUserSexPhotosOpened(), 
            					EAttachType.PREV, 
            					R.drawable.photo_empty_small_round, R.drawable.photo_sex_small_rounded, 
            					true, false, true);
            }
		}
		catch (Exception ex)
		{
			// Exceptions are logged, and the row is returned as far as it was filled.
			T.err(ex);
		}
		return view;
	}
}
