/*
 * Builds a list with one invite per table row. A null table or an exception while reading gives an
 * empty or partly filled list, never null.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

//
// Invite collection
//
public class CInviteList extends ArrayList<CInvite> 
{
	//
	// Create collection
	//
	public static CInviteList create(CDataTable dt)
	{
		CInviteList col = new CInviteList();
		try
		{
			if (dt != null)
			{
		    	for (CDataRow row : dt.getRows())
		    	{
		    		CInvite o = CInvite.create(row); 
		    		if (o != null)
		    			col.add(o);
		    	}
			}
		}
		catch (Exception ex)
		{
			T.err(ex);
		}
		return col;
	}
}
