/*
 * Holds one attachment record parsed from a pipe-separated string, with its id, moderation status,
 * server, path and like count. It builds the image URL from the app's per-server base path, and
 * lets callers change the like state and switch between the Sex and Normal statuses.
 */
package com.pritetec.loocator;

public class CAttachment
{
	private int mID;
	private String mPath;
	private int mLikes;
	private boolean mLiked;
	private EAttachStatus mStatus = EAttachStatus.None;
	private int mServer;

	public static CAttachment create(String rAttachment)
	{
		return new CAttachment(rAttachment);
	}
	
	// Parses "id|status|server|path|likes"
	private CAttachment(String rAttachment)
	{
		// A null string throws here. Missing trailing fields keep their defaults: 0 for numbers,
		// None for status and null for path.
		rAttachment = rAttachment.trim();
		if(!rAttachment.isEmpty())
		{
			String[] parts = rAttachment.split("\\|");
			if(parts.length > 0)
			{
				mID = T.toInt(parts[0]);
			}
			if(parts.length > 1)
			{
				mStatus = EAttachStatus.fromInt(T.toInt(parts[1]));
			}
			if(parts.length > 2)
			{
				mServer = T.toInt(parts[2]);
			}
			if(parts.length > 3)
			{
				mPath = parts[3].trim();
			}
			if(parts.length > 4)
			{
				mLikes = T.toInt(parts[4]);
			}
		}
	}
	
	@Override
	public String toString()
	{
		// The trailing "|" reads back through the parsing constructor, because String.split drops
		// trailing empty strings.
		return mID + "|" +
			   mStatus.toInt() + "|" +
			   mServer + "|" +		
			   mPath + "|" +
			   mLikes + "|";
	}
	
    private CAttachment(int rID, EAttachStatus rStatus, int rServer, String rPath, int rLikes)
	{
		mID = rID;
		mStatus = rStatus;
		mServer = rServer;
		mPath = rPath;
		mLikes = rLikes;
	}
    
	public int getID()
	{
		return mID; 
	}
	
	public String getPath()
	{
		return mPath; 
	}
	
	public String getFullPath(CApp rApp, EAttachType rType)
	{
		// For path "a/b" and id 7 this gives the server base followed by "a/b_7_" and
		// rType.toChar() and then ".jpg".
		return rApp.getPathAttach(mServer)+getPath() + "_"+getID()+"_"+rType.toChar()+".jpg";
	}

	public int getLikes()
	{
		return mLikes; 
	}
	
	void setLikes(int value)
	{
		// Negative values are clamped to zero.
		mLikes = Math.max(0, value); 
	}
	
	public boolean isLiked()
	{
		return mLiked; 
	}

	/**
	 * The count moves by one on each call, whatever mLiked held before, and never goes below zero.
	 */
	public void setLiked(boolean value)
	{
		mLiked = value;
		setLikes((value ? 1: -1) + getLikes());
	}

	public EAttachStatus getStatus()
	{
		return mStatus; 
	}
	
	public void setStatus(EAttachStatus value)
	{
		mStatus = value; 
	}
	
	public boolean isModerated()
	{
		// Any status other than None counts as moderated.
		return mStatus != EAttachStatus.None;
	}
	
	public boolean isSex()
	{
		return mStatus == EAttachStatus.Sex;
	}
	
	public void switchStatus()
	{
		// Sex becomes Normal, and any other status, including None, becomes Sex.
		if(mStatus == EAttachStatus.Sex)
			mStatus = EAttachStatus.Normal;
		else
			mStatus = EAttachStatus.Sex;
	}
	
	public boolean isCorrect()
	{
		// Needs a positive id and a path that passes T.chkStr.
		return getID() > 0 && T.chkStr(getPath());
	}
	
	/**
	 * Matches on id, with the path compared ignoring case; any exception, such as one from a null
	 * path, is logged and the result is false.
	 */
	public boolean equals(CAttachment rAttachment)
	{
		boolean res = false;
		try
    	{
    		if(rAttachment != null)
    		{
    			if(getID() == rAttachment.getID() && getPath().equalsIgnoreCase(rAttachment.getPath()))
    			{
    				res = true;
    			}
    		}
    	}
    	catch(Exception ex)
    	{
    		T.err(ex);
    	}
    	return res;
	}
}
