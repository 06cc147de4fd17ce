/*
 * Parses an XML string into tables of rows of string cells through CDataSetHandler and stores the
 * tables in order.
 */
package com.pritetec.loocator;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class CDataSet 
{
	private ArrayList<CDataTable> mTables;
	private static SAXParserFactory mSaxFactory = null;
	
	public static CDataSet create(String rXML)
	{
		CDataSet ds = null;
		
		try 
		{
			// The factory is created once and shared, while a new parser is made for each call.
			if(mSaxFactory == null)
				mSaxFactory = SAXParserFactory.newInstance();
			
			ds = new CDataSet();
			
			CDataSetHandler dsh = new CDataSetHandler(ds);
			
			InputSource insSrc = new InputSource(new StringReader(rXML));
			SAXParser saxParser = mSaxFactory.newSAXParser();

			// The handler fills ds through addTable while parsing.
			saxParser.parse(insSrc, dsh);
		} 
		catch (Exception ex) 
		{
			T.err(ex);
			// Any parse failure yields null, never a partly filled set.
			ds = null;
		}

		return ds;
	}
	
	public CDataSet()
	{
		mTables = new ArrayList<CDataTable>();
	}
	
	public CDataTable addTable()
	{
		CDataTable dt = new CDataTable();
		mTables.add(dt);
		return dt;
	}
	
	public ArrayList<CDataTable> getTables()
	{
		return mTables;
	}
	
	public int getTableCount()
	{
		return mTables.size();
	}
	
	public CDataTable getTable(int i)
	{
		return mTables.get(i);
	}
	
	/**
	 * Returns null for a null set or a set with no tables.
	 */
	public static CDataTable getFirstTable(CDataSet rDS)
	{
		try
		{
			if(rDS != null && rDS.getTableCount()> 0)
				return rDS.getTable(0);
		}
		catch(Exception ex)
		{
			T.err(ex);
		}
		return null;
	}
}
