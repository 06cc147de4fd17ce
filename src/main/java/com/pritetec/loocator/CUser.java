/*
 * A user record read from a CDataRow by column position, in fixed order: id, nickname, avatar
 * string, then the photo-ask state as an int.
 */
package com.pritetec.loocator;

//-----------------------------------------------------------------------------
// CUser
//-----------------------------------------------------------------------------
public class CUser
{
  private int mID = 0;
  private String mNickname = "";
  private CAttachment mAvatar;
  private EAskState mAskPhotosState = EAskState.None;

  /**
   * A null row gives null; Load catches its own exceptions, so a row that fails partway still
   * yields a user, with defaults for the fields it did not reach.
   */
  public static CUser create(CDataRow row)
  {
    if ( row != null )
    {
      try
      {
        CUser user = new CUser();
        user.Load(row);
        return user;
      }
      catch(Exception ex)
      {
        T.err(ex);
      }
    }
    return null;
  }

  public void Load(CDataRow r)
  {
    // The index advances once per field, so the column order above must match the row.
    int i = 0;
    try
    {
      mID = r.getInt(i++);
      mNickname = r.getStr(i++);
      mAvatar = CAttachment.create( r.getStr(i++) );
      mAskPhotosState = EAskState.fromInt(r.getInt(i++));
    }
    catch (Exception e)
    {
      T.err(e);
    }
  }

  public int getID()
  {
    return mID;
  }

  public String getNickname()
  {
    return mNickname;
  }

  public CAttachment getAvatar()
  {
    return mAvatar;
  }

  /**
   * Only the Opened state counts as opened.
   */
  public boolean isSexPhotosOpened()
  {
    return (mAskPhotosState == EAskState.Opened);
  }
}
//-----------------------------------------------------------------------------
