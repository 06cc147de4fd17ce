/*
 * Lists attachments and finds the first one with a given id by a linear scan, or returns null when
 * none matches.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CAttachmentList extends ArrayList<CAttachment> 
{
	public CAttachment getByID(int rID)
	{
		try 
		{
			for (CAttachment att: this) 
			{
				if(att.getID() == rID)
					return att;
			}
		} 
		catch (Exception ex) 
		{
			T.err(ex);
		}
		return null;
	}
}
