package com.pritetec.loocator;

import android.content.res.Resources;

import java.util.Date;

//
// Invite
//
public class CInvite
{
	//
	// Fields
	//
	private int				mID = 0;
	private int				mUserID;
	private int				mUserIDInvite;
	private int				mPlace;
	private String			mPlaceOther;
	private String			mMessage;
	private EInviteState 	mState;	
	private Date			mDateAnswer;
	
	//
	// Create
	//
	public static CInvite create(CDataRow row)
	{
		// Never returns null. A row that fails to load gives an invite with the fields read before
		// the failure and defaults for the rest.
		CInvite o = new CInvite();
		o.Load(row);
		return o;
	}
	
	//
	// Initialize from DB record
	//
	public void Load(CDataRow r)
	{
		// Column order: ID, inviting user, place, other place, message, invited user, state,
		// answer date. The invited user comes after the message, unlike the field order.
		int col = 0;
		try
		{
			// Get values
			mID = r.getInt(col++);
			mUserID = r.getInt(col++);
			mPlace = r.getInt(col++);
			mPlaceOther = r.getStr(col++);
			mMessage = r.getStr(col++);
			mUserIDInvite = r.getInt(col++);
			mState = EInviteState.fromInt(r.getInt(col++));
			mDateAnswer = T.parseDate(r.getStr(col++));
		}
		catch (Exception e)
		{
			T.err(e);
		}
	}
	
	//
	// Invite ID
	//
	public int getID()
	{
		return mID;
	}
	
	//
	// Inviting user ID
	//
	public int getUserID()
	{
		return mUserID;
	}

	//
	// Invited user ID
	//
	public int getUserIDInvite()
	{
		return mUserIDInvite;
	}
	
	//
	// Place of invite
	//
	public int getPlace()
	{
		return mPlace;
	}
	
	//
	// Other place
	//
	public String getPlaceOther()
	{
		return mPlaceOther;
	}
	
	//
	// Message of invite
	//
	public String getMessage()
	{
		return mMessage;
	}
	
	//
	// Invite state
	//
	public EInviteState getInviteState()
	{
		return mState;
	}
	
	//
	// Date of answer
	//
	public Date getDateAnswer()
	{
		return mDateAnswer;
	}
	
	//
	// Get place text
	//
	public String getPlaceText(Resources res)
	{
		// Place 0 means a free-text place, taken from mPlaceOther.
		return mPlace == 0 ? mPlaceOther : getPlaceText(mPlace, res);
	}
	
	//
	// Get text of a predefined place
	//
	public static String getPlaceText(int rPlace, Resources res)
	{
		// Codes outside 1 to 6 give an empty string.
		String s = "";
		switch (rPlace)
		{
		case 1: // Restaurant
			s = res.getString(R.string.invite_restaurant);
			break;
		case 2: // Cafe
			s = res.getString(R.string.invite_cafe);
			break;
		case 3: // Drink
			s = res.getString(R.string.invite_drink);
			break;
		case 4: // Cinema
			s = res.getString(R.string.invite_cinema);
			break;
		case 5: // Theatre
			s = res.getString(R.string.invite_theatre);
			break;
		case 6: // Home
			s = res.getString(R.string.invite_home);
			break;
		}
		return s; 
	}
}
