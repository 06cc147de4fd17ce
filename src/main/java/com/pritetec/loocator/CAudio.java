/*
 * Holds an audio attachment parsed from an "id|server|path" string and builds its ".3gp" URL from
 * the app's per-server audio base path.
 */
package com.pritetec.loocator;

public class CAudio
{
	private int mID;
	private String mPath;
	private int mServer;

	public static CAudio create(String rAttachment)
	{
		return new CAudio(rAttachment);
	}
	
	// Parses "id|server|path"
	private CAudio(String rAttachment)
	{
		// A null string throws here; missing trailing fields stay 0 or null.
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
				mServer = T.toInt(parts[1]);
			}
			if(parts.length > 2)
			{
				mPath = parts[2].trim();
			}
		}
	}
	
	@Override
	public String toString()
	{
		// Has no trailing separator, unlike CAttachment, so it parses back to the same three
		// fields.
		return mID + "|" +
			   mServer + "|" +		
			   mPath;
	}
	
	private CAudio(int rID, int rServer, String rPath)
	{
		mID = rID;		
		mServer = rServer;
		mPath = rPath;
	}
		
	public int getID()
	{
		return mID;
	}
	
	public String getPath()
	{
		return mPath;
	}
	
	public String getFullPath(CApp rApp)
	{
		return rApp.getPathAudio(mServer)+ getPath() + ".3gp";
	}	
}
