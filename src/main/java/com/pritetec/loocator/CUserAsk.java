/*
 * Builds a user summary from one data row, read by column position, and derives an age from the
 * stored year and a photos-opened flag from the ask state.
 */
package com.pritetec.loocator;

import java.util.Calendar;

public class CUserAsk
{
    private int            mID              = 0;
    private String         mNickname        = "";
    private CAttachment   mAvatar;
    private EAskState      mAskPhotosState  = EAskState.None;
    private int            mYear            = 0;
    private String         mCity            = "";


    /**
     * Returns null for a null row or when construction throws; failures inside Load are logged
     * there and never reach this catch.
     */
    public static CUserAsk create(CDataRow row)
    {
      if(row!=null)
        try
        {
          CUserAsk u = new CUserAsk();
          u.Load(row);
          return u;
        }
        catch(Exception ex)
        {
          T.err(ex);
        }
      return null;
    }





    public void Load(CDataRow r)
    {
      // Columns are read strictly in this order: id, nickname, avatar, ask state, year, city. If a
      // read fails, the later fields keep their defaults.
      int i=0;
      try
      {
        mID              = r.getInt(i++);
        mNickname        = r.getStr(i++);
        mAvatar         = CAttachment.create(r.getStr(i++));
        mAskPhotosState  = EAskState.fromInt(r.getInt(i++));
        mYear            = r.getInt(i++);
        mCity            = r.getStr(i++);
      }
      catch(Exception ex)
      {
        T.err(ex);
      }
    }






    public int    getID(){ return mID; }
    public String getNickname(){ return mNickname; }
    public CAttachment getAvatar(){ return mAvatar; }
    public boolean isSexPhotosOpened()
    {
      return (mAskPhotosState==EAskState.Opened);
    }

    public int getAge()
    {
      // Subtracts the stored year from the current year, with the current year floored at 2014;
      // for a year of 1990 in 2024 this gives 34.
      return Math.max(2014, Calendar.getInstance().get(Calendar.YEAR)) - mYear;
    }

    public String getCity(){ return mCity; }
}
