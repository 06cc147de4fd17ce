/*
 * A sparse array of users keyed by user id, built from the rows of a CDataTable.
 */
package com.pritetec.loocator;

import android.support.v4.util.SparseArrayCompat;

//-----------------------------------------------------------------------------
// CUserArray
//-----------------------------------------------------------------------------
public class CUserArray extends SparseArrayCompat<CUser>
{
  public static CUserArray create(CDataTable dt)
  {
    // Never returns null: a null table gives an empty array, and after an exception the users
    // added so far are kept.
    CUserArray col = new CUserArray();
    try
    {
      if ( dt != null )
      {
        for(CDataRow row : dt.getRows())
        {
          CUser o = CUser.create(row);
          if ( o != null )
          {
            // A later row with the same id replaces the earlier one; rows for which create returns
            // null are skipped.
            col.put(o.getID(), o);
          }
        }
      }
    }
    catch(Exception ex)
    {
      T.err(ex);
    }
    return col;
  }
}
//-----------------------------------------------------------------------------
