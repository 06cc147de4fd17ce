/*
 * Orders profiles by their distance from a fixed reference user, nearest first; equal distances
 * compare as 0.
 */
package com.pritetec.loocator;

import java.util.Comparator;

public class CUserDistanceComparator implements Comparator<CUserProfile>
{
  private CUserProfile mUser;


  public CUserDistanceComparator(CUserProfile rUser)
  {
    mUser = rUser;
  }


  @Override
  public int compare(CUserProfile lhs, CUserProfile rhs)
  {
    int d1 = mUser.getDistanceTo(lhs.getPoint());
    int d2 = mUser.getDistanceTo(rhs.getPoint());

    if(d1<d2) return -1;
    else if(d1>d2) return 1;
    return 0;
  }
}
