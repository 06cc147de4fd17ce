/*
 * Holds one chat message read from a data row: ID, text, attachment, audio, date, the two user IDs
 * and a new flag. Load reads eight columns in fixed order. On a failure it logs and keeps the
 * fields read so far, so the ID stays 0 if the first read fails.
 */
package com.pritetec.loocator;

import java.util.Date;

public class CMsg
{
	private int mID = 0;
	private String mText;
	private CAttachment mAttachment;
	private CAudio mAudio;
	private Date mDate;
	private int mUserID1;
	private int mUserID2;
	private boolean mNew;

	public static CMsg create(CDataRow row)
	{
		CMsg o = new CMsg();
		o.Load(row);
		return o;
	}
	
	public void Load(CDataRow r)
	{
		int index = 0;
		try
		{
			mID = r.getInt(index++);
			mText = r.getStr(index++);
			mAttachment = CAttachment.create(r.getStr(index++));
			mAudio = CAudio.create(r.getStr(index++));
			mDate = T.parseDate(r.getStr(index++));
			mUserID1 = r.getInt(index++);
			mUserID2 = r.getInt(index++);
			// Any non-zero value in the last column marks the message as new.
			mNew = (r.getInt(index++) != 0);
		}
		catch(Exception e)
		{
			T.err(e);
		}
	}
	
	public int getID()
	{
		return mID;
	}

	public String getText()
	{
		return mText;
	}
	
	public CAttachment getAttachment()
	{
		return mAttachment;
	}
	
	public CAudio getAudio()
	{
		return mAudio;
	}
	/**
	 * Returns 0 when there is no audio object, so callers can test for audio without a null check.
	 */
	public int getAudioID()
	{
		return (mAudio != null) ? (mAudio.getID()) : (0);
	}
	
	public Date getDate()
	{
		return mDate;
	}

	public int getUserID1()
	{
		return mUserID1;
	}

	public int getUserID2()
	{
		return mUserID2;
	}

	public boolean isNew()
	{
		return mNew;
	}
	public void setNew(boolean r) 
	{
		mNew = r;
	}
}
