/*
 * Holds one user's profile, either built from an id, sex and nickname or loaded from a positional
 * data row. The row-based factories delegate to Load, which reads columns strictly in sequence
 * through an incrementing index, so the row's column order must match the order of reads.
 * Factories and Load log exceptions through T.err instead of throwing them. A Load that fails
 * midway keeps the fields read so far and leaves the rest at their defaults. Setters clamp or
 * filter numeric values to fixed ranges, and setSex and setSexLike also raise change flags.
 */
package com.pritetec.loocator;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Date;

public class CUserProfile {
	private int mID      = 0;
	private String mNickname = "";
	private ESex mSex      = ESex.None;
	private boolean mChangedSex = false;
	private ESex mSexLike  = ESex.None;
	private boolean mChangedSexLike = false;
	private int mYear           = 0;
	private int mHeight         = 0;
	private int mWeight         = 0;
	private int mBoobSize       = 0;
	private CSexPref mSexPref   = new CSexPref();
	private String   mCountry   = "";
	private String   mCity      = "";
	private LatLng   mPoint     = null;
	private int mDesire         = 0;
	private int mDesireLvl      = 0;
	private CAttachment mAvatar = null;
	private boolean mOnline = false;
	private EAskState mAskState = EAskState.None;
	private EAskState mAskPhotosState = EAskState.None;
	private String mAbout = null;
	private int mDistance = 0;
	private Date mLastActivity = null;
	private int mLogins = 0;
	private boolean mAppRated = false;
	private boolean mAppUpgraded = false;
	private boolean mNeedRemove = false;

	/**
	 * Sex goes through setSex, so mChangedSex is always true for a profile built here, whereas
	 * Load takes that flag from the row.
	 */
	public static CUserProfile create(int id, ESex sex, String nickname)
	{
		CUserProfile o = new CUserProfile();
		o.mID = id;
		o.setSex(sex);
		o.mNickname = nickname;
		return o;
	}

	/**
	 * Returns null only for a null row; Load catches its own exceptions, so a row that fails to
	 * parse still yields a partially filled profile.
	 */
	public static CUserProfile create(CDataRow row)
	{
		try {
			if (row != null) {
				CUserProfile o = new CUserProfile();
				o.Load(row);
				return o;
			}
		} catch(Exception ex) { 
			T.err(ex);
		}
		return null;
	}
	
	/**
	 * Only the first row is used and any further rows are ignored; a null or empty table gives
	 * null.
	 */
	public static CUserProfile create(CDataTable dt)
	{
		try {
			if (dt != null && dt.getRowCount() > 0) {
				return create(dt.getRow(0));
			}
		} catch(Exception ex) {
			T.err(ex);
		}
		return null;
	}
	
	/**
	 * Reads 27 columns by position, so inserting or removing a column shifts every later field.
	 */
	public void Load(CDataRow row)
	{
		try {
			int nCol = 0;
			mID = row.getInt(nCol++);
			mNickname = row.getStr(nCol++);
			mSex = ESex.fromInt(row.getInt(nCol++));
			mSexLike = ESex.fromInt(row.getInt(nCol++));
			mYear = row.getInt(nCol++);
			mHeight = row.getInt(nCol++);
			mWeight = row.getInt(nCol++);
			mBoobSize = row.getInt(nCol++);
			mAskState = EAskState.fromInt(row.getInt(nCol++));
			mAskPhotosState = EAskState.fromInt(row.getInt(nCol++));
			mSexPref.init(row.getStr(nCol++));
			mCountry = row.getStr(nCol++);
			mCity = row.getStr(nCol++);
			double lat = row.getDbl(nCol++);
			double lng = row.getDbl(nCol++);
			// A point is always created here, even for 0/0 coordinates, and isLocationExist is
			// what tells such a point apart.
			mPoint = new LatLng(lat, lng); 
			mDesire = row.getInt(nCol++);
			// The level goes through setDesireLvl and is clamped to 1..3, while mDesire above is
			// stored exactly as read.
			setDesireLvl(row.getInt(nCol++));
			
			mAvatar = CAttachment.create(row.getStr(nCol++));
			// Integer flags count as true only when they equal 1; any other value, such as 2,
			// gives false.
			mOnline = (row.getInt(nCol++) == 1);
			mLastActivity = T.parseDate(row.getStr(nCol++));
			mChangedSex = (row.getInt(nCol++) == 1);
			mChangedSexLike = (row.getInt(nCol++) == 1);
			
			mAbout = row.getStr(nCol++);
			// The value is scaled by 1000 and rounded, so 0.75 is stored as 750.
			mDistance = (int) Math.round(row.getDbl(nCol++) * 1000);
			mLogins = row.getInt(nCol++);
			mAppRated = (row.getInt(nCol++) == 1);
			mAppUpgraded = (row.getInt(nCol++) == 1);
		} catch(Exception ex) {
			T.err(ex);
		}
	}

	// properties
	public boolean isLocationExist() 
	{ 
		try {
			// Before Load or updateLocation, mPoint is null. The exception is logged and false is
			// returned. Otherwise this is false only when both coordinates pass T.isZero.
			return !T.isZero(mPoint.latitude) || !T.isZero(mPoint.longitude); 
		} catch(Exception ex) {
			T.err(ex);
		}
		return false;
	}
	
	public int getID() { return mID; }

