/*
 * Holds a shorter user entry, such as one row of a search result, read by position from 11 columns
 * in Load. create returns null only for a null row. A row that fails midway is logged and keeps
 * the fields read before the failure. The getters expose the values read, plus an age derived from
 * the birth year and two flags that are true only when the ask state is Opened.
 */
package com.pritetec.loocator;

import java.util.Calendar;

public class CUserSearch {

	private int mID = 0;
	private String mNickname = "";
	private int mDistance = 0;
	private CAttachment mAvatar = null;
	private boolean mOnline = false;
	private int mYear = 0;
	private int mHeight = 0;
	private int mWeight = 0;
	private EAskState mAskState = EAskState.None;
	private CSexPref mSexPref = new CSexPref();
	private EAskState mAskPhotosState = EAskState.None;

	public static CUserSearch create(CDataRow row) {
		try {
			if (row != null) {
				CUserSearch o = new CUserSearch();
				o.Load(row);
				return o;
			}
		} catch (Exception ex) {
			T.err(ex);
		}
		return null;
	}

	public void Load(CDataRow row) {
		try {
			int nCol = 0;
			mID = row.getInt(nCol++);
			mNickname = row.getStr(nCol++);
			// The value is scaled by 1000 and rounded, as in CUserProfile, so 1.5 becomes 1500.
			mDistance = (int) Math.round(row.getDbl(nCol++) * 1000);
			mAvatar = CAttachment.create(row.getStr(nCol++));
			// True only when the column equals exactly 1.
			mOnline = row.getInt(nCol++) == 1;
			mYear = row.getInt(nCol++);
			mHeight = row.getInt(nCol++);
			mWeight = row.getInt(nCol++);
			mAskState = EAskState.fromInt(row.getInt(nCol++));
			mSexPref.init(row.getStr(nCol++));
			mAskPhotosState = EAskState.fromInt(row.getInt(nCol++));
		} catch (Exception ex) {
			T.err(ex);
		}
	}

	public int getID() {
		return mID;
	}

	public String getNickname() {
		return mNickname;
	}

	public int getDistance() {
		return mDistance;
	}

	public CAttachment getAvatar() {
		return mAvatar;
	}

	public boolean isOnline() {
		return mOnline;
	}
	
	public int getAge() {
		// The floor year here is 2013, not the 2014 used by CUserProfile.getAge; in 2020 with
		// mYear 2000 this gives 20.
		return Math.max(2013, Calendar.getInstance().get(Calendar.YEAR)) - mYear;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	public int getWeight() {
		return mWeight;
	}

	public boolean isSexPrefOpened() {
		return mAskState == EAskState.Opened;
	}

	public CSexPref getSexPref() {
		return mSexPref;
	}

	public boolean isSexPhotosOpened() {
		return mAskPhotosState == EAskState.Opened;
	}
}
