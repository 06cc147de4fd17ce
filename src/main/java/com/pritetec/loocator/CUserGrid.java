/*
 * Represents one user tile parsed by column position from a data row, with the distance scaled to
 * an int and the desire level clamped to the range 1 to 3.
 */
package com.pritetec.loocator;

public class CUserGrid
{
  private int            mID              = 0;
  private String         mNickname        = "";
  private int            mDistance;
  private CAttachment   mAvatar;
  private boolean        mOnline          = false;
  private int            mDesire          = 0;
  private int            mDesireLvl       = 0;
  private EAskState      mAskPhotosState = EAskState.None;


  public static CUserGrid create(CDataRow row)
  {
    // A null row gives null; otherwise the result is a tile with whatever fields Load managed to
    // read.
    if(row!=null)
      try
      {
        CUserGrid u = new CUserGrid();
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
    try
    {
      int i=0;
      mID              = r.getInt(i++);
      mNickname        = r.getStr(i++);
      // The double column is scaled by 1000 and rounded, so 1.2345 becomes 1235.
      mDistance         = (int)Math.round(r.getDbl(i++) * 1000);
      mAvatar         = CAttachment.create(r.getStr(i++));
      // Only the value 1 counts as online; any other number is offline.
      mOnline          = r.getInt(i++)==1;
      mDesire          = r.getInt(i++);
      setDesireLvl(r.getInt(i++));
      mAskPhotosState  = EAskState.fromInt(r.getInt(i++));
    }
    catch(Exception e)
    {
      T.err(e);
    }
  }






  public int    getID(){ return mID; }
  public String getNickname(){ return mNickname; }
  public int    getDistance(){ return mDistance; }
  public CAttachment getAvatar(){ return mAvatar; }
  public boolean isOnline(){ return mOnline; }
  public int getDesire(){ return mDesire; }
  public int getDesireLvl(){ return mDesireLvl; }
  /**
   * Clamps into 1..3: 0 becomes 1, 5 becomes 3, and 2 stays 2.
   */
  public void setDesireLvl(int level){ mDesireLvl = Math.max(1, Math.min(3, level)); }
  public boolean isSexPhotosOpened()
  {
    return (mAskPhotosState==EAskState.Opened);
  }
}
