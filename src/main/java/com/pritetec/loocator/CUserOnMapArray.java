/*
 * Builds a sparse array of map markers keyed by user ID from a data table; a repeated ID keeps the
 * last row, and a null table gives an empty array.
 */
package com.pritetec.loocator;

import android.support.v4.util.SparseArrayCompat;

public class CUserOnMapArray extends SparseArrayCompat<CUserOnMap>
{
  public static CUserOnMapArray create(CDataTable dt)
  {
    CUserOnMapArray col = new CUserOnMapArray();
    try
    {
      if(dt!=null)
      {
        for(CDataRow row: dt.getRows())
        {
          CUserOnMap usr = CUserOnMap.create(row);
          if(usr!=null)
            col.put(usr.getID(), usr);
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
