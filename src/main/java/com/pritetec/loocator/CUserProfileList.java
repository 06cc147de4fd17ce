/*
 * Collects a profile for each row of a table in row order, skipping null results. A null table
 * gives an empty list, and an exception is logged, returning the profiles gathered so far.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CUserProfileList 
	extends ArrayList<CUserProfile>
{

	public static CUserProfileList create(CDataTable dt)
	{
		CUserProfileList col = new CUserProfileList();
		try {
			if (dt != null) {
				for(CDataRow row: dt.getRows()) {
					CUserProfile usr = CUserProfile.create(row);
					if (usr != null)
						col.add(usr);
				}
			}
		} catch(Exception ex) {
			T.err(ex);
		}
		return col;		
	}
	
}
