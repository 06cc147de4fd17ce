/*
 * Backs a chat list of CMsg items, with rows built from the msg1 layout for messages sent by the
 * signed-in user and from msg2 for the other user. addMessages adopts a whole batch when the list
 * is empty; otherwise it merges each message through addMessage, which keeps ascending ID order
 * and skips duplicate IDs. getView colours the bubble by the sender's sex, then shows the text,
 * the date, and either an attachment thumbnail or an audio play/stop icon. The delete button and
 * the media icon share the one click listener given to the constructor.
 */
package com.pritetec.loocator;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CListAdapterMessages extends BaseAdapter
{
	private CApp mApp = null;
	private CMsgList mMessages = new CMsgList();
	private CUserProfile mUser = null;
	private View.OnClickListener mListener = null;
	/**
	 * ID of the audio currently playing, or 0 for none. The row whose audio ID matches it shows
	 * the stop icon.
	 */
	private int mPlayingAudioID = 0;
	
	public CListAdapterMessages(CApp rApp, CUserProfile rUser, View.OnClickListener rListener)
	{
		mApp = rApp;
		mUser = rUser;
		mListener = rListener;
	}
	protected CApp App()
	{
		return mApp;
	}
	protected CMsgList getMessages()
	{
		return mMessages;
	}
	public int getPlayingAudioID()
	{
		return mPlayingAudioID;
	}
	public void setPlayingAudioID(int rAudioID)
	{
		mPlayingAudioID = rAudioID;
		// Invalidating forces the visible rows to be rebuilt, so each audio icon picks up the new
		// play or stop state.
		notifyDataSetInvalidated();
	}
	
	public void addMessages(CMsgList rMessages)
	{
		try
		{
			if ((rMessages == null) || rMessages.isEmpty()) 
				return;
			// On an empty list the incoming batch is taken as is: the same list object in its own
			// order, without the per-message duplicate check.
			if (mMessages.size() == 0)
			{
				mMessages = rMessages;
				notifyDataSetChanged();
			}
			else
			{
				for (CMsg msg: rMessages)
				{
					addMessage(msg);
				}
			}
		}
		catch(Exception ex)
		{
			T.err(ex);
		}
	}
	
	/**
	 * Scans from the newest end and inserts after the first message with a smaller ID; an equal ID
	 * is dropped as a duplicate. Example: IDs [3,5,9] plus 7 gives [3,5,7,9]. An ID smaller than
	 * every held one goes first.
	 */
	public void addMessage(CMsg rMsg)
	{
		try
		{
			int i;
			for (i=mMessages.size()-1; i>=0; i--)
			{
				final CMsg msg = mMessages.get(i);
				if (rMsg.getID() > msg.getID())
				{
					mMessages.add(i+1, rMsg);
					break;
				}
				else if (rMsg.getID() == msg.getID())
					break;
			}
			// The loop ran out without a smaller or equal ID, also on an empty list.
			if (i < 0)
				mMessages.add(0, rMsg);
			notifyDataSetChanged();
		}
		catch(Exception ex)
		{
			T.err(ex);
		}
	}
	
	public void removeMessage(CMsg rMsg)
	{
		mMessages.remove(rMsg);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return mMessages.size();
	}

	@Override
	public CMsg getItem(int position)
	{
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Out-of-range positions yield 0 here, while getItem would throw.
		if ((position < 0) || (position >= mMessages.size()))
			return 0;
		return mMessages.get(position).getID();
	}
	
	public void clear()
	{
		mMessages.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final CMsg msg = mMessages.get(position);
		View view;
		// A message whose first user ID equals the signed-in user's ID counts as our own and uses
		// msg1; every other message uses msg2.
		if (msg.getUserID1() == App().User().getID())
			view = App().getInflater().inflate(R.layout.msg1, null, false);
		else
			view = App().getInflater().inflate(R.layout.msg2, null, false);
		View frm_msg = view.findViewById(R.id.frm_msg);
		ImageView img_quote = (ImageView)view.findViewById(R.id.img_quote);
		TextView txt = (TextView)view.findViewById(R.id.txt_msg);
		if (msg.getText().isEmpty())
			txt.setVisibility(View.GONE);
		else
		{
			txt.setText(msg.getText());
			txt.setVisibility(View.VISIBLE);
		}
		// bMale follows the sender: the signed-in user for our own messages, mUser for the other
		// side. It then picks both the bubble background and the text colour.
		boolean bMale = false;
		if (msg.getUserID1() == App().User().getID())
		{
			if (App().User().isSexMale())
			{
				bMale = true;
				img_quote.setImageResource(R.drawable.img_quote1_boy);
			}
			else
				img_quote.setImageResource(R.drawable.img_quote1_girl);
		}
		else
		{
			if (mUser.isSexMale())
			{
				bMale = true;
				img_quote.setImageResource(R.drawable.img_quote2_boy);
			}
			else
				img_quote.setImageResource(R.drawable.img_quote2_girl);
		}
		if (bMale)
		{
			frm_msg.setBackgroundResource(R.drawable.back_msg_boy);
			txt.setTextColor(parent.getResources().getColor(R.color.msg_boy));
		}
		else
		{
			frm_msg.setBackgroundResource(R.drawable.back_msg_girl);
			txt.setTextColor(parent.getResources().getColor(R.color.msg_girl));
		}
		
		// The row's tag is the CMsg object itself, not an ID.
		view.setTag(msg);
		TextView txtDate = (TextView)view.findViewById(R.id.txt_date);
		txtDate.setText(App().formatDateTime(msg.getDate()));
		view.findViewById(R.id.img_delete).setOnClickListener(mListener);
		ImageView img = (ImageView)view.findViewById(R.id.img);
		Resources res = parent.getResources();
		
		// An attachment takes precedence over audio, so a message with both shows only the image
		// thumbnail.
		if (msg.getAttachment().getID() > 0)
		{
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(mListener);
			
			img.getLayoutParams().width = res.getDimensionPixelSize(R.dimen.msg_attach);
			img.getLayoutParams().height = res.getDimensionPixelSize(R.dimen.msg_attach);
			
			// The attachment's status is reset to Normal before every load.
			msg.getAttachment().setStatus(EAttachStatus.Normal);
			App().LoadImage(img, msg.getAttachment(), true, EAttachType.SMALL, R.drawable.image_empty, 0, true, false, false);
		}
		else if (msg.getAudioID() > 0)
		{
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(mListener);
			
			img.getLayoutParams().width = res.getDimensionPixelSize(R.dimen.msg_audio);
			img.getLayoutParams().height = res.getDimensionPixelSize(R.dimen.msg_audio);
			
			// getAudioID returned non-zero to reach this branch, so getAudio is not null here.
			if (mPlayingAudioID == msg.getAudio().getID())
				img.setImageResource(R.drawable.audio_stop);
			else
				img.setImageResource(R.drawable.audio_play);
		}
		else
		{
			img.setVisibility(View.GONE);
		}

		return view;
	}
}
