/*
 * Holds the rows of one table, in document order.
 */
package com.pritetec.loocator;

import java.util.ArrayList;

public class CDataTable 
{
	private ArrayList<CDataRow> mRows;
	
	public CDataTable()
	{
		mRows = new ArrayList<CDataRow>();
	}
	
	public CDataRow addRow()
	{
		CDataRow dr = new CDataRow();
		mRows.add(dr);
		return dr;
	}
	
	public ArrayList<CDataRow> getRows()
	{
		// Returns the table's own list, so changes made by callers change the table.
		return mRows;
	}
	
	public int getRowCount()
	{
		return mRows.size();
	}
	
	public CDataRow getRow(int i)
	{
		return mRows.get(i);
	}
}
