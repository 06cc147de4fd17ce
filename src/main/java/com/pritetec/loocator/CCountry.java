/*
 * Holds a country's id, name and code, and its natural order is by name.
 */
package com.pritetec.loocator;

public class CCountry implements Comparable<CCountry>
{
	private int mID;
	private String mName;
	private String mCode;
	
	public static CCountry create(int rID, String rName, String rCode)
	{
		return new CCountry(rID, rName, rCode);
	}
	
	private CCountry(int rID, String rName, String rCode)
	{
		mID = rID;
		mName = rName;
		mCode = rCode;
	}
	
	public int getID()
	{
		return mID;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public String getCode()
	{
		return mCode;
	}
	
	@Override
    public String toString() 
	{
        return mName;
    }

	@Override
	public int compareTo(CCountry another) 
	{
		// Uses case-sensitive String.compareTo on the names, so uppercase initials sort before
		// lowercase ones.
		return toString().compareTo(another.toString());
	}
}
