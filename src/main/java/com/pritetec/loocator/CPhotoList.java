/*
 * Builds a photo list from a data table, adding each row that CPhoto.create turns into a photo and
 * dropping rows for which it returns null.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CPhotoList extends ArrayList<CPhoto>
{
	public static CPhotoList create(CDataTable dt)
	{
		CPhotoList col = new CPhotoList();
		try
		{
			if (dt != null)
				for (CDataRow row: dt.getRows())
				{
					CPhoto o = CPhoto.create(row);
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
