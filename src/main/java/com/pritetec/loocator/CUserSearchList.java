/*
 * Collects a search entry for each row of a table in row order, skipping null results. A null
 * table gives an empty list, and an exception is logged, returning the entries gathered so far.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CUserSearchList 
	extends ArrayList<CUserSearch>
{

	public static CUserSearchList create(CDataTable dt)
	{
		CUserSearchList col = new CUserSearchList();
		try {
			if (dt != null) {
				for(CDataRow row: dt.getRows()) {
					CUserSearch o = CUserSearch.create(row);
					if (o != null)
						col.add(o);
				}
			}
		} catch(Exception ex) {
			T.err(ex);
		}
		return col;
	}	
	
}
