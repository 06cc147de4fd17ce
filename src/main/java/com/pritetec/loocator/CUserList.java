/*
 * Builds an ordered list of users from a data table, dropping null results; a null table yields an
 * empty list.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CUserList extends ArrayList<CUser>
{
  public static CUserList create(CDataTable dt)
  {
    CUserList col = new CUserList();
    try
    {
      if(dt!=null)
        for(CDataRow row: dt.getRows())
        {
          CUser o = CUser.create(row);
          if(o!=null)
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
