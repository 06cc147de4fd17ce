/*
 * Collects gifts from every row of a data table in order; a null table gives an empty list, and an
 * exception keeps the rows added so far.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CUserGiftList extends ArrayList<CUserGift>
{
  public static CUserGiftList create(CDataTable dt)
  {
    CUserGiftList col = new CUserGiftList();
    try
    {
      if(dt!=null)
        for(CDataRow row: dt.getRows())
        {
          CUserGift o = CUserGift.create(row);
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
