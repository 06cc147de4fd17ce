/*
 * Holds one row of string cells, in the order they were added, with typed readers that convert the
 * cells on demand.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CDataRow 
{
	private ArrayList<String> mItems;
	
	public CDataRow()
	{
		mItems = new ArrayList<String>();
	}
	
	public void addItem(String rItem)
	{
		mItems.add(rItem);
	}
	
	public int getItemCount()
	{
		return mItems.size();
	}
	
	public String getStr(int i)
	{
		// An index past the end gives an empty string, not an exception, so short rows read
		// trailing columns as empty.
		return i < mItems.size() ? mItems.get(i) : ""; 
	}

	public int getInt(int i)
	{
		return T.toInt(getStr(i)); 
	}

	public double getDbl(int i)
	{
		return T.toDbl(getStr(i)); 
	}
}
