/*
 * Builds a sparse array of profiles keyed by user id from every row of a table and can flatten it
 * back into a list. Rows that yield null are skipped, a null table gives an empty array, and an
 * exception is logged, returning the entries collected so far.
 */
package com.pritetec.loocator;

import android.support.v4.util.SparseArrayCompat;

public class CUserProfileArray 
	extends SparseArrayCompat<CUserProfile>
{
	public static CUserProfileArray create(CDataTable dt)
	{
		CUserProfileArray col = new CUserProfileArray();
		try {
			if (dt != null) {
				for(CDataRow row: dt.getRows()) {
					CUserProfile o = CUserProfile.create(row);
					// put overwrites an existing key, so a later row with the same id replaces the
					// earlier one.
					if (o != null)
						col.put(o.getID(), o);
				}
			}
		} catch(Exception ex) {
			T.err(ex);
		}
		return col;
	}

	public CUserProfileList getList()
	{
		CUserProfileList col = new CUserProfileList();
		// SparseArrayCompat keeps its keys ascending, so the resulting list is ordered by id.
		for (int i=0;i<size();i++)
			col.add(valueAt(i));
		return col;
	}
	
}
