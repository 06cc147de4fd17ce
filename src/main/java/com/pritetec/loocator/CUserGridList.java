/*
 * Builds an ordered list of user tiles from a data table, skipping rows for which the factory
 * returns null; errors are logged and the partial list is returned.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CUserGridList extends ArrayList<CUserGrid>
{
  public static CUserGridList create(CDataTable dt)
  {
    CUserGridList col = new CUserGridList();
    try
    {
      if(dt!=null)
        for(CDataRow row: dt.getRows())
        {
          CUserGrid o = CUserGrid.create(row);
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
