/*
 * Holds one message record. create builds it from the first row of a table, and Load reads the
 * columns in a fixed order: message ID, user ID, nickname, avatar, photo ask state and text.
 */
package com.pritetec.loocator;

//
// Message ( incoming push or user messages )
//
public class CIncomingMsg
{
	//
	// Fields
	//
	private int			mUserMsgID;
	private int			mUserID;
	private String		mNickname;
	private CAttachment mAvatar;
	private EAskState	mAskPhotosState;
	private String		mText;

    //
    // Constructors
    //
	public CIncomingMsg()
	{
		// Initialize
		mUserMsgID = 0;
		mUserID = 0;
		mNickname = "";
		mAskPhotosState = EAskState.None;
	}
	
	//
	// Create push service message
	//
	static public CIncomingMsg create(CDataTable dt)
	{
		try
		{
			// A null or empty table yields null instead of an empty message.
			if (dt != null && dt.getRowCount() > 0)
			{
				CIncomingMsg msg = new CIncomingMsg();
				msg.Load(dt.getRow(0));
				return msg;
			}
		}
		catch (Exception ex)
		{
			T.err(ex);
		}
		return null;
	}
	
	//
	// Load from record
	//
	public void Load(CDataRow r)
	{
		// col advances after each read, so the column order must match the row. An exception
		// partway leaves the earlier fields read and the later ones at their defaults.
		int col = 0;
		try
		{
			mUserMsgID = r.getInt(col++);
			mUserID = r.getInt(col++);
			mNickname = r.getStr(col++);
			mAvatar = CAttachment.create(r.getStr(col++));
			mAskPhotosState = EAskState.fromInt(r.getInt(col++));
			mText = r.getStr(col++);
		}
		catch (Exception e)
		{
			T.err(e);
		}
	}
    
	public int getUserMsgID()
	{
		return mUserMsgID;
	}
	
	public int getUserID()
	{
		return mUserID;
	}
	
	public String getNickname()
	{
		return mNickname;
	}
	
	public CAttachment getUserAvatar()
	{
		return mAvatar;
	}
	
	public boolean isUserSexPhotosOpened()
	{
		// Only the Opened state counts as opened.
		return mAskPhotosState == EAskState.Opened;
	}
	
	public String getText()
	{
		return mText;
	}
}
