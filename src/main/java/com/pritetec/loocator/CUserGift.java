/*
 * Holds one gift parsed by column position from a data row, with its date parsed from text and its
 * file name joined onto the app's gift path.
 */
package com.pritetec.loocator;

import java.util.Date;

public class CUserGift
{
  private int mID = 0;
  private int mGiftID;
  private int mUserID;
  private Date mDate;
  private String mFile;
  private String mMessage;


  /**
   * Always returns an object, even when Load fails. In that case the fields read before the
   * failure are set and the rest stay at their defaults.
   */
  public static CUserGift create(CDataRow row)
  {
    CUserGift o = new CUserGift();
    o.Load(row);
    return o;
  }


  public void Load(CDataRow r)
  {
    int i=0;
    try
    {
      mID       = r.getInt(i++);
      mGiftID   = r.getInt(i++);
      mUserID   = r.getInt(i++);
      mDate     = T.parseDate(r.getStr(i++));
      mFile     = r.getStr(i++);
      mMessage  = r.getStr(i++);
    }
    catch (Exception ex)
    {
      T.err(ex);
    }
  }


  public int getID(){ return mID; }
  public int getGiftID(){ return mGiftID; }
  public int getUserID(){ return mUserID; }
  public Date getDate(){ return mDate; }
  public String getMessage(){ return mMessage; }
  public String getFullPath(){ return CApp.getPathGift()+mFile; }
}
