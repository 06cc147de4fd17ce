/*
 * Holds a photo's ID and attachment, read from the first two columns of a data row. Both create
 * methods return null when the table is null or empty, the row is null, or Load fails. Load
 * reports failure by returning false after logging.
 */
package com.pritetec.loocator;

public class CPhoto
{
	private int mID = 0;
	private CAttachment mAttachment = null;
	
	public static CPhoto create(CDataTable dt)
	{
		try
		{
			// Only the first row is read; any later rows are ignored.
			if ((dt != null) && (dt.getRowCount() > 0))
			{
				CPhoto photo = new CPhoto();
				if (photo.Load(dt.getRow(0)))
					return photo;
			}
		}
		catch(Exception ex)
		{
			T.err(ex);
		}
		return null;
	}
	
	public static CPhoto create(CDataRow row)
	{
		if (row != null)
		{
			try
			{
				CPhoto photo = new CPhoto();
				if (photo.Load(row))
				{
					return photo;
				}
			}
			catch(Exception ex)
			{
				T.err(ex);
			}
		}
		return null;
	}
	
	public boolean Load(CDataRow r)
	{
		int index = 0;
		try
		{
			mID = r.getInt(index++);
			mAttachment = CAttachment.create(r.getStr(index++));
			return true;
		}
		catch(Exception e)
		{
			T.err(e);
			return false;
		}
	}
	
	public int getID()
	{
		return mID;
	}
	
	public CAttachment getAttachment()
	{
		return mAttachment;
	}
}
