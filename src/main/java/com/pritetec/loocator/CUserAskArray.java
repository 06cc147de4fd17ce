/*
 * Turns a data table into a sparse array of user summaries keyed by ID, skipping rows that give
 * null; a later duplicate ID replaces the earlier entry.
 */
package com.pritetec.loocator;

import android.support.v4.util.SparseArrayCompat;

public class CUserAskArray extends SparseArrayCompat<CUserAsk>
{
  public static CUserAskArray create(CDataTable dt)
  {
    CUserAskArray col = new CUserAskArray();
    try
    {
      if(dt!=null)
      {
        for(CDataRow row: dt.getRows())
        {
          CUserAsk o = CUserAsk.create(row);
          if(o!=null)
            col.put(o.getID(), o);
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
