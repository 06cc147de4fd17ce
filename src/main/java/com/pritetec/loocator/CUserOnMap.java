/*
 * Parses one map marker from a data row by column position into an ID, nickname, coordinate pair,
 * desire value and online flag, plus a removal flag that only its setter changes.
 */
package com.pritetec.loocator;

import com.google.android.gms.maps.model.LatLng;

public class CUserOnMap
{
    private int       mID           = 0;
    private String    mNickname     = "";
    private int       mDesire       = 0;
    private LatLng    mPoint;
    private boolean   mOnline       = false;
    private boolean   mNeedRemove;


    /**
     * Returns null for a null row or a construction failure.
     */
    public static CUserOnMap create(CDataRow row)
    {
      if(row!=null)
        try
        {
          CUserOnMap u = new CUserOnMap();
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
      int i=0;
      try
      {
        mID          = r.getInt(i++);
        mNickname    = r.getStr(i++);
        // Latitude is read before longitude. If either read fails, mPoint stays null and the later
        // fields keep their defaults.
        double lat   = r.getDbl(i++);
        double lng   = r.getDbl(i++);
        mPoint       = new LatLng(lat, lng);
        mDesire      = r.getInt(i++);
        mOnline      = r.getInt(i++)==1;
      }
      catch(Exception e)
      {
        T.err(e);
      }
    }






    public int           getID(){ return mID; }
    public String        getNickname(){ return mNickname; }
    public int           getDesire(){ return mDesire; }
    public LatLng        getPoint(){ return mPoint; }
    public boolean       isOnline(){ return mOnline; }
    public boolean       isNeedRemove(){ return mNeedRemove; }
    public void          setNeedRemove(boolean r){ mNeedRemove = r; }
}