	public String getNickname() { return mNickname; }
	public void setNickname(String nickname) { mNickname = nickname; }

	public ESex getSex() { return mSex; }
	public void setSex(ESex sex) { 
		mSex = sex;
		mChangedSex = true;
	}
	public boolean isSexMale() { return mSex == ESex.Male; }
	
	public ESex getSexLike() { return mSexLike; }
	public void setSexLike(ESex sexLike) { 
		mSexLike = sexLike; 
		mChangedSexLike = true;
	}
	public boolean isSexLikeMale() { return mSexLike == ESex.Male; }

	public int getYear() { return mYear; }
	
	public boolean isChangedSex() { return mChangedSex; }
	public boolean isChangedSexLike() { return mChangedSexLike; }
	
	/**
	 * The current year, but at least 2014, minus the birth year; in 2020 with mYear 1990 this
	 * gives 30, and with mYear still 0 it gives the year itself.
	 */
	public int getAge() { return Math.max(2014, Calendar.getInstance().get(Calendar.YEAR)) - getYear(); }
	
	public int getHeight() { return mHeight; }
	public void setHeight(int height) {
		// Clamped to 70..220, so 250 is stored as 220 and 50 as 70.
		mHeight = Math.max(70, Math.min(220, height));
	}
	
	public int getWeight() { return mWeight; }
	public void setWeight(int weight) {
		// Clamped to 30..150, so 10 is stored as 30.
		mWeight = Math.max(30, Math.min(150, weight)); 
	}
	
	public int getBoobSize() { return mBoobSize; }
	public void setBoobSize(int boobSize) {
		// Only 1, 2 or 3 is accepted; any other value is ignored and the previous size is kept.
		switch (boobSize) {
		case 1:
		case 2:
		case 3:
			mBoobSize = boobSize;
			break;
		}
	}
	
	public CSexPref getSexPref() { return mSexPref; }
	
	public boolean isSexPrefOpened() { return mAskState == EAskState.Opened; }
	public boolean isSexPhotosOpened() { return mAskPhotosState == EAskState.Opened; }
	
	public String getCountry() { return mCountry; }
	public String getCity() { return mCity; }
	public LatLng getPoint() { return mPoint; }
	
	/**
	 * Uses Location.distanceTo and truncates the float result to int. If either point is null, the
	 * exception is logged and 0 is returned, so 0 can also mean failure.
	 */
	public int getDistanceTo(LatLng ll)
	{
		int res = 0;
		try {
				Location l1 = new Location("l1");
				Location l2 = new Location("l2");
				l1.setLatitude(getPoint().latitude);
				l1.setLongitude(getPoint().longitude);
				l2.setLatitude(ll.latitude);
				l2.setLongitude(ll.longitude);
				res = (int)l1.distanceTo(l2);
		} catch(Exception ex) {
			T.err(ex);
		}
		return res;
	}

	public CAttachment getAvatar() { return mAvatar; }
	public void setAvatar(CAttachment value) { mAvatar = value; }

	public boolean isOnline() { return mOnline; }
	
	/**
	 * Desire 1 and 3 each map to a single string, 2 picks a wording by sex, and any other value
	 * gives an empty string.
	 */
	public static String getDesireText(CApp app, int desire, ESex sex) {
		String res = "";
		switch(desire) {
		case 1:
			res = app.getString(R.string.lbl_des_1);
			break;
		case 2:
			res = (sex == ESex.Male) ? 
				app.getString(R.string.lbl_des_2_boys) : 
				app.getString(R.string.lbl_des_2_girls);
			break;
		case 3:
			res = app.getString(R.string.lbl_des_3);
			break;
		}
		return res;
	}
	public String getDesireText(CApp app) {
		// The desired sex, not the user's own sex, is passed to choose the wording for desire 2.
		return getDesireText(app, getDesire(), getSexLike());
	}
	public int getDesire() { return mDesire; }
	/**
	 * Clamped to 1..3, so 0 becomes 1 and 5 becomes 3.
	 */
	public void setDesire(int value) { mDesire = Math.max(1, Math.min(3, value)); }

	public int getDesireLvl() { return mDesireLvl; }
	public void setDesireLvl(int value) { mDesireLvl = Math.max(1, Math.min(3, value)); }

	public EAskState getAskState() { return mAskState; }
	public void setAskState(EAskState value) { mAskState = value; }

	public EAskState getAskPhotosState() { return mAskPhotosState; }
	public void setAskPhotosState(EAskState value) { mAskPhotosState = value; }
	
	public String getAbout() { return mAbout; }
	public void setAbout(String value) { mAbout = value; }
	
	public int getDistance() { return mDistance; }

	public Date getLastActivity() { return mLastActivity; }
	
	/**
	 * Replaces the stored point; isLocationExist and getDistanceTo then use these coordinates.
	 */
	public void updateLocation(Double Latitude, Double Longitude) { mPoint = new LatLng(Latitude, Longitude); }

	public int getLogins() { return mLogins; }

	public boolean isAppRated() { return mAppRated; }

	public boolean isAppUpgraded() { return mAppUpgraded; }

	public boolean isNeedRemove() { return mNeedRemove; }
	/**
	 * Load never sets this flag, so only this setter changes it.
	 */
	public void setNeedRemove(boolean value) { mNeedRemove = value; }

}
