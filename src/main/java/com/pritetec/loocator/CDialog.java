/*
 * Holds one conversation summary read from a data row: the other user's id, nick, avatar,
 * photo-access state and online flag, then the last message's text, attachment, audio, date, count
 * and new flag.
 */
package com.pritetec.loocator;

import java.util.Date;

public class CDialog
{
	private int mUserID;
	private String mUserNick;
	private CAttachment mUserAvatar;
	private EAskState mAskPhotosState;
	private boolean mUserOnline;
	
	private String mText;
	private Date mDate;
	private int mCount;
	
	private CAttachment mAttachment;
	private CAudio mAudio;
	private boolean mNew;
	
	public CDialog()
    {
        // These defaults remain when a row fails to load.
        mUserID = 0;
        mAskPhotosState = EAskState.None;
        mCount = 0;
    }

	public static CDialog create(CDataRow rRow)
	{
		CDialog dlg = new CDialog();
		dlg.Load(rRow);
		return dlg;		
	}
	
	/**
	 * Reads the columns strictly in this order, so the server's column layout must match. An
	 * exception partway through is logged and leaves the later fields at their defaults.
	 */
	public void Load(CDataRow rRow) 
	{
		try
		{
			int i = 0;
			mUserID = rRow.getInt(i++);
			mUserNick = rRow.getStr(i++);
			mUserAvatar = CAttachment.create(rRow.getStr(i++));
			mAskPhotosState = EAskState.fromInt(rRow.getInt(i++));
			// Online only when the value is exactly 1, while new below takes any nonzero value.
			mUserOnline = rRow.getInt(i++) == 1; 

			mText = rRow.getStr(i++);
			mAttachment = CAttachment.create(rRow.getStr(i++));
			mAudio = CAudio.create(rRow.getStr(i++));
			mDate = T.parseDate(rRow.getStr(i++));
			mCount = rRow.getInt(i++);
			mNew = rRow.getInt(i++) != 0;
		}
		catch (Exception ex) 
		{
			T.err(ex);
		}
	}

	public int getUserID()
	{
		return mUserID; 
	}
	
	public String getUserNick()
	{
		return mUserNick; 
	}

	public String getText()
	{
		return mText;
	}
	
	public CAttachment getUserAvatar()
	{
		return mUserAvatar; 
	}
	
	public boolean isUserSexPhotosOpened()
	{
		return mAskPhotosState == EAskState.Opened; 
	}
	
	public CAttachment getAttachment()
	{
		return mAttachment;
	}
	
	/**
	 * Throws if Load never set the attachment.
	 */
	public int getAttachmentID()
	{
		return mAttachment.getID();
	}

	public CAudio getAudio()
	{
		return mAudio;
	}
	
	public int getAudioID()
	{
		return mAudio.getID();
	}
	
	public boolean isUserOnline()
	{
		return mUserOnline; 
	}
	
	public Date getDate()
	{
		return mDate; 
	}
	
	public int getCount()
	{
		return mCount; 
	}
	
	public boolean isNew()
	{
		return mNew; 
	}
}
