/*
 * Builds a message list with one CMsg per table row. A null table gives an empty list, and an
 * error partway through gives a partial one.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CMsgList extends ArrayList<CMsg>
{
	public static CMsgList create(CDataTable dt)
	{
		CMsgList col = new CMsgList();
		try
		{
			if (dt != null)
				for (CDataRow row: dt.getRows())
				{
					CMsg o = CMsg.create(row);
					if (o != null)
						col.add(o);
				}
		}
		catch(Exception ex)
		{
			T.err(ex);
		}
		return col;
	}
}
