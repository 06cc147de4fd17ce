/*
 * Turns a data table into a list of user summaries in row order, skipping null results; a null
 * table or an exception yields the rows collected so far.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CUserAskList extends ArrayList<CUserAsk>
{
  public static CUserAskList create(CDataTable dt)
  {
    CUserAskList col = new CUserAskList();
    try
    {
      if(dt!=null)
        for(CDataRow row: dt.getRows())
        {
          CUserAsk o = CUserAsk.create(row);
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
