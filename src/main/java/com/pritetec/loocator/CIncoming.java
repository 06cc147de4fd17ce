/*
 * Turns a server response into counts of new incoming items plus an optional push message. The
 * private constructor, reached only through create, reads five counts from the first row of table
 * 0 and the message from table 1. mCorrect becomes true only when all of this succeeds, so callers
 * should check isCorrect before trusting the counts. mPushLocked is a separate flag that only
 * lockPush sets.
 */
package com.pritetec.loocator;

//
// Incoming 
//
public class CIncoming
{
	//
	// Fields
	//
	private int		mMessageCount; // Messages new 		
	private int		mInviteCount;  // Invites new
	private int		mAskSexCount; // Ask sex new
	private int		mGiftCount;   // Gift new
	private int		mAskPhotos;	  // Ask photos new   
	private CIncomingMsg mMsg;	  // Push message text 
	private boolean  mCorrect;	  // Correct data
	private boolean  mPushLocked; // Incoming push messages were locked
	
    //
    // Constructors
    //
	private CIncoming(CRespResult rResult)
	{
		// The counts start at zero, so a failed or not-ok result reads as nothing new.
		mMessageCount = 0;
		mInviteCount = 0;
		mAskSexCount = 0;
		mGiftCount = 0;
		mAskPhotos = 0;
		try
		{
			if (rResult.isOk())
			{
				CDataRow row = rResult.getTable(0).getRow(0);
				mMessageCount = row.getInt(0);
				mInviteCount = row.getInt(1);
				mAskSexCount = row.getInt(2);
				mGiftCount = row.getInt(3);
				mAskPhotos = row.getInt(4);
				// A missing or empty table 1 leaves mMsg null.
				mMsg = CIncomingMsg.create(rResult.getTable(1));
				// This is set last, so an exception in any read above leaves it false.
				mCorrect = true;
			}
		}
		catch (Exception ex)
		{
			T.err(ex);
		}
	}
	
	//
	// Create
	//
	public static CIncoming create(CRespResult rResult)
	{
		return new CIncoming(rResult);
	}

	//
	// Correct result
	//
	public boolean isCorrect()
	{
		return mCorrect;
	}
	
	public int getMessageCount()
	{
		return mMessageCount;
	}

	public int getInviteCount()
	{
		return mInviteCount;
	}

	public int getAskSexCount()
	{
		return mAskSexCount;
	}

	public int getGiftCount()
	{
		return mGiftCount;
	}

	public int getAskPhotos()
	{
		return mAskPhotos;
	}

	public CIncomingMsg getMsg()
	{
		return mMsg;
	}
	
	public int getUserMsgID()
	{
		// Returns 0 when no push message was parsed.
		return getMsg() != null ? getMsg().getUserMsgID() : 0;
	}
	
	public void lockPush()
	{
		mPushLocked = true;
	}
	
	public boolean isPushLocked()
	{
		return mPushLocked;
	}
	
}
