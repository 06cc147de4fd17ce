/*
 * Keeps the favourite and ignored user ID sets and sends user requests through the app's task
 * manager. Each request method builds a request and passes it to TaskMng().Exec with a callback,
 * which either updates local state or forwards the result to the caller. loadFavourSet fills both
 * sets, the setters replace them, and add/remove edit one ID at a time.
 */
package com.pritetec.loocator;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;

public class CUserMng
{
  private CApp mApp;
  /**
   * IDs are boxed, so add, remove and contains compare by value; adding a duplicate has no effect.
   */
  private HashSet<Integer> mUsersFavourite = new HashSet<Integer>();
  private HashSet<Integer> mUsersIgnore    = new HashSet<Integer>();


  public CUserMng(CApp rApp)
  {
    mApp = rApp;
  }


  private CApp App(){ return mApp; }
  private CTaskMng TaskMng(){ return App().TaskMng(); }
  public CUserProfile User(){ return App().User(); }


  /* load favour set */
  public void loadFavourSet()
  {
    try
    {
      CReqResult req = new CReqResult(ReqID.load_favour_set);
      req.setRequestType(ERequestType.GET);
      // The response goes to onFavourSetLoaded; a result that is not OK leaves both sets
      // unchanged.
      TaskMng().Exec(req, new ICallRes<CRespResult>()
      {
        @Override public void run(CRespResult result)
        {
          onFavourSetLoaded(result);
        }
      });
    }
    catch (Exception ex)
    {
      T.err(ex);
    }
  }


  public void onFavourSetLoaded(CRespResult result)
  {
    try
    {
      if (result.isOk())
      {
        // Both sets are cleared only after an OK result, so the server's lists replace them
        // wholesale.
        mUsersFavourite.clear();
        mUsersIgnore.clear();
        CDataRow row = result.getTable(0).getRow(0);
        // Column 0 holds comma-separated favourite IDs and column 1 holds ignored IDs; for "5,0,7"
        // only 5 and 7 are kept, since parsed values of 0 or less are skipped.
        String[] parts = row.getStr(0).split(",");
        for (int i = 0; i < parts.length; i++)
        {
          int nUserID = T.toInt(parts[i]);
          if (nUserID > 0)
            mUsersFavourite.add(nUserID);
        }
        parts = row.getStr(1).split(",");
        for (int i = 0; i < parts.length; i++)
        {
          int nUserID = T.toInt(parts[i]);
          if (nUserID > 0)
            mUsersIgnore.add(nUserID);
        }
      }
    }
    catch (Exception ex)
    {
      T.err(ex);
    }
  }




  public void setUsersFavourite(CUserSearchList rUsers)
  {
    if (rUsers != null)
      try
      {
        // A fresh set replaces the old one, so IDs not in the given list are dropped; a null list
        // leaves the current set untouched.
        mUsersFavourite = new HashSet<Integer>();
        for (CUserSearch user : rUsers)
          mUsersFavourite.add(user.getID());
      }
      catch (Exception ex)
      {
        T.err(ex);
      }
  }

  public void setUsersIgnore(CUserSearchList rUsers)
  {
    if (rUsers != null)
      try
      {
        mUsersIgnore = new HashSet<Integer>();
        for (CUserSearch user : rUsers)
          mUsersIgnore.add(user.getID());
      }
      catch (Exception ex)
      {
        T.err(ex);
      }
  }

  public void addFavour(int rUserID)
  {
    mUsersFavourite.add(rUserID);
  }

  public void removeFavour(int rUserID)
  {
    mUsersFavourite.remove(rUserID);
  }

  public boolean isFavour(int rUserID)
  {
    return mUsersFavourite.contains(rUserID);
  }

  public void addIgnore(int rUserID)
  {
    mUsersIgnore.add(rUserID);
  }

  public void removeIgnore(int rUserID)
  {
    mUsersIgnore.remove(rUserID);
  }

  public boolean isIgnore(int rUserID)
  {
    return mUsersIgnore.contains(rUserID);
  }




  public void activateUser(int rDesire, int rDesireLvl, ICallRes<String> rCallback)
  {
    // The local profile is updated before the request is sent, whatever the server later answers.
    User().setDesire(rDesire);
    User().setDesireLvl(rDesireLvl);
    CReq post = new CReq(ReqID.activate_user);
    post.addParam("desire", rDesire);
    post.addParam("desire_lvl", rDesireLvl);
    TaskMng().Exec(post, rCallback);
  }


  /* load profile */
  public void loadUserProfile(long rUserId, boolean rLoadPhotos, boolean rModerated, final ICallRes<CRespResult> rCallback)
  {
    try
    {
      CReqResult req = new CReqResult(ReqID.load_user_profile);
      req.setRequestType(ERequestType.GET);
      req.addParam("user_id_load", rUserId);
      // Optional flags are sent as 1 only when true and omitted otherwise.
      if (rLoadPhotos)
        req.addParam("load_photos", 1);
      if (rModerated)
        req.addParam("moderated", 1);
      TaskMng().Exec(req, new ICallRes<CRespResult>()
      {
        @Override
        public void run(CRespResult result)
        {
          T.run(rCallback, result);
        }
      });
    }
    catch (Exception ex)
    {
      T.err(ex);
    }
  }



  /* search users */
  public void searchUsers(CSearchFilter rFilter, final ICallRes<CUserSearchList> rCallback)
  {
    CReqDataSet post = new CReqDataSet(ReqID.search_users);
    // Country, city, age range and size are sent only when set; age2 goes out only together with a
    // positive age1.
    if(rFilter.getCountry()>0)
      post.addParam("country", rFilter.getCountry());
    if(rFilter.getCity().length()>0)
      post.addParam("city", rFilter.getCity());
    if(rFilter.getAge1()>0)
    {
      post.addParam("age1", rFilter.getAge1());
      post.addParam("age2", rFilter.getAge2());
    }
    if(rFilter.getBoobSize()>0)
      post.addParam("boob_size", rFilter.getBoobSize());
    // The radius is divided by 1000 as a double, so 2500 is sent as 2.5. The online flag is always
    // sent, as 1 or 0.
    post.addParam("radius",  (double)rFilter.getRadius()/1000);
    post.addParam("online",  rFilter.isOnline() ? 1 : 0);
    TaskMng().Exec(post, new ICallRes<CDataSet>()
    {
      @Override public void run(CDataSet ds)
      {
        CDataTable dt = null;
        // A null dataset passes a null table to CUserSearchList.create, and the caller still
        // receives its result.
        if(ds!=null) dt = ds.getTable(0);

        T.run(rCallback, CUserSearchList.create(dt));
      }
    });
  }




  /* update location */
  public void updateLocation(final LatLng location, final ICallRes<CRespResult> rCallback)
  {
    try
    {
      CReqResult req = new CReqResult(ReqID.update_user_location);
      req.addParam("latitude",  location.latitude);
      req.addParam("longitude", location.longitude);
      TaskMng().Exec(req, new ICallRes<CRespResult>()
      {
        @Override public void run(CRespResult result)
        {
          try
          {
            // The local user's position changes only after the server confirms, and the caller's
            // callback runs even if that update throws.
            if(result.isOk())
              User().updateLocation(location.latitude, location.longitude);
          }
          catch(Exception ex)
          {
            T.err(ex);
          }
          T.run(rCallback, result);
        }
      });

    }
    catch(Exception ex)
    {
      T.err(ex);
    }

  }
}
